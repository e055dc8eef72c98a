/*
 * Stand-in for the ad SDK's tracker LogHelper (no ad server): writes to android.util.Log; debug and info lines only
 * in tracker debug mode.
 */
package com.dalvevan.beluga.analytics.util;

import android.util.Log;

import com.dalvevan.beluga.analytics.ZTracker;

public class LogHelper {

    public static void d(String tag, String msg) {
        if (ZTracker.isDebugMode()) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ZTracker.isDebugMode()) {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
