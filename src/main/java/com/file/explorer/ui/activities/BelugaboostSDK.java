/*
 * Wraps an ad SDK and an analytics tracker for an activity, running their set-up steps as messages
 * on a Handler. requestAds posts the ad init, which configures AdManager with a listener, the
 * publisher and app ids and user settings, then creates the BelugaBoost object and requests ads.
 * When the listener reports a successful spec sync, it posts the splash message. On the first
 * launch this clears the stored flag and only preloads the splash ad; on later launches it shows
 * the ad unless leaveActivity has been called. The context, debug flag and tracker flag are
 * static, so the last built instance sets them for all, and the resume and pause hooks set up the
 * tracker only while it is not yet marked done.
 */
package com.file.explorer.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalvevan.beluga.analytics.ZTracker;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.service.BelugaBoost;
import com.file.explorer.util.Log;

import java.util.ArrayList;

public final class BelugaboostSDK {
    private static final int MSG_INIT_BELUGABOOST_ADS = 0x01;
    private static final int MSG_SHOW_BELUGABOOST_SPLASHWINDOW_ADS = 0x02;
    private static final int MSG_SHOW_BELUGABOOST_PUSHNOTIFICATION_ADS = 0x03;
    private static final int MSG_INIT_BELUGABOOST_TRACKER = 0x04;

    private static final String TAG = "BelugaboostSDK";
    /**
     * 20 * 1000 = 20000, passed to ZTracker.init as its send interval.
     */
    private static final int SEND_TRACK_EVENT_INTERVAL = 20 * 1000;
    private static final String PREFERENCES_FILE_NAME = "belugaboostsdk";
    private static final String TEST_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    private static final String TEST_APP_ID = "YOUR_APP_ID";
    private static final String IS_FIRST_LANUCH_KEY = "is_first_launch";

    private String mPublisherId = TEST_PUBLISHER_ID;
    private String mAppId = TEST_APP_ID;
    /**
     * Also read by the static tracker hooks, which run without an instance.
     */
    private static Context mContext = null;
    /**
     * Set once initBelugaBoostTracker runs; the resume and pause hooks set up the tracker only
     * while this is false.
     */
    private static boolean sHadInitTrack = false;

    private static boolean isDebug = false;

    public BelugaboostSDK(Context mContext, boolean isDebug) {
        BelugaboostSDK.mContext = mContext;
        BelugaboostSDK.isDebug = isDebug;
        // Field initializers, including isFirstLaunch = false and the handler, run before this
        // body, so the stored value read here is the one kept.
        isFirstLaunch = getIsFirstLaunch();
        Log.d(TAG, "[belugaboost] IS_FIRST_LAUNCH --> " + isFirstLaunch);
    }

    public BelugaboostSDK(Context mContext, boolean isDebug, String publisherId, String appId) {
        BelugaboostSDK.mContext = mContext;
        BelugaboostSDK.isDebug = isDebug;
        this.mPublisherId = publisherId;
        this.mAppId = appId;
        isFirstLaunch = getIsFirstLaunch();
        Log.d(TAG, "[belugaboost] IS_FIRST_LAUNCH --> " + isFirstLaunch);
    }

    /**
     * Steps posted to this handler run one at a time in the order they were posted.
     */
    private Handler mBelugaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_INIT_BELUGABOOST_ADS:
                    initBelugaBoostAds(isDebug);
                    break;
                case MSG_INIT_BELUGABOOST_TRACKER:
                    initBelugaBoostTracker(isDebug);
                    break;
                case MSG_SHOW_BELUGABOOST_SPLASHWINDOW_ADS:
                    // A first launch only preloads the splash ad and records that the launch
                    // happened; the ad is shown from the next launch on.
                    if (isFirstLaunch) {
                        setFirstLaunch();
                        preloadSplashwindowAds();
                    } else {
                        showBelugaBoostSplashwindowAds();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private boolean isFirstLaunch = false;
    private void setFirstLaunch() {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // The key defaults to true when read, so a missing entry means first launch; writing
            // false ends that, and commit writes it at once.
            editor.putBoolean(IS_FIRST_LANUCH_KEY, false);
            editor.commit();
        }
    }

    private boolean getIsFirstLaunch() {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences.getBoolean(IS_FIRST_LANUCH_KEY, true);
    }
    private BelugaBoost mBelugaBoost = null;
    /**
     * Set by leaveActivity and never cleared, so no splash message after it shows the ad.
     */
    private boolean mHadLeaveActivity = false;

    void requestAds() {
        mBelugaHandler.sendEmptyMessage(MSG_INIT_BELUGABOOST_ADS);
    }

    void initTracker(){
        mBelugaHandler.sendEmptyMessage(MSG_INIT_BELUGABOOST_TRACKER);
    }

    /**
     * Static so the resume and pause hooks can call it without an instance; initTracker reaches it
     * through the handler without checking sHadInitTrack.
     */
    private static void initBelugaBoostTracker(boolean debug) {
        Log.d(TAG, "[belugaboost] INIT_TRACKER ");
        ZTracker.setDebugMode(debug);
        ZTracker.init(mContext,
                "http://a.belugaboost.com/track/1/logs",
                SEND_TRACK_EVENT_INTERVAL);
        sHadInitTrack = true;
    }

    private void initBelugaBoostAds(boolean debug) {
        Log.d(TAG, "[Belugaboost] INIT_ADS ");

        // AdManager gets its debug mode, listener and user config before the BelugaBoost object is
        // made, so the listener is set before requestAds runs.
        AdManager.initialize(mContext);
        // 设置开启关闭debug模式
        AdManager.setDebugMode(debug);
        // 设置广告监听
        AdManager.setAdListener(new AdListener() {

            @Override
            public void syncSpecSuccessed(String s) {
                Log.d(TAG, "[belugaboost] SYNC_SPEC_SUCCESS . ");
                // Posting instead of showing here routes the splash decision through the handler
                // and its first-launch check.
                mBelugaHandler.sendEmptyMessage(MSG_SHOW_BELUGABOOST_SPLASHWINDOW_ADS);
            }

            @Override
            public void syncSpecFailed(String s) {
                Log.d(TAG, "[belugaboost] SYNC_SPEC_FAILED . ");
            }

            @Override
            public void syncAdInfoSuccessed(int i, String s) {
            }

            @Override
            public void syncAdInfoFailed(int i, String s) {
            }

            @Override
            public void showAdsSuccessed(int i, String s) {
            }

            @Override
            public void showAdsFailed(int i, String s) {
            }

            // Preloads again each time the SDK reports local ads deleted, without the first-launch
            // check.
            @Override
            public void onLocalAdsDeleted(int i) {
                preloadSplashwindowAds();
            }
        });

        // 用户配置
        UserConfig userPreferences = new UserConfig();
        userPreferences.setPublisherId(mPublisherId);
        userPreferences.setAppId(mAppId);

        // Splash and push ads are both switched on; age, gender and keyword are fixed values, not
        // user input.
        userPreferences.setOpenSplashWindow(true);
        userPreferences.setOpenPushNotification(true);

        userPreferences.setAge(25); // 年龄
        userPreferences.setGender(1);
        ArrayList<String> keywords = new ArrayList<>();
        keywords.add("keyword");
        userPreferences.setKeyword(keywords);
        AdManager.setUserConfig(userPreferences);

        // 初始化入口类
        mBelugaBoost = new BelugaBoost(mContext);

        //请求广告
        mBelugaBoost.requestAds();
    }


    void showBelugaBoostSplashwindowAds() {
        // Exceptions from the SDK call are printed and swallowed, so handleMessage keeps running.
        if (!mHadLeaveActivity) {
            try {
                Log.d(TAG, "[belugaboost] SHOW_SPLASHWINDOW ");
                mBelugaBoost.showSplashWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "[belugaboost] DOES NOT SHOW_SPLASHWINDOW --> " +
                    "leaveActivity: " + mHadLeaveActivity);
        }
    }

    private void preloadSplashwindowAds() {
        try {
            // Called with false, the form that the log line and the first-launch branch treat as a
            // preload.
            mBelugaBoost.showSplashWindow(false);
            Log.d(TAG, "[belugaboost] PRELOAD_SPLASHWINDOW");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void leaveActivity(){
        Log.d(TAG, "[belugaboost] LEAVE_ACTIVITY ");
        mHadLeaveActivity = true;
        if (mBelugaBoost != null) {
            // Suppression applies only once ad init has created the object, while the tracker
            // pause is sent in every case.
            mBelugaBoost.supressSplashWindow(true);
        }
        ZTracker.onPause(mContext);
    }

    void resumeActivity() {
        // Uses the static context, which comes from the most recently built instance.
        onResumeActivity(mContext);
    }

    static void onResumeActivity(Context context) {
        if (!sHadInitTrack) {
            initBelugaBoostTracker(isDebug);
        }
        ZTracker.onResume(context);
    }

    static void onPauseActivity(Context context) {
        if (!sHadInitTrack) {
            initBelugaBoostTracker(isDebug);
        }
        ZTracker.onPause(context);
    }

    private static SharedPreferences getPreferences(Context mContext) {
        return getPreferences(mContext, PREFERENCES_FILE_NAME);
    }

    private static SharedPreferences getPreferences(Context mContext, String name) {
        return getPreferences(mContext, name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences(Context mContext, String name, int mode) {
        // A null context or empty name gives null instead of preferences, which setFirstLaunch
        // checks for; MODE_PRIVATE keeps the file private to this app.
        return mContext == null || TextUtils.isEmpty(name)
                ? null : mContext.getSharedPreferences(name, mode);
    }
}
