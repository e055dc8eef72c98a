/*
 * Stand-in for the ad SDK's download HttpClient (no ad server): opens no connection; every request fails at once
 * with an IOException, so each download ends as failed.
 */
package com.dalvevan.beluga.util.downloadhelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpClient {

    public static HttpClient newInstance(String userAgent, boolean useDummySSL) {
        return new HttpClient();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        throw new IOException("no network: downloads are not made");
    }
}
