/*
 * Local replacement of the Dropbox SDK 1.x class
 * com.dropbox.client2.exception.DropboxParseException; not the real SDK. The app only catches it;
 * the local DropboxAPI parses no server answers and never throws it.
 */
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
}
