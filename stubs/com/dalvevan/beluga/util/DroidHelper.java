/*
 * Stand-in for the ad SDK's DroidHelper (no ad server): screen and network facts of the device.
 */
package com.dalvevan.beluga.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class DroidHelper {

    /** 1 portrait, 2 landscape (Configuration.ORIENTATION_*). */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** In pixels, or in density-independent pixels when inPixels is false. */
    public static int getScreenWidth(Context context, boolean inPixels) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inPixels ? metrics.widthPixels : (int) (metrics.widthPixels / metrics.density);
    }

    /** In pixels, or in density-independent pixels when inPixels is false. */
    public static int getScreenHeight(Context context, boolean inPixels) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inPixels ? metrics.heightPixels : (int) (metrics.heightPixels / metrics.density);
    }

    /** False also when the app may not read the network state. */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
