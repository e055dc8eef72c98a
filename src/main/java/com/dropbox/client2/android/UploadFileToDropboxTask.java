/*
 * Uploads local files and folders into a Dropbox folder on a background thread, keeping each
 * item's path relative to the folder holding the first selected file. A queue walks the selection
 * breadth first: folders with content are expanded into their children, empty folders are created
 * remotely, and files are uploaded with byte progress forwarded to the listener. With the MOVE
 * action, each local file is deleted after its upload succeeds. The first failure stops the walk
 * and is reported with the failing source and destination.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.dropbox.client2.ProgressListener;
import com.file.explorer.FileClient;
import com.file.explorer.datastructs.DropboxFile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * @Description 文件上传异步执行类
 * 
 */
class UploadFileToDropboxTask extends AsyncTask<Void, Object, Boolean> {

    /**
     * Action values for the constructor's last argument; only MOVE changes behaviour, by deleting
     * uploaded local files.
     */
    public static final int COPY = 0;

    public static final int MOVE = 1;

    private List<File> mFiles;

    private String mDropboxPath;

    private DropboxClient.OnUploadFileToDropboxListener mListener;

    /**
     * Work queue seeded with the selection; folders append their children, so it also holds nested
     * entries.
     */
    private Queue<File> mQueue;

    private File mErrorSrcFile;

    private String mErrorDestPath;

    private int mAction;

    private int mErrorCode = FileClient.ERROR_UNKONW;

    /**
     * @param files 要上传的文件
     * @param dropboxPath 目标路径
     * @param listener 上传任务监听器
     */
    public UploadFileToDropboxTask(List<File> files, String dropboxPath,
            DropboxClient.OnUploadFileToDropboxListener listener,int action) {
        mQueue = new LinkedList<File>();
        mFiles = files;
        mDropboxPath = dropboxPath;
        mListener = listener;
        mQueue.addAll(files);
        mAction = action;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onCopyFileBegin(mFiles, mDropboxPath);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        IDropboxAppService appService = DropboxApp.getInstance().getAppService();
        // The base path comes from the first selected file's parent, so the list must not be
        // empty, and every entry is expected to sit under that same parent.
        final String localPath = mQueue.peek().getParent();
        // When cancelled the loop simply ends; the true that follows does not reach the listener,
        // since AsyncTask then skips onPostExecute.
        while (!mQueue.isEmpty() && !isCancelled()) {
            final File file = mQueue.poll();

            if (file.isDirectory()) {

                File[] list = file.listFiles();

                // A folder with content is not created directly; only its children are queued.
                if (list != null && list.length > 0) {
                    for (int i = 0; i < list.length; i++) {
                        mQueue.add(list[i]);
                    }
                } else {
                    // Relative path, without its leading separator: base "/sdcard/pics" and folder
                    // "/sdcard/pics/trip/empty" give "trip/empty", created as mDropboxPath +
                    // "/trip/empty".
                    final String dir = file.getAbsolutePath().substring(localPath.length() + 1);
                    final String dropboxpath = mDropboxPath + "/" + dir;
                    DropboxFile dropboxfile = new DropboxFile(dropboxpath);
                    boolean succeed = appService.createDirectory(dropboxfile);
                    if (!succeed) {
                        mErrorSrcFile = file;
                        mErrorDestPath = dropboxpath;
                        return false;
                    }
                }

            } else {
                String absolutePath = file.getAbsolutePath();
                final String dir = absolutePath.substring(localPath.length() + 1);
                final String destPath = mDropboxPath + "/" + dir;
                // Announces the file with zero counts before any bytes move, so the listener can
                // show it even for uploads that report nothing.
                publishProgress(file, destPath, 0L, 0L);
                ProgressListener progressListener = new ProgressListener() {

                    @Override
                    public void onProgress(long transferredBytes, long totalBytes) {
                        publishProgress(file, destPath, transferredBytes, totalBytes);
                    }
                };
                boolean succeed = appService.putFile(destPath, file, progressListener);
                if (succeed) {
                     // Only files are deleted for MOVE; local folders remain, even when they
                     // become empty.
                     if (mAction == MOVE) {
                     file.delete();
                     }
                } else {
                    mErrorSrcFile = file;
                    mErrorDestPath = destPath;
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }
        File file = (File) values[0];
        String destinationPath = (String) values[1];
        // The values follow the order used in publishProgress: file, destination, transferred
        // bytes, total bytes.
        long transferredBytes = (Long) values[2];
        long totalBytes = (Long) values[3];
        if (mListener != null) {
            mListener.onCopyFileProgress(mFiles, mDropboxPath, file, destinationPath,
                    transferredBytes, totalBytes);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Cancelled tasks and tasks without a listener report neither completion nor error.
        if (isCancelled() || mListener == null) {
            return;
        }
        if (result) {
            mListener.onCopyFileCompleted(mFiles, mDropboxPath);
        } else {
            mListener.onCopyFileError(mFiles, mDropboxPath, mErrorSrcFile, mErrorDestPath,
                    mErrorCode);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
