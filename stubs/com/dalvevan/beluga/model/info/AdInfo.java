/*
 * Stand-in for the ad SDK's AdInfo (no ad server): the fields every ad has, read from the ad's JSON.
 */
package com.dalvevan.beluga.model.info;

import java.io.Serializable;

import org.json.JSONObject;

public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private int mPayType;
    private String mPromotePackageName;
    private String mImpressionUrl;
    private String mClickUrl;
    private String mTargetUrl;
    private String mIconUrl;
    private String mTitle;
    private String mDescription;

    protected void read(JSONObject json) {
        mId = json.optString("id", null);
        mPayType = json.optInt("pay_type");
        mPromotePackageName = json.optString("package_name", null);
        mImpressionUrl = json.optString("impression_url", null);
        mClickUrl = json.optString("click_url", null);
        mTargetUrl = json.optString("target_url", null);
        mIconUrl = json.optString("icon_url", null);
        mTitle = json.optString("title", null);
        mDescription = json.optString("description", null);
    }

    public String getId() {
        return mId;
    }

    public int getPayType() {
        return mPayType;
    }

    public String getPromotePackageName() {
        return mPromotePackageName;
    }

    public String getImpresseionUrl() {
        return mImpressionUrl;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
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
