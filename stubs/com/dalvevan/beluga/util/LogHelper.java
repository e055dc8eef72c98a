/*
 * Stand-in for the ad SDK's LogHelper (no ad server): writes to android.util.Log; verbose, debug and info lines only
 * in SDK debug mode.
 */
package com.dalvevan.beluga.util;

import android.util.Log;

import com.dalvevan.beluga.SDKPlatform;

public class LogHelper {

    public static void v(String tag, String msg) {
        if (SDKPlatform.isDebugMode()) {
            Log.v(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (SDKPlatform.isDebugMode()) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (SDKPlatform.isDebugMode()) {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
