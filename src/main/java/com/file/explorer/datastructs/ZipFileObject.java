/*
 * Models one entry of a zip archive as a node in a tree of IFileObject values, and extracts that
 * entry to disk. The archive's root object builds and links these nodes through addChildFile and
 * setParent. It passes itself in, so each node can reach the archive file, its password and its
 * encrypted flag. Extraction uses the AES decrypter or the plain zip reader, chosen by the root's
 * encrypted flag, so that flag and any password must be set on the root before extract is called.
 */
package com.file.explorer.datastructs;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.DataFormatException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipFileObject implements IFileObject {

    /**
     * Filled only through addChildFile while the root builds the tree; listFileObjects hands out
     * this list itself, not a copy.
     */
    private List<ZipFileObject> mChildFileObjects = new ArrayList<ZipFileObject>();
    /**
     * Null only for the root itself, which makes getAbsolutePath return mPath unchanged.
     */
    private ZipRootFileObject mRootFileObject;
    private String mName;
    /**
     * Entry path inside the archive, '/'-separated, with no trailing '/' for directories; the root
     * stores the archive's absolute file path here instead.
     */
    private String mPath;
    private ZipFileObject mParent;
    private boolean mIsDirectory;

    public void setParent(ZipFileObject zipFileObject) {
        mParent = zipFileObject;
    }

    public ZipFileObject(ZipRootFileObject rootFileObject, String path, boolean isDir){
        this.mRootFileObject = rootFileObject;
        this.mPath = path;
        this.mIsDirectory = isDir;
        // The name is the text after the last '/': "docs/a.txt" gives "a.txt", and "a.txt", having
        // no '/', is kept whole.
        int pos = path.lastIndexOf('/');
        if(pos != -1){
            mName = path.substring(pos + 1, mPath.length());
        }else{
            mName = path;
        }

    }

    public ZipRootFileObject getRoot(){
        return mRootFileObject;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    public String getParentPath() {
        int pos = mPath.lastIndexOf('/');
        // "docs/sub/a.txt" gives "docs/sub"; a top-level path gives null, which the root's tree
        // build reads as a top-level entry.
        return pos == -1 ? null : mPath.substring(0, pos);

    }

    public void setIsDirectory(boolean isDirectory) {
        mIsDirectory = isDirectory;
    }
    @Override
    public boolean isDirectory() {

        return mIsDirectory;
    }

    @Override
    public String getAbsolutePath() {

        // For root "/sdcard/x.zip" and path "docs/a.txt" this yields "/sdcard/x.zip/docs/a.txt",
        // the form findZipFileObject matches against.
        return mRootFileObject == null ? mPath : mRootFileObject.getAbsolutePath() + "/" + mPath;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public List<? extends IFileObject> listFileObjects() {

        return mChildFileObjects;
    }

    @Override
    public List<? extends IFileObject> listFileObjects(IFileObject.IFileObjectFilter filter) {
        return null;
    }


    void addChildFile(ZipFileObject file) {
        mChildFileObjects.add(file);
    }

    /**
     * Must be called on an entry, not on the root, because the root's own root field is null.
     */
    public boolean extract(String desPath) {
        if (mRootFileObject.isEncrypted()) {
            return extractEncrypted(desPath);
        }else {
            return extractNoEncrypted(desPath);
        }
    }

    private boolean extractEncrypted(String desPath) {
        AesZipFileDecrypter accessZipFile = null;
        try {
            // Opens the archive anew on each call and closes it in the finally block; both
            // IOException and DataFormatException end in a false result.
            accessZipFile = new AesZipFileDecrypter(mRootFileObject.getFile(), new AESDecrypterBC());
            // Directory paths lost their trailing '/' when the node was built, so it is put back
            // here to match the archive's entry name.
            ExtZipEntry zipEntry = accessZipFile.getEntry(mIsDirectory ? (mPath + "/") : mPath);
            accessZipFile.extractEntryWithTmpFile(zipEntry, new File(desPath), mRootFileObject.getPassword());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            if (accessZipFile != null) {
                try {
                    accessZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private boolean extractNoEncrypted(String desPath) {
        boolean result = false;
        ZipFile accessZipFile = null;
        OutputStream os = null;
        try {
            accessZipFile = new ZipFile(getRoot().getFile());
            Enumeration<?> e = accessZipFile.getEntries();
            while (e.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) e.nextElement();
                String name = zipEntry.getName();
                // Exact match on the full entry name; the first match is copied and the scan
                // stops.
                if (name.equals(mPath)) {
                    File dest = new File(desPath);
                    // Parent folders of the destination are created first so FileOutputStream can
                    // open the file.
                    dest.getParentFile().mkdirs();
                    dest.createNewFile();
                    InputStream is = accessZipFile.getInputStream(zipEntry);

                    os = new FileOutputStream(dest);
                    byte[] b = new byte[1024];
                    int c;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((c = is.read(b, 0, 1024)) != -1) {
                        os.write(b, 0, c);
                    }
                    is.close();
                    os.close();
                    break;
                }
            }
            if (accessZipFile != null) {
                accessZipFile.close();
            }
            // True once the scan ends without an IOException, including when no entry name equals
            // mPath.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again here covers an exit through the exception path; os is closed too in
            // case the copy failed midway.
            ZipFile.closeQuietly(accessZipFile);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    @Override
    public IFileObject getParentFileObject() {
        return mParent;
    }

}
