/*
 * Stand-in for the ad SDK's HttpParameter (no ad server): one name and value of a request.
 */
package com.dalvevan.beluga.net;

public class HttpParameter {
    private String mName;
    private String mValue;

    public HttpParameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
