/*
 * Runs archive work on background threads with AsyncTask: packing files and folders into a zip,
 * packing and then re-wrapping that zip with AES under a password, and unpacking a plain or AES
 * archive into a directory. Callers go through the one instance from getInstance, which tracks one
 * task per kind. Each start method aborts the tracked task of its kind before it creates and
 * executes a new one. The three listener-driven tasks call begin from onPreExecute and completed,
 * with a success flag, from onPostExecute, and they skip completed once cancelled. Cancellation
 * sets a volatile flag that the workers poll between files or buffers, along with
 * AsyncTask.cancel(true).
 */
package com.file.explorer.zip;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.file.explorer.datastructs.ZipFileObject;
import com.file.explorer.util.Log;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.AESEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipClient {

    private final static String TAG = "ZipClient";
    /**
     * mMakeZipFileTask, mEncryptFileTask and mOnUnZipFileTask each track the latest task of their
     * kind, and the matching abort method clears them.
     */
    private MakeZipFileTask mMakeZipFileTask;
    private EncryptFileTask mEncryptFileTask;
    private OnUnZipFileTask mOnUnZipFileTask;
    private ZipFileExtractTask mExtractTask;
    /**
     * These are static, so one encrypter and one decrypter serve every encrypt task and every
     * encrypted extraction of any instance.
     */
    private final static AESEncrypter encrypter = new AESEncrypterBC();
    private final static AESDecrypter decrypter = new AESDecrypterBC();
    private static ZipClient sInstance = null;

    public interface OnMakeZipFileListener {
        public void onMakeZipFileBegin(final List<File> laFiles, final File laOutputFile);

        public void onMakeZipFileProgress(final List<File> laInputFiles, final File laInputFile, final File laOutputFile);

        public void onMakeZipFileCompleted(final List<File> laFiles, final File laOutputFile, boolean isSuccess);
    }

    public interface OnEncryptFileListener {
        public void onEncryptFileBegin(final List<File> laFiles, final File laOutputFile);

        public void onEncryptFileProgress(final List<File> laInputFiles, final File laInputFile, final File laOutputFile);

        public void onEncryptFileCompleted(final List<File> laFiles, final File laOutputFile, boolean isSuccess);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * shares the task fields above.
     */
    public static ZipClient getInstance() {
        if (sInstance == null) {
            sInstance = new ZipClient();
        }
        return sInstance;
    }


    public void zipFileExtract(ZipFileObject zip, boolean isEncrypt) {
    }

    /**
     * cancel(true) may interrupt the worker thread. The task's flag is set first, so its checks
     * between files stop the running work. The field is cleared so a later makeZipFile
     * starts fresh.
     */
    public void abortZipFileTask() {
        if (mMakeZipFileTask != null) {
            mMakeZipFileTask.mIsCancelled = true;
            mMakeZipFileTask.cancel(true);
            mMakeZipFileTask = null;
        }
    }

    /**
     * Any earlier build is aborted first: its onCancelled deletes its own output, and its listener
     * gets no completed call.
     */
    public void makeZipFile(final List<File> laFiles, final File laOutputFile, final OnMakeZipFileListener listener) {
        abortZipFileTask();
        mMakeZipFileTask = new MakeZipFileTask(laFiles, laOutputFile, listener);
        mMakeZipFileTask.execute();
    }

    public void abortEncryptFileTask() {
        // Follows the same steps as abortZipFileTask, so the encrypt task stops at its next
        // per-file check and removes its output.
        if (mEncryptFileTask != null) {
            mEncryptFileTask.mIsCancelled = true;
            mEncryptFileTask.cancel(true);
            mEncryptFileTask = null;
        }
    }

    /**
     * Aborts any running encrypt task, then starts a new one; a null or empty password yields a
     * plain zip at laOutputFile.
     */
    public void encryptFile(final List<File> laFiles, final File laOutputFile, final String password, final OnEncryptFileListener listener) {
        abortEncryptFileTask();
        mEncryptFileTask = new EncryptFileTask(laFiles, laOutputFile, password, listener);
        mEncryptFileTask.execute();
    }
    
	/**
	 * decryptFile and unZipFile share this task, so starting either one aborts an extraction
	 * started by the other. Files that the aborted task already extracted stay on disk.
	 */
	public void abortUnZipFileTask() {
		if(mOnUnZipFileTask != null) {
			mOnUnZipFileTask.mIsCancelled = true;
			mOnUnZipFileTask.cancel(true);
			mOnUnZipFileTask = null;
		}
	}
	
    public void decryptFile(File srcFile, File outFile, String password, OnUnZipFileListener listener) {
        abortUnZipFileTask();
        mOnUnZipFileTask = new OnUnZipFileTask(srcFile, outFile, listener, password);
        mOnUnZipFileTask.execute();
    }

	public void unZipFile(File srcFile, File outFile, OnUnZipFileListener listener) {
		abortUnZipFileTask();
		mOnUnZipFileTask = new OnUnZipFileTask(srcFile, outFile, listener);
		mOnUnZipFileTask.execute();
	}

	/**
	 * Separate from IZipService.OnUnZipFileListener of the same name; the tasks here use this one,
	 * which takes File arguments.
	 */
	public static interface OnUnZipFileListener {
		public void onUnZipFileBegin(File srcFile, File destFile) ;
		public void onUnZipFileProgress(File srcFile, File completedFile, File destFile) ;
		public void onUnZipFileCompleted(File srcFile, File destFile, boolean isSuccess) ;
	}

	/**
	 * Declared static, so it holds no reference to ZipClient, and all of its state lives in its
	 * own fields.
	 */
	private static class MakeZipFileTask extends AsyncTask<Void, Void, Boolean> {

        private List<File> mSrcFiles;
        private File mOutputZipFile;
        /**
         * abortZipFileTask writes this on the calling thread and the worker thread reads it, which
         * is why it is volatile.
         */
        private volatile boolean mIsCancelled;
        private OnMakeZipFileListener mOnMakeZipFileListener;

        public MakeZipFileTask(final List<File> laFiles, final File laOutputFile, final OnMakeZipFileListener laListener) {
            super();
            mSrcFiles = laFiles;
            mOutputZipFile = laOutputFile;
            mOnMakeZipFileListener = laListener;
            mIsCancelled = false;
        }

        @Override
        protected void onPreExecute() {
            if (this.mOnMakeZipFileListener != null) {
                this.mOnMakeZipFileListener.onMakeZipFileBegin(this.mSrcFiles, this.mOutputZipFile);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Bad input returns false, and onPostExecute still reports completed with false to the
            // listener.
            if ((this.mSrcFiles == null) || (this.mSrcFiles.size() == 0) || (this.mOutputZipFile == null)) {
                Log.e(TAG, "parameters error");
                return false;
            } else if (this.mIsCancelled) {
                this.mOutputZipFile.delete();
                return false;
            }

            try {
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(this.mOutputZipFile));
                // Example: inputs [photos, a.txt], where photos holds b.jpg, give the entries
                // "photos/", "photos/b.jpg" and "a.txt". Folders keep their own name as a prefix
                // and plain files sit at the top.
                for (File inputFile : mSrcFiles) {
                    // Checked between top-level inputs; compressFile also checks before each file
                    // inside a folder.
                    if (this.mIsCancelled) {
                        this.mOutputZipFile.delete();
                        return false;
                    }

                    if (inputFile.isDirectory()) {
                        compressDirectory(out, inputFile, inputFile.getName());
                    } else {
                        compressFile(out, inputFile, "");
                    }
                }
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                this.mOutputZipFile.delete();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancel flag set during the run suppresses the completed callback and removes the
            // output.
            if (this.mIsCancelled) {
                this.mOutputZipFile.delete();
                return;
            }

            if(this.mOnMakeZipFileListener != null) {
            	this.mOnMakeZipFileListener.onMakeZipFileCompleted(this.mSrcFiles, this.mOutputZipFile, result);
            }
        }

        // A cancelled task gets this in place of onPostExecute, so the output is removed here.
        @Override
        protected void onCancelled() {
            this.mIsCancelled = true;
            this.mOutputZipFile.delete();
        }

        /**
         * Walks depth-first. A directory writes an entry named base plus a slash, so empty folders
         * are kept, then recurses with each child's name appended. A plain file goes to
         * compressFile with base as its full entry name.
         */
        private void compressDirectory(ZipOutputStream out, File inFile, String base) throws Exception {
            // A missing path throws, which fails the whole run.
            if (!inFile.exists()) {
                throw new Exception("压缩目录不存在!");
            }
            if (inFile.isDirectory()) {
                File[] files = inFile.listFiles();
                // An unreadable directory lists as null; it fails the run rather than being left out.
                if (files == null) {
                    throw new IOException("cannot list " + inFile);
                }
                String tmp = "";
                if(base.length() == 0) {
                    tmp = "";
                }else {
                    tmp = base + "/";
                }
                ZipEntry entry = new ZipEntry(tmp);
                out.putNextEntry(entry);
                for (int i = 0; i < files.length; i++) {
                    compressDirectory(out, files[i], tmp + files[i].getName());
                }

            } else {
                this.compressFile(out, inFile, base);
            }
        }

        /**
         * Checks for a cancel once per file; doInBackground catches the thrown exception and
         * deletes the output.
         */
        private void compressFile(ZipOutputStream out, File inFile, String base) throws Exception {
            if (this.mIsCancelled) {
                this.mOutputZipFile.delete();
                throw new Exception("cancel");
            }
            
            String entryName = "";
            // An empty base comes from top-level files, which are stored under their bare name.
            if(base.length() == 0) {
                entryName = inFile.getName();
            }else {
                entryName = base;
            }
            
            ZipEntry zipEntry = new ZipEntry(entryName);
            out.putNextEntry(zipEntry);
            FileInputStream in = new FileInputStream(inFile);
            // Copies in 1024-byte chunks. The entry is finished when putNextEntry is called again
            // or when the stream closes.
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff, 0, 1024)) != -1) {
                out.write(buff, 0, len);
            }
            in.close();
        }
	}

	/**
	 * Builds a plain zip the same way MakeZipFileTask does, then, when a password is given,
	 * rewrites it as an AES-encrypted archive.
	 */
	private static class EncryptFileTask extends AsyncTask<Void, Void, Boolean> {

        private List<File> mSrcFiles;
        private File mOutputZipFile;
        private volatile boolean mIsCancelled;
        private OnEncryptFileListener mOnEncryptFileListener;
        private String mPassword;

        public EncryptFileTask(final List<File> laFiles, final File laOutputFile, final String password, final OnEncryptFileListener laListener) {
            super();
            mSrcFiles = laFiles;
            mOutputZipFile = laOutputFile;
            mOnEncryptFileListener = laListener;
            mPassword = password;
            mIsCancelled = false;
        }

        @Override
        protected void onPreExecute() {
            if (this.mOnEncryptFileListener != null) {
                this.mOnEncryptFileListener.onEncryptFileBegin(this.mSrcFiles, this.mOutputZipFile);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if ((this.mSrcFiles == null) || (this.mSrcFiles.size() == 0) || (this.mOutputZipFile == null)) {
                Log.e(TAG, "parameters error");
                return false;
            } else if (this.mIsCancelled) {
                return false;
            }

            // With a password, the plain zip goes to a side file, so out/a.zip becomes
            // out/a.ziptemp; without one, it is written straight to the output path.
            String tmpFile = this.mOutputZipFile.getAbsolutePath();
            if (this.mPassword != null && this.mPassword.length() > 0) {
                tmpFile = tmpFile + "temp";
            }
            File laTmpFile = new File(tmpFile);

            try {
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(laTmpFile));
                // There is no cancel check between top-level inputs here; it happens only inside
                // compressFile, once per file.
                for (File inputFile : mSrcFiles) {
                    if (inputFile.isDirectory()) {
                        compressDirectory(out, inputFile, inputFile.getName());
                    } else {
                        compressFile(out, inputFile, "");
                    }
                }
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                laTmpFile.delete();
                this.mOutputZipFile.delete();
                return false;
            }
            Log.d(TAG, "compress succees");

            try {
                if (this.mPassword != null && this.mPassword.length() > 0) {
                    // AesZipFileEncrypter writes to the final output, and addAll copies every
                    // entry of the side file into it, encrypted with mPassword; the side file is
                    // deleted afterwards.
                    AesZipFileEncrypter laEncrypter = new AesZipFileEncrypter(this.mOutputZipFile, encrypter);
                    laEncrypter.addAll(laTmpFile, this.mPassword);
                    laEncrypter.close();
                    laTmpFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                laTmpFile.delete();
                this.mOutputZipFile.delete();
                return false;
            }
            Log.d(TAG, "encrypt succees");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // As in the build task, a cancel removes the output and no completed call is made.
            if (this.mIsCancelled) {
                this.mOutputZipFile.delete();
                return;
            }

            if (this.mOnEncryptFileListener != null) {
                this.mOnEncryptFileListener.onEncryptFileCompleted(this.mSrcFiles, this.mOutputZipFile, result);
            }
        }

        @Override
        protected void onCancelled() {
            this.mIsCancelled = true;
            this.mOutputZipFile.delete();
        }

        /**
         * Uses the same depth-first walk as MakeZipFileTask.compressDirectory, writing directory
         * entries with a trailing slash.
         */
        private void compressDirectory(ZipOutputStream out, File inFile, String base) throws Exception {
            if (!inFile.exists()) {
                throw new Exception("压缩目录不存在!");
            }
            if (inFile.isDirectory()) {
                File[] files = inFile.listFiles();
                // An unreadable directory lists as null; it fails the run rather than being left out.
                if (files == null) {
                    throw new IOException("cannot list " + inFile);
                }
                String tmp = "";
                if(base.length() == 0) {
                    tmp = "";
                }else {
                    tmp = base + "/";
                }
                ZipEntry entry = new ZipEntry(tmp);
                out.putNextEntry(entry);
                for (int i = 0; i < files.length; i++) {
                    compressDirectory(out, files[i], tmp + files[i].getName());
                }
            } else {
                this.compressFile(out, inFile, base);
            }
        }

        /**
         * Uses the same per-file copy as MakeZipFileTask.compressFile, and its cancel check throws
         * into doInBackground.
         */
        private void compressFile(ZipOutputStream out, File inFile, String base) throws Exception {
            if (this.mIsCancelled) {
                this.mOutputZipFile.delete();
                throw new Exception("cancel");
            }
            
            String entryName = "";
            if(base.length() == 0) {
                entryName = inFile.getName();
            }else {
                entryName = base;
            }
            
            ZipEntry zipEntry = new ZipEntry(entryName);
            out.putNextEntry(zipEntry);
            FileInputStream in = new FileInputStream(inFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff, 0, 1024)) != -1) {
                out.write(buff, 0, len);
            }
            in.close();
        }
    }

	/**
	 * Extracts an archive into a directory, taking the plain or the AES path depending on whether
	 * a password is set. Entries whose paths would resolve outside that directory are skipped.
	 */
	public static class OnUnZipFileTask extends AsyncTask<Void, Void, Boolean> {

		private File mSrcFile;
		private File mOutFile;
		private String mPassword;
		private OnUnZipFileListener mOnUnZipFileListener;
		private volatile boolean mIsCancelled = false;

        /**
		 * 解压文件
		 *
		 * @param srcZipFile
		 * @param decompressDir
		 * @param password      加密文件，解压密码
		 * @param listener
		 */
		public OnUnZipFileTask(File srcZipFile, File decompressDir,
				OnUnZipFileListener listener, String password) {

			this.mSrcFile = srcZipFile;
			this.mOutFile = decompressDir;
			this.mOnUnZipFileListener = listener;
			this.mPassword = password;
		}

		/**
		 * A null password makes doInBackground take the plain path.
		 */
		public OnUnZipFileTask(File srcZipFile, File decompressDir,
				OnUnZipFileListener listener) {
			this(srcZipFile, decompressDir, listener, null);
		}

		@Override
		protected void onPreExecute() {
			if (mOnUnZipFileListener != null) {
				mOnUnZipFileListener.onUnZipFileBegin(mSrcFile, mOutFile);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
                // TextUtils.isEmpty treats null and "" alike, so both select the plain path.
                if(TextUtils.isEmpty(mPassword)){
                    unCompress(mSrcFile.getAbsolutePath(),mOutFile.getAbsolutePath());
                }else{
                    unCompress(mSrcFile.getAbsolutePath(),mOutFile.getAbsolutePath(),mPassword);
                }
                // The boolean from the encrypted overload is not used; only a thrown exception
                // makes the result false.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task reports nothing, so the listener sees begin without completed.
			if (!this.mIsCancelled) {
				if (mOnUnZipFileListener != null) {
					mOnUnZipFileListener.onUnZipFileCompleted(mSrcFile, mOutFile, result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			this.mIsCancelled = true;
		}

		/**
		 * Reads the entries with the Apache Ant ZipFile in archive order, creating folders for
		 * directory entries and copying file entries.
		 */
		public void unCompress(String inFile, String outDir) throws Exception {
			File f = new File(inFile);
			if (!f.exists()) {
				throw new Exception("解压文件不存在!");
			}
			// Appends the separator to the canonical path, so a sibling such as out2 cannot pass a
			// prefix test meant for out.
			String outRoot = new File(outDir).getCanonicalPath() + File.separator;
			
			ZipFile zipFile = new ZipFile(f);
			Enumeration<?> e = zipFile.getEntries();
			ZipEntry zipEntry = null;
			while (e.hasMoreElements()) {
				if (mIsCancelled) {
					break;
				}
				zipEntry = (ZipEntry) e.nextElement();
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					// Drops the trailing slash, so "docs/" becomes "docs".
					name = name.substring(0, name.length() - 1);
					f = new File(outDir, name);
					// skip entries that would land outside the output directory
					if (!f.getCanonicalPath().startsWith(outRoot)) {
						continue;
					}
					f.mkdirs();
				} else {
					// Example: with outDir /data/out, an entry named ../x.txt resolves to
					// /data/x.txt, which lacks the prefix /data/out/ and is skipped.
					f = new File(outDir, zipEntry.getName());
					// skip entries that would land outside the output directory
					if (!f.getCanonicalPath().startsWith(outRoot)) {
						continue;
					}
					// Parents are created here as well, since a file entry may appear before its
					// folder's entry or without one.
					f.getParentFile().mkdirs();
					// An existing file at this path is overwritten by the stream opened below.
					f.createNewFile();
					// 将压缩文件内容写入到这个文件中
					InputStream is = zipFile.getInputStream(zipEntry);
					FileOutputStream fos = new FileOutputStream(f);
					int count;
					byte[] buf = new byte[1024];
					while ((count = is.read(buf, 0, 1024)) != -1) {
						// Polled once per 1024-byte buffer, so a cancel stops the copy in the
						// middle of a file.
						if (mIsCancelled) {
							break;
						}
						fos.write(buf, 0, count);
					}

					is.close();
					fos.close();

					// The partly written file is deleted before stopping, so a cancel leaves no
					// truncated file behind.
					if (mIsCancelled) {
						f.delete();
						break;
					}
				}
			}
			if (zipFile != null) {
				zipFile.close();
			}
		}

		
		/**
		 * AES path: the winzipaes decrypter lists the entries and extracts each file through a
		 * temporary file using key. Returns false when a cancel stops it, and true otherwise.
		 */
		public boolean unCompress(String inFile, String outDir, String key)
                throws ZipException, IOException, DataFormatException {
            AesZipFileDecrypter zipFile = new AesZipFileDecrypter(new File(inFile), decrypter);
            String outRoot = new File(outDir).getCanonicalPath() + File.separator;

            try {
                for (ExtZipEntry entry : zipFile.getEntryList()) {
                    if (mIsCancelled) {
                        return false;
                    }

                    String spath = entry.getName();
                    final File f = new File(outDir, spath);
                    // skip entries that would land outside the output directory
                    if (!f.getCanonicalPath().startsWith(outRoot)) {
                        continue;
                    }
                    // The path check runs before this test, so directory entries are checked too.
                    if (entry.isDirectory()) {
                        f.mkdirs();
                    } else {
                        zipFile.extractEntryWithTmpFile(entry, f, key);
                    }
                }
            } finally {
                // Closed on every exit, including the early return on cancel and any exception.
                zipFile.close();
            }
            return true;
        }


	}

	/**
	 * An inner, non-static class, so each instance holds a reference to its ZipClient.
	 */
	private class ZipFileExtractTask extends AsyncTask<Void, Void, Boolean> {

		private ZipFileObject mZipFileObject;
		private String mOutDir;
		private boolean mIsEncrypt;

		public ZipFileExtractTask(ZipFileObject zip, String destDir, boolean isEncrypt) {
			this.mZipFileObject = zip;
			this.mIsEncrypt = isEncrypt;
			this.mOutDir = destDir;
		}

		 @Override
		protected Boolean doInBackground(Void... params) {
		    // Directory objects are skipped, and the task still returns true.
		    if (!mZipFileObject.isDirectory()) {
		    	mZipFileObject.extract(mOutDir);
		    }
		    return true;
		}
	}
	
	/**
	 * Begin, progress and completed callbacks for extracting a ZipFileObject to a path.
	 */
	public static interface OnZipFileExtractTaskListener {
		public void OnZipFileExtractBegin(ZipFileObject zip, String path);
		public void OnZipFileExtractProgress(ZipFileObject zip, String path);
		public void OnZipFileExtractCompleted(ZipFileObject zip, String path);
	}
}
