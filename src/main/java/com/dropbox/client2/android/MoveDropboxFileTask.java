/*
 * Moves a list of Dropbox files into one Dropbox folder on a background thread, one file at a
 * time. Each file keeps its name under the destination folder. The listener is told when the batch
 * begins, after each file that moved, and at the end with either completion or the first file that
 * failed. Processing stops at the first failure, so files later in the list are left where they
 * were.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.file.explorer.datastructs.DropboxFile;

import java.util.List;

/**
 * 
 * @Description 移动文件异步执行任务类
 * 
 */
class MoveDropboxFileTask extends AsyncTask<Void, Object, Boolean> {

    private List<DropboxFile> mFiles;

    private String mDestPath;

    private DropboxClient.MoveDropboxListener mMoveDropboxListener;

    /**
     * Set only on failure, together with mErrorPath, and reported through onMoveFileError.
     */
    private DropboxFile mErrorFile;

    private String mErrorPath;

    /**
     * @param files 要移动的文件
     * @param dropboxPath 目标目录
     * @param moveDropboxListener 文件移动监听器
     */
    public MoveDropboxFileTask(List<DropboxFile> files, String dropboxPath,
            DropboxClient.MoveDropboxListener moveDropboxListener) {
        mFiles = files;
        mDestPath = dropboxPath;
        mMoveDropboxListener = moveDropboxListener;
    }

    @Override
    protected void onPreExecute() {
        if (mMoveDropboxListener != null) {
            mMoveDropboxListener.onMoveFileBegin(mFiles, mDestPath);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        IDropboxAppService appService = DropboxApp.getInstance().getAppService();
        // Files are handled in list order; cancellation is checked before each move, so a move
        // already started is not interrupted.
        for (int index = 0; index < mFiles.size(); index++) {
            if (isCancelled()) {
                return false;
            }
            DropboxFile file = mFiles.get(index);
            String name = file.getName();
            // For example, mDestPath "/photos" and a file named "a.jpg" give "/photos/a.jpg";
            // mDestPath is expected without a trailing slash.
            String destinationPath = mDestPath + "/" + name;
            boolean succeed = appService.moveDropboxFile(file.getAbsolutePath(), destinationPath);
            if (succeed) {
                publishProgress(file, destinationPath);
            } else {
                mErrorFile = file;
                mErrorPath = mDestPath + "/" + name;
                // Files moved before this one stay at their new location; nothing is rolled back.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }
        DropboxFile file = (DropboxFile) values[0];
        String destinationPath = (String) values[1];
        if (mMoveDropboxListener != null) {
            // A move has no partial progress, so each finished file is reported as 100 of 100.
            mMoveDropboxListener.onMoveFileProgress(mFiles, mDestPath, file, destinationPath, 100,
                    100);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener there is nothing to report; after cancellation AsyncTask calls
        // onCancelled instead, and neither completion nor error is sent.
        if (isCancelled() || mMoveDropboxListener == null) {
            return;
        }
        if (result) {
            mMoveDropboxListener.onMoveFileCompleted(mFiles, mDestPath);
        } else {
            mMoveDropboxListener.onMoveFileError(mFiles, mDestPath, mErrorFile, mErrorPath);
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
