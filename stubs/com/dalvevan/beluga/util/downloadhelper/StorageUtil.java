/*
 * Stand-in for the ad SDK's StorageUtil (no ad server): where ad files are cached.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
