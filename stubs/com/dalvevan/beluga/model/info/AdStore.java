/*
 * Stand-in for the ad SDK's AdStore (no ad server): picks the ad to show from an ad info JSON array.
 */
package com.dalvevan.beluga.model.info;

import android.content.Context;
import android.text.TextUtils;

import com.dalvevan.beluga.model.spec.Spec;

import java.util.ArrayList;

public class AdStore {
    private Context mContext;
    private String mAdInfoJson;
    private Spec mSpec;

    public AdStore(Context context, String adInfoJson, Spec spec) {
        mContext = context;
        mAdInfoJson = adInfoJson;
        mSpec = spec;
    }

    /**
     * The first available ad, or null. Ad info saved locally since the store was made (a server's
     * answer to a check) is used in place of the store's own.
     */
    public AdInfo selectAd() {
        int adType = mSpec.getAdType();
        String json = AdManager.getLocalAdInfo(mContext, adType);
        if (TextUtils.isEmpty(json)) {
            json = mAdInfoJson;
        }
        ArrayList adInfos = AdManager.getAvailableAdInfos(adType, json);
        if (adInfos == null || adInfos.isEmpty()) {
            return null;
        }
        return (AdInfo) adInfos.get(0);
    }
}
