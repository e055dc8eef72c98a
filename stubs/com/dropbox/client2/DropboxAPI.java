/*
 * Local replacement of the Dropbox SDK 1.x class com.dropbox.client2.DropboxAPI; not the real SDK.
 * Only the members the app calls. Its "server" is a folder of this machine: the one named by the
 * system property dropbox.root, by default a "dropbox" folder in java.io.tmpdir. A Dropbox path
 * such as "/a/b" names the file a/b under that folder; repeated "/" collapse.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every call fails with DropboxUnlinkedException while the session is not linked, and with a
 * DropboxServerException (_404_NOT_FOUND) when its source path does not exist.
 */
public class DropboxAPI<S extends Session> {

    /** The system property naming the folder that serves as the Dropbox. */
    public static final String ROOT_PROPERTY = "dropbox.root";

    private static final int METADATA_DEFAULT_LIMIT = 25000;

    private static final int SEARCH_DEFAULT_LIMIT = 10000;

    /** The date format of Entry.modified; new Date(String) reads it back. */
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private final S mSession;

    public DropboxAPI(S session) {
        mSession = session;
    }

    public S getSession() {
        return mSession;
    }

    /**
     * The metadata of one file or folder.
     */
    public static class Entry {
        /** The path from the Dropbox root, e.g. "/a/b.txt"; "/" for the root. */
        public String path;

        public boolean isDir;

        /** The file size; 0 for a folder. */
        public long bytes;

        /** The last modification time, e.g. "Sat, 12 Jan 2008 23:10:10 +0000". */
        public String modified;

        /** The children of a folder listed by metadata; null otherwise. */
        public List<Entry> contents;

        /**
         * @return the last segment of path ("" for the root)
         */
        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /**
         * @return path up to and including its last "/" ("/a/" for "/a/b", "/" for "/b"), or ""
         *         for the root
         */
        public String parentPath() {
            if (path.equals("/")) {
                return "";
            }
            return path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    /**
     * An upload that runs when upload() is called and can be stopped from another thread.
     */
    public interface UploadRequest {
        Entry upload() throws DropboxException;

        void abort();
    }

    /**
     * The result of getFile.
     */
    public static class DropboxFileInfo {
        /**
         * In this stub the result carries nothing. The SDK's DropboxFileInfo also gives the file's
         * metadata and size.
         */
        private DropboxFileInfo() {
        }
    }

    /**
     * @param fileLimit the most children a listed folder may have; 0 or less means 25000. More
     *            fail with _406_NOT_ACCEPTABLE.
     * @param hash not supported (the app passes null)
     * @param list whether to fill contents with the children of a folder
     * @param rev not supported (the app passes null)
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        // hash is ignored here, so this never fails with _304_NOT_MODIFIED, unlike the SDK, which
        // does so when the folder's hash has not changed.
        assertLinked();
        String dropboxPath = normalize(path);
        File file = getExistingFile(dropboxPath);
        Entry entry = toEntry(dropboxPath, file);
        if (list && entry.isDir) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new DropboxIOException("Cannot list " + dropboxPath);
            }
            int limit = fileLimit > 0 ? fileLimit : METADATA_DEFAULT_LIMIT;
            if (children.length > limit) {
                throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE,
                        "Too many entries in " + dropboxPath);
            }
            Arrays.sort(children);
            entry.contents = new ArrayList<Entry>(children.length);
            for (File child : children) {
                entry.contents.add(toEntry(childPath(dropboxPath, child.getName()), child));
            }
        }
        return entry;
    }

    /**
     * Writes the whole file into os and flushes it; os stays open. The listener gets the real
     * file size as total.
     *
     * @param rev not supported (the app passes null)
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os,
            ProgressListener listener) throws DropboxException {
        assertLinked();
        String dropboxPath = normalize(path);
        File file = getExistingFile(dropboxPath);
        if (file.isDirectory()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                    dropboxPath + " is a folder");
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                transfer(in, os, file.length(), listener, null);
                os.flush();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return new DropboxFileInfo();
    }

    /**
     * Stores length bytes of is at path, making missing parent folders. An existing name is never
     * overwritten: the file is then stored beside it as "name (1).ext", "name (2).ext", ... The
     * returned Entry has the path used. is is closed.
     *
     * @param parentRev not supported (the app passes null)
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev,
            ProgressListener listener) throws DropboxException {
        assertLinked();
        return new LocalUploadRequest(path, is, length, false, listener).upload();
    }

    /**
     * Like putFile, but upload() replaces a file already at path.
     */
    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
            ProgressListener listener) throws DropboxException {
        assertLinked();
        return new LocalUploadRequest(path, is, length, true, listener);
    }

    /**
     * Makes the folder and any missing parents; fails with _403_FORBIDDEN when path exists.
     */
    public Entry createFolder(String path) throws DropboxException {
        assertLinked();
        String dropboxPath = normalize(path);
        File folder = toFile(dropboxPath);
        if (folder.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    dropboxPath + " already exists");
        }
        makeFolders(dropboxPath);
        return toEntry(dropboxPath, folder);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public void delete(String path) throws DropboxException {
        assertLinked();
        String dropboxPath = normalize(path);
        File file = getExistingFile(dropboxPath);
        if (dropboxPath.equals("/")) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Cannot delete the root");
        }
        if (!deleteTree(file)) {
            throw new DropboxIOException("Cannot delete " + dropboxPath);
        }
    }

    /**
     * Copies a file or a whole folder to toPath, making missing parent folders; fails with
     * _403_FORBIDDEN when toPath exists or lies inside fromPath.
     */
    public Entry copy(String fromPath, String toPath) throws DropboxException {
        assertLinked();
        String from = normalize(fromPath);
        String to = normalize(toPath);
        File source = getExistingFile(from);
        File target = getFreeTarget(from, to);
        try {
            copyTree(source, target);
        } catch (IOException e) {
            deleteTree(target);
            throw new DropboxIOException(e);
        }
        return toEntry(to, target);
    }

    /**
     * Moves a file or a whole folder to toPath, making missing parent folders; fails with
     * _403_FORBIDDEN when toPath exists or lies inside fromPath.
     */
    public Entry move(String fromPath, String toPath) throws DropboxException {
        assertLinked();
        String from = normalize(fromPath);
        String to = normalize(toPath);
        File source = getExistingFile(from);
        File target = getFreeTarget(from, to);
        if (!source.renameTo(target)) {
            throw new DropboxIOException("Cannot move " + from + " to " + to);
        }
        return toEntry(to, target);
    }

    /**
     * Finds the files and folders under path whose name contains query, ignoring case.
     *
     * @param fileLimit the most results; 0 or less means 10000
     * @param includeDeleted not supported: there are no deleted files
     */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws DropboxException {
        assertLinked();
        String dropboxPath = normalize(path);
        File folder = getExistingFile(dropboxPath);
        int limit = fileLimit > 0 ? fileLimit : SEARCH_DEFAULT_LIMIT;
        String lowerQuery = query.toLowerCase(Locale.US);
        List<Entry> results = new ArrayList<Entry>();
        LinkedList<Entry> queue = new LinkedList<Entry>();
        queue.add(toEntry(dropboxPath, folder));
        while (!queue.isEmpty() && results.size() < limit) {
            Entry dir = queue.removeFirst();
            File[] children = toFile(dir.path).listFiles();
            if (children == null) {
                continue;
            }
            Arrays.sort(children);
            for (File child : children) {
                Entry entry = toEntry(childPath(dir.path, child.getName()), child);
                if (child.getName().toLowerCase(Locale.US).contains(lowerQuery)
                        && results.size() < limit) {
                    results.add(entry);
                }
                if (entry.isDir) {
                    queue.add(entry);
                }
            }
        }
        return results;
    }

    private class LocalUploadRequest implements UploadRequest {
        private String mPath;
        private InputStream mInput;
        private long mLength;
        private boolean mOverwrite;
        private ProgressListener mListener;
        private volatile boolean mAborted;

        LocalUploadRequest(String path, InputStream input, long length, boolean overwrite,
                ProgressListener listener) {
            mPath = path;
            mInput = input;
            mLength = length;
            mOverwrite = overwrite;
            mListener = listener;
        }

        @Override
        public Entry upload() throws DropboxException {
            try {
                assertLinked();
                String dropboxPath = normalize(mPath);
                if (dropboxPath.equals("/")) {
                    throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                            "Cannot upload to the root itself");
                }
                String parentPath = parentOf(dropboxPath);
                File parent = makeFolders(parentPath);
                String name = dropboxPath.substring(dropboxPath.lastIndexOf('/') + 1);
                if (!mOverwrite) {
                    name = getFreeName(parent, name);
                }
                File target = new File(parent, name);
                if (target.isDirectory()) {
                    throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                            dropboxPath + " is a folder");
                }
                try {
                    OutputStream os = new FileOutputStream(target);
                    try {
                        transfer(mInput, os, mLength, mListener, this);
                    } finally {
                        os.close();
                    }
                } catch (IOException e) {
                    target.delete();
                    throw new DropboxIOException(e);
                } catch (DropboxException e) {
                    target.delete();
                    throw e;
                }
                return toEntry(childPath(parentPath, name), target);
            } finally {
                // The real SDK's HTTP client closes the stream it sends.
                try {
                    mInput.close();
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void abort() {
            mAborted = true;
        }
    }

    private void assertLinked() throws DropboxUnlinkedException {
        if (mSession == null || !mSession.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    /**
     * Copies total bytes from in to out, reporting progress at most every progressInterval ms and
     * always at the end.
     */
    private void transfer(InputStream in, OutputStream out, long total,
            ProgressListener listener, LocalUploadRequest request)
            throws IOException, DropboxException {
        byte[] buffer = new byte[8192];
        long done = 0;
        long interval = listener != null ? listener.progressInterval() : 0;
        long lastReport = System.currentTimeMillis();
        while (done < total) {
            if (request != null && request.mAborted) {
                throw new DropboxPartialFileException(done);
            }
            int count = in.read(buffer, 0, (int) Math.min(buffer.length, total - done));
            if (count < 0) {
                throw new IOException("Stream ended after " + done + " of " + total + " bytes");
            }
            out.write(buffer, 0, count);
            done += count;
            long now = System.currentTimeMillis();
            if (listener != null && (done == total || now - lastReport >= interval)) {
                listener.onProgress(done, total);
                lastReport = now;
            }
        }
        if (listener != null && total == 0) {
            listener.onProgress(0, 0);
        }
    }

    private static File getRoot() throws DropboxIOException {
        String dir = System.getProperty(ROOT_PROPERTY);
        File root = dir != null && dir.length() > 0
                ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "dropbox");
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DropboxIOException("Cannot make the Dropbox folder " + root);
        }
        return root;
    }

    /**
     * Gives the path a leading "/", collapses repeated "/" and drops a trailing one.
     */
    private static String normalize(String path) throws DropboxServerException {
        if (path == null) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "No path");
        }
        String result = ("/" + path).replaceAll("/+", "/");
        if (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        for (String segment : result.split("/")) {
            if (segment.equals(".") || segment.equals("..")) {
                throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                        "Invalid path " + path);
            }
        }
        return result;
    }

    private static String parentOf(String dropboxPath) {
        int index = dropboxPath.lastIndexOf('/');
        return index == 0 ? "/" : dropboxPath.substring(0, index);
    }

    private static String childPath(String folderPath, String name) {
        return folderPath.equals("/") ? "/" + name : folderPath + "/" + name;
    }

    private static File toFile(String dropboxPath) throws DropboxIOException {
        File root = getRoot();
        return dropboxPath.equals("/") ? root : new File(root, dropboxPath.substring(1));
    }

    private static File getExistingFile(String dropboxPath) throws DropboxException {
        File file = toFile(dropboxPath);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                    dropboxPath + " not found");
        }
        return file;
    }

    /**
     * Checks that a copy or move from "from" to "to" may go ahead, makes the parent folders of
     * "to" and returns its file.
     */
    private static File getFreeTarget(String from, String to) throws DropboxException {
        File target = toFile(to);
        if (target.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    to + " already exists");
        }
        if (to.startsWith(from.equals("/") ? "/" : from + "/")) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Cannot put " + from + " inside itself");
        }
        makeFolders(parentOf(to));
        return target;
    }

    /**
     * Makes the folder at dropboxPath with its missing parents, failing with _403_FORBIDDEN when
     * a file is in the way.
     */
    private static File makeFolders(String dropboxPath) throws DropboxException {
        File root = getRoot();
        File folder = toFile(dropboxPath);
        for (File file = folder; file != null && !file.equals(root); file = file.getParentFile()) {
            if (file.isFile()) {
                throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                        "A file is in the way of " + dropboxPath);
            }
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new DropboxIOException("Cannot make " + dropboxPath);
        }
        return folder;
    }

    /**
     * @return name, or the first of "name (1).ext", "name (2).ext", ... not taken in folder
     */
    private static String getFreeName(File folder, String name) {
        if (!new File(folder, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String result;
        int i = 1;
        do {
            result = base + " (" + i++ + ")" + extension;
        } while (new File(folder, result).exists());
        return result;
    }

    private static Entry toEntry(String dropboxPath, File file) {
        Entry entry = new Entry();
        entry.path = dropboxPath;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.modified = format.format(new Date(file.lastModified()));
        return entry;
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdir()) {
                throw new IOException("Cannot make " + target);
            }
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("Cannot list " + source);
            }
            for (File child : children) {
                copyTree(child, new File(target, child.getName()));
            }
        } else {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
