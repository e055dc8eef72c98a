/*
 * Stand-in for the ad SDK's PushNotificationAdInfo (no ad server): a push notification ad, read from its JSON.
 */
package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

public class PushNotificationAdInfo extends AdInfo {

    public static PushNotificationAdInfo parse(JSONObject json) {
        PushNotificationAdInfo adInfo = new PushNotificationAdInfo();
        adInfo.read(json);
        return adInfo;
    }
}
