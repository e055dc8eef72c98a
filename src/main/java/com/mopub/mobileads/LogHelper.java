package com.mopub.mobileads;

import com.file.explorer.util.Log;

/**
 * Logging front for the ad code; hands on to the app's Log.
 */
public class LogHelper {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        // Unlike the other levels, this one calls android.util.Log directly. A null tag becomes
        // "LogHelper" and a null message becomes "null".
        android.util.Log.w(tag == null ? "LogHelper" : tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
