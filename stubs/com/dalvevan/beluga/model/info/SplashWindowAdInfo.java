/*
 * Stand-in for the ad SDK's SplashWindowAdInfo (no ad server): a splash window ad, read from its JSON.
 */
package com.dalvevan.beluga.model.info;

import android.text.TextUtils;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.view.splashwindow.Content;

import org.json.JSONObject;

public class SplashWindowAdInfo extends AdInfo {
    private String mImageUrl;
    private String mSkipImageUrl;
    /** 0 bottom, 1 center, 2 full screen, 3 float. */
    private int mLayoutType;

    public static SplashWindowAdInfo parse(JSONObject json) {
        SplashWindowAdInfo adInfo = new SplashWindowAdInfo();
        adInfo.read(json);
        adInfo.mImageUrl = json.optString("image_url", null);
        adInfo.mSkipImageUrl = json.optString("skip_image_url", null);
        adInfo.mLayoutType = json.optInt("layout_type");
        return adInfo;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSkipImageUrl() {
        return mSkipImageUrl;
    }

    /** The window content: the cached image files and the layout. */
    public Content asContent() {
        Content content = new Content();
        content.imagePath = CacheFileHelper.getCacheFileAbsolutePath(mImageUrl);
        if (!TextUtils.isEmpty(mSkipImageUrl)) {
            content.skipImagePath = CacheFileHelper.getCacheFileAbsolutePath(mSkipImageUrl);
        }
        content.layoutType = mLayoutType;
        return content;
    }
}
