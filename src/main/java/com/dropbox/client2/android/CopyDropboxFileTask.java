/*
 * Copies a list of Dropbox files into one Dropbox destination folder on a background thread,
 * making one copyDropboxFile call per file through the app service from DropboxApp. The listener
 * hears begin before the work starts, a progress call after each file is copied, and then either
 * completion or an error naming the file and target path that failed. The loop stops at the first
 * failure or when cancelled, so later files in the list are not tried.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.file.explorer.datastructs.DropboxFile;

import java.util.List;

class CopyDropboxFileTask extends AsyncTask<Void, Object, Boolean>
{
    private List<DropboxFile> mFiles;
    private String mDestPath;

    /**
     * Set on the worker thread only when a copy fails, and read in onPostExecute to build the
     * error callback.
     */
    private DropboxFile mErrorFile;
    private String mErrorPath;

    private DropboxClient.CopyDropboxListener mCopyDropboxListener;

    public CopyDropboxFileTask(List<DropboxFile> files, String dest, DropboxClient.CopyDropboxListener listener)
    {
        mFiles = files;
        mDestPath = dest;
        mCopyDropboxListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        if (mCopyDropboxListener != null)
        {
            mCopyDropboxListener.onCopyFileBegin(mFiles, mDestPath);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        IDropboxAppService service = DropboxApp.getInstance().getAppService();

        for (int i=0; i<mFiles.size(); i++)
        {
            // Cancellation is checked between files, not during a copy; once cancelled, AsyncTask
            // calls onCancelled instead of onPostExecute, so no completion or error is reported.
            if (isCancelled())
            {
                return false;
            }

            DropboxFile dropboxFile = mFiles.get(i);
            String name = dropboxFile.getName();
            // Each file keeps its name under the destination, e.g. name "b.txt" with mDestPath
            // "/dest" gives "/dest/b.txt".
            String dest = mDestPath + "/" + name;
            boolean succees = service.copyDropboxFile(dropboxFile.getAbsolutePath(), dest);

            if (!succees)
            {
                mErrorFile = dropboxFile;
                mErrorPath = mDestPath + "/" + name;
                return false;
            }

            publishProgress(dropboxFile, dest);
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        if (!isCancelled())
        {
            DropboxFile dropboxFile = (DropboxFile) values[0];
            String dest = (String) values[1];

            if (mCopyDropboxListener != null)
            {
                // Copy progress is only known per file, so 100 of 100 marks this file as done.
                mCopyDropboxListener.onCopyFileProgress(mFiles, mDestPath, dropboxFile, dest, 100, 100);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (!isCancelled() && mCopyDropboxListener != null)
        {
            if (result) {
                mCopyDropboxListener.onCopyFileCompleted(mFiles, mDestPath);
            } else {
                mCopyDropboxListener.onCopyFileError(mFiles, mDestPath, mErrorFile, mErrorPath);
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }
}
