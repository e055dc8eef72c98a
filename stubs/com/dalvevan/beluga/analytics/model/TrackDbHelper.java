/*
 * Stand-in for the ad SDK's TrackDbHelper (no ad server): the local SQLite table of tracker events waiting to be
 * posted. Database errors are logged, never thrown.
 */
package com.dalvevan.beluga.analytics.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevan.beluga.analytics.util.LogHelper;

import java.util.ArrayList;

public class TrackDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "TrackDbHelper";
    private static final String TABLE = "track";
    private static TrackDbHelper sInstance;

    private TrackDbHelper(Context context) {
        super(context, "track.db", null, 1);
    }

    /** Must run before getInstance; the tracker's init calls it. */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new TrackDbHelper(context.getApplicationContext());
        }
    }

    public static synchronized TrackDbHelper getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content TEXT,"
                + " record_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void insert(ContentValues cv) {
        try {
            getWritableDatabase().insert(TABLE, null, cv);
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "insert failed: " + e);
        }
    }

    /** The oldest rows, at most limit of them; null if the table cannot be read. */
    public Cursor selectAll(int limit) {
        try {
            return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id", String.valueOf(limit));
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "select failed: " + e);
            return null;
        }
    }

    public void delete(String id) {
        try {
            getWritableDatabase().delete(TABLE, "_id = ?", new String[] { id });
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "delete failed: " + e);
        }
    }

    public void delete(ArrayList<DBInfo> infos) {
        for (DBInfo info : infos) {
            delete(info.getId());
        }
    }
}
