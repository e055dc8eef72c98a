package com.file.explorer.datastructs;

/**
 * A favourite folder as stored in the favorite table.
 */
public class FavoriteItem {
    /** A fresh item has no row yet. */
    private long mId = -1;
    private String mTitle;
    private String mSummary;
    private String mPath;
    private int mCategory;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }
}
