/*
 * Stand-in for the ad SDK's ZTracker (no ad server): records the app's resume and pause events in the local
 * track database; TrackMonitor tries to post them and, having no server, keeps them.
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;
import android.content.Context;

import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;

public class ZTracker {
    /** Milliseconds between two posts of the stored events. */
    static int sInterval;
    private static String sTrackUrl;
    private static boolean sDebug = false;
    private static TrackMonitor sMonitor;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebugMode() {
        return sDebug;
    }

    /** Starts the monitor once, on the calling thread, which needs a Looper. A null context starts nothing. */
    public static synchronized void init(Context context, String trackUrl, int interval) {
        sTrackUrl = trackUrl;
        sInterval = interval;
        if (context == null || sMonitor != null) {
            return;
        }
        TrackDbHelper.init(context);
        sMonitor = new TrackMonitor(new TaskQueue());
        sMonitor.start();
    }

    public static String getTrackUrl() {
        return sTrackUrl;
    }

    public static void onResume(Context context) {
        record("resume");
    }

    public static void onPause(Context context) {
        record("pause");
    }

    private static synchronized void record(String type) {
        if (sMonitor == null) {
            return;
        }
        long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("content", new Event(type, time).asJsonObject().toString());
        cv.put("record_time", time);
        sMonitor.put(type, cv);
    }
}
