package com.file.explorer.util;

import android.content.res.Resources;

/**
 * Display helpers. Needs no set-up: static fields use it while classes load.
 */
public class DisplayManager {

    public static int dipToPixel(int dip) {
        // System resources need no Context, so this works before any Activity exists.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounded, not truncated: at density 1.5, 3 dip gives 4.5, which rounds to 5 px.
        return Math.round(dip * density);
    }
}
