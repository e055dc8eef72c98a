/*
 * Local replacement of the Dropbox SDK 1.x class com.dropbox.client2.session.AccessTokenPair; not
 * the real SDK. The key and secret a linked session holds.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

    public final String key;

    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
