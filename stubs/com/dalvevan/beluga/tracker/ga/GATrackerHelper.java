/*
 * Stand-in for the ad SDK's GATrackerHelper (no ad server): analytics events are written to the debug log and
 * sent nowhere.
 */
package com.dalvevan.beluga.tracker.ga;

import android.content.Context;

import com.dalvevan.beluga.util.LogHelper;

public class GATrackerHelper {
    private static final String TAG = GATrackerHelper.class.getSimpleName();
    private static GATrackerHelper sInstance;

    public enum Action {
        GetPolicySuccessed, GetPolicyFailed, GetAdInfoSuccessed, GetAdInfoFailed
    }

    public static synchronized GATrackerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GATrackerHelper();
        }
        return sInstance;
    }

    public static String getCategory() {
        return "ads";
    }

    /** The app's package name and the value, e.g. "com.example.app:1". */
    public static String getLabel(Context context, String value) {
        String packageName = context == null ? null : context.getPackageName();
        return packageName + ":" + value;
    }

    public static void trackEvent(String category, Action action, String label, int value) {
        log(category + "/" + action, label, value);
    }

    public static void trackActivateEvent(String label, int value) {
        log("activate", label, value);
    }

    public static void trackActiveEvent(String label, int value) {
        log("active", label, value);
    }

    public static void trackGetPolicyEvent(String label, int value) {
        log("get policy", label, value);
    }

    public static void trackGetPolicyCostTimeEvent(String label, int millis) {
        log("get policy time", label, millis);
    }

    public static void trackGetAdinfoEvent(String label, int value) {
        log("get adinfo", label, value);
    }

    public static void trackGetAdinfoCostTimeEvent(String label, int millis) {
        log("get adinfo time", label, millis);
    }

    public static void trackGetAdImageCostTimeEvent(String label, int millis) {
        log("get ad image time", label, millis);
    }

    public static void trackFromImpr2ClickTimeEvent(String label, int millis) {
        log("impression to click time", label, millis);
    }

    public static void saveImpressionTime(int adType, long time) {
        log("impression of ad type " + adType, null, time);
    }

    public static void saveClickTime(int adType, long time) {
        log("click of ad type " + adType, null, time);
    }

    private static void log(String event, String label, long value) {
        LogHelper.d(TAG, event + " [" + label + "] " + value);
    }
}
