/*
 * Stand-in for the ad SDK's PushNotificationAdInfo (no ad server): a push notification ad, read from its JSON.
 */
package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

public class PushNotificationAdInfo extends AdInfo {
    private String mIconUrl;
    private String mTitle;
    private String mDescription;

    public static PushNotificationAdInfo parse(JSONObject json) {
        PushNotificationAdInfo adInfo = new PushNotificationAdInfo();
        adInfo.read(json);
        adInfo.mIconUrl = json.optString("icon_url", null);
        adInfo.mTitle = json.optString("title", null);
        adInfo.mDescription = json.optString("description", null);
        return adInfo;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
