/*
 * Declares the Dropbox operations that the move, rename and upload tasks reach through
 * DropboxApp.getInstance().getAppService(), together with listener types for sign-in, upload and
 * download. Operations come in two shapes: calls that return a boolean, which the tasks here
 * invoke from doInBackground, and void calls that report through a listener's begin, update and
 * completed callbacks. Remote files are addressed either by DropboxFile or by a path string, with
 * an overload for each where both exist.
 */
package com.dropbox.client2.android;

import com.dropbox.client2.ProgressListener;
import com.file.explorer.datastructs.DropboxFile;

import java.io.File;
import java.util.List;

/**
 * 
 * @Description dropbox客户端抽象类
 * 
 */
public interface IDropboxAppService {

    void signIn(String appKey, String appSecret, DropboxSignInListener listener);

    List<DropboxFile> listDropboxFiles(DropboxFile file);

    List<DropboxFile> searchDropboxFiles(DropboxFile file, String query);

    boolean existsDropboxFile(DropboxFile file);

    boolean createDirectory(DropboxFile file);

    boolean deleteDropboxFile(DropboxFile file);

    /**
     * The destination is given either as a DropboxFile or as a path string;
     * UploadFileToDropboxTask uses the string form with a listener that republishes each byte
     * count as task progress.
     */
    boolean putFile(DropboxFile destFiler, File srcFile, ProgressListener listener);

    boolean putFile(String dropboxPath, File srcFile, ProgressListener listener);

    boolean moveDropboxFile(String srcPath, String destPath);

    boolean moveDropboxFile(DropboxFile srcFile, DropboxFile destFile);

    boolean copyDropboxFile(String srcPath, String destPath);

    boolean copyDropboxFile(DropboxFile srcFile, DropboxFile destFile);

    /**
     * RenameFileTask passes a destination built in the source's own parent folder, so only the
     * last path segment differs.
     */
    boolean renameToDropboxFile(DropboxFile srcFile, DropboxFile destFile);

    void uploadFile(String baseDir, File file, OnUploadFileListener listener);

    void abortUploadFile();

    void getFile(DropboxFile dropboxFile, File localFile, OnDownloadFileListener listener);

    boolean getFile(DropboxFile dropboxFile, File localFile, ProgressListener progressListener);

    void abortDownloadFile();

    /**
     * Receives the key and secret when sign-in starts and, on completion, the resulting token pair
     * with a completed flag.
     */
    public interface DropboxSignInListener {
        void onSignInBegin(String key, String secret);

        void onSignInCompleted(String key, String secret, String token, String tokenSecret,
                boolean completed);
    }

    /**
     * Download counterpart of OnUploadFileListener: a begin call, repeated updates with total and
     * current sizes, then a completed call with a success flag and an error code.
     */
    public interface OnDownloadFileListener {
        void onDownloadFileBegin(String path, String localPath);

        void onDownloadFileUpdate(String path, String localPath, long total, long current);

        void onDownloadFileCompleted(String path, String localPath, boolean succeed, String errorCode);
    }

    /**
     * @Description 文件上传监听器
     * 
     */
    public interface OnUploadFileListener {

        /**
         * @Description 文件上传开始回调
         * @param path 要上传到目录名称
         * @param file 要上传的文件
         */
        void onUploadFileBegin(String path, File file);

        /**
         * @Description 文件上传进度回调
         * @param path 要上传到目录名称
         * @param file 要上传的文件
         * @param total 文件总大小
         * @param current 文件当前上传大小
         */
        void onUploadFileUpdate(String path, File file, long total, long current);

        /**
         * @Description 文件上传结束回调
         * @param path 要上传到目录名称
         * @param file 要上传的文件
         * @param succeed 上传成功或失败
         * @param errorCode 错误码
         */
        void onUploadFileCompleted(String path, File file, boolean succeed, String errorCode);
    }

}
