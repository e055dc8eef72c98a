/*
 * Stand-in for the ad SDK's splash window Content (no ad server): the cached files and layout of one splash ad.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.text.TextUtils;

import java.io.File;

public class Content {
    public String imagePath;
    /** Null when the ad has no skip image. */
    public String skipImagePath;
    /** 0 bottom, 1 center, 2 full screen, 3 float. */
    public int layoutType;

    /** True when the image file is there. */
    public boolean available() {
        return !TextUtils.isEmpty(imagePath) && new File(imagePath).exists();
    }

    @Override
    public String toString() {
        return "Content[layoutType=" + layoutType + ", imagePath=" + imagePath + ", skipImagePath=" + skipImagePath
                + "]";
    }
}
