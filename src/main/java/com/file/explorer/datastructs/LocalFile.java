/*
 * A java.io.File that also implements IFileObject, so local paths can be browsed through the same
 * contract as Dropbox entries. The parent and children are wrapped as new LocalFile objects built
 * from path strings.
 */
package com.file.explorer.datastructs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFile extends File implements IFileObject {

	private static final long serialVersionUID = 1L;

	public LocalFile(String path) {
		super(path);
	}

	@Override
	public IFileObject getParentFileObject() {
		// Returns null for a filesystem root or a single-segment relative path, because
		// File.getParent returns null in those cases.
		String parentPath = getParent();
		return parentPath == null ? null : new LocalFile(parentPath);
	}

	@Override
	public List<? extends IFileObject> listFileObjects() {
		File[] files = listFiles();
		List<IFileObject> localFiles;

		// listFiles returns null when this is not a directory or cannot be read, and that null is
		// passed on rather than replaced by an empty list.
		if (files == null) {
			localFiles = null;
		} else {
			localFiles = new ArrayList<IFileObject>(files.length);
			for (int i = 0; i < files.length; i++) {
				localFiles.add(new LocalFile(files[i].getAbsolutePath()));
			}
		}

		return localFiles;
	}
	
	@Override
	public List<? extends IFileObject> listFileObjects(IFileObjectFilter filter) {
		List<? extends IFileObject> allFileObjects = listFileObjects();
		List<IFileObject> retFileObjects; 
		
		// A null filter or a null listing returns the unfiltered result unchanged, which may
		// itself be null.
		if (filter != null && allFileObjects != null) {
			retFileObjects = new ArrayList<IFileObject>();
			for (int i = 0; i < allFileObjects.size(); i++) {
				IFileObject f = allFileObjects.get(i);
				if(f != null && filter.accept(f)) {
					retFileObjects.add(f);
				}
			}
			return retFileObjects;
		} else {
			return allFileObjects;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof LocalFile) {
			// Compares absolute paths as strings, so two relative paths resolved against the same
			// working directory are equal.
			return getAbsolutePath().equals(((LocalFile)o).getAbsolutePath());
		} 
		return false;
	}
}
