/*
 * Local replacement of the Dropbox SDK 1.x class com.dropbox.client2.exception.DropboxException;
 * not the real SDK. Base of the errors DropboxAPI throws.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException() {
    }

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
