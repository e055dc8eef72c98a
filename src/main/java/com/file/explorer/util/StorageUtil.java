package com.file.explorer.util;

import java.io.File;

import android.os.Environment;

/**
 * Storage locations.
 */
public class StorageUtil {

    /**
     * The primary shared storage root, the "SD Card" tab's root. Never null.
     */
    public static File getExternalStorageDirectory() {
        File dir = Environment.getExternalStorageDirectory();
        // When the platform gives null, this falls back to the fixed /sdcard path.
        return dir != null ? dir : new File("/sdcard");
    }
}
