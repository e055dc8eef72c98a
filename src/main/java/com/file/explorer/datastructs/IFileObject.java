/*
 * Common contract implemented by LocalFile and DropboxFile, covering name, path, parent, type,
 * size, modification time and child listing. The nested filter selects which entries the filtered
 * listing returns.
 */
package com.file.explorer.datastructs;

import java.util.List;

public interface IFileObject {
	
	public static interface IFileObjectFilter {
		boolean accept(IFileObject fileObject);
	}
	
	public String getName();
	public String getPath();
	
	public IFileObject getParentFileObject();
	
	public boolean isDirectory();
	public boolean isFile();
	
	public long length();
	
	
	public List<? extends IFileObject> listFileObjects();
	public List<? extends IFileObject> listFileObjects(IFileObjectFilter filter);
	public String getAbsolutePath();
	public long lastModified();
	
}
