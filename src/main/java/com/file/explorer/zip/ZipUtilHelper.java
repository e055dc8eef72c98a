/*
 * Builds zip archives from files or directory trees with Apache's ZipOutputStream and extracts
 * them with ZipFile, adding WinZip-AES encryption and decryption through winzipaes.
 * compressDirectory walks directories recursively, writes a "name/" entry for each folder and
 * passes plain files to compressFile under their relative path. Encrypted compression takes two
 * steps: a plain zip is written to a temp file, then its entries are added to the final archive by
 * AesZipFileEncrypter. Both extractors resolve each entry against the target folder and skip any
 * entry whose canonical path falls outside it. The static encrypter and decrypter instances are
 * shared across calls.
 */
package com.file.explorer.zip;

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
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtilHelper {
    private static final String TAG = ZipUtilHelper.class.getSimpleName();
    private static final AESEncrypter encrypter = new AESEncrypterBC();
    private static final AESDecrypter decrypter = new AESDecrypterBC();
    /**
     * 该方法压缩java.util.List<File>为一个ZIP压缩文件
     * @param src 压缩文件列表
     * @param outputZipFile 压缩后的输出文件
     * @return 返回true压缩成功
     */
    public static boolean makeZipFile(List<File> src, File outputZipFile) throws Exception {
        // Bad arguments give false and a log line, not an exception; unlike compress, this does
        // not refuse an existing output file, which FileOutputStream truncates.
        if (src == null || src.size() == 0 || outputZipFile == null) {
            Log.e(TAG, "parameters error");
            return false;
        }
        // 创建压缩ZIP文件的处理流
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
                outputZipFile));
        File f;
        for (Iterator<File> i = src.iterator(); i.hasNext();) {
            f = i.next();
            if(f.isDirectory()) {
                // A directory keeps its own name as the entry prefix, so a folder docs yields
                // entries such as "docs/" and "docs/a.txt".
                compressDirectory(out, f, f.getName());
            } else {
                // An empty base makes compressFile name the entry after the file itself, at the
                // archive root.
                compressFile(out, f, "");
            }
        }
        out.close();

        return true;
    }

    /**
     * 压缩zip文件,可以压缩文件目录
     * @param inputPath 目录或文件
     * @param outputPath 目标zip文件
     * @return 成功返回true
     */
    public static boolean compress(String inputPath, String outputPath) throws Exception {
        // 如果参数不合法
        if (!checkCompressFile(inputPath, outputPath)) {
            return false;
        }
        // 创建一个文件实例
        File srcFile = new File(inputPath);
        // 创建压缩ZIP文件的处理流
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputPath));
        // 判断是否是目录，如果是目录，做递归处理
        if (srcFile.isDirectory()) {
            // Example: for a directory docs holding a.txt and sub/b.txt, the entries written are
            // "docs/" first, then the children in listFiles order, with "docs/sub/" written before
            // "docs/sub/b.txt".
            compressDirectory(out, srcFile, srcFile.getName());
        } else {
            compressFile(out, srcFile, "");
        }
        out.close(); // 关闭流
        return true;
    }

    private static void compressFile(ZipOutputStream out, File inFile, String base) throws IOException {
        // Only top-level files arrive with an empty base; nested files already carry their full
        // relative path from compressDirectory.
        if (base.length() == 0) {
            base = inFile.getName();
        }
        ZipEntry zipEntry = new ZipEntry(base);
        out.putNextEntry(zipEntry); // 放入压缩结构体中

        FileInputStream in = new FileInputStream(inFile); // 获取输入流
        byte[] buf = new byte[1024]; // 读取缓存
        int length;
        while ((length = in.read(buf, 0, 1024)) != -1) {
            out.write(buf, 0, length);
        }
        in.close();
    }

    /**
     * Called for every path under the root: a directory writes its own entry and recurses into its
     * children, and anything else is passed to compressFile with the relative path it has built
     * up.
     */
    private static void compressDirectory(ZipOutputStream out, File inFile, String base) throws Exception {
        // 判断目录是否存在
        if (!inFile.exists()) {
            // A missing path ends the whole run with an exception, which compress and makeZipFile
            // pass on to their callers.
            throw new Exception("压缩目录不存在!");
        }

        // 目录条目的路径需以"/"结尾
        if (inFile.isDirectory()) {
            File[] subFiles = inFile.listFiles();
            // An unreadable directory lists as null; it fails the run rather than being left out.
            if (subFiles == null) {
                throw new IOException("cannot list " + inFile);
            }
            String basePath = "";
            if (base.length() != 0) { // base为空时不带"/"
                basePath += base + "/";
            }
            // For base "docs" this entry is "docs/"; the trailing slash is what marks it as a
            // folder inside the archive.
            ZipEntry zipEntry = new ZipEntry(basePath);
            // 写入目录节点
            out.putNextEntry(zipEntry);
            for (int i = 0; i < subFiles.length; i++) {
                // 递归压缩每个文件
                compressDirectory(out, subFiles[i], basePath
                        + subFiles[i].getName());
            }
        } else {
            compressFile(out, inFile, base);
        }
    }

    // 源文件存在且目标文件不存在时返回true
    private static boolean checkCompressFile(String inFile, String outFile) {
        // Null paths are rejected before any File is built.
        if (inFile == null || outFile == null) {
            return false;
        }
        File srcFile = new File(inFile);
        // 检查要打包文件是否存在
        if (!srcFile.exists()) {
            return false;
        }

        File outF = new File(outFile);
        // 检查目标文件是否已存在
        if (outF.exists()) {
            System.out.println("Error, 目标文件已存在");
            return false;
        }
        return true;
    }

    // 防止条目名中的"../"把文件写到目标目录之外
    private static boolean isInsideDir(String dir, File f) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so an entry such as "../x" under
        // out resolves to a sibling of out and fails the check. Adding File.separator keeps a
        // folder out2 from passing as inside out. A null dir is treated as the current working
        // directory.
        String dirPath = new File(dir == null ? "" : dir).getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.equals(dirPath) || path.startsWith(dirPath + File.separator);
    }

    /**
     * 解压缩zip文件
     * @param inFile zip文件路径
     * @param outDir 目标文件夹
     */
    @SuppressWarnings("rawtypes")
    public static void unCompress(String inFile, String outDir) throws Exception {
        // 创建一个ZipFile指向磁盘上的.zip文件，并打开zip文件对应的输入流。
        File file = new File(inFile);

        if (!file.exists()) {
            throw new Exception("解压文件不存在!");
        }
        ZipFile zipFile = new ZipFile(file);
        Enumeration e = zipFile.getEntries();
        ZipEntry zipEntry = null;
        while (e.hasMoreElements()) {
            zipEntry = (ZipEntry) e.nextElement();
            if (zipEntry.isDirectory()) {
                String name = zipEntry.getName();
                // Directory entry names end in "/", so the last character is dropped before
                // building the folder path; "docs/" becomes "docs".
                name = name.substring(0, name.length() - 1);
                File f = new File(outDir, name);
                if (!isInsideDir(outDir, f)) {
                    continue;
                }
                f.mkdirs();
            } else {
                File f = new File(outDir, zipEntry.getName());
                if (!isInsideDir(outDir, f)) {
                    continue;
                }
                // Parent folders are created for file entries too, because an archive may list a
                // file without an earlier entry for its folder.
                f.getParentFile().mkdirs();
                f.createNewFile();

                InputStream is = zipFile.getInputStream(zipEntry);
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int length = 0;
                while ((length = is.read(buf, 0, 1024)) != -1) {
                    fos.write(buf, 0, length);
                }
                is.close();
                fos.close();
            }
        }
        if (zipFile != null) {
            zipFile.close();
        }
    }

    /**
     * 压缩zip文件，key不为空时加密
     */
    public static boolean compress(String inputPath, String outputPath, String key)
            throws Exception {

        // With a key, the plain archive goes to outputPath plus "temp", for example "out.zip"
        // becomes "out.ziptemp", and only the encrypted copy is written to outputPath.
        String tempFileName = outputPath;
        if (key != null && !"".equals(key)) {
            // The target is checked here because the plain compress only sees the temp name and
            // would not notice an existing outputPath.
            if (new File(outputPath).exists()) {
                return false;
            }
            tempFileName += "temp";
        }
        // This also returns false if a leftover temp file already exists, since checkCompressFile
        // rejects an existing target.
        if (!compress(inputPath, tempFileName)) {
            return false;
        }

        if (key != null && !"".equals(key)) {
            File temp = new File(tempFileName);
            AesZipFileEncrypter enc = new AesZipFileEncrypter(outputPath,encrypter);
            // The entries of the temp archive are added to outputPath under the given key.
            enc.addAll(temp, key);
            enc.close();

            // The temp archive is removed only after the encrypted archive has been closed.
            temp.delete();
        }
        return true;
    }

    /**
     * 解密zip文件
     */
    public static boolean unCompress(String inputPath, String outputPath, String key)
            throws ZipException, IOException, DataFormatException {
        AesZipFileDecrypter zipFile = new AesZipFileDecrypter(new File(inputPath),
                decrypter);
        // The decrypter is closed in finally even when an entry fails, and every failure
        // propagates as an exception, so a true return means the loop finished.
        try {
            List<ExtZipEntry> zipEntryList = zipFile.getEntryList();
            for (ExtZipEntry zipEntry : zipEntryList) {
                String name = zipEntry.getName();
                File file = new File(outputPath, name);
                // Entries that would land outside outputPath are skipped before any folder or file
                // is created.
                if (!isInsideDir(outputPath, file)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Every file entry is decrypted with the same key.
                    zipFile.extractEntryWithTmpFile(zipEntry, file, key);
                }
            }
        } finally {
            zipFile.close();
        }
        return true;
    }

    /**
     * 判断zip是否被加密
     */
    public static boolean isEncrypted(File zipFile) throws Exception {
        // One encrypted entry is enough: the loop returns true at the first one, and an archive
        // with no encrypted entries, or no entries at all, gives false.
        AesZipFileDecrypter aesDecryptor = new AesZipFileDecrypter(zipFile, decrypter);
        try {
            for (ExtZipEntry entry : aesDecryptor.getEntryList()) {
                if (entry.isEncrypted()) {
                    return true;
                }
            }
            return false;
        } finally {
            aesDecryptor.close();
        }
    }
}
