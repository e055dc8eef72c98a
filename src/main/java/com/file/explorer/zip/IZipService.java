/*
 * Declares archive operations on path strings: packing a source into a zip, extracting a zip into
 * a directory, optionally under a password, and checking whether a file is encrypted. The
 * overloads that return void report their outcome through listeners instead of a return value.
 */
package com.file.explorer.zip;

import java.io.File;

public interface IZipService {


	public boolean ZipToFile(String zipFile, String descDir);

	public boolean ZipToFile(String zipFile, String descDir, String password);

    public void ZipToFile(String zipFile, String outDir, String password, OnUnZipFileListener onUnZipFileListener);

	public boolean FileToZip(String sourceFilePath, String zipFilePath);

	public boolean FileToZip(String sourceFilePath, String zipFilePath, String password);

    public boolean isEncrypted(File file);

    /**
     * Callbacks for one compression run, each given the file name, target archive and password;
     * completion also gets whether the run succeeded.
     */
    interface OnZipFileListener {
		public void onZipFileBegin(String fileName, String zipFile, String password);
		public void onZipFileCompleted(String fileName, String zipFile,String password, boolean isSuccess);
		public void onZipFileGoing(String fileName, String zipFile,String password);
	}

    public void FileToZip(String sourceFilePath, String zipFilePath, String password, OnZipFileListener onZipFileListener);

	public void FileToZip(String sourceFilePath, String zipFilePath, OnZipFileListener onZipFileListener);
	
	/**
	 * Extraction callbacks carry the archive, the output directory and the password, and
	 * completion also carries the success flag. This type is separate from
	 * ZipClient.OnUnZipFileListener, which takes File arguments.
	 */
	public interface OnUnZipFileListener {
		public void onUnZipFileBegin(String zipFile, String outDir, String password);
		public void onUnZipFileCompleted(String zipFile, String outDir,String password, boolean isSuccess);
		public void onUnZipFileeGoing(String zipFile, String outDir,String password);
	}

}
