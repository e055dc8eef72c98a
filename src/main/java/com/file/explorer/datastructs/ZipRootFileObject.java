/*
 * Stands for the archive file itself: the top of the entry tree, which it builds on the first
 * listing and then caches. listFileObjects decides whether the archive is encrypted and reads
 * every entry through the AES decrypter or the plain zip reader. Each entry becomes a
 * ZipFileObject, and the nodes are then linked as parents and children, with the top-level ones
 * kept. cancel sets a flag that the read and link loops poll, so the listing returns null and
 * leaves the cache empty for a later call to start over. findZipFileObject walks the finished tree
 * by absolute path, and entries read the file, password and encrypted flag from here when
 * extracting.
 */
package com.file.explorer.datastructs;

import com.file.explorer.FileService;
import com.file.explorer.util.Log;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipRootFileObject extends ZipFileObject {

    private File mRootFile;
    /**
     * Cached top-level entries; null until a listing completes, and still null after a cancelled
     * or failed one.
     */
    private List<ZipFileObject> mChilds;
    /**
     * Cleared at the start of each listFileObjects call, set by cancel, and polled inside the read
     * and link loops.
     */
    private boolean mIsCancel;
    private String mPassword;
    private boolean mIsEncrypted;

    public ZipRootFileObject(File zipFile) {
        // A null root makes the inherited getAbsolutePath return the archive's absolute path as
        // is; isDirectory and getName are overridden below, so the false flag passed here does not
        // show through them.
        super(null, zipFile.getAbsolutePath(), false);
        this.mRootFile = zipFile;
    }

    public File getFile() {
        return mRootFile;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setIsEncryped(boolean isEncryped) {
        mIsEncrypted = isEncryped;
    }

    public boolean isEncrypted() {
        return mIsEncrypted;
    }

    @Override
    public String getName() {
        return mRootFile.getName();
    }

    @Override
    public boolean isDirectory() {
        // Always true, whatever the constructor passed.
        return true;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public List<ZipFileObject> listFileObjects() {
        mIsCancel = false;
        // A finished listing is returned from the cache, with no second read of the archive and no
        // second encryption check.
        if (mChilds != null) {
            return mChilds;
        }
        List<ZipFileObject> fs = new ArrayList<>();
        // Sets the flag that entries read in extract, so a listing must run before extraction.
        mIsEncrypted = FileService.isEncryptFile((IFileObject) mRootFile);
        if (mIsCancel) {
            return null;
        }
        if (mIsEncrypted) {
            AesZipFileDecrypter accessZipFile = null;
            try {
                Log.d("init file",System.currentTimeMillis()+"");
                accessZipFile = new AesZipFileDecrypter(mRootFile, new AESDecrypterBC());
                Log.d("init file finish",System.currentTimeMillis()+"");
                List<ExtZipEntry> zipEntrys = accessZipFile.getEntryList();
                for (ExtZipEntry zipEntry : zipEntrys) {
                    if (mIsCancel) {
                        return null;
                    }
                    addZipFileObject(fs, zipEntry);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (accessZipFile != null) {
                    try {
                        accessZipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ZipFile accessZipFile = null;
            try {
                accessZipFile = new ZipFile(mRootFile);
                Enumeration<?> e = accessZipFile.getEntries();
                while (e.hasMoreElements()) {
                    if (mIsCancel) {
                        return null;
                    }
                    ZipEntry zipEntry = (ZipEntry) e.nextElement();
                    addZipFileObject(fs, zipEntry);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            } finally {
                ZipFile.closeQuietly(accessZipFile);
            }
        }
        try {
            // A cancel during linking throws from getRootZipFiles and is caught here, so mChilds
            // is assigned only when linking finishes.
            mChilds = getRootZipFiles(fs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mChilds;
    }

    /**
     * Entries from both the decrypter and the plain reader arrive here as java.util.zip.ZipEntry.
     */
    private void addZipFileObject(List<ZipFileObject> fs, java.util.zip.ZipEntry zipEntry) {
        boolean isDir = zipEntry.isDirectory();
        String path = zipEntry.getName();
        if (isDir) {
            // Directory names end in '/', which is dropped so "docs/" becomes "docs" and matches
            // the parent path its children compute.
            path = path.substring(0, path.length() - 1);
        }
        ZipFileObject zipFile = new ZipFileObject(this, path, isDir);
        fs.add(zipFile);
    }

    /**
     * Links each entry to the entry whose path equals its parent path, in quadratic time. A parent
     * directory that has no entry of its own is made here and linked in turn, so its files are seen.
     */
    private List<ZipFileObject> getRootZipFiles(List<ZipFileObject> fs) throws Exception {
        int size = fs.size();
        ZipFileObject currentFile;
        List<ZipFileObject> root = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (mIsCancel) {
                // The empty Exception only signals cancellation to listFileObjects.
                throw new Exception("");
            }
            currentFile = fs.get(i);
            String parentPath = currentFile.getParentPath();
            if (parentPath != null) {
                // Scans up to the current size, so parents made earlier in this loop are found
                // too, and each missing directory is made once.
                for (int j = 0; j < size; j++) {
                    if (mIsCancel) {
                        throw new Exception("");
                    }
                    ZipFileObject p = fs.get(j);
                    if (p.getPath().equals(parentPath)) {
                        p.addChildFile(currentFile);
                        currentFile.setParent(p);
                        break;
                    }
                }
                if (currentFile.getParentFileObject() == null) {
                    ZipFileObject p = new ZipFileObject(this, parentPath, true);
                    // Growing size lets the outer loop visit the new node, so its own parent is
                    // linked or made in turn. With only "a/b/c.txt", the loop adds "a/b", then
                    // "a", then puts "a" in the root list.
                    fs.add(p);
                    size++;
                    p.addChildFile(currentFile);
                    currentFile.setParent(p);
                }
            } else {
                root.add(currentFile);
                // Top-level entries point back to this root, but they are kept in the returned
                // list, not in the inherited child list.
                currentFile.setParent(this);
            }

        }
        return root;
    }

    @Override
    public IFileObject getParentFileObject() {
        return ((IFileObject) mRootFile).getParentFileObject();
    }

    public ZipFileObject findZipFileObject(String toExtractPath) {
        // Matching is on absolute paths, so toExtractPath must carry the archive's own path as its
        // prefix.
        if (getAbsolutePath().equals(toExtractPath)) {
            return this;
        }
        // If the listing fails or is cancelled this is null, and nothing can match.
        List<ZipFileObject> list = listFileObjects();
        if (list == null) {
            return null;
        }
        // Breadth-first walk from the top-level entries; each directory adds its linked children
        // to the queue.
        Queue<ZipFileObject> queue = new LinkedList<>();
        queue.addAll(list);
        ZipFileObject zipFileObject;
        while (!queue.isEmpty()) {
            zipFileObject = queue.poll();
            if (zipFileObject.getAbsolutePath().equals(toExtractPath)) {
                return zipFileObject;
            }
            if (zipFileObject.isDirectory()) {
                List<ZipFileObject> zips = (List<ZipFileObject>) zipFileObject.listFileObjects();
                queue.addAll(zips);
            }

        }
        return null;
    }

    public void cancel() {
        // Takes effect only while a listing is running, because the next listFileObjects call
        // clears it.
        mIsCancel = true;
    }
}
