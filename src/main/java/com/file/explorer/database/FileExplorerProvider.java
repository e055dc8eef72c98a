package com.file.explorer.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the favorite and dropbox tables to TableManager.
 */
public class FileExplorerProvider extends AbstractContentProvider {
    private static final String DATABASE_NAME = "file_explorer.db";
    /**
     * onUpgrade does nothing, so raising this number changes no tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static final int MATCH_FAVORITE = 1;
    private static final int MATCH_DROPBOX = 2;

    private UriMatcher mUriMatcher;
    private DatabaseHelper mDatabaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are made together the first time the database file is created.
            TableManager.Favorite.createTableFavorite(db);
            TableManager.Dropbox.createTableDropbox(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        // The helper opens the database only on the first get*Database call, not here.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    protected void initURI() {
        // TableManager's URIs are set here, from this provider's authority.
        TableManager.Favorite.FAVORITE_URI = Uri.parse("content://" + AUTHORITIES + "/"
                + TableManager.Favorite.TABLE_NAME_FAVORITE);
        TableManager.Dropbox.DROPBOX_URI = Uri.parse("content://" + AUTHORITIES + "/"
                + TableManager.Dropbox.TABLE_NAME_DROPBOX);
    }

    @Override
    protected void initConfigureMatch() {
        // Only the bare table paths are registered, so a URI with a row id appended, as insert
        // returns, matches neither.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITIES, TableManager.Favorite.TABLE_NAME_FAVORITE, MATCH_FAVORITE);
        mUriMatcher.addURI(AUTHORITIES, TableManager.Dropbox.TABLE_NAME_DROPBOX, MATCH_DROPBOX);
    }

    private String getTable(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case MATCH_FAVORITE:
                return TableManager.Favorite.TABLE_NAME_FAVORITE;
            case MATCH_DROPBOX:
                return TableManager.Dropbox.TABLE_NAME_DROPBOX;
            default:
                // Every operation, getType included, throws for a URI that matches no table.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No grouping or having; filtering is only by selection.
        return mDatabaseHelper.getReadableDatabase().query(getTable(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Each matched URI names a whole table, so the type is always the directory type.
        return "vnd.android.cursor.dir/" + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabaseHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert gives -1 on failure, which turns into null here.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row in the table.
        return mDatabaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase().update(getTable(uri), values, selection,
                selectionArgs);
    }
}
