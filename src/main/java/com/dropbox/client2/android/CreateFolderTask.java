/*
 * Creates one Dropbox folder in the background through the app service's createDirectory, telling
 * the listener when it begins and then handing it the boolean result.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.file.explorer.datastructs.DropboxFile;

class CreateFolderTask extends AsyncTask<Void, Void, Boolean>
{
    private DropboxFile mDropboxFile;
    private DropboxClient.OnCreateFolderListener mListener;


    public CreateFolderTask(DropboxFile dest, DropboxClient.OnCreateFolderListener listener)
    {
        mDropboxFile = dest;
        mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        if (mListener != null)
        {
            mListener.onCreateFolderBegin(mDropboxFile);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        IDropboxAppService service = DropboxApp.getInstance().getAppService();
        return service.createDirectory(mDropboxFile);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // A cancelled task gets onCancelled instead of this, so the listener sees begin but no
        // completion.
        if (!isCancelled() && mListener != null)
        {
            mListener.onCreateFolderCompleted(mDropboxFile, result);
        }
    }
}
