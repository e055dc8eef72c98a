/*
 * Dropbox-backed IFileObject that wraps an API metadata entry, or only a path, and passes delete,
 * rename, mkdir, exists and listing to the app service from DropboxApp. Name, path and directory
 * flag are copied from the entry when one is given. A path-only instance has a null name, counts
 * as a directory, and reports a length and modification time of 0. Callers set the parent and
 * account links through setters.
 */
package com.file.explorer.datastructs;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.DropboxApp;

import java.util.Date;
import java.util.List;

public class DropboxFile implements IFileObject {
    
    private String mPath;
    private String mName;
    private DropboxFile mParent;
    private DropboxID mDropboxID;
    
    private DropboxAPI.Entry mEntry;
    /**
     * Defaults to true, which is the value kept by path-only instances that have no entry.
     */
    private boolean mIsDirectory = true;
    
    /**
     * Name, path and directory flag are copied once here. Length, parent path and modification
     * time are read from the entry each time they are asked for.
     */
    public DropboxFile(DropboxAPI.Entry entry) {
    	mEntry = entry;
    	mName = mEntry.fileName();
    	mPath = mEntry.path;
    	mIsDirectory = mEntry.isDir;
    }
    
    public DropboxFile(String path) {
        mPath = path;
    }
    
    public void setDropboxID(DropboxID id) {
        mDropboxID = id;
    }
    
    public DropboxID getDropboxID() {
        return mDropboxID;
    }
    
    /* (non-Javadoc)
     * @see com.file.explorer.datastructs.IFileObject#getName()
     */
    @Override
    public String getName() {
        return mName;
    }

    /* (non-Javadoc)
     * @see com.file.explorer.datastructs.IFileObject#getPath()
     */
    @Override
    public String getPath() {
        return mPath;
    }
    
    public void setParentFileObject(DropboxFile dropboxFile) {
        mParent = dropboxFile;
    }

    /* (non-Javadoc)
     * @see com.file.explorer.datastructs.IFileObject#getParentFileObject()
     */
    @Override
    public DropboxFile getParentFileObject() {
        return mParent;
    }

    /* (non-Javadoc)
     * @see com.file.explorer.datastructs.IFileObject#isDirectory()
     */
    @Override
    public boolean isDirectory() {
        return mIsDirectory;
    }

    /* (non-Javadoc)
     * @see com.file.explorer.datastructs.IFileObject#isFile()
     */
    @Override
    public boolean isFile() {
        return !isDirectory();
    }
    
    /**
     * @return the parent path of the dropbox
     */
    public String getParentPath() {
    	// Reads the wrapped entry, so it is only usable on instances built from an entry.
    	return mEntry.parentPath();
    }
    
    public boolean delete() {
        return DropboxApp.getInstance().getAppService().deleteDropboxFile(this);
    }
    
    public boolean renameTo(DropboxFile newPath) {
        return DropboxApp.getInstance().getAppService().renameToDropboxFile(this,newPath);
    }

    public boolean mkdir() {
        return DropboxApp.getInstance().getAppService().createDirectory(this);
    }

    public boolean exists() {
        return DropboxApp.getInstance().getAppService().existsDropboxFile(this);
    }

    @Override
    public long length() {
        // The byte size comes from the entry, or 0 when there is none.
        return mEntry != null ? mEntry.bytes : 0;
    }

    /**
     * Equality is by path only, and so is the hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DropboxFile))
            return false;
        // A DropboxID always reports path "/", so it equals any DropboxFile whose path is "/".
        return getPath().equals(((DropboxFile)o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public List<? extends IFileObject> listFileObjects() {
        return DropboxApp.getInstance().getAppService().listDropboxFiles(this);
    }

    @Override
    public List<? extends IFileObject> listFileObjects(IFileObjectFilter filter) {
        return null;
    }
    
    @Override
    public String getAbsolutePath() {
        return getPath();
    }
    
	@Override
	public long lastModified() {
		// 0 when there is no Entry, as for a path-only instance; modified is a date string.
		if (mEntry == null) {
			return 0;
		}
		// new Date(String) parses the text with the deprecated Date.parse and throws
		// IllegalArgumentException if the text cannot be parsed.
		Date date = new Date(mEntry.modified);
		return date.getTime();
	}

}
