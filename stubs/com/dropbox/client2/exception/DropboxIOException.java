/*
 * Local replacement of the Dropbox SDK 1.x class com.dropbox.client2.exception.DropboxIOException;
 * not the real SDK. Thrown when reading or writing a file fails.
 */
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(String message) {
        super(message);
    }

    public DropboxIOException(IOException cause) {
        super(cause);
    }
}
