package com.file.explorer.util;

import android.content.Context;

/**
 * Logging front for the whole app; forwards to android.util.Log. Debug and verbose lines are
 * written only when init was called with debug on.
 */
public class Log {
    private static final String DEFAULT_TAG = "FileExplorer";
    /**
     * On by default, so debug lines print until init turns it off.
     */
    private static boolean sDebug = true;

    /**
     * Only the flag is used; the context is not kept.
     */
    public static void init(Context context, boolean debug) {
        sDebug = debug;
    }

    private static String tag(String tag) {
        // A null tag falls back to the app-wide tag.
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void v(String tag, String msg) {
        if (sDebug) {
            // String.valueOf logs a null message as "null" rather than passing null on.
            android.util.Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            android.util.Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        // Info and error lines are written whatever the debug flag is.
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag(tag), String.valueOf(msg), t);
    }
}
