/*
 * Stand-in for the ad SDK's DBInfo (no ad server): one row of the track database.
 */
package com.dalvevan.beluga.analytics.model;

public class DBInfo {
    private String mId;
    private String mType;
    private String mContent;
    private long mRecordTime;

    public DBInfo(String id, String type, String content) {
        mId = id;
        mType = type;
        mContent = content;
    }

    public void setRecordTime(long recordTime) {
        mRecordTime = recordTime;
    }

    public String getId() {
        return mId;
    }

    public String getContent() {
        return mContent;
    }
}
