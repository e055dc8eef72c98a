/*
 * Contract for a file manager that offers each operation in two forms: one reports through a
 * listener, the other returns its result directly. It covers listing, new folders and text files,
 * delete, rename, copy and move, plus the integer result codes for creation.
 */
package com.file.explorer;

import com.file.explorer.datastructs.IFileObject;

import java.util.List;

public interface IFileManager {
    public static final int ERROR_NEW_FILE_INVALID = 0;
    public static final int ERROR_NEW_FILE_EXIST = 1;
    public static final int ERROR_NEW_FILE_FAILD = 2;
    public static final int NEW_FILE_SUCCESSFULLY = 3;
    
    /**
     * Folder codes 0 to 2 reuse the same values as the file codes above, so a code only has
     * meaning next to the operation that returned it.
     */
    public static final int ERROR_NEW_FOLDER_INVALID = 0;
    public static final int ERROR_NEW_FOLDER_EXIST = 1;
    public static final int ERROR_NEW_FOLDER_FAILD = 2;
    public static final int ERROR_NEW_FOLDER_PARENT_IS_NULL = 3;
    public static final int ERROR_NEW_FOLDER_CANNOT_WIRTE = 5;
    
    /**
     * Success is 4, between PARENT_IS_NULL (3) and CANNOT_WIRTE (5), so callers must compare
     * against this constant rather than test for zero.
     */
    public static final int NEW_FOLDER_SUCCESSFULLY = 4;
    /**
     * The listener form reports its list through onListFileInfosCompleted; the overload below
     * returns the list directly.
     */
    public void listFileInfos(IFileObject path, OnListFileInfosListener l);
    public List<? extends IFileObject> listFileInfos(IFileObject folder);
    /**
     * The listener form passes its outcome as an untyped Object; the int overload returns one of
     * the NEW_FOLDER codes.
     */
    public void newFolder(String parentPath, String name, OnNewFolderListener l);
    public int newFolder(String parentPath, String name);
    public int newTextFile(String parentPath, String name);
    public void deleteFile(final String path, OnDeleteFileListener l);
    public boolean deleteFile(String srcPath);
    public boolean renameFile(String srcPath, String dstPath);
    public void copyFile(String srcPath, String dstDir, OnCopyFileListener event);
    public void copyFile(String srcPath, String dstDir);
    public void moveFile(String srcPath, String dstDir, OnMoveFileListener event);
    public void moveFile(String srcPath, String dstDir);
    
    /**
     * Begin fires before the listing, and completed carries the folder together with the entries
     * found.
     */
    public interface OnListFileInfosListener {
        void onListFileInfosBegin(IFileObject path);
        void onListFileInfosCompleted(IFileObject path, List<? extends IFileObject> result);
    }
    
    public interface OnNewFolderListener {
        void onNewFolderBegin(String parentPath, String name);
        void onNewFolderComplete(String parentPath, String name, Object result);
    }
    
    public interface OnDeleteFileListener {
        void onDeleteBegin(String path);
        void onDeleteCompleted(String path, int errorCode);
    }
    
    public interface OnCopyFileListener {
        void onCopyFileBegin(String srcPath, String dstDir);
        void onCopyFileGoing(String srcPath, String dstDir);
        void onCopyFileCompleted(String srcPath, String dstDir);
    }
    
    public interface OnMoveFileListener {
        void onMoveFileBegin(String srcPath, String dstDir);
        void onMoveFileGoing(String srcPath, String dstDir);
        void onMoveFileCompleted(String srcPath, String dstDir);
    }
}
