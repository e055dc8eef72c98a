/*
 * Copies or moves a selection of local files and folders into an output folder on a background
 * thread, keeping each item's path relative to the folder holding the first selected file. A
 * breadth-first queue expands folders into their children, creates destination folders and copies
 * files through a 1 KB buffer with time-throttled progress. When a destination already exists, the
 * worker publishes a conflict and blocks on a lock until the UI side sets mUserSelect and calls
 * notifyHandled. For a move, each file is deleted right after its copy and the recorded source
 * folders are removed at the end, deepest first; any failure stops the task and is reported with
 * its source, destination and error code.
 */
package com.file.explorer;

import android.os.AsyncTask;

import com.file.explorer.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 异步执行任务类
 */
class CopyFileTask extends AsyncTask<Void, Object, Boolean> {

    /**
     * Action values for the constructor's last argument; MOVE also deletes the sources once they
     * are copied.
     */
    public static final int MOVE = 1;

    public static final int COPY = 0;

    /**
     * First value of every publishProgress call, telling onProgressUpdate whether it carries byte
     * progress or a conflict prompt.
     */
    static final int FLAG_NORMAL = 0;

    static final int FLAG_INTERRUPT = 1;

    /**
     * Values for mUserSelect; anything other than USER_SKIP proceeds as replace.
     */
    static final int USER_SKIP = 1;

    static final int USER_REPLACE = 2;

    private static final String TAG = "CopyFileTask";

    /**
     * Work queue seeded with the selection; folders append their children, so it also holds nested
     * entries.
     */
    private final Queue<File> mFileQueue;

    /**
     * Source folders in the order they were visited, which puts each parent before its children.
     */
    private final List<File> mFoldes;

    private List<File> mFiles;

    private FileClient.OnCopyFileListener mOnCopyFileListListener;

    private File mOutDir;

    private int mAction;

    private File mErrorSrcFile;

    private File mErrorDestFile;

    /**
     * Reported to onCopyFileError: 0 when a destination directory cannot be created or lies
     * inside a source folder, -1 when copying a file fails, 1 when deleting a source during a move
     * fails.
     */
    private int mErrorCode = FileClient.ERROR_UNKONW;

    /**
     * Guards the conflict handoff: the worker waits on it and notifyHandled notifies it.
     */
    private final Object mSycnLock = new Object();

    /**
     * Set before calling notifyHandled(); the lock handoff then makes the value visible to the
     * worker. It persists across conflicts.
     */
    int mUserSelect = USER_REPLACE;

    /**
     * The list must not be empty, since doInBackground takes its base path from the first entry.
     */
    public CopyFileTask(List<File> files, File outDir, FileClient.OnCopyFileListener listener, int action) {
        mFileQueue = new LinkedList<File>();
        mFoldes = new ArrayList<File>();
        mFiles = files;
        mOnCopyFileListListener = listener;
        mFileQueue.addAll(mFiles);
        mOutDir = outDir;
        mAction = action;
    }

    /**
     * Wakes the worker blocked on a conflict. It must follow every onCopyFileUserChoice, since the
     * wait has no timeout; an interrupt, as from cancel(true), also ends it and the task stops
     * without touching the existing destination.
     */
    void notifyHandled() {
        synchronized (mSycnLock) {
            mSycnLock.notifyAll();
        }
    }

    @Override
    protected void onPreExecute() {
        if (mOnCopyFileListListener != null) {
            mOnCopyFileListListener.onCopyFileBegin(mFiles, mOutDir);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!FileUtil.ensureDir(mOutDir)) {
            mErrorDestFile = mOutDir;
            mErrorCode = FileClient.ERROR_CREATE_DIR;
            return false;
        }

        // Relative paths keep their leading separator: base "/sdcard/a" and file
        // "/sdcard/a/x/y.txt" give "/x/y.txt", placed at outDir/x/y.txt.
        final String localPath = mFileQueue.peek().getParent();
        // Pasting into the folder that already holds the first item copies nothing and is reported
        // as completed.
        if (localPath.equals(mOutDir.getAbsolutePath())) {
            return true;
        }
        // A folder pasted into its own subfolder would keep finding its new copies there.
        for (File file : mFiles) {
            // The separator keeps "/a/bc" from counting as inside "/a/b".
            if (mOutDir.getAbsolutePath().startsWith(file.getAbsolutePath() + File.separator)) {
                mErrorSrcFile = file;
                mErrorDestFile = mOutDir;
                mErrorCode = FileClient.ERROR_CREATE_DIR;
                return false;
            }
        }

        while (!mFileQueue.isEmpty() && !isCancelled()) {
            final File file = mFileQueue.poll();
            String absolutePath = file.getAbsolutePath();
            String dir = absolutePath.substring(localPath.length());
            final File destFile = new File(mOutDir, dir);
            boolean isExist = destFile.exists();
            if (isExist) {
                // The lock is taken before publishing, so notifyHandled from the UI thread cannot
                // run until wait has released it and the wake-up is not lost.
                synchronized(mSycnLock) {
                    publishProgress(FLAG_INTERRUPT, file, destFile);
                    try {
                        mSycnLock.wait();
                        // if select skip,skip it
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                Log.d("doInBackground wait",mUserSelect + "");
                // Skipping a folder also skips everything inside it, because its children are
                // never queued.
                if (mUserSelect == USER_SKIP) {
                    continue;
                }
            }
            if (file.isDirectory()) {

                // Recorded even when the destination folder already existed, so a move still
                // deletes the source folder.
                mFoldes.add(file);

                File[] list = file.listFiles();

                if (list != null && list.length > 0) {
                    for (int i = 0; i < list.length; i++) {
                        mFileQueue.add(list[i]);
                    }
                }

                // An existing destination folder is reused and the copied contents are merged into
                // it.
                if (!destFile.exists()) {
                    boolean result = destFile.mkdirs();
                    if (!result) {
                        mErrorSrcFile = file;
                        mErrorDestFile = destFile;
                        mErrorCode = FileClient.ERROR_CREATE_DIR;
                        return false;
                    }
                }

                // A folder has no byte count, so it is reported as 100 of 100 once it exists.
                publishProgress(FLAG_NORMAL, file, destFile, 100L, 100L);

            } else {
                ProgressListener progressListener = new ProgressListener() {

                    @Override
                    public void onProgress(long transferredBytes, long totalBytes) {
                        publishProgress(FLAG_NORMAL, file, destFile, transferredBytes, totalBytes);
                    }
                };
                boolean copyFile = copyFile(file, destFile, progressListener);
                if (!copyFile) {
                    // The partially written destination is removed before reporting the failure.
                    destFile.delete();
                    mErrorSrcFile = file;
                    mErrorDestFile = destFile;
                    mErrorCode = FileClient.ERROR_UNKONW;
                    return false;
                }

                if (mAction == MOVE) {
                    // Deleting right after each copy means a later failure leaves earlier files
                    // only at the destination.
                    boolean delete = file.delete();
                    if (!delete) {
                        mErrorSrcFile = file;
                        mErrorDestFile = destFile;
                        mErrorCode = FileClient.ERROR_DELETE_FILE;
                        return false;
                    }
                }
            }
        }

        if (mAction == MOVE) {
            // Reverse order deletes children before parents; File.delete fails on a folder that
            // still has entries, such as a file skipped on conflict, which ends the task with
            // ERROR_DELETE_FILE.
            for (int i = mFoldes.size() - 1; i >= 0; i--) {
                if (isCancelled()) {
                    return false;
                }
                File file = mFoldes.get(i);
                boolean delete = file.delete();
                if (!delete) {
                    mErrorSrcFile = file;
                    mErrorDestFile = file;
                    mErrorCode = FileClient.ERROR_DELETE_FILE;
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Once cancelled, neither progress nor conflict prompts reach the listener.
        if (isCancelled()) {
            return;
        }
        // Normal values are flag, source, destination, transferred bytes and total bytes; conflict
        // values are flag, source and destination.
        int flag = (Integer) values[0];
        if (flag == FLAG_NORMAL) {
            if (mOnCopyFileListListener != null) {
                File file = (File) values[1];
                File destinationFile = (File) values[2];
                long transferredBytes = (Long) values[3];
                long totalBytes = (Long) values[4];
                mOnCopyFileListListener.onCopyFileProgress(mFiles, mOutDir, file, destinationFile,
                        transferredBytes, totalBytes);
            }
        } else if (flag == FLAG_INTERRUPT) {
            File srcFile = (File) values[1];
            File destFile = (File) values[2];
            if (mOnCopyFileListListener != null) {
                mOnCopyFileListListener.onCopyFileUserChoice(mFiles, mOutDir, srcFile, destFile);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (isCancelled()) {
            return;
        }
        // Success covers both a finished copy and the same-folder case that copied nothing.
        if (result) {
            if (mOnCopyFileListListener != null) {
                mOnCopyFileListListener.onCopyFileCompleted(mFiles, mOutDir);
            }
        } else {
            if (mOnCopyFileListListener != null) {
                mOnCopyFileListListener.onCopyFileError(mFiles, mOutDir, mErrorSrcFile,
                        mErrorDestFile, mErrorCode);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Returns true only when the whole source was read and written; an exception, cancellation or
     * a short read all give false, and the caller then deletes the destination.
     */
    private boolean copyFile(File srcFile, File destFile, ProgressListener listener) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long currentTotalBytes = 0;
        // Taken once before reading, so growth or shrinkage of the source during the copy is not
        // tracked.
        long totalBytes = srcFile.length();
        long lastListenedTime = 0;
        try {
            fis = new FileInputStream(srcFile);
            // FileOutputStream truncates an existing file, which is how a replaced destination is
            // overwritten.
            fos = new FileOutputStream(destFile);
            byte[] buff = new byte[1024];
            int count = 0;
            while (!isCancelled()) {
                count = fis.read(buff);
                if (count < 0) {
                    // A source that ends before reaching its length measured at the start is
                    // rejected as a failed copy.
                    if (totalBytes >= 0 && currentTotalBytes < totalBytes) {
                        return false;
                    }
                    return true;
                }
                fos.write(buff, 0, count);

                currentTotalBytes += count;
                if (listener != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // With the default interval of 500 ms, a 10 MB file copied in 3 seconds
                    // reports about six times; the first chunk is always reported because
                    // lastListenedTime starts at 0.
                    if (currentTimeMillis - lastListenedTime > listener.progressInterval()) {
                        lastListenedTime = currentTimeMillis;
                        listener.onProgress(currentTotalBytes, totalBytes);
                    }
                }
            }
            // cancelled before the copy finished
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including cancellation.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 复制文件进度监听类
     */
    public static abstract class ProgressListener {

        /**
         * Minimum milliseconds between progress reports in copyFile; the listeners created in
         * doInBackground keep this default.
         */
        public long progressInterval() {
            return 500;
        }

        /**
         * Receives bytes copied so far and the source length measured when the copy began.
         */
        public abstract void onProgress(long currentCount, long totalCount);
    }
}
