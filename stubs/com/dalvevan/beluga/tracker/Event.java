/*
 * Stand-in for the ad SDK's tracker Event (no ad server): one impression or click of an ad.
 */
package com.dalvevan.beluga.tracker;

public class Event {
    public String packageName;
    public int adType;
    /** 1 impression, 2 click. */
    public int action;

    public Event(String packageName, int adType) {
        this.packageName = packageName;
        this.adType = adType;
    }
}
