/*
 * Stand-in for the ad SDK's RequestParams (no ad server): the parameters an ad request would carry, built from the
 * stored user config.
 */
package com.dalvevan.beluga.model;

import android.content.Context;

import com.dalvevan.beluga.net.HttpParameter;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    /** Ad requests that got an answer. */
    private static int sPreqs = 0;

    private Context mContext;
    private int mAdType;

    public RequestParams(Context context, int adType) {
        mContext = context;
        mAdType = adType;
    }

    public static int getPreqs() {
        return sPreqs;
    }

    public static void setPreqs(int preqs) {
        sPreqs = preqs;
    }

    public ArrayList<HttpParameter> getSyncStrategyParams() throws JSONException {
        return getUserConfigParams();
    }

    public ArrayList<HttpParameter> getTestAdInfoRequestParams() throws JSONException {
        ArrayList<HttpParameter> params = getUserConfigParams();
        params.add(new HttpParameter("ad_type", String.valueOf(mAdType)));
        params.add(new HttpParameter("preqs", String.valueOf(sPreqs)));
        return params;
    }

    public ArrayList<HttpParameter> getSyncHeader() {
        return new ArrayList<HttpParameter>();
    }

    /** The package name and every entry of the stored user config. */
    private ArrayList<HttpParameter> getUserConfigParams() throws JSONException {
        ArrayList<HttpParameter> params = new ArrayList<HttpParameter>();
        params.add(new HttpParameter("package_name", mContext.getPackageName()));
        JSONObject config = new JSONObject(String.valueOf(PreferencesHelper.getUserConfig(mContext)));
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.add(new HttpParameter(key, config.get(key).toString()));
        }
        return params;
    }
}
