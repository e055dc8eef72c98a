/*
 * Stand-in for the ad SDK's AdListener (no ad server): the callbacks the SDK's tasks send to the app.
 */
package com.dalvevan.beluga.model;

public interface AdListener {

    void syncSpecSuccessed(String msg);

    void syncSpecFailed(String msg);

    void syncAdInfoSuccessed(int adType, String msg);

    void syncAdInfoFailed(int adType, String msg);

    void showAdsSuccessed(int adType, String msg);

    void showAdsFailed(int adType, String msg);

    void onLocalAdsDeleted(int adType);
}
