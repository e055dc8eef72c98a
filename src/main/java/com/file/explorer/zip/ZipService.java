package com.file.explorer.zip;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.file.explorer.datastructs.LocalFile;

import de.idyl.winzipaes.impl.AESDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.AESEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Facade over ZipUtilHelper. The synchronous methods catch and print every exception, so a caller
 * cannot tell success from failure; only the listener variants report back, and they report
 * completion even after a failure.
 */
public class ZipService implements IZipService{
    protected static final AESEncrypter encrypter = new AESEncrypterBC();
    protected static final AESDecrypter decrypter = new AESDecrypterBC();
    /**
     * 压缩不加密
     *
     */
    @Override
    public void FileToZip(String filePath, String zipFilePath) {
        try {
            ZipUtilHelper.compress(filePath,zipFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩加密
     *
     */
    @Override
    public void FileToZip(String filePath, String zipFilePath, String password) {
        try {
            ZipUtilHelper.compress(filePath,zipFilePath,password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void FileToZip(String filePath, String zipFilePath, OnZipFileListener listener) {
        // An empty password makes the task choose the unencrypted path, because TextUtils.isEmpty
        // treats "" like null.
        FileToZip(filePath, zipFilePath, "", listener);
    }

    @Override
    public void FileToZip(String filePath, String zipFilePath, String password, OnZipFileListener listener) {
        // Each call builds a new task, since an AsyncTask instance can be executed only once.
        // Without a listener the call gives no signal at all when the work ends.
        FileToZipTask task = new FileToZipTask(filePath, zipFilePath, password, listener);
        task.execute();
    }

    /**
     * 判断zip是否被加密
     */
    @Override
    public boolean isEncrypted (File zipFile) {
        // An IOException while reading the archive gives false, the same as a readable archive
        // with no encrypted entries. Other exceptions are printed and also give false.
        try {
            return ZipUtilHelper.isEncrypted(zipFile);
        } catch (IOException e) {
            ///Do nothing
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解压不加密
     */
    @Override
    public void ZipToFile(String zipPath, String destPath) {
        try {
            ZipUtilHelper.unCompress(zipPath, destPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压加密
     */
    @Override
    public void ZipToFile(String zipPath, String destPath, String password) {
        try {
            ZipUtilHelper.unCompress(zipPath, destPath, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ZipToFile(String zipPath, String destPath, String password, OnUnZipFileListener listener) {
        ZipToFileTask task = new ZipToFileTask(zipPath, destPath, password, listener);
        task.execute();
    }

    /**
     * Writes each non-null LocalFile as a flat entry under its own name, so two inputs with the
     * same name give duplicate entry names. Missing parent directories of the output are created
     * first. An exception leaves the streams open.
     */
    public  void makeZipFile(List<LocalFile> src, File outputZipFile) throws IOException {

        byte[] buf = new byte[1024];

        File outputZipParentFile = outputZipFile.getParentFile();
        if (!outputZipParentFile.exists()) {
            outputZipParentFile.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputZipFile));

        for (int i = 0; i < src.size(); i++) {
            if (src.get(i) == null) {
                continue;
            }

            FileInputStream in = new FileInputStream(src.get(i));

            out.putNextEntry(new ZipEntry(src.get(i).getName()));
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.closeEntry();
            in.close();
        }
        out.close();
    }

    /**
     * Runs the extraction off the UI thread. The listener callbacks run on the UI thread before
     * and after the work.
     */
    private class ZipToFileTask extends AsyncTask<Void, Void, Void> {
        private String mZipPath;
        private String mDestPath;
        private String mPassword;
        private OnUnZipFileListener mOnUnZipFileListener;

        public ZipToFileTask(String zipPath, String destPath, String password, OnUnZipFileListener listener) {
            this.mZipPath = zipPath;
            this.mDestPath = destPath;
            this.mPassword = password;
            this.mOnUnZipFileListener = listener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (mOnUnZipFileListener != null) {
                mOnUnZipFileListener.onUnZipFileBegin(mZipPath, mDestPath, mPassword);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty password takes the plain path; any other value takes the AES path.
            if (TextUtils.isEmpty(mPassword)) {
                ZipService.this.ZipToFile(mZipPath, mDestPath);
            } else {
                ZipService.this.ZipToFile(mZipPath, mDestPath, mPassword);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mOnUnZipFileListener != null) {
                mOnUnZipFileListener.onUnZipFileCompleted(mZipPath, mDestPath, mPassword);
            }
        }
    }

    /**
     * Runs compression off the UI thread, with the same before and after callbacks on the UI
     * thread as ZipToFileTask.
     */
    private class FileToZipTask extends AsyncTask<Void, Void, Void> {
        private String mFilePath;
        private String mZipFilePath;
        private String mPassword;
        private OnZipFileListener mOnZipFileListener;

        public FileToZipTask(String filePath, String zipFilePath, String password, OnZipFileListener listener) {
            this.mFilePath = filePath;
            this.mZipFilePath = zipFilePath;
            this.mPassword = password;
            this.mOnZipFileListener = listener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (mOnZipFileListener != null) {
                mOnZipFileListener.onZipFileBegin(mFilePath, mZipFilePath, mPassword);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (TextUtils.isEmpty(mPassword)) {
                ZipService.this.FileToZip(mFilePath, mZipFilePath);
            } else {
                ZipService.this.FileToZip(mFilePath, mZipFilePath, mPassword);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mOnZipFileListener != null) {
                mOnZipFileListener.onZipFileCompleted(mFilePath, mZipFilePath, mPassword);
            }
        }
    }

}
