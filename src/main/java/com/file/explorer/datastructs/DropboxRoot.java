/*
 * Top node of the network tree, above the Dropbox account: a directory with path "Network", name
 * "DropboxRoot" and no parent. Listing it yields one newly built DropboxID named "Dropbox", with
 * this root as its parent.
 */
package com.file.explorer.datastructs;

import java.util.ArrayList;
import java.util.List;

public class DropboxRoot extends DropboxFile {

    private static final String PATH = "Network";
    private static final String NAME = DropboxRoot.class.getSimpleName();
    
    public DropboxRoot() {
        // The superclass path field receives the name, but getPath is overridden to return PATH.
        super(NAME);
    }

    @Override
    public String getName() {
        return NAME;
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
        return null;
    }

    @Override
    public List<? extends IFileObject> listFileObjects() {
        // Only the name and parent are set, so the id, user name and keys keep their default
        // values.
        List<DropboxID> dropIDs = new ArrayList<DropboxID>(1);
        DropboxID dropboxID = new DropboxID();
        dropboxID.setName("Dropbox");
        dropboxID.setParentFileObject(this);
        dropIDs.add(dropboxID);
        return dropIDs;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    @Override
    public long length() {
        return 0;
    }

	@Override
	public long lastModified() {
		return 0;
	}

    /**
     * Matches only other DropboxRoot instances. The inherited hashCode hashes the same fixed path,
     * so all roots also share one hash code.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof DropboxRoot))
            return false;
        return getPath().equals(((DropboxRoot)object).getPath());
    }
}
