/*
 * Stand-in for the ad SDK's TrackerHelper (no ad server): track URLs are not requested; every dispatch reports
 * failure at once. Clicks are recorded in local preferences.
 */
package com.dalvevan.beluga.tracker;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;

public class TrackerHelper {
    private static final String TAG = TrackerHelper.class.getSimpleName();

    /** @param action 1 impression, 2 click */
    public static void dispatchEvent(Context context, String trackUrl, String packageName, int adType, int action,
            TrackThread.TrackStateListener listener) {
        Event event = new Event(packageName, adType);
        event.action = action;
        LogHelper.d(TAG, "no ad server, not tracked: " + trackUrl);
        if (listener != null) {
            listener.onTrackFailed(trackUrl, event);
        }
    }

    /** The URL with the event's package, ad type and action added as query parameters. */
    public static String appendLocalParams(Context context, String url, Event event) {
        if (TextUtils.isEmpty(url) || event == null) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("package_name", String.valueOf(event.packageName))
                .appendQueryParameter("ad_type", String.valueOf(event.adType))
                .appendQueryParameter("action", String.valueOf(event.action))
                .build().toString();
    }

    /** Records the time of the click on the package's ad; false if it was not stored. */
    public static boolean addClickEvent(Context context, String packageName, int adType) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        return PreferencesHelper.getPreferences(context, "ClickEvents").edit()
                .putLong(adType + ":" + packageName, System.currentTimeMillis()).commit();
    }
}
