/*
 * Local replacement of the Dropbox SDK 1.x class
 * com.dropbox.client2.exception.DropboxUnlinkedException; not the real SDK. Thrown by every
 * DropboxAPI call while its session is not linked.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("The session is not linked");
    }
}
