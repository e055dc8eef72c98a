/*
 * Local replacement of the Dropbox SDK 1.x class
 * com.dropbox.client2.android.AndroidAuthSession; not the real SDK. Sign-in is a plain stand-in
 * with no screen and no server: startAuthentication only records that sign-in has started, and
 * the next authenticationSuccessful check then succeeds.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair mAccessTokenPair;

    private boolean mAuthenticationStarted;

    public synchronized void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        mAccessTokenPair = accessTokenPair;
    }

    public synchronized AccessTokenPair getAccessTokenPair() {
        return mAccessTokenPair;
    }

    @Override
    public synchronized boolean isLinked() {
        return mAccessTokenPair != null;
    }

    /**
     * Drops the token pair and any started sign-in.
     */
    public synchronized void unlink() {
        mAccessTokenPair = null;
        mAuthenticationStarted = false;
    }

    /**
     * The real SDK opens its sign-in screen from context; the stand-in has none, so context is
     * not used.
     */
    public synchronized void startAuthentication(Context context) {
        mAuthenticationStarted = true;
    }

    public synchronized boolean authenticationSuccessful() {
        return mAuthenticationStarted;
    }

    /**
     * Links the session with a new token pair.
     *
     * @throws IllegalStateException when sign-in was not started
     */
    public synchronized void finishAuthentication() {
        if (!mAuthenticationStarted) {
            throw new IllegalStateException("Authentication was not started");
        }
        mAuthenticationStarted = false;
        // Unlike the real SDK, which takes the pair from the sign-in result, this stub makes
        // random strings.
        mAccessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(),
                UUID.randomUUID().toString());
    }
}
