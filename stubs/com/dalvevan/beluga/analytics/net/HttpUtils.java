/*
 * Stand-in for the ad SDK's HttpUtils (no ad server): only the type of a request's result is used.
 */
package com.dalvevan.beluga.analytics.net;

import com.dalvevan.beluga.analytics.model.Result;

import org.apache.http.StatusLine;

public class HttpUtils {

    /** A server's answer. There is no server, so none is ever made. */
    public interface HttpRequestResult {

        StatusLine getStatus();

        Result getResult();
    }
}
