/*
 * Stand-in for the ad SDK's Model (no ad server): names of the ad types for log and listener messages.
 */
package com.dalvevan.beluga.model;

public class Model {

    public static class AdType {

        /** 1 splash window, 2 push notification, 4 hot apps. */
        public static String getTag(int adType) {
            switch (adType) {
            case 1:
                return "SplashWindow";
            case 2:
                return "PushNotification";
            case 4:
                return "HotApps";
            default:
                return "AdType(" + adType + ")";
            }
        }
    }
}
