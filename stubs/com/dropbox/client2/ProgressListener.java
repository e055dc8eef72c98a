/*
 * Local replacement of the Dropbox SDK 1.x class com.dropbox.client2.ProgressListener; not the real
 * SDK. Only the members the app uses.
 */
package com.dropbox.client2;

/**
 * Receives transfer progress from DropboxAPI on the thread doing the transfer.
 */
public abstract class ProgressListener {

    /**
     * @param bytes bytes transferred so far
     * @param total size of the whole transfer
     */
    public abstract void onProgress(long bytes, long total);

    /**
     * Minimum time in milliseconds between two onProgress calls; the last call of a transfer is
     * always made.
     */
    public long progressInterval() {
        return 500;
    }
}
