/*
 * Stand-in for the ad SDK's HttpRequester (no ad server): sends nothing; every request answers at once with no
 * result, which its caller counts as a failure.
 */
package com.dalvevan.beluga.analytics.net;

import com.dalvevan.beluga.analytics.util.LogHelper;

import org.apache.http.HttpEntity;

public class HttpRequester {
    private static final String TAG = "HttpRequester";
    private String mUrl;
    private String mMethod;

    private HttpRequester(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
    }

    /** Always null: there is no server to answer. */
    public HttpUtils.HttpRequestResult request() {
        LogHelper.d(TAG, "no server, not sent: " + mMethod + " " + mUrl);
        return null;
    }

    public static class Builder {
        private String mUrl;
        private String mMethod;

        public Builder(String url) {
            mUrl = url;
        }

        /** The body is not kept: it is never sent. */
        public Builder Entity(HttpEntity entity) {
            return this;
        }

        public Builder Method(String method) {
            mMethod = method;
            return this;
        }

        /** Connections are never opened, so there is none to keep alive. */
        public Builder KeepAlive(boolean keepAlive) {
            return this;
        }

        public HttpRequester build() {
            return new HttpRequester(this);
        }
    }
}
