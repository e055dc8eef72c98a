/*
 * Stand-in for the ad SDK's HotAppsAdInfo (no ad server): a hot apps list entry, read from its JSON.
 */
package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

public class HotAppsAdInfo extends AdInfo {

    public static HotAppsAdInfo parse(JSONObject json) {
        HotAppsAdInfo adInfo = new HotAppsAdInfo();
        adInfo.read(json);
        return adInfo;
    }
}
