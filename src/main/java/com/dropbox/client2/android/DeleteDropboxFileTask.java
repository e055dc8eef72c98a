/*
 * Deletes a list of Dropbox files one at a time in the background, working through a queue filled
 * from the list in the constructor. Each file is removed through its own delete method; after each
 * success the listener gets a progress call with that file, and at the end either completion or an
 * error naming the first file that could not be deleted. Processing stops at the first failure or
 * on cancellation, leaving the remaining files untouched.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.file.explorer.datastructs.DropboxFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class DeleteDropboxFileTask extends AsyncTask<Void, DropboxFile, Boolean>
{
    /**
     * Filled once in the constructor and drained by doInBackground, so it holds the files not yet
     * deleted.
     */
    private final Queue<DropboxFile> mFileQueue = new LinkedList<DropboxFile>();
    private List<DropboxFile> mFiles;
    private DropboxFile mErrorFile;
    private DropboxClient.OnDeleteFileListListener mOnDeleteFileListener;

    public DeleteDropboxFileTask(List<DropboxFile> files, DropboxClient.OnDeleteFileListListener listener)
    {
        mFiles = files;
        mOnDeleteFileListener = listener;
        mFileQueue.addAll(mFiles);
    }

    @Override
    protected void onPreExecute()
    {
        if (mOnDeleteFileListener != null)
        {
            mOnDeleteFileListener.onDeleteFileListBegin(mFiles);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        while (!mFileQueue.isEmpty())
        {
            // Checked between deletions only; a cancelled task reports neither completion nor
            // error.
            if (isCancelled())
            {
                return false;
            }

            DropboxFile f = mFileQueue.poll();
            boolean succees = f.delete();
            if (!succees)
            {
                mErrorFile = f;
                return false;
            }

            publishProgress(f);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (!isCancelled())
        {
            if (result)
            {
                if (mOnDeleteFileListener != null)
                {
                    mOnDeleteFileListener.onDeleteFileCompleted(mFiles);
                }
            }
            else
            {
                if (mOnDeleteFileListener != null)
                {
                    mOnDeleteFileListener.onDeleteFileError(mFiles, mErrorFile);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(DropboxFile... values)
    {
        if (!isCancelled())
        {
            if (mOnDeleteFileListener != null)
            {
                // values[0] is the single file just deleted; the whole list is passed with it.
                mOnDeleteFileListener.onDeleteFileListProgress(mFiles, values[0]);
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

}
