/*
 * Implements the app's Dropbox operations on top of a DropboxAPI client, which setDropboxApi must
 * inject before any remote call. Uploads and downloads run as AsyncTask subclasses that report
 * begin, progress and completion to a listener. Only the latest task of each kind is kept in a
 * field, and starting a new one aborts the previous one first. Listing, delete, rename, move,
 * copy, folder creation, search and the ProgressListener forms of put and get block the calling
 * thread. They log any DropboxException and report failure as null, false or an empty list, and
 * local streams are released through the shared close helper.
 */
package com.dropbox.client2.android;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAppService implements IDropboxAppService {

    private static final String TAG = DropboxAppService.class.getSimpleName();

    /**
     * Client behind every remote call; it stays null until setDropboxApi runs, so that call has to
     * come before any operation.
     */
    private DropboxAPI<?> mApi;

    /**
     * Only the most recent upload and download are tracked; the start methods abort whatever these
     * hold before replacing them, and the abort methods clear them.
     */
    private UploadFileTask mUploadFileTask;
    private DownloadFileTask mDownloadFileTask;

    DropboxAppService() {

    }

    void setDropboxApi(DropboxAPI<?> api) {
        this.mApi = api;
    }

    @Override
    public void signIn(String user, String password, DropboxSignInListener dropboxSignInListener) {

    }


    /**
     * Uploads one local file on the AsyncTask worker thread through an overwrite request; begin,
     * progress and the final result reach the listener on the UI thread.
     */
    public class UploadFileTask extends AsyncTask<Void, Long, Boolean> {
        private OnUploadFileListener mOnUploadFileListener;
        private String mPath;
        private File mFile;
        /**
         * Captured at construction and passed as the total in every progress callback, while the
         * request itself reads mFile.length() again when doInBackground starts.
         */
        private long mFileLen;
        /**
         * Set only by the catch blocks of doInBackground and null after a successful upload;
         * onPostExecute hands it to the listener as is.
         */
        private String mErrorMsg;
        /**
         * Written on the worker thread in doInBackground and read by onCancelled on the thread
         * that calls abortUploadFile, hence volatile.
         */
        private volatile UploadRequest mRequest;

        public UploadFileTask(String dropboxPath, File file, OnUploadFileListener onUploadFileListener) {
            mFileLen = file.length();
            mPath = dropboxPath;
            mFile = file;
            mOnUploadFileListener = onUploadFileListener;
        }

        @Override
        protected void onPreExecute() {
            if (mOnUploadFileListener != null) {
                mOnUploadFileListener.onUploadFileBegin(mPath, mFile);
            }
        }

        /**
         * Runs from abortUploadFile right after cancel(); aborting the request makes the blocking
         * upload() end early, which surfaces as DropboxPartialFileException in doInBackground.
         */
        protected void onCancelled() {
            if (mRequest != null) {
                mRequest.abort();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mFile);
                // The folder path and file name are joined with no separator added, e.g. "/docs/"
                // and "a.txt" give "/docs/a.txt", while "/docs" would give "/docsa.txt".
                String path = mPath + mFile.getName();
                // The progress listener passes the bytes sent to publishProgress at the 500 ms
                // interval, and AsyncTask forwards each value to onProgressUpdate on the UI
                // thread.
                mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(),
                        new ProgressListener() {
                            @Override
                            public long progressInterval() {
                                return 500;
                            }

                            @Override
                            public void onProgress(long progress, long total) {
                                publishProgress(progress);
                            }
                        });

                // A null request skips the upload and falls through to return false with mErrorMsg
                // still null.
                if (mRequest != null) {
                    // Blocks until the stream is sent or the request is aborted; only a normal
                    // return counts as success.
                    mRequest.upload();
                    return true;
                }

            } catch (DropboxUnlinkedException e) {
                mErrorMsg = "This app wasn't authenticated properly.";
            } catch (DropboxFileSizeException e) {
                mErrorMsg = "This file is too big to upload";
            } catch (DropboxPartialFileException e) {
                mErrorMsg = "Upload canceled";
            } catch (DropboxServerException e) {
                // The cases only mark the status codes; every server error ends up with the
                // message taken from the response body below.
                switch (e.error) {
                    case DropboxServerException._401_UNAUTHORIZED:
                        // Unauthorized
                        break;
                    case DropboxServerException._403_FORBIDDEN:
                        // Not allowed to access this
                        break;
                    case DropboxServerException._404_NOT_FOUND:
                        // path not found
                        break;
                    default:
                        // Something else

                }
                // Prefers the server's userError text and falls back to the error field when
                // userError is null.
                mErrorMsg = e.body.userError;
                if (mErrorMsg == null) {
                    mErrorMsg = e.body.error;
                }
            } catch (DropboxIOException e) {
                mErrorMsg = "Network error.  Try again.";
            } catch (DropboxParseException e) {
                mErrorMsg = "Dropbox error.  Try again.";
            } catch (DropboxException e) {
                // Unknown error
                mErrorMsg = "Unknown error.  Try again.";
            } catch (FileNotFoundException e) {
            } finally {
                // close ignores the null fis left when opening the local file failed.
                close(fis);
            }

            // Reached after any caught exception or a null request; a FileNotFoundException sets
            // no message, so the listener then gets false with a null error.
            return false;

        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // Each publishProgress call passes a single value, so progress[0] is the byte count
            // sent so far.
            Log.d("updownloadFile", "progress = " + progress[0] + ", length = " + mFileLen);

            if (mOnUploadFileListener != null) {
                mOnUploadFileListener.onUploadFileUpdate(mPath, mFile, progress[0], mFileLen);
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // AsyncTask skips onPostExecute for a task cancelled through abortUploadFile, so an
            // aborted upload never reaches onUploadFileCompleted.
            if (mOnUploadFileListener != null) {
                mOnUploadFileListener.onUploadFileCompleted(mPath, mFile, result, mErrorMsg);
            }
        }
    }

    /**
     * Downloads one Dropbox file to a local path on the worker thread after metadata confirms the
     * path is not a folder. Cancellation is polled through mCanceled between steps and forced by
     * closing mFos from onCancelled.
     */
    public class DownloadFileTask extends AsyncTask<Void, Long, Boolean> {
        private String mErrorMsg;
        /**
         * Set by onCancelled on the aborting thread while doInBackground reads it between steps,
         * hence volatile, as is mFos below.
         */
        private volatile boolean mCanceled;
        private String mOutFile;
        private String mDropboxPath;
        /**
         * Boxed and null until the metadata call fills it from the entry's byte count, which then
         * serves as the total in progress reports.
         */
        private Long mFileLen;
        private volatile FileOutputStream mFos;
        private OnDownloadFileListener mOnDownloadFileListener;

        /**
         * Keeps only the remote path and the absolute local path; the file length is learned later
         * from metadata.
         */
        DownloadFileTask(DropboxFile dropboxFile, File localFile, OnDownloadFileListener onDownloadFileListener) {
            mOnDownloadFileListener = onDownloadFileListener;
            mDropboxPath = dropboxFile.getPath();
            mOutFile = localFile.getAbsolutePath();
        }

        @Override
        protected void onPreExecute() {
            if (mOnDownloadFileListener != null) {
                mOnDownloadFileListener.onDownloadFileBegin(mDropboxPath, mOutFile);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Checked before each network step so that an abort between steps ends the task
                // without sending further requests.
                if (mCanceled) {
                    return false;
                }
                // Get the metadata for the path
                Entry existingEntry = mApi.metadata(mDropboxPath, 1000, null,
                        true, null);

                // The metadata call above uses a file limit of 1000 with listing on, and only the
                // entry's isDir, path and bytes are read; a folder is rejected with its own
                // message.
                if (existingEntry.isDir) {
                    mErrorMsg = "File is directory";
                    return false;
                } else {

                    // Try to download
                    if (mCanceled) {
                        return false;
                    }

                    // The download uses the path the server reported in the metadata, not the one
                    // the task was given.
                    String path = existingEntry.path;
                    mFileLen = existingEntry.bytes;

                    try {
                        // Opening the stream creates or truncates the local file; keeping it in a
                        // field lets onCancelled close it from the aborting thread.
                        mFos = new FileOutputStream(mOutFile);
                    } catch (FileNotFoundException e) {
                        mErrorMsg = "Couldn't create a local file to store the image";
                        return false;
                    }

                    // Blocks while streaming the file into mFos and reports the bytes received at
                    // the 500 ms interval.
                    mApi.getFile(path, null, mFos, new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            return 500;
                        }

                        @Override
                        public void onProgress(long progress, long total) {
                            publishProgress(progress);
                        }
                    });

                    // An abort that lands after getFile returned still yields false, even though
                    // the local file is fully written.
                    if (mCanceled) {
                        return false;
                    }

                    return true;
                }
            } catch (DropboxUnlinkedException e) {
            } catch (DropboxPartialFileException e) {
                // A DropboxUnlinkedException, caught just above, sets no message, so that case
                // reaches the listener with a null error.
                mErrorMsg = "Download canceled";
            } catch (DropboxServerException e) {
                // The branches only tell the codes apart; every server error takes its message
                // from the response body below.
                if (e.error == DropboxServerException._304_NOT_MODIFIED) {
                } else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                } else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
                } else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
                }
                mErrorMsg = e.body.userError;
                if (mErrorMsg == null) {
                    mErrorMsg = e.body.error;
                }
            } catch (DropboxIOException e) {
                mErrorMsg = "Network error.  Try again.";
            } catch (DropboxParseException e) {
                mErrorMsg = "Dropbox error.  Try again.";
            } catch (DropboxException e) {
                mErrorMsg = "Unknown error.  Try again.";
            } finally {
                // Runs on every exit, including the early returns; close skips the null mFos left
                // when the task ended before the stream was opened.
                close(mFos);
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            Log.d("DownloadFile", "progress = " + progress[0] + ", length = " + mFileLen);

            if (mOnDownloadFileListener != null) {
                mOnDownloadFileListener.onDownloadFileUpdate(mDropboxPath, mOutFile, progress[0], mFileLen);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mOnDownloadFileListener != null) {
                mOnDownloadFileListener.onDownloadFileCompleted(mDropboxPath, mOutFile, result, mErrorMsg);
            }
        }

        /**
         * Runs from abortDownloadFile right after cancel(). Closing the stream makes the ongoing
         * write fail, which ends the transfer; the close error is ignored since the task is
         * already being dropped.
         */
        @Override
        protected void onCancelled() {
            // Set before the close so the worker's next check returns false even if closing the
            // stream does not stop the transfer.
            mCanceled = true;
            mErrorMsg = "Canceled";
            if (mFos != null) {
                try {
                    mFos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void uploadFile(String dropboxPath, File file, OnUploadFileListener onUploadFileListener) {
        // Aborting first keeps at most one upload running through this service; the replaced task
        // gets no onPostExecute, so its listener sees no completion.
        abortUploadFile();
        mUploadFileTask = new UploadFileTask(dropboxPath, file, onUploadFileListener);
        // AsyncTask requires execute() to be called on the UI thread, and a task instance can run
        // only once, so each upload builds a new one.
        mUploadFileTask.execute();
    }

    @Override
    public void abortUploadFile() {
        if (mUploadFileTask != null) {
            // cancel(true) also interrupts the worker thread if the task is already running.
            mUploadFileTask.cancel(true);
            // AsyncTask calls onCancelled only after doInBackground returns, too late to stop it.
            mUploadFileTask.onCancelled();
            mUploadFileTask = null;
        }
    }

    /**
     * Returns the children of a folder, or null when the argument is null, the metadata call fails
     * or returns null, or the path is not a folder; an empty folder gives an empty list.
     */
    @Override
    public List<DropboxFile> listDropboxFiles(DropboxFile dropboxFile) {

        List<DropboxFile> dropboxFileList = null;
        if (dropboxFile == null) {
            return null;
        }

        String path = dropboxFile.getPath();
        Log.d(TAG, "path = " + dropboxFile.getPath());

        Entry existingEntry = null;
        try {
            // One metadata call with listing on returns the folder entry together with its
            // contents.
            existingEntry = this.mApi.metadata(path, 0, null, true, null);
        } catch (DropboxException e) {
            e.printStackTrace();
            return null;
        }

        //----------- show file list
        if (existingEntry == null) {
            Log.v(TAG, " file entry is null, show file list ... Filed!!!");
            return dropboxFileList;

        } else {
            Log.v(TAG, " show file list entry : =================\\");

            if (existingEntry.isDir) {
                dropboxFileList = new ArrayList<DropboxFile>();
                //-------- loop all entries in this folder
                for (Entry entry : existingEntry.contents) {
                    Log.v(TAG, " found : " + entry.fileName());

                    // Each child records the listed folder as its parent and copies that folder's
                    // Dropbox ID.
                    DropboxFile tempDFile = new DropboxFile(entry);

                    tempDFile.setParentFileObject(dropboxFile);
                    tempDFile.setDropboxID(dropboxFile.getDropboxID());
                    dropboxFileList.add(tempDFile);
                }

            } else {
                Log.v(TAG, " Not a dir...ERROR : ");
            }

            Log.v(TAG, " show file list entry : =================/");
            return dropboxFileList;
        }
    }

    /**
     * Blocking delete; any DropboxException is logged and becomes false.
     */
    @Override
    public boolean deleteDropboxFile(DropboxFile dropboxFile) {
        try {
            mApi.delete(dropboxFile.getPath());
        } catch (DropboxException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A rename is a move between full paths, e.g. "/a/old.txt" to "/a/new.txt".
     */
    @Override
    public boolean renameToDropboxFile(DropboxFile dropboxFile, DropboxFile destDropboxFile) {
        return moveDropboxFile(dropboxFile, destDropboxFile);
    }

    /**
     * Returns true only when the server returns an entry for the new folder; a null entry or an
     * exception gives false.
     */
    @Override
    public boolean createDirectory(DropboxFile dropboxFile) {
        try {
            Entry newEntry = mApi.createFolder(dropboxFile.getPath());
            if (newEntry != null) {
                return true;
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean existsDropboxFile(DropboxFile dropboxFile) {

        // Starts true and becomes false on a null entry or on any DropboxException, so a network
        // failure reads the same as a missing path.
        boolean result = true;

        try {

            // Listing off fetches only the entry itself, even when the path is a folder.
            Entry existingEntry = mApi.metadata(dropboxFile.getPath(), 1, null, false, null);
            if (existingEntry == null) {
                result = false;
            }
        } catch (DropboxException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when the server returns an entry for the copy; exceptions are logged and
     * give false.
     */
    @Override
    public boolean copyDropboxFile(DropboxFile dropboxFile, DropboxFile destFile) {

        boolean result = false;
        try {
            Entry newEntry = mApi.copy(dropboxFile.getPath(), destFile.getPath());
            if (newEntry != null) {
                result = true;
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the DropboxFile overload but works on raw path strings.
     */
    @Override
    public boolean copyDropboxFile(String path, String newPath) {
        boolean result = false;
        try {
            Entry newEntry = mApi.copy(path, newPath);
            if (newEntry != null) {
                result = true;
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Raw-path move; true only when the server returns the moved entry.
     */
    @Override
    public boolean moveDropboxFile(String path, String newPath) {
        boolean result = false;
        try {
            Entry newEntry = mApi.move(path, newPath);
            if (newEntry != null) {
                result = true;
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Also backs renameToDropboxFile; exceptions are logged and give false.
     */
    @Override
    public boolean moveDropboxFile(DropboxFile dropboxFile, DropboxFile destFileDropboxFile) {

        boolean result = false;
        try {
            Entry newEntry = mApi.move(dropboxFile.getPath(), destFileDropboxFile.getPath());
            if (newEntry != null) {
                result = true;
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Searches under the given folder with a file limit of 0, leaving deleted files out. Any error
     * leaves the list empty, and results get the folder as parent but, unlike listDropboxFiles, no
     * Dropbox ID.
     */
    @Override
    public List<DropboxFile> searchDropboxFiles(DropboxFile dropboxFile, String searchString) {

        List<DropboxFile> dropboxFileList = new ArrayList<DropboxFile>();
        try {
            List<Entry> searchResults = mApi.search(dropboxFile.getPath(), searchString, 0, false);

            //-------- loop all search results
            for (Entry entry : searchResults) {
                Log.v(TAG, " search : " + entry.fileName());

                DropboxFile tempDFile = new DropboxFile(entry);

                tempDFile.setParentFileObject(dropboxFile);
                dropboxFileList.add(tempDFile);
            }

        } catch (DropboxException e) {
            e.printStackTrace();
        }

        return dropboxFileList;
    }


    /**
     * Blocking upload to the DropboxFile's full path with a null parent revision; the caller's
     * ProgressListener is handed straight to the client.
     */
    @Override
    public boolean putFile(DropboxFile dropboxFile, File localFile, ProgressListener progressListener) {

        InputStream fis = null;
        try {
            fis = new FileInputStream(localFile);

            Entry entry = mApi.putFile(dropboxFile.getPath(), fis, localFile.length(), null, progressListener);
            if (entry != null) {
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DropboxException e) {
            e.printStackTrace();
        } finally {
            close(fis);
        }

        return false;
    }

    /**
     * Synchronous download on the calling thread; the local file is closed before returning.
     */
    @Override
    public boolean getFile(DropboxFile dropboxFile, File localFile, ProgressListener progressListener) {

        String path = dropboxFile.getPath();

        boolean result = false;
        // Try to download
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(localFile);

            DropboxAPI.DropboxFileInfo info = mApi.getFile(path, null, fos, progressListener);
            if (info != null) {
                result = true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DropboxException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }

        return result;
    }

    /**
     * Asynchronous form of getFile: it replaces any running download task, in the same way
     * uploadFile does.
     */
    @Override
    public void getFile(DropboxFile dropboxFile, File localFile, OnDownloadFileListener onDownloadFileListener) {
        abortDownloadFile();
        mDownloadFileTask = new DownloadFileTask(dropboxFile, localFile, onDownloadFileListener);
        mDownloadFileTask.execute();
    }

    @Override
    public void abortDownloadFile() {
        if (mDownloadFileTask != null) {
            // cancel(true) also interrupts the worker thread if the task is already running.
            mDownloadFileTask.cancel(true);
            // AsyncTask calls onCancelled only after doInBackground returns, too late to stop it.
            mDownloadFileTask.onCancelled();
            mDownloadFileTask = null;
        }
    }

    /**
     * Same as the DropboxFile overload but takes the remote path as a string.
     */
    @Override
    public boolean putFile(String dropboxPath, File localFile, ProgressListener progressListener) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(localFile);
            Entry existingEntry = mApi.putFile(dropboxPath, fis, localFile.length(), null, progressListener);
            if (existingEntry != null) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DropboxException e) {
            e.printStackTrace();
        } finally {
            close(fis);
        }

        return false;
    }

    /**
     * Shared by every stream cleanup: it ignores null and swallows IOException, so a finally block
     * never throws from here.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
