/*
 * Stand-in for the ad SDK's HotAppsAdInfo (no ad server): a hot apps list entry, read from its JSON.
 */
package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

public class HotAppsAdInfo extends AdInfo {
    private String mIconUrl;
    private String mTitle;
    private String mDescription;

    public static HotAppsAdInfo parse(JSONObject json) {
        HotAppsAdInfo adInfo = new HotAppsAdInfo();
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
