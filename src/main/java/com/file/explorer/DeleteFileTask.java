/*
 * Deletes a list of files and folders on a background thread and reports each removal to a
 * listener on the UI thread. The constructor seeds a FIFO queue with the given entries.
 * doInBackground drains that queue breadth-first: plain files and empty folders are deleted at
 * once, while the children of a non-empty folder are queued and the folder is recorded for later.
 * Once the queue is empty, the recorded folders are deleted in reverse order, so children always
 * go before their parents. The first failure stops the run and its file is kept for onPostExecute,
 * which reports completion or that file unless the run was cancelled.
 */
package com.file.explorer;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class DeleteFileTask extends AsyncTask<Void, File, Boolean>{
        private List<File> mFiles;
        private FileClient.OnDeleteFileListener mOnDeleteFileListener;
        /**
         * Entries still to visit. Each directory visited appends its children at the tail, so the
         * walk goes level by level.
         */
        private final Queue<File> mFileQueue = new LinkedList<File>();
        /**
         * Non-empty folders in the order they were reached. Breadth-first order puts every parent
         * before its descendants.
         */
        private List<File> mFolders = new ArrayList<File>();
        /**
         * Set only on failure, just before returning false, so onPostExecute can name the entry
         * that could not be deleted.
         */
        private File mErrorFile;
        
        public DeleteFileTask(List<File> files, FileClient.OnDeleteFileListener l) {
            mFiles = files;
            mOnDeleteFileListener = l;
            mFileQueue.addAll(mFiles);
        }
        
        @Override
        protected void onPreExecute() {
            if (mOnDeleteFileListener != null) {
                mOnDeleteFileListener.onDeleteFileBegin(mFiles);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean succees;
            while(!mFileQueue.isEmpty()) {
                if (isCancelled()) {
                    return false;
                }
                File f = mFileQueue.poll();
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    // A null listFiles result, for example an unreadable directory, is treated as
                    // empty, and a plain delete is attempted.
                    if (files == null || files.length == 0) {
                        succees = f.delete();
                        if (succees) {
                            publishProgress(f);
                        } else {
                            mErrorFile = f;
                            return false;
                        }
                    } else {
                        // Non-empty folders are deleted after their contents
                        for (int i = 0; i < files.length; i++) {
                            mFileQueue.add(files[i]);
                        }
                        mFolders.add(f);
                    }
                    
                } else {
                    succees = f.delete();
                    if (succees) {
                        publishProgress(f);
                    } else {
                        mErrorFile = f;
                        return false;
                    }
                }
            }
            
            // Delete collected folders deepest first
            for (int i = mFolders.size() - 1; i >= 0; i--) {
                if (isCancelled()) {
                    return false;
                }
                File f = mFolders.get(i);
                // A folder already gone is skipped rather than counted as a failure.
                if(f.exists()) {
                    succees = f.delete();
                    if (!succees) {
                        mErrorFile = f;
                        return false;
                    }
                    publishProgress(f);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After cancellation no listener callback fires, since onCancelled only calls super.
            if (!isCancelled()) {
                if (result) {
                    if (mOnDeleteFileListener != null) {
                        mOnDeleteFileListener.onDeleteFileCompleted(mFiles);
                    }
                } else {            
                    if (mOnDeleteFileListener != null) {
                        mOnDeleteFileListener.onDeleteFileError(mFiles, mErrorFile);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(File... values) {
            if (!isCancelled()) {
                if (mOnDeleteFileListener != null) {
                    // Each publishProgress call passes exactly one file, so values[0] is the entry
                    // just deleted.
                    mOnDeleteFileListener.onDeleteFileProgress(mFiles, values[0]);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();        
        }
        
    }
