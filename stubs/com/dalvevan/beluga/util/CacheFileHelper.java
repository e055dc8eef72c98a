/*
 * Stand-in for the ad SDK's CacheFileHelper (no ad server): downloaded ad files live in ResourceUtil.ALBUM_PATH,
 * one file per URL.
 */
package com.dalvevan.beluga.util;

import android.text.TextUtils;

import java.io.File;

public class CacheFileHelper {

    /** The cache file for the URL, whether it exists or not; its name is the URL's hash. */
    public static File getCacheFile(String url) {
        return new File(ResourceUtil.ALBUM_PATH, String.valueOf(url == null ? 0 : url.hashCode()));
    }

    public static String getCacheFileAbsolutePath(String url) {
        return getCacheFile(url).getAbsolutePath();
    }

    public static boolean isCacheFileExist(String url) {
        return !TextUtils.isEmpty(url) && getCacheFile(url).exists();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean reNameFile(String dir, String oldName, String newName) {
        return new File(dir, oldName).renameTo(new File(dir, newName));
    }
}
