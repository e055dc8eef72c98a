/*
 * Stand-in for the ad SDK's UserConfig (no ad server): the app's ad settings, stored as JSON.
 */
package com.dalvevan.beluga.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfig {
    private String mPublisherId;
    private String mAppId;
    private boolean mOpenSplashWindow;
    private boolean mOpenPushNotification;
    private int mAge;
    private int mGender;
    private ArrayList<String> mKeyword = new ArrayList<String>();
    private boolean mTestMode;

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setOpenSplashWindow(boolean open) {
        mOpenSplashWindow = open;
    }

    public void setOpenPushNotification(boolean open) {
        mOpenPushNotification = open;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public void setKeyword(ArrayList<String> keyword) {
        mKeyword = keyword;
    }

    /** The ad types asked for, as bits: 1 splash window, 2 push notification. */
    public int getAdType() {
        return (mOpenSplashWindow ? 1 : 0) | (mOpenPushNotification ? 2 : 0);
    }

    public boolean isTestMode() {
        return mTestMode;
    }

    /** Returns null when the JSON is null, empty or invalid. */
    public static UserConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            UserConfig config = new UserConfig();
            config.mPublisherId = object.optString("pid", null);
            config.mAppId = object.optString("app_id", null);
            config.mOpenSplashWindow = object.optBoolean("splash_window");
            config.mOpenPushNotification = object.optBoolean("push_notification");
            config.mAge = object.optInt("age");
            config.mGender = object.optInt("gender");
            JSONArray keywords = object.optJSONArray("keyword");
            if (keywords != null) {
                for (int i = 0; i < keywords.length(); i++) {
                    config.mKeyword.add(keywords.getString(i));
                }
            }
            config.mTestMode = object.optBoolean("test_mode");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public String asJsonString() {
        try {
            JSONObject object = new JSONObject();
            object.put("pid", mPublisherId);
            object.put("app_id", mAppId);
            object.put("splash_window", mOpenSplashWindow);
            object.put("push_notification", mOpenPushNotification);
            object.put("age", mAge);
            object.put("gender", mGender);
            object.put("keyword", new JSONArray(mKeyword == null ? new ArrayList<String>() : mKeyword));
            object.put("test_mode", mTestMode);
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
