/*
 * Process-wide clipboard holding the files of the last copy or cut, whether it was a copy or a
 * cut, and the source flag. getClipBoard creates the single instance lazily under a lock. The
 * other methods simply replace or read that shared state.
 */
package com.file.explorer.datastructs;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the files of a copy or cut action, the kind of action and the source flag.
 */

public class ClipBoard {
    
    public static enum CopyCutDistinguisher{
        COPY,
        CUT
    }
    
    /**
     * Values for setSrcFlag.
     */
    public static final int FLAG_LOCAL = 0;

    public static final int FLAG_DROPBOX = 1;

    private static ClipBoard sInstance;

    private List<? extends IFileObject> mFileList;

    private boolean mIsCopy;

    private CopyCutDistinguisher mCopyCutDistinguisher;
    private int mSrcFlag;

    public static synchronized ClipBoard getClipBoard() {
        if (sInstance == null) {
            sInstance = new ClipBoard();
        }

        return sInstance;
    }
    
    public void setCopyCutState(CopyCutDistinguisher copyCutDistinguisher) {
        mCopyCutDistinguisher = copyCutDistinguisher;
    }
    
    public CopyCutDistinguisher getCopyCutState() {
        return mCopyCutDistinguisher;
    }
    private ClipBoard() {
        mFileList = new ArrayList<IFileObject>();
    }

    /**
     * The previous list is emptied in place first, which also empties a list an earlier caller
     * passed in. The new list is stored by reference, not copied.
     */
    public void addFiles(List<? extends IFileObject> files) {
        mFileList.clear();
        mFileList = files;
    }

    public List<? extends IFileObject> getFiles() {
        return mFileList;
    }

    public boolean isFilesEmpty() {
        return mFileList.isEmpty();
    }

    public void clearFiles() {
        mFileList.clear();
    }

    /**
     * Returns false when no state has been set, because the field starts null.
     */
    public boolean isCopy() { 
        return mCopyCutDistinguisher == CopyCutDistinguisher.COPY;
    }

    public void setSrcFlag(int flag) {
        mSrcFlag = flag;
    }

    public int getSrcFlag() {
        return mSrcFlag;
    }

}
