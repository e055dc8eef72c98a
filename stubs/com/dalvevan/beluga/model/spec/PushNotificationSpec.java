/*
 * Stand-in for the ad SDK's PushNotificationSpec (no ad server): the push notification ad's limits.
 */
package com.dalvevan.beluga.model.spec;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationSpec extends Spec {
    /** Pushes the server has counted. */
    private int mPushTimes;

    public PushNotificationSpec() {
        super(2);
    }

    public int getPushTimes() {
        return mPushTimes;
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        mPushTimes = json.optInt("push_times");
    }

    @Override
    protected JSONObject write() throws JSONException {
        JSONObject json = super.write();
        json.put("push_times", mPushTimes);
        return json;
    }

    /** Returns null when the JSON is null, empty or invalid. */
    public static PushNotificationSpec parse(String json) {
        PushNotificationSpec spec = new PushNotificationSpec();
        return spec.readString(json) ? spec : null;
    }
}
