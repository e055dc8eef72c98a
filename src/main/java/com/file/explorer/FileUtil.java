/*
 * Creates a folder path when it is absent, and checks that a file name is non-empty and contains
 * none of \ / : * ? " < > |.
 */
package com.file.explorer;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

public class FileUtil {

    private static final Pattern FILENAME_PATTERN = Pattern.compile("[\\\\/:\\*\\?\\\"<>|]");

    /**
     * 确保文件夹存在
     * 
     * @param dir 文件夹（不能为空）
     */
    public static boolean ensureDir(File dir) {
        if (dir == null) {
            throw new RuntimeException("dir can not be null");
        }
        
        // An existing path returns true even if it is a plain file. Otherwise the result of mkdirs
        // is returned.
        return dir.exists() ? true : dir.mkdirs();
    }
    
    /**
     * 验证文件名合法行
     * @param newName 文件名
     * @return true 合法<br>false 非法
     */
    public static boolean checkFileName(String newName) {
        return !TextUtils.isEmpty(newName) && !FILENAME_PATTERN.matcher(newName).find();
    }
}
