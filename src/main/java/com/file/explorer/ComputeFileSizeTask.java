/*
 * Counts files and folders and sums file sizes under a set of starting files or folders, on a
 * background thread. Starting entries go into a queue; each folder polled from it is counted, its
 * files are added to the totals and its subfolders are queued, while a starting entry that is a
 * plain file is counted directly. Running totals are sent to the listener as progress at most once
 * per listener-chosen interval, and the final holder goes to the listener on completion, or a
 * cancel call is made if the task is cancelled.
 */
package com.file.explorer;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 计算文件夹大小的任务线程
 */
public class ComputeFileSizeTask extends AsyncTask<Void, FileClient.FileHolder, FileClient.FileHolder> {

    private static final String TAG = "ComputeFileSizeTask";

    private final Queue<File> mQueue;

    private List<File> mFolders;

    private FileClient.ComputeFileSizeListener mListener;

    /**
     * @param fs 要计算的文件（夹）
     * @param listener 计算线程的回调函数
     */
    public ComputeFileSizeTask(List<File> fs, FileClient.ComputeFileSizeListener listener) {
        // With a null list the queue stays empty, the listener is never stored and the task yields
        // an empty holder without any callbacks.
        mFolders = new ArrayList<File>();
        mQueue = new LinkedList<File>();
        if (fs != null) {
            mQueue.addAll(fs);
            mFolders = fs;
            mListener = listener;
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onComputeFileSizeBegin(mFolders);
        }
    }

    @Override
    protected FileClient.FileHolder doInBackground(Void... params) {
        return computeFolderSize();
    }

    @Override
    protected void onCancelled() {
        // Called instead of onPostExecute after cancellation, so the listener learns that no
        // completed call will come.
        if (mListener != null) {
            mListener.onComputeFileSizeCancel(mFolders);
        }
    }

    @Override
    protected void onPostExecute(FileClient.FileHolder result) {
        if (isCancelled()) {
            return;
        }
        if (mListener != null) {
            mListener.onComputeFileSizeCompleted(mFolders, result);
        }
    }

    @Override
    protected void onProgressUpdate(FileClient.FileHolder... values) {
        if (isCancelled()) {
            return;
        }
        if (mListener != null) {
            // Progress always carries the same holder instance that computeFolderSize keeps
            // updating, so the listener sees live totals rather than a snapshot.
            mListener.onComputeFileSizeProgress(mFolders, values[0]);
        }
    }

    private FileClient.FileHolder computeFolderSize() {
        FileClient.FileHolder result = new FileClient.FileHolder();
        long lastListened = 0;
        // Without a listener the interval is 0, which only removes throttling; the progress it
        // produces goes nowhere.
        long progressInterval = mListener != null ? mListener.progressInterval() : 0;
        while (!mQueue.isEmpty()) {
            if (isCancelled()) {
                return result;
            }
            File folder = mQueue.poll();
            if (folder.isDirectory()) {
                // Every folder polled is counted, including the starting folders themselves.
                result.mFolderCount++;
                File[] array = folder.listFiles();

                if (array == null || array.length == 0) {
                    // An empty or unreadable folder publishes progress at once, outside the time
                    // throttle.
                    publishProgress(result);
                    continue;
                }

                int len = array.length;
                for (int i = 0; i < len; i++) {
                    if (isCancelled()) {
                        return result;
                    }
                    File file = array[i];
                    if (file.isFile()) {
                        result.mFileCount++;
                        result.mFileSize += file.length();
                        long currentTimeMillis = System.currentTimeMillis();
                        // Throttle example with an interval of 500: after a publish at 1000 ms, a
                        // file at 1400 ms is not reported and one at 1600 ms is; since
                        // lastListened starts at 0, the first file is reported.
                        if (currentTimeMillis - lastListened > progressInterval) {
                            lastListened = currentTimeMillis;
                            publishProgress(result);
                        }
                    } else if (file.isDirectory()) {
                        // Subfolders are not counted here; they are counted when polled from the
                        // queue.
                        mQueue.add(file);
                    }
                }

            } else {
                // Only a starting entry can reach this branch as a plain file, because nested
                // files are counted in the loop above.
                result.mFileCount++;
                result.mFileSize += folder.length();
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastListened > progressInterval) {
                    lastListened = currentTimeMillis;
                    publishProgress(result);
                }
            }

        }
        return result;
    }
}
