/*
 * Renames one Dropbox file in place on a background thread and reports the outcome to an optional
 * listener. The listener sees a begin call before the work and a completed call with the boolean
 * result afterwards, unless the task was cancelled.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.file.explorer.datastructs.DropboxFile;

/**
 * 
 * @Description 重命名文件异步任务线程
 * 
 */
class RenameFileTask extends AsyncTask<Void, Void, Boolean> {

    private DropboxFile mFile;

    private String mName;

    private DropboxClient.OnRenameFileListener mListener;

    /**
     * @param file 要重命名的文件
     * @param name 重命名的名称
     * @param listener 重命名任务监听器
     */
    RenameFileTask(DropboxFile file, String name, DropboxClient.OnRenameFileListener listener) {
        mFile = file;
        mName = name;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onRenameFileBegin(mFile, mName);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The new path keeps the parent folder: parent "/docs" and name "b.txt" give
        // "/docs/b.txt".
        DropboxFile dest = new DropboxFile(mFile.getParentPath() + "/" + mName);
        IDropboxAppService appService = DropboxApp.getInstance().getAppService();
        return appService.renameToDropboxFile(mFile, dest);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A cancelled task reports nothing, so the listener gets no completed call.
        if (isCancelled()) {
            return;
        }
        if (mListener != null) {
            mListener.onRenameFileCompleted(mFile, mName, result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
