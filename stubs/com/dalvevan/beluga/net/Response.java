/*
 * Stand-in for the ad SDK's Response (no ad server): a request's status code and body.
 */
package com.dalvevan.beluga.net;

public class Response {
    private int mStatusCode;
    private String mBody;

    public Response(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String asString() {
        return mBody;
    }
}
