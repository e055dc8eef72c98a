/*
 * Root folder of one stored Dropbox account: a DropboxFile fixed at path "/" that is always a
 * directory, whose parent is a new DropboxRoot, and that serves as its own account link. It also
 * carries the account fields that TableManager maps to and from the dropbox table. Listing starts
 * remote authentication instead, and returns null, when the app is neither linked nor able to
 * authenticate.
 */
package com.file.explorer.datastructs;

import com.dropbox.client2.android.DropboxApp;

import java.util.List;

public class DropboxID extends DropboxFile {
    /**
     * drop id
     */
    private int mDropboxId;

    /**
     * Kept apart from the superclass name field, which stays null here; getName returns this
     * field.
     */
    private String mName;

    private String mUserName;

    private String mPassword;

    private String mAccessKey;

    private String mAccessSecret;

    private static final String PATH = "/";

    public DropboxID() {
        super(PATH);
    }

    public void setDropboxId(int id) {
        mDropboxId = id;
    }

    public int getDropboxId() {
        return mDropboxId;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setUserName(String username) {
        mUserName = username;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setAccessKey(String key) {
        mAccessKey = key;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public void setAccessSecret(String secret) {
        mAccessSecret = secret;
    }

    public String getAccessSecret() {
        return mAccessSecret;
    }

    @Override
    public String getPath() {
    	return PATH;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public DropboxFile getParentFileObject() {
        // Returns a new DropboxRoot on each call. DropboxRoot.equals compares paths, so these
        // parents still compare equal.
        return new DropboxRoot();
    }

    @Override
    public List<? extends IFileObject> listFileObjects() {
        DropboxApp dropboxApp = DropboxApp.getInstance();
        List<DropboxFile> files = null;
        // Authentication is tried only when the app is not already linked. If that also fails, the
        // remote flow starts and files stays null.
        if (!dropboxApp.isLinked() && !dropboxApp.authentication()) {
            // Start the remote authentication
            dropboxApp.startAuthentication(null);
        } else {
            files = dropboxApp.getAppService().listDropboxFiles(this);
        }
        return files;
    }

    /**
     * Always throws, because getDropboxID returns this object itself.
     */
    @Override
    public void setDropboxID(DropboxID id) {
        throw new RuntimeException("can not set id");
    }

    @Override
    public DropboxID getDropboxID() {
        return this;
    }
}
