/*
 * Local replacement of the Dropbox SDK 1.x interface com.dropbox.client2.session.Session; not the
 * real SDK. Only what the local DropboxAPI asks of its session.
 */
package com.dropbox.client2.session;

public interface Session {

    /**
     * @return true when the session holds an access token pair
     */
    boolean isLinked();
}
