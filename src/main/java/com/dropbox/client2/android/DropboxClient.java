/*
 * Gives the app one shared entry point for batch Dropbox work. It covers uploading or moving local
 * files up, downloading or moving Dropbox files down, copying and moving within Dropbox, deleting,
 * renaming, and creating folders and text files. Each start method first aborts the task of its
 * kind held in a field, then stores and executes a new one. So at most one task of each kind is
 * tracked, while tasks of different kinds can run side by side. The nested interfaces declare the
 * begin, progress, completion and error callbacks handed to those tasks.
 */
package com.dropbox.client2.android;

import com.file.explorer.datastructs.DropboxFile;

import java.io.File;
import java.util.List;

public class DropboxClient {

    /**
     * Created lazily by the first getInstance call and returned by every later call, so all
     * callers share the task fields below.
     */
    private static DropboxClient sInstance;
    /**
     * One slot per task kind; each abort method cancels the task in its slot and clears it, and
     * each start method refills it.
     */
    private DeleteDropboxFileTask mDeleteDropboxFileTask;
    private RenameFileTask mRenameFileTask;
    private CreateFolderTask mCreateFolderTask;
    private CreateTextFileTask mCreateTextFileTask;
    private DownloadDropboxFileTask mDownloadDropboxFileTask;
    private MoveDropboxFileTask mMoveDropboxFileTask;
    private CopyDropboxFileTask mCopyDropboxFileTask;
    private UploadFileToDropboxTask mUploadFileToDropboxTask;

    public static DropboxClient getInstance() {
        if (sInstance == null) {
            sInstance = new DropboxClient();
        }
        return sInstance;
    }

    private DropboxClient() {

    }

    /**
     * The slot is cleared right after cancel(true), so a later start or abort never touches the
     * old task.
     */
    public void abortUploadFileToDropboxTask() {
        if (mUploadFileToDropboxTask != null) {
            mUploadFileToDropboxTask.cancel(true);
            mUploadFileToDropboxTask = null;
        }
    }

    /**
     * Upload list of files int dropboxPath
     *
     * @param fileList       Files to upload
     * @param dropboxPath    Upload dest path
     * @param copyFileToDropboxListener Callback
     */
    public void copyFiles(List<File> fileList, String dropboxPath, OnUploadFileToDropboxListener copyFileToDropboxListener) {
        // Copy and cut share mUploadFileToDropboxTask, so starting either aborts any upload
        // already under way.
        abortUploadFileToDropboxTask();
        // The last argument picks the mode: COPY here, MOVE in cutFiles.
        mUploadFileToDropboxTask = new UploadFileToDropboxTask(fileList, dropboxPath, copyFileToDropboxListener, UploadFileToDropboxTask.COPY);
        mUploadFileToDropboxTask.execute();
    }

    /**
     * Same as copyFiles for local files but passes MOVE to the upload task.
     */
    public void cutFiles(List<File> fileList, String dropboxPath, OnUploadFileToDropboxListener copyFileToDropboxListener) {
        abortUploadFileToDropboxTask();
        mUploadFileToDropboxTask = new UploadFileToDropboxTask(fileList, dropboxPath, copyFileToDropboxListener, UploadFileToDropboxTask.MOVE);
        mUploadFileToDropboxTask.execute();
    }

    /**
     * Copy Dropbox Files to destination dropboxPath
     *
     * @param dropboxFileList Dropbox Files to be copied
     * @param dropboxDestPath Dropbox dir
     */
    public void copyFiles(List<DropboxFile> dropboxFileList, String dropboxDestPath, CopyDropboxListener copyDropboxListener) {
        // Both copyFiles overloads erase to the same List type, so Java tells them apart only by
        // the listener parameter: OnUploadFileToDropboxListener there, CopyDropboxListener here.
        abortCopyDropboxFileTask();
        mCopyDropboxFileTask = new CopyDropboxFileTask(dropboxFileList, dropboxDestPath, copyDropboxListener);
        mCopyDropboxFileTask.execute();
    }

    public void abortCopyDropboxFileTask() {
        if (mCopyDropboxFileTask != null) {
            mCopyDropboxFileTask.cancel(true);
            mCopyDropboxFileTask = null;
        }
    }

    public void moveFiles(List<DropboxFile> dropboxFileList, String dropboxDestPath, MoveDropboxListener moveDropboxListener) {
        // Any earlier move still tracked is cancelled before this batch starts.
        abortMoveDropboxFile();
        mMoveDropboxFileTask = new MoveDropboxFileTask(dropboxFileList, dropboxDestPath, moveDropboxListener);
        mMoveDropboxFileTask.execute();
    }

    public void abortMoveDropboxFile() {
        if (mMoveDropboxFileTask != null) {
            mMoveDropboxFileTask.cancel(true);
            mMoveDropboxFileTask = null;
        }
    }

    public void downloadDropboxFile(List<DropboxFile> dropboxFileList, File destFolder, DownloadDropboxFileListener downloadDropboxFileListener) {
        // Download and cut to local share mDownloadDropboxFileTask, so starting either aborts the
        // other.
        abortDownloadDropboxFileTask();
        // COPY downloads; cutDropboxFileToLocal passes MOVE for the same task.
        mDownloadDropboxFileTask = new DownloadDropboxFileTask(dropboxFileList, destFolder, downloadDropboxFileListener, DownloadDropboxFileTask.COPY);
        mDownloadDropboxFileTask.execute();
    }

    public void cutDropboxFileToLocal(List<DropboxFile> dropboxFileList, File destFolder, DownloadDropboxFileListener downloadDropboxFileListener) {
        abortDownloadDropboxFileTask();
        mDownloadDropboxFileTask = new DownloadDropboxFileTask(dropboxFileList, destFolder, downloadDropboxFileListener, DownloadDropboxFileTask.MOVE);
        mDownloadDropboxFileTask.execute();
    }

    public void abortDownloadDropboxFileTask() {
        if (mDownloadDropboxFileTask != null) {
            mDownloadDropboxFileTask.cancel(true);
            mDownloadDropboxFileTask = null;
        }
    }

    public void abortDeleteDropboxFileTask() {
        if (mDeleteDropboxFileTask != null) {
            mDeleteDropboxFileTask.cancel(true);
            mDeleteDropboxFileTask = null;
        }
    }

    /**
     * Deletes a list of DropboxFile
     */
    public void deleteFiles(List<DropboxFile> dropboxFileList, OnDeleteFileListListener onDeleteFileListener) {

        // Only one delete batch is tracked, so a second call cancels the first before starting.
        abortDeleteDropboxFileTask();
        mDeleteDropboxFileTask = new DeleteDropboxFileTask(dropboxFileList, onDeleteFileListener);
        mDeleteDropboxFileTask.execute();

    }

    public void abortRenameFileTask() {
        if (mRenameFileTask != null) {
            mRenameFileTask.cancel(true);
            mRenameFileTask = null;
        }
    }

    public void renameFile(DropboxFile srcDropboxFile, String newName, OnRenameFileListener onRenameFileListener) {
        // Replaces any pending rename with this one.
        abortRenameFileTask();
        mRenameFileTask = new RenameFileTask(srcDropboxFile, newName, onRenameFileListener);
        mRenameFileTask.execute();
    }

    public void abortCreateFolderTask() {
        if (mCreateFolderTask != null) {
            mCreateFolderTask.cancel(true);
            mCreateFolderTask = null;
        }
    }


    public void createFolder(DropboxFile folderFile, OnCreateFolderListener onCreateFolderListener) {
        // Replaces any pending folder creation with this one.
        abortCreateFolderTask();
        mCreateFolderTask = new CreateFolderTask(folderFile, onCreateFolderListener);
        mCreateFolderTask.execute();
    }

    public void abortCreateTextFileTask() {
        if (mCreateTextFileTask != null) {
            mCreateTextFileTask.cancel(true);
            mCreateTextFileTask = null;
        }
    }

    public void createTextFile(DropboxFile parentFile, String textFileName, OnCreateTextFileListener onCreateTextFileListener) {
        // Replaces any pending text file creation with this one.
        abortCreateTextFileTask();
        mCreateTextFileTask = new CreateTextFileTask(parentFile, textFileName, onCreateTextFileListener);
        mCreateTextFileTask.execute();
    }

    /**
     * The progress and error callbacks name the whole batch, the destination folder, and the
     * current local source with its destination path; errors add an int code.
     */
    public interface OnUploadFileToDropboxListener {

        void onCopyFileBegin(List<File> fileList, String destDropboxPath);

        void onCopyFileProgress(List<File> fileList, String destDropboxPath, File srcFile, String destPath, long progress, long total);

        void onCopyFileCompleted(List<File> fileList, String destDropboxPath);

        void onCopyFileError(List<File> fileList, String destDropboxPath, File srcFile, String destPath, int errorCode);
    }

    /**
     * Completion carries an int error code instead of the boolean used by the folder and rename
     * listeners.
     */
    public interface OnCreateTextFileListener {

        void onCreateTextFileBegin(DropboxFile parentFile, String textFileName);

        void onCreateTextFileCompleted(DropboxFile parentFile, String textFileName, int errorCode);
    }

    public interface OnCreateFolderListener {

        void onCreateFolderBegin(DropboxFile folderFile);

        void onCreateFolderCompleted(DropboxFile folderFile, boolean result);
    }


    public interface OnRenameFileListener {

        void onRenameFileBegin(DropboxFile srcDropboxFile, String newName);

        void onRenameFileCompleted(DropboxFile srcDropboxFile, String newName, boolean result);
    }

    /**
     * The per-file callbacks take the whole list plus the single DropboxFile concerned.
     */
    public interface OnDeleteFileListListener {

        void onDeleteFileListBegin(List<DropboxFile> dropboxFileList);

        void onDeleteFileListProgress(List<DropboxFile> dropboxFileList, DropboxFile dropboxFile);

        void onDeleteFileError(List<DropboxFile> dropboxFileList, DropboxFile dropboxFile);

        void onDeleteFileCompleted(List<DropboxFile> dropboxFileList);
    }


    /**
     * Progress reports bytes done and the total for one source DropboxFile and its local
     * destination File; errors carry an int code.
     */
    public interface DownloadDropboxFileListener {

        void onDownloadDropboxFileBegin(List<DropboxFile> fileList, File outDir);

        void onDownloadDropboxFileProgress(List<DropboxFile> fileList, File outDir,
                DropboxFile srcDropboxFile, File destFile, long progress, long total);

        void onDownloadDropboxFileCompleted(List<DropboxFile> fileList, File outDir);

        void onDownloadDropboxFileError(List<DropboxFile> fileList, File outDir,
                DropboxFile srcDropboxFile, File destFile, int errorCode);
    }

    /**
     * Unlike the upload and download listeners, errors here carry no code, only the source file
     * and its destination path.
     */
    public interface CopyDropboxListener {

        void onCopyFileBegin(List<DropboxFile> fileList, String newPath);

        void onCopyFileProgress(List<DropboxFile> fileList, String newPath, DropboxFile srcDropboxFile, String destPath, long progress, long total);

        void onCopyFileCompleted(List<DropboxFile> fileList, String newPath);

        void onCopyFileError(List<DropboxFile> fileList, String newPath, DropboxFile srcDropboxFile, String destPath);
    }

    /**
     * Same shape as CopyDropboxListener; errors carry no code.
     */
    public interface MoveDropboxListener {

        void onMoveFileBegin(List<DropboxFile> fileList, String newPath);

        void onMoveFileProgress(List<DropboxFile> fileList, String newPath, DropboxFile srcDropboxFile, String destPath, long progress, long total);

        void onMoveFileCompleted(List<DropboxFile> fileList, String newPath);

        void onMoveFileError(List<DropboxFile> fileList, String newPath, DropboxFile srcDropboxFile, String destPath);
    }
}
