/*
 * Stand-in for the ad SDK's URLBuilder (no ad server): encodes request parameters as a query string.
 */
package com.dalvevan.beluga.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class URLBuilder {
    private ArrayList<HttpParameter> mParams;

    /** The base is not part of the query string. */
    public URLBuilder(String base, ArrayList<HttpParameter> params) {
        mParams = params;
    }

    /** The parameters as "name=value&..." in UTF-8 URL encoding. */
    public String getQueryParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (HttpParameter param : mParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(param.getName()), "UTF-8"));
            sb.append('=');
            if (param.getValue() != null) {
                sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
