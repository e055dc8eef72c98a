/*
 * Stand-in for the ad SDK's Spec (no ad server): an ad type's show limits, read from and written as JSON.
 */
package com.dalvevan.beluga.model.spec;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Spec {
    protected int mAdType;
    /** The limit period in days; 0 means no limit. */
    protected int mDays;
    /** Shows allowed in the period; 0 means no limit. */
    protected int mTimes;

    protected Spec(int adType) {
        mAdType = adType;
    }

    public int getAdType() {
        return mAdType;
    }

    public int getDays() {
        return mDays;
    }

    public int getTimes() {
        return mTimes;
    }

    protected void read(JSONObject json) {
        mAdType = json.optInt("ad_type", mAdType);
        mDays = json.optInt("day");
        mTimes = json.optInt("times");
    }

    protected JSONObject write() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ad_type", mAdType);
        json.put("day", mDays);
        json.put("times", mTimes);
        return json;
    }

    public String asString() {
        try {
            return write().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Reads the JSON into the spec; false when it is null, empty or invalid. */
    protected boolean readString(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            read(new JSONObject(json));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
