/*
 * Downloads Dropbox files and folders into a local directory in the background and, for the MOVE
 * action, then deletes the originals from Dropbox. Work goes breadth-first through a queue: a
 * folder's children are appended and a matching local folder is made, while a plain file is
 * fetched with getFile and a ProgressListener forwards byte counts to the UI thread. Local paths
 * keep each item's path relative to the parent of the first queued item. An existing local target,
 * a failed mkdirs, a failed download or a failed delete stops the task and reports the item, local
 * file and error code to the listener.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.dropbox.client2.ProgressListener;
import com.file.explorer.FileClient;
import com.file.explorer.FileUtil;
import com.file.explorer.datastructs.DropboxFile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class DownloadDropboxFileTask extends AsyncTask<Void, Object, Boolean> {
	/**
	 * Values for mAction; only MOVE triggers deletion of the originals after a full download.
	 */
	public static final int COPY = 0;
	public static final int MOVE = 1;

	private DropboxClient.DownloadDropboxFileListener mListener;
	private List<DropboxFile> mFiles;
	private File mOutDir;
	private Queue<DropboxFile> mQueue = new LinkedList<DropboxFile>();
	private DropboxFile mErrorDropboxFile;
	private File mErrorFile;
	/**
	 * Stays ERROR_UNKONW unless a directory could not be created.
	 */
	private int mErrorCode = FileClient.ERROR_UNKONW;

	private int mAction;

    public DownloadDropboxFileTask(List<DropboxFile> files, File outDir, DropboxClient.DownloadDropboxFileListener listener, int action) {
        mFiles = files;
        mOutDir = outDir;
        mListener = listener;

        mQueue.addAll(mFiles);
        mAction = action;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onDownloadDropboxFileBegin(mFiles, mOutDir);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // If the output directory cannot be ensured, the error names only mOutDir, with no Dropbox
        // file.
        if (FileUtil.ensureDir(mOutDir)) {
            IDropboxAppService service = DropboxApp.getInstance().getAppService();

            // Every relative name is cut from this one parent path; e.g. with parent "/docs",
            // "/docs/a/b.txt" keeps "/a/b.txt" and lands as a/b.txt under mOutDir.
            String parentPath = mQueue.peek().getParentPath();

            while (!mQueue.isEmpty() && !isCancelled()) {
                final DropboxFile file = mQueue.poll();
                String name = file.getAbsolutePath().substring(parentPath.length());
                final File dest = new File(mOutDir, name);

                // An existing local target is never overwritten; the task stops with the default
                // unknown error code.
                if (dest.exists()) {
                    mErrorDropboxFile = file;
                    mErrorFile = dest;
                    return false;
                }

                if (file.isDirectory()) {
                    // Children go to the tail of the queue, so each folder is created locally
                    // before anything inside it is downloaded.
                    List<DropboxFile> files = (List<DropboxFile>) file.listFileObjects();
                    if (files != null && files.size() > 0) {
                        for (DropboxFile dropboxFile : files) {
                            mQueue.add(dropboxFile);
                        }
                    }

                    if (!dest.exists()) {
                        boolean created = dest.mkdirs();
                        if (!created) {
                            mErrorDropboxFile = file;
                            mErrorFile = dest;
                            mErrorCode = FileClient.ERROR_CREATE_DIR;
                            return false;
                        }
                    }

                    // A folder counts as done at once, so it is reported as 100 of 100.
                    publishProgress(file, dest, 100L, 100L);
                } else {
                    // Called on the worker thread during getFile; publishProgress hands the counts
                    // to the UI thread.
                    ProgressListener progressListener = new ProgressListener(){
                        @Override
                        public void onProgress(long bytes, long total)
                        {
                            publishProgress(file, dest, bytes, total);
                        }
                    };

                    boolean success = service.getFile(file, dest, progressListener);
                    if (!success) {
                        // Removes any partial file the failed download left behind.
                        dest.delete();
                        mErrorDropboxFile = file;
                        mErrorFile = dest;
                        mErrorCode = FileClient.ERROR_UNKONW;
                        return false;
                    }
                }
            }

            // Stops here so a cancelled MOVE never deletes originals that were only partly
            // downloaded.
            if (isCancelled()) {
                return false;
            }
            
            if(mAction == MOVE)
            {
            	// Only the items in the original list are deleted, not the queued children; a
            	// failed delete keeps the unknown error code.
            	for (int i=0; i<mFiles.size(); i++)
                {
                    DropboxFile f = mFiles.get(i);
                    boolean succees = f.delete();
                    if (!succees)
                    {
                        mErrorDropboxFile = f;
                        return false;
                    }
                }
            }

            return true;
        } else {
            mErrorFile = mOutDir;
            mErrorCode = FileClient.ERROR_CREATE_DIR;
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        if (!isCancelled())
        {
            if (mListener != null)
            {
                DropboxFile f = (DropboxFile) values[0];
                File file = (File) values[1];
                long bytes = (long) values[2];
                long total = (long) values[3];
                
                mListener.onDownloadDropboxFileProgress(mFiles, mOutDir, f, file, bytes, total);
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (!isCancelled())
        {
            if (result)
            {
                if (mListener != null)
                {
                    mListener.onDownloadDropboxFileCompleted(mFiles, mOutDir);
                }
            }
            else
            {
                if (mListener != null)
                {
                    // mErrorDropboxFile is null when the output directory itself could not be
                    // made.
                    mListener.onDownloadDropboxFileError(mFiles, mOutDir, mErrorDropboxFile, mErrorFile, mErrorCode);
                }
            }
        }
    }
}
