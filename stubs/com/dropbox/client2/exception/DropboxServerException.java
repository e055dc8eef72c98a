/*
 * Local replacement of the Dropbox SDK 1.x class
 * com.dropbox.client2.exception.DropboxServerException; not the real SDK. Thrown by the local
 * DropboxAPI where the Dropbox server would answer with an error status.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static final int _304_NOT_MODIFIED = 304;
    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _406_NOT_ACCEPTABLE = 406;
    public static final int _415_UNSUPPORTED_MEDIA = 415;

    /** The error status, one of the constants above. */
    public int error;

    public Error body;

    public DropboxServerException(int error, String message) {
        super(message);
        this.error = error;
        // Here body copies message; the real SDK parses server replies.
        body = new Error();
        body.error = message;
    }

    /**
     * The error body: error is the technical text, userError a text meant for the user (null when
     * there is none).
     */
    public static class Error {
        public String error;
        public String userError;
    }
}
