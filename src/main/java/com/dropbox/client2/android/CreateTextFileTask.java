/*
 * Creates an empty text file in a Dropbox folder by first making it in the configured local temp
 * directory and then uploading it with the app service's putFile. The listener receives one
 * IFileManager code: success, already exists, or failed, and a local invalid-name result is also
 * reported as failed. The local temp file is deleted before it is created and again after the
 * upload.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.file.explorer.FileService;
import com.file.explorer.IFileManager;
import com.file.explorer.application.Config;
import com.file.explorer.datastructs.DropboxFile;

import java.io.File;

class CreateTextFileTask extends AsyncTask<Void, Void, Integer>
{
    private DropboxFile mParent;
    private String mTextName;

    private DropboxClient.OnCreateTextFileListener mListener;

    public CreateTextFileTask(DropboxFile parent, String txtName, DropboxClient.OnCreateTextFileListener listener)
    {
        mParent = parent;
        mTextName = txtName;
        mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        if (mListener != null)
        {
            mListener.onCreateTextFileBegin(mParent, mTextName);
        }
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        String txtName = mTextName;
        // The suffix test ignores case, so "notes" becomes "notes.txt" while "Notes.TXT" is kept
        // as it is.
        if (!txtName.toLowerCase().endsWith(".txt")) {
            txtName += ".txt";
        }

        String temp = Config.getInstance().getTempDir();
        File tempFile = new File(temp, txtName);
        // Clears any stale temp file of the same name before it is made again.
        tempFile.delete();

        // The local result code is passed on; 3 only counts once the upload has succeeded
        int createFileResult = FileService.getLocalFileService().newTextFile(temp, txtName);
        if (createFileResult == IFileManager.ERROR_NEW_FILE_FAILD ||
                createFileResult == IFileManager.ERROR_NEW_FILE_INVALID) {
            return IFileManager.ERROR_NEW_FILE_FAILD;
        }

        // This exists result comes from the local temp directory, not from Dropbox.
        if (createFileResult == IFileManager.ERROR_NEW_FILE_EXIST) {
            return IFileManager.ERROR_NEW_FILE_EXIST;
        }

        if (createFileResult == IFileManager.NEW_FILE_SUCCESSFULLY) {
            // Remote path is the parent's absolute path plus the final name, e.g. "/docs" and
            // "notes.txt" give "/docs/notes.txt".
            String path = mParent.getAbsolutePath() + "/" + txtName;
            DropboxFile txtFile = new DropboxFile(path);

            boolean result = DropboxApp.getInstance().getAppService().putFile(txtFile, tempFile, null);
            // The temp copy is removed whether or not the upload worked.
            tempFile.delete();

            if (result) {
                return IFileManager.NEW_FILE_SUCCESSFULLY;
            }
        }

        // Reached when the upload fails or the local call returns any other code.
        return IFileManager.ERROR_NEW_FILE_FAILD;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        if (!isCancelled() && mListener != null)
        {
            // Reports the name as the caller gave it, without any added ".txt".
            mListener.onCreateTextFileCompleted(mParent, mTextName, result);
        }
    }
}
