/*
 * Stand-in for the ad SDK's ImageManager (no ad server): bitmap checks.
 */
package com.dalvevan.beluga.util;

import android.graphics.Bitmap;

public class ImageManager {

    /** True for a bitmap that exists and is not recycled. */
    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
