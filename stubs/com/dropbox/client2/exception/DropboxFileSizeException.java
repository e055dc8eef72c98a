/*
 * Local replacement of the Dropbox SDK 1.x class
 * com.dropbox.client2.exception.DropboxFileSizeException; not the real SDK. The app only catches
 * it; the local DropboxAPI has no size limit and never throws it.
 */
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
}
