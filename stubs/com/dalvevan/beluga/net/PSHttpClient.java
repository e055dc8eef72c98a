/*
 * Stand-in for the ad SDK's PSHttpClient (no ad server): sends nothing; every post answers at once with a failure
 * status and no body.
 */
package com.dalvevan.beluga.net;

import com.dalvevan.beluga.util.LogHelper;

public class PSHttpClient {
    private static final String TAG = PSHttpClient.class.getSimpleName();
    /** The status of a request that got no response. */
    public static final int NO_RESPONSE = -1;

    private int mRetryCount;
    private long mRetryInterval;
    private int mConnectionTimeout;
    private int mReadTimeout;
    private String mUserAgent;

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public void setRetryInterval(long retryInterval) {
        mRetryInterval = retryInterval;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public Response post(String url, HttpParameter[] params, HttpParameter[] headers) {
        LogHelper.d(TAG, "no ad server, not sent: " + url);
        return new Response(NO_RESPONSE, null);
    }
}
