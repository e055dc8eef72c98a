/*
 * Stand-in for the ad SDK's tracker event (no ad server): one app event stored in the track database as JSON.
 */
package com.dalvevan.beluga.analytics.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private String mType;
    private long mTime;

    public Event(String type, long time) {
        mType = type;
        mTime = time;
    }

    /** Returns null when the JSON is null, empty or invalid. */
    public static Event parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new Event(object.optString("type", null), object.optLong("time"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** False for an event without a type or time, which is not worth sending. */
    public boolean available() {
        return !TextUtils.isEmpty(mType) && mTime > 0;
    }

    public JSONObject asJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", mType);
            object.put("time", mTime);
        } catch (JSONException e) {
            // Not thrown for a string and a long.
        }
        return object;
    }
}
