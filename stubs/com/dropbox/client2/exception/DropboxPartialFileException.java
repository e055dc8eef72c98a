/*
 * Local replacement of the Dropbox SDK 1.x class
 * com.dropbox.client2.exception.DropboxPartialFileException; not the real SDK. Thrown when an
 * upload request is aborted before the whole file was sent.
 */
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(long bytesTransferred) {
        super("Transfer stopped after " + bytesTransferred + " bytes");
    }
}
