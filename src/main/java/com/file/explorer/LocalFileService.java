/*
 * Performs local-disk file operations with java.io.File: copying, moving, creating, listing,
 * deleting and renaming files and directories. Each operation has a synchronous method that takes
 * path strings, turns them into File objects and hands them to private helpers. Most operations
 * also have a listener variant that runs the synchronous call inside an AsyncTask, calling the
 * listener's begin method before the background work and its completion method after it. Copy and
 * move share the same validation in checkMoveFile and the same recursive copy helpers; a move is a
 * copy followed by deleting the source, and the source is deleted only when the copy succeeded.
 * The class holds no instance fields, so the single instance from getInstance carries no
 * per-operation state between callers.
 */
package com.file.explorer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.datastructs.LocalFile;
import com.file.explorer.util.Log;
import com.file.explorer.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LocalFileService implements IFileManager {

	public static final String ROOT_DIR = "/";

	/**
	 * Computed once, when the class is initialised, from StorageUtil, and constant afterwards.
	 */
	public static final String SDCARD = StorageUtil.getExternalStorageDirectory().getAbsolutePath();

	private static final String TAG = LocalFileService.class.getSimpleName();

	private static LocalFileService sInstance;

	/**
	 * Creates the instance lazily; synchronized so that two threads calling this for the first
	 * time cannot each construct one.
	 */
	public static synchronized LocalFileService getInstance() {

		if (sInstance == null) {
			sInstance = new LocalFileService();
		}
		return sInstance;
	}

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private LocalFileService() {
	}

	/**
	 * Shared by copy and move. It passes only when both paths are non-null, both exist, they are
	 * not equal and the destination is not inside the source, so copying a directory onto itself
	 * or into its own subtree is refused here.
	 */
	private boolean checkMoveFile(File srcFileOrDir, File destFileDir) {
		boolean result = false;
		if (srcFileOrDir != null && destFileDir != null) {
			if (srcFileOrDir.exists() && destFileDir.exists()) {
				// Example: with source /sdcard/a, the destination /sdcard/a/b starts with
				// "/sdcard/a/" and is refused, while /sdcard/ab does not and passes; appending the
				// separator is what lets a sibling with a longer name through.
				if (!srcFileOrDir.equals(destFileDir) && !destFileDir.getAbsolutePath().startsWith(
						srcFileOrDir.getAbsolutePath() + File.separator)) {
					result = true;
				}
			} else {
				Log.e(TAG, "[copyFileOrDir] file or dir not exist");
			}
		}
		return result;
	}

	@Override
	public void copyFile(String srcFileOrDir, String destFileDir) {
		if (!TextUtils.isEmpty(srcFileOrDir) && !TextUtils.isEmpty(destFileDir)) {
			File srcFile = new File(srcFileOrDir);
			File destFileDir_ = new File(destFileDir);
			copyFileOrDir(srcFile, destFileDir_);
		} else {
			Log.e(TAG, "[copyFile] parameter is null");
		}
	}

	/**
	 * Runs copyFile(String, String) on a background thread, while onPreExecute and onPostExecute
	 * run on the main thread; the completed callback carries no success flag because the
	 * synchronous copy returns nothing.
	 */
	private class CopyFileTask extends AsyncTask<Void, Void, Void> {

		private String mSrcPath;
		private String mDestPath;
		private OnCopyFileListener mOnCopyFileListener;

		public CopyFileTask(String srcPath, String destPath, OnCopyFileListener listener) {
			mSrcPath = srcPath;
			mDestPath = destPath;
			mOnCopyFileListener = listener;
		}

		@Override
		protected void onPreExecute() {
			if (mOnCopyFileListener != null) {
				mOnCopyFileListener.onCopyFileBegin(mSrcPath, mDestPath);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			copyFile(mSrcPath, mDestPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mOnCopyFileListener != null) {
				mOnCopyFileListener.onCopyFileCompleted(mSrcPath, mDestPath);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public void copyFile(String srcFileOrDir, String destFileDir, OnCopyFileListener listener) {

		// A task instance can be executed only once, so each call builds a new one; execute is
		// expected to be called on the main thread.
		CopyFileTask task = new CopyFileTask(srcFileOrDir, destFileDir, listener);
		task.execute();
	}

	/**
	 * The destination must be an existing directory, and the source, whether file or directory, is
	 * recreated inside it under its own name. Nothing is returned, so callers cannot tell a
	 * refused or failed copy from a successful one.
	 */
	public void copyFileOrDir(File srcFileOrDir, File destFileDir) {
		if (checkMoveFile(srcFileOrDir, destFileDir)) {
			if (destFileDir.isDirectory()) {
				if (srcFileOrDir.isDirectory()) {
					copyDirToDir(srcFileOrDir, destFileDir);
				} else {
					copyFileToDir(srcFileOrDir, destFileDir);
				}
			} else {
				Log.e(TAG, "dest file is not dir");
			}
		}
	}

	/**
	 * An existing target subdirectory aborts the whole directory copy and leaves it untouched.
	 * Children are copied one by one, so a failure part way through leaves a partial tree. Returns
	 * true only when the whole tree was copied.
	 */
	private boolean copyDirToDir(File srcDir, File destFileDir) {

		boolean result = false;
		String srcDirName = srcDir.getName();
		// The copy goes to destFileDir plus the source's name, so copying /a/docs into /b targets
		// /b/docs.
		File destFileDir_ = new File(destFileDir, srcDirName);
		if (destFileDir_.exists()) {
			Log.e(TAG, "dest dir already exist");
		} else {
			// mkdir rather than mkdirs is enough, because the parent is either the validated
			// destination or, during recursion, the directory just created one level up.
			boolean isCreated = destFileDir_.mkdir();
			if (!isCreated) {
				Log.e(TAG, "destFileDir cant create");
			} else {
				File[] files = srcDir.listFiles();
				// listFiles returns null when srcDir cannot be listed; result then stays false and
				// the newly made empty directory is left behind.
				if (files != null) {
					result = true;
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						File destFile = new File(destFileDir_, files[i].getName());
						if (file.isFile()) {
							// Using &= keeps the loop going after a failed child, so every child
							// is attempted and a single failure makes the whole result false.
							result &= copyFile(file, destFile);
						} else {
							// the recursive call creates the sub directory itself
							result &= copyDirToDir(file, destFile.getParentFile());
						}
					}
				}
			}
		}
		return result;
	}

	private boolean copyFileToDir(File srcFileOrDir, File destFileDir) {
		String srcFileName = srcFileOrDir.getName();
		File destFile = new File(destFileDir, srcFileName);
		// A file of the same name is never overwritten. Returning false here also stops
		// cutFileToDir from deleting the source.
		if (destFile.exists()) {
			Log.e(TAG, "[copyFileToDir] dest file exist");
			return false;
		} else {
			return copyFile(srcFileOrDir, destFile);
		}
	}

	/**
	 * A partially written destination is deleted only on a read or write IOException.
	 * FileNotFoundException, from a missing source or an uncreatable target, leaves nothing to
	 * remove. Both streams are closed in finally whichever path is taken. Returns false on either
	 * exception.
	 */
	private boolean copyFile(File srcFile, File destFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			// FileOutputStream creates the destination or truncates an existing one, which is why
			// callers check beforehand that the target name is free.
			fos = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int len;
			// read returns the number of bytes it put in the buffer, or -1 at end of stream. Only
			// len bytes are written, so for a 1324-byte file the second pass writes 300 bytes and
			// no leftover bytes from the first.
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			deleteFile(destFile);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void moveFile(String srcFileOrDir, String destFileDir) {
		if (!TextUtils.isEmpty(srcFileOrDir) && !TextUtils.isEmpty(destFileDir)) {
			File srcFile = new File(srcFileOrDir);
			File destFileDir_ = new File(destFileDir);
			cutFileOrDir(srcFile, destFileDir_);
		} else {
			Log.e(TAG, "[copyFile] parameter is null");
		}
	}

	/**
	 * Background counterpart of moveFile(String, String), with main-thread callbacks as in
	 * CopyFileTask; completion is reported whether or not anything was moved.
	 */
	private class MoveFileTask extends AsyncTask<Void, Void, Void> {

		private String mSrcPath;
		private String mDestPath;
		private IFileManager.OnMoveFileListener mOnMoveFileListener;

		public MoveFileTask(String srcPath, String destPath, OnMoveFileListener listener) {
			mSrcPath = srcPath;
			mDestPath = destPath;
			mOnMoveFileListener = listener;
		}

		@Override
		protected void onPreExecute() {
			if (mOnMoveFileListener != null) {
				mOnMoveFileListener.onMoveFileBegin(mSrcPath, mDestPath);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			moveFile(mSrcPath, mDestPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mOnMoveFileListener != null) {
				mOnMoveFileListener.onMoveFileCompleted(mSrcPath, mDestPath);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public void moveFile(String srcFileOrDir, String destFileDir, OnMoveFileListener listener) {

		MoveFileTask task = new MoveFileTask(srcFileOrDir, destFileDir, listener);
		task.execute();
	}

	/**
	 * Mirrors copyFileOrDir, so the same checkMoveFile conditions and directory-destination rule
	 * apply before any copying or deleting.
	 */
	public void cutFileOrDir(File srcFileOrDir, File destFileDir) {
		if (checkMoveFile(srcFileOrDir, destFileDir)) {
			if (destFileDir.isDirectory()) {
				if (srcFileOrDir.isDirectory()) {
					cutDirToDir(srcFileOrDir, destFileDir);
				} else {
					cutFileToDir(srcFileOrDir, destFileDir);
				}

			} else {
				Log.e(TAG, "dest file is not dir");
			}
		}
	}

	/**
	 * The source tree is deleted only when copyDirToDir copied all of it.
	 */
	private void cutDirToDir(File srcDir, File destFileDir) {
		if (copyDirToDir(srcDir, destFileDir)) {
			deleteDir(srcDir);
		}
	}

	/**
	 * The source is deleted only when copyFileToDir made the copy, so not when the target name
	 * already existed.
	 */
	private void cutFileToDir(File srcFileOrDir, File destFileDir) {

		if (copyFileToDir(srcFileOrDir, destFileDir)) {
			deleteFile(srcFileOrDir);
		}
	}

	@Override
	public int newTextFile(String dir, String txtFileName) {

		int result;
		if (!FileUtil.checkFileName(txtFileName)) {
			Log.e(TAG, "dir is invalid");
			result = ERROR_NEW_FILE_INVALID;
		} else {
			String realTxtFileName = txtFileName;
			if (!txtFileName.endsWith(".txt")) {
				realTxtFileName = txtFileName + ".txt";
			}
			File file = new File(dir, realTxtFileName);

			// An existing file with the final name is reported with its own code rather than
			// overwritten.
			if (file.exists()) {
				Log.e(TAG, file.getAbsolutePath() + " exist");
				result = ERROR_NEW_FILE_EXIST;
			} else {
				boolean isSuccessfully = false;
				try {
					// createNewFile returns false if the name was taken in the meantime and throws
					// IOException when, for example, the directory is missing; both paths end in
					// ERROR_NEW_FILE_FAILD.
					isSuccessfully = file.createNewFile();
					if (isSuccessfully) {
						return NEW_FILE_SUCCESSFULLY;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				result = ERROR_NEW_FILE_FAILD;
			}
		}

		return result;
	}

	@Override
	public int newFolder(String parentDir, String dir) {
		Log.v(TAG, "LocalFileService::newFolder");
		int result;
		if (TextUtils.isEmpty(parentDir)) {
			Log.e(TAG, "parentDir is null");
			result = ERROR_NEW_FOLDER_PARENT_IS_NULL;
		} else {

			if (!FileUtil.checkFileName(dir)) {
				Log.e(TAG, "dir is invalid");
				result = ERROR_NEW_FOLDER_INVALID;
			} else {
				File parentDirFile = new File(parentDir);
				if (parentDirFile.exists()) {
					if (parentDirFile.isDirectory()) {
						return newFolder(parentDirFile, dir);
					}
				} else {
					boolean newParentDir = parentDirFile.mkdirs();
					Log.d(TAG, "create parent dir is " + newParentDir);
					if (newParentDir) {
						return newFolder(parentDirFile, dir);
					}
				}

				Log.e(TAG, "newFolder failed");
				result = ERROR_NEW_FOLDER_FAILD;
			}
		}
		return result;
	}

	@Override
	public void newFolder(String parentDir, String dir, OnNewFolderListener listener) {

		if (listener != null) {
			listener.onNewFolderBegin(parentDir, dir);
		}
		int ret = newFolder(parentDir, dir);

		if (listener != null) {
			listener.onNewFolderComplete(parentDir, dir, ret);
		}
	}

	/**
	 * Callers reach this only with a parent that is a directory or was just created. canWrite is
	 * checked before mkdir so that a read-only parent gets its own code instead of the generic
	 * failure.
	 */
	private int newFolder(File parentDirFile, String dir) {
		File file = new File(parentDirFile, dir);
		int result;

		if (file.exists()) {
			Log.d(TAG, "dir is already exist");
			result = ERROR_NEW_FOLDER_EXIST;
		} else {
			if (parentDirFile.canWrite()) {
				boolean isSuccessfully = file.mkdir();
				result = isSuccessfully ? NEW_FOLDER_SUCCESSFULLY : ERROR_NEW_FOLDER_FAILD;
			} else {
				Log.d(TAG, "parentDirFile cant write");
				result = ERROR_NEW_FOLDER_CANNOT_WIRTE;
			}
		}

		return result;
	}

	/**
	 * Returns null when the argument is null, is not a directory or cannot be listed. An empty
	 * directory gives an empty list. File.list() yields bare names, so each LocalFile is built
	 * from the directory's path and such a name.
	 */
	@Override
	public List<? extends IFileObject> listFileInfos(IFileObject file) {
		List<LocalFile> result = null;
		if (file != null) {
			File tempFile = new File(file.getAbsolutePath());
			if (tempFile.isDirectory()) {
				String[] files = tempFile.list();
				if (files != null) {
					int length = files.length;
					result = new ArrayList<LocalFile>(length);
					for (int i = 0; i < length; i++) {
						LocalFile localFile = new LocalFile(new File(tempFile, files[i]).getPath());
						result.add(localFile);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The completed callback can receive null, since listFileInfos returns null for a parent that
	 * is not a listable directory.
	 */
	private class ListFileInfosTask extends AsyncTask<Void, Void, List<? extends IFileObject>> {

		private IFileObject mParent;
		private IFileManager.OnListFileInfosListener mOnListFileInfosListener;

		public ListFileInfosTask(IFileObject parent, IFileManager.OnListFileInfosListener listener) {
			mParent = parent;
			mOnListFileInfosListener = listener;
		}

		@Override
		protected void onPreExecute() {
			if (mOnListFileInfosListener != null) {
				mOnListFileInfosListener.onListFileInfosBegin(mParent);
			}
		}

		@Override
		protected List<? extends IFileObject> doInBackground(Void... params) {
			return listFileInfos(mParent);
		}

		@Override
		protected void onPostExecute(List<? extends IFileObject> result) {
			if (mOnListFileInfosListener != null) {
				mOnListFileInfosListener.onListFileInfosCompleted(mParent, result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	@Override
	public void listFileInfos(IFileObject parent, OnListFileInfosListener listener) {
		ListFileInfosTask task = new ListFileInfosTask(parent, listener);
		task.execute();
	}

	@Override
	public boolean deleteFile(String fileName) {
		boolean result = false;
		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);
			deleteFileOrDir(file);
			result = true;
		}

		return result;
	}

	@Override
	public void deleteFile(String fileName, OnDeleteFileListener listener) {
		DeleteFileTask task = new DeleteFileTask(fileName, listener);
		task.execute();
	}

	/**
	 * Directories go to the recursive deleteDir. Anything else, including a path that does not
	 * exist, goes to deleteFile(File), which only acts on existing regular files.
	 */
	public void deleteFileOrDir(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				deleteDir(file);
			} else {
				deleteFile(file);
			}
		}
	}

	private boolean deleteFile(File file) {
		boolean result = false;
		// Returns false for null, missing paths and directories, and otherwise returns
		// File.delete's own result.
		if (file != null && file.exists() && file.isFile()) {
			result = file.delete();
		}
		return result;
	}

	/**
	 * Children are removed depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory. If listFiles returns null, nothing is deleted at all. Failures of
	 * single children are not reported; a child left behind makes the final dir.delete fail
	 * silently.
	 */
	private void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					deleteFile(file);
				} else {
					deleteDir(file);
				}
			}
			dir.delete();
		}
	}

	/**
	 * Background counterpart of deleteFile(String); the begin and completed callbacks run on the
	 * main thread.
	 */
	private class DeleteFileTask extends AsyncTask<Void, Void, Boolean> {

		private String mPath;
		private OnDeleteFileListener mOnDeleteFileListener;

		public DeleteFileTask(String path, OnDeleteFileListener listener) {
			mPath = path;
			mOnDeleteFileListener = listener;
		}

		@Override
		protected void onPreExecute() {
			if (mOnDeleteFileListener != null) {
				mOnDeleteFileListener.onDeleteBegin(mPath);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mOnDeleteFileListener != null) {
				mOnDeleteFileListener.onDeleteCompleted(mPath,0);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return deleteFile(mPath);
		}

	}

	@Override
	public boolean renameFile(String srcFilePath, String destFilePath) {
		boolean result = false;
		if (!TextUtils.isEmpty(srcFilePath) && !TextUtils.isEmpty(destFilePath)) {
			File src = new File(srcFilePath);
			File dest = new File(destFilePath);
			result = renameFile(src, dest);
		}
		return result;
	}

	public boolean renameFile(File src, File dest) {
		boolean result = false;

		if (src != null && src.exists() && dest != null) {

			// renameTo signals failure by returning false, not by throwing, and that value is
			// passed straight back to the caller.
			result = src.renameTo(dest);
		}

		return result;
	}

	/**
	 * Copies each list entry into mDestPath in list order, all in a single background pass.
	 */
	private class CopyFileListTask extends AsyncTask<Void, LocalFile, Void> {

		private List<LocalFile> mFileList;
		private String mDestPath;
		private OnCopyFileListListener mOnCopyFileListener;

		public CopyFileListTask(List<LocalFile> src, String destPath, OnCopyFileListListener listener) {
			mFileList = src;
			mDestPath = destPath;
			mOnCopyFileListener = listener;
		}

		@Override
		protected void onPreExecute() {
			if (mOnCopyFileListener != null) {
				mOnCopyFileListener.onCopyFileListBegin(mFileList, mDestPath);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < mFileList.size(); i++) {
				// Progress is published before each copy, so onCopyFileListProgress names the
				// entry about to be copied rather than the one just finished.
				publishProgress(mFileList.get(i));
				// Each entry goes through copyFile(String, String) and so through checkMoveFile.
				// An entry that is refused or fails is skipped without notice, and the loop moves
				// on to the next one.
				copyFile(mFileList.get(i).getAbsolutePath(), mDestPath);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(LocalFile... values) {
			if (mOnCopyFileListener != null) {
				mOnCopyFileListener.onCopyFileListProgress(mFileList, mDestPath, values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mOnCopyFileListener != null) {
				mOnCopyFileListener.onCopyFileListCompleted(mFileList, mDestPath);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Starts the list copy on a new task; like the other listener variants, it returns before any
	 * copying happens.
	 */
	public void copyFile(List<LocalFile> src, String destPath, OnCopyFileListListener listener) {
		CopyFileListTask task = new CopyFileListTask(src, destPath, listener);
		task.execute();

	}

	private class DeleteFileListTask extends AsyncTask<Void, File, Void> {

		private final Queue<File> mFileQueue = new LinkedList<File>();
		private List<? extends IFileObject> mFiles;
		private OnDeleteFileListListener mOnDeleteFileListener;

		public DeleteFileListTask(List<? extends IFileObject> src, OnDeleteFileListListener listener) {
			mFiles = src;
			mOnDeleteFileListener = listener;

			mFileQueue.addAll((Collection<? extends File>) (Collection) mFiles);
		}

		@Override
		protected void onPreExecute() {
			if (mOnDeleteFileListener != null) {
				mOnDeleteFileListener.onDeleteFileListBegin(mFiles);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < mFiles.size(); i++) {
				// Each element is cast to File, so the list must hold File instances; any other
				// IFileObject throws ClassCastException here.
				File file = (File) mFiles.get(i);
				deleteFileOrDir(file);
				// Progress is published after each deletion, so the callback names the entry that
				// has just been processed.
				publishProgress(file);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mOnDeleteFileListener != null) {
				mOnDeleteFileListener.onDeleteFileCompleted(mFiles);
			}

		}

		@Override
		protected void onProgressUpdate(File... values) {
			if (mOnDeleteFileListener != null) {
				mOnDeleteFileListener.onDeleteFileListProgress(mFiles, values[0]);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Callbacks for deleteFiles; DeleteFileListTask calls the begin, progress and completion
	 * methods from its main-thread steps.
	 */
	public interface OnDeleteFileListListener {

		void onDeleteFileListBegin(List<? extends IFileObject> src);

		void onDeleteFileError(List<? extends IFileObject> value);

		void onDeleteFileListProgress(List<? extends IFileObject> src, File value);

		void onDeleteFileCompleted(List<? extends IFileObject> src);

	}

	/**
	 * Deletes every entry of src, in list order, in one background task.
	 */
	public void deleteFiles(List<? extends IFileObject> src, OnDeleteFileListListener listener) {
		DeleteFileListTask task = new DeleteFileListTask(src, listener);
		task.execute();
	}

	/**
	 * Callbacks for the list form of copyFile; the progress method receives the entry about to be
	 * copied.
	 */
	public interface OnCopyFileListListener {

		void onCopyFileListBegin(List<LocalFile> src, String destPath);

		void onCopyFileListCompleted(List<LocalFile> src, String destPath);

		void onCopyFileListProgress(List<LocalFile> src, String destPath, LocalFile progress);

	}

}
