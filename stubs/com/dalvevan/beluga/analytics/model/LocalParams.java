/*
 * Stand-in for the ad SDK's LocalParams (no ad server): the device facts sent as the header of a track post.
 */
package com.dalvevan.beluga.analytics.model;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalParams {
    private static LocalParams sInstance;

    public static synchronized LocalParams getInstance() {
        if (sInstance == null) {
            sInstance = new LocalParams();
        }
        return sInstance;
    }

    public JSONObject asJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("model", Build.MODEL);
            object.put("os_version", Build.VERSION.RELEASE);
            object.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // Not thrown for strings and an int.
        }
        return object;
    }
}
