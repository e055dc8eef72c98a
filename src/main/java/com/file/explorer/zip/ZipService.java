/*
 * Exposes zip, unzip and encryption checks through ZipUtilHelper, and turns every exception into a
 * false result so callers only need to check a boolean. The listener overloads run the same
 * synchronous calls inside an AsyncTask. onPreExecute sends the begin event, doInBackground picks
 * the plain or password path, and onPostExecute passes the boolean to the completion callback. A
 * null or empty password selects the unencrypted path, so the listener overload without a password
 * is the password overload called with "". makeZipFile writes a flat archive from a list directly,
 * without going through ZipUtilHelper.
 */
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
 * Facade over ZipUtilHelper. The synchronous methods catch and print every exception and give
 * false for it, and the listener variants pass that result on at completion.
 */
public class ZipService implements IZipService{
    protected static final AESEncrypter encrypter = new AESEncrypterBC();
    protected static final AESDecrypter decrypter = new AESDecrypterBC();
    /**
     * 压缩不加密
     *
     */
    @Override
    public boolean FileToZip(String filePath, String zipFilePath) {
        try {
            // compress returns false without writing anything when the source is missing or the
            // target already exists, and that false is passed through unchanged.
            return ZipUtilHelper.compress(filePath,zipFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 压缩加密
     *
     */
    @Override
    public boolean FileToZip(String filePath, String zipFilePath, String password) {
        try {
            // With a non-empty password the helper first zips into a temp file next to the target
            // and then encrypts it into zipFilePath; a null or empty password behaves like the
            // plain overload.
            return ZipUtilHelper.compress(filePath,zipFilePath,password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void FileToZip(String filePath, String zipFilePath, OnZipFileListener listener) {
        // The empty password makes FileToZipTask.doInBackground take the unencrypted branch.
        FileToZip(filePath, zipFilePath, "", listener);
    }

    @Override
    public void FileToZip(String filePath, String zipFilePath, String password, OnZipFileListener listener) {
        FileToZipTask task = new FileToZipTask(filePath, zipFilePath, password, listener);
        // execute returns at once, so the outcome only reaches the caller through
        // onZipFileCompleted.
        task.execute();
    }

    /**
     * 判断zip是否被加密
     */
    @Override
    public boolean isEncrypted (File zipFile) {
        // An IOException, such as from a file that cannot be read as a zip, gives false without
        // printing anything; any other exception is printed and also gives false, so false does
        // not separate "not encrypted" from "unreadable".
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
    public boolean ZipToFile(String zipPath, String destPath) {
        try {
            // unCompress returns nothing, so success here only means no exception escaped; entries
            // whose paths resolve outside destPath are skipped without affecting the result.
            ZipUtilHelper.unCompress(zipPath, destPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解压加密
     */
    @Override
    public boolean ZipToFile(String zipPath, String destPath, String password) {
        try {
            // A wrong password or damaged data reaches this catch as an exception and becomes
            // false.
            return ZipUtilHelper.unCompress(zipPath, destPath, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void ZipToFile(String zipPath, String destPath, String password, OnUnZipFileListener listener) {
        // As with compression, the task chooses the encrypted path only for a non-empty password.
        ZipToFileTask task = new ZipToFileTask(zipPath, destPath, password, listener);
        task.execute();
    }

    /**
     * Each non-null element is copied into one entry named by getName, so entry names carry no
     * parent path and the archive is flat.
     */
    public  void makeZipFile(List<LocalFile> src, File outputZipFile) throws IOException {

        byte[] buf = new byte[1024];

        // Missing parent folders of the output are created first so that the FileOutputStream can
        // open the file.
        File outputZipParentFile = outputZipFile.getParentFile();
        if (!outputZipParentFile.exists()) {
            outputZipParentFile.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputZipFile));

        for (int i = 0; i < src.size(); i++) {
            // Null slots are skipped instead of failing the whole archive.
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
     * Holds the arguments of one unzip request; an AsyncTask instance can run only once, so each
     * ZipToFile call builds a new one.
     */
    private class ZipToFileTask extends AsyncTask<Void, Void, Boolean> {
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

        /**
         * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
         * completion listener is not notified.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the begin callback comes before
            // the completed callback.
            if (mOnUnZipFileListener != null) {
                mOnUnZipFileListener.onUnZipFileBegin(mZipPath, mDestPath, mPassword);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // TextUtils.isEmpty treats null and "" alike, so both go to the plain unzip.
            if (TextUtils.isEmpty(mPassword)) {
                return ZipService.this.ZipToFile(mZipPath, mDestPath);
            } else {
                return ZipService.this.ZipToFile(mZipPath, mDestPath, mPassword);
            }
        }

        /**
         * doInBackground never calls publishProgress, so this is never reached.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // result cannot be null here because both branches of doInBackground return a
            // primitive boolean.
            if (mOnUnZipFileListener != null) {
                mOnUnZipFileListener.onUnZipFileCompleted(mZipPath, mDestPath, mPassword, result);
            }
        }
    }

    /**
     * Mirrors ZipToFileTask for compression, with the same lifecycle and the same password-based
     * choice of path.
     */
    private class FileToZipTask extends AsyncTask<Void, Void, Boolean> {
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
        protected Boolean doInBackground(Void... params) {
            if (TextUtils.isEmpty(mPassword)) {
                return ZipService.this.FileToZip(mFilePath, mZipFilePath);
            } else {
                return ZipService.this.FileToZip(mFilePath, mZipFilePath, mPassword);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mOnZipFileListener != null) {
                mOnZipFileListener.onZipFileCompleted(mFilePath, mZipFilePath, mPassword, result);
            }
        }
    }

}
