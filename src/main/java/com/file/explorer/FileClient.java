/*
 * Starts and cancels background copy, move, size-counting and delete tasks, keeping at most one
 * running task of each kind. Each start method first cancels the running task of its kind and then
 * creates and executes a new one, so a second call replaces the first. The nested listener types
 * and FileHolder define what those tasks report back to callers. getInstance lazily creates one
 * shared instance, although the public constructor also allows separate ones.
 */
package com.file.explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileClient {
    public static final int ERROR_CREATE_DIR = 0;
    public static final int ERROR_DELETE_FILE = 1;
    
    public static final int ERROR_UNKONW = -1;

    private CopyFileTask mCopyFileTask;
    
    private static FileClient sInstance;
    
    private ComputeFileSizeTask mComputeFileSizeTask;
    
    private DeleteFileTask mDeleteFileListTask;
    
    public FileClient() {
        
    }
    
    public static FileClient getInstance() {
        if (sInstance == null) {
            sInstance = new FileClient();
        }
        
        return sInstance;
    }
    
    /**
     * cancel(true) may interrupt the worker thread. The reference is then cleared, so a later
     * abort call does nothing.
     */
    public void abortCopyFileTask() {
        if (mCopyFileTask != null) {
            mCopyFileTask.cancel(true);
            mCopyFileTask = null;
        }
    }
    
    /**
     * A copy or cut must have been started and not aborted, or mCopyFileTask is null here. The
     * choice is stored on the task before notifyHandled is called.
     */
    public void choiceSkipCopy() {
        mCopyFileTask.mUserSelect = CopyFileTask.USER_SKIP;
        mCopyFileTask.notifyHandled();
    }
    
    public void choiceReplaceCopy() {
        mCopyFileTask.mUserSelect = CopyFileTask.USER_REPLACE;
        mCopyFileTask.notifyHandled();
    }
    
    public void copyFiles(List<File> files, File outDir, OnCopyFileListener l) {
        abortCopyFileTask();
        
        mCopyFileTask = new CopyFileTask(files, outDir, l, CopyFileTask.COPY);
        mCopyFileTask.execute();
    }
    
    public void cutFiles(List<File> files, File outDir, OnCopyFileListener l) {
        abortCopyFileTask();
        
        mCopyFileTask = new CopyFileTask(files, outDir, l, CopyFileTask.MOVE);
        mCopyFileTask.execute();
    }
    
    /**
     * A null, missing or non-directory argument returns without any listener callback. Otherwise
     * the folder is wrapped in a one-element list.
     */
    public void computeFolderSize(File folder, ComputeFileSizeListener l) {
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }
        
        List<File> folerList = new ArrayList<File>();
        folerList.add(folder);
        computeFileSize(folerList, l);
    }
    
    public void computeFileSize(List<File> files, ComputeFileSizeListener l) {
        abortComputeFileSizeTask();
        
        mComputeFileSizeTask = new ComputeFileSizeTask(files, l);
        mComputeFileSizeTask.execute();
    }
    
    public void abortComputeFileSizeTask() {
        if (mComputeFileSizeTask != null) {
            mComputeFileSizeTask.cancel(true);
            mComputeFileSizeTask = null;
        }
    }
    
    public void deleteFiles(List<File> files, OnDeleteFileListener l) {
        abortDeleteFileTask();
        mDeleteFileListTask = new DeleteFileTask(files, l);
        mDeleteFileListTask.execute();
    }
    
    public void abortDeleteFileTask() {
        if (mDeleteFileListTask != null) {
            mDeleteFileListTask.cancel(true);
            mDeleteFileListTask = null;
        }
    }
    
    /**
     * The new name is resolved against the current parent, so the entry stays in the same folder.
     * When there is no parent, getParent is null and the name alone is used as a relative path.
     * The method returns renameTo's result.
     */
    public boolean renameFile(File file, String name) {
        File f = new File(file.getParent(), name);
        return file.renameTo(f);
    }
    
    public interface OnCopyFileListener {
        void onCopyFileBegin(List<File> fromFiles, File toDir);
        void onCopyFileUserChoice(List<File> fromFiles, File toDir, File fromFile, File toFile);
        void onCopyFileProgress(List<File> fromFiles, File toDir, File fromFile, File toFile, long outBytes, long totalSize);
        void onCopyFileCompleted(List<File> fromFiles, File toDir);
        void onCopyFileError(List<File> fromFiles, File toDir, File fromFile, File toFile, int errorCode);
    }
    
    
    /**
     * This is an abstract class rather than an interface so that progressInterval can carry a
     * default that subclasses may override.
     */
    public static abstract class ComputeFileSizeListener {
        public abstract void onComputeFileSizeBegin(List<File> files);
        public abstract void onComputeFileSizeProgress(List<File> files, FileHolder result);
        public abstract void onComputeFileSizeCompleted(List<File> files, FileHolder result);
        public abstract void onComputeFileSizeCancel(List<File> files);
        
        public long progressInterval() {
            return 500;
        }
    
    }
    
    public static class FileHolder {
        public long mFileCount = 0;
        public long mFolderCount = -1;
        public long mFileSize = 0;
    }
    
    /**
     * Callbacks arrive as begin, then one progress call per deleted entry, then either completed
     * or error; none fire after cancellation.
     */
    public interface OnDeleteFileListener {
        void onDeleteFileBegin(List<File> files);
        void onDeleteFileProgress(List<File> files, File deletedFile);
        void onDeleteFileCompleted(List<File> files);
        void onDeleteFileError(List<File> files, File errorFile);
    }
}
