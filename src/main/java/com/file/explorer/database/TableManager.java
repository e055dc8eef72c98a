/*
 * Singleton that reads and writes favorites and stored Dropbox accounts through the
 * ContentResolver, using table URIs kept in static fields of its nested classes. init must run
 * before getInstance, which throws otherwise, and only the first init's Context is kept. Rows are
 * written by column name but read back by fixed column index, so the index constants must follow
 * the column order of the CREATE statements. A bulk add from IFileObjects skips paths that are
 * already stored and reports the outcome in a toast.
 */
package com.file.explorer.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.file.explorer.datastructs.DropboxID;
import com.file.explorer.datastructs.FavoriteItem;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.ui.views.FileExplorerToast;
import com.mopub.mobileads.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the favorite and dropbox tables.
 */
public final class TableManager
{
    /**
     * Set by the first init call; later init calls leave it unchanged.
     */
    private static TableManager sInstance;

    /**
     * Supplies the ContentResolver, the toast strings and the toast display.
     */
    private Context mContext;

    
    private TableManager(Context context) {
        mContext = context;
    }

    /**
     * Throws a RuntimeException until init has been called.
     */
    public static TableManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("Please call init first.");
        }

        return sInstance;
    }

    /**
     * Only the first call creates the instance; a later call with another Context changes nothing.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new TableManager(context);
        }
    }
 
    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
    
    /**
     * Schema of the stored Dropbox accounts. Each *_INDEX constant equals that column's position
     * in CREATE_DROPBOX_SQL, with _id at position 0.
     */
    static class Dropbox {
    	
    	static final String TABLE_NAME_DROPBOX   = "dropbox";
    	
    	static final String COLUMNS_TITLE    	 = "title";
    	static final String COLUMNS_USERNAME 	 = "username";
    	static final String COLUMNS_PASSWORD	 = "password";

    	static final String ACCESS_KEY_NAME        = "access_key";
    	static final String ACCESS_SECRET_NAME     = "access_secret";
    	
    	static final int ID_INDEX       = 0;
    	static final int TITLE_INDEX    = 1;
    	static final int USERNAME_INDEX = 2;
    	static final int PASSWORD_INDEX = 3;
    	static final int ACCESS_KEY_NAME_INDEX = 4;
    	static final int ACCESS_SECRET_NAME_INDEX = 5;
    	
    	/**
    	 * Starts null; the insert and query methods use whatever value it holds at the time of the
    	 * call.
    	 */
    	static Uri DROPBOX_URI = null;
    	
        /**
         * IF NOT EXISTS lets this run again on an existing database without error.
         */
        static String CREATE_DROPBOX_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DROPBOX + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMNS_TITLE + " TEXT," + COLUMNS_USERNAME + " TEXT,"
            + COLUMNS_PASSWORD + " TEXT," + ACCESS_KEY_NAME +" TEXT," 
            + ACCESS_SECRET_NAME + " TEXT" + ")";
        
        static void createTableDropbox(SQLiteDatabase db) {
        	db.execSQL(CREATE_DROPBOX_SQL);
        }
    }

    /**
     * The columns in CREATE_FAVORITE_SQL are _id, title, summary, path and category, in that
     * order, which is the order the index constants 0 to 4 follow.
     */
    public static class Favorite {
        public static final String COLUMNS_CATEGORY = "category";
        static final String COLUMNS_SUMMARY = "summary";
        static final String COLUMNS_TITLE = "title";
        static final String COLUMNS_PATH = "path";
        static final int ID_INDEX = 0;
        static final int TITLE_INDEX = 1;
        static final int SUMMARY_INDEX = 2;
        static final int PATH_INDEX = 3;
        static final int CATEGORY_INDEX = 4;

        /**
         * Values for the category column; addtFavorite stores its flag argument here without
         * checking it.
         */
        public static final int CATEGORY_SDCARD = 0;
        public static final int CATEGORY_DEVICE = 1;
        public static final int CATEGORY_DROPBOX = 2;

        static final String TABLE_NAME_FAVORITE = "favorite";
        static Uri FAVORITE_URI = null;
        public static final String CREATE_FAVORITE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAVORITE
            + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMNS_TITLE + " TEXT," + COLUMNS_SUMMARY + " TEXT,"
            + COLUMNS_PATH + " TEXT," + COLUMNS_CATEGORY +" INTEGER" + ")";

        static void createTableFavorite(SQLiteDatabase db) {
            db.execSQL(CREATE_FAVORITE_SQL);
        }
    }

    /**
     * A null item is ignored. The values carry no _id, so the table assigns a new autoincremented
     * one.
     */
    public void addFavorite(FavoriteItem favoriteItem) {
        if (null != favoriteItem) {
            ContentValues values = FavoriteItemToContentValues(favoriteItem);
            getContentResolver().insert(Favorite.FAVORITE_URI, values);
        }
    }

    /**
     * Values are put by column name, so the order of the puts does not matter.
     */
    private ContentValues FavoriteItemToContentValues(FavoriteItem favoriteItem) {
        ContentValues values = new ContentValues();
        values.put(Favorite.COLUMNS_TITLE, favoriteItem.getTitle());
        values.put(Favorite.COLUMNS_PATH, favoriteItem.getPath());
        values.put(Favorite.COLUMNS_SUMMARY, favoriteItem.getSummary());
        values.put(Favorite.COLUMNS_CATEGORY, favoriteItem.getCategory());
        return values;
    }

    /**
     * Matches a single row by _id, so the item must carry the id read back from the table.
     */
    public void deleteFavorite(FavoriteItem favoriteItem) {
        if (null != favoriteItem) {
            getContentResolver().delete(Favorite.FAVORITE_URI,
                "_id" + " = " + favoriteItem.getId(), null);
        }
    }
    
    /**
     * Deletes by path rather than by id, with one delete per item, so every row with that path is
     * removed. String.valueOf turns a null path into the text "null".
     */
    public void deleteFavorite(List<FavoriteItem> favoriteItems) {
    	for(int i = 0; i < favoriteItems.size(); i++) {
    		FavoriteItem favoriteItem = favoriteItems.get(i); 
    	 if (null != favoriteItems) {
             getContentResolver().delete(Favorite.FAVORITE_URI,
                 Favorite.COLUMNS_PATH + " = ?", new String[] { String.valueOf(favoriteItem.getPath()) });
         }
     }
	}

    /**
     * Rewrites all four data columns of the row whose _id matches the item's id.
     */
    public void updateFavorite(FavoriteItem favoriteItem) {
        if (null != favoriteItem) {
            ContentValues values = FavoriteItemToContentValues(favoriteItem);
            getContentResolver().update(Favorite.FAVORITE_URI, values,
                "_id" + " = " + favoriteItem.getId(), null);
        }
    }

    /**
     * Returns an empty list, never null, when there is no cursor or no rows. The null projection
     * requests all columns, and CursorToFavoriteItem reads them by fixed position.
     */
    public List<FavoriteItem> getFavorites() {
        List<FavoriteItem> favoriteList = new ArrayList<FavoriteItem>();
        Cursor cursor = getContentResolver().query(Favorite.FAVORITE_URI, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                favoriteList.add(CursorToFavoriteItem(cursor));
            }

            cursor.close();
        }
        return favoriteList;
    }

    private FavoriteItem CursorToFavoriteItem(Cursor c) {
        FavoriteItem item = new FavoriteItem();
        item.setId(c.getLong(Favorite.ID_INDEX));
        item.setTitle(c.getString(Favorite.TITLE_INDEX));
        item.setPath(c.getString(Favorite.PATH_INDEX));
        item.setSummary(c.getString(Favorite.SUMMARY_INDEX));
        item.setCategory(c.getInt(Favorite.CATEGORY_INDEX));
        return item;
    }
    
    /**
     * Returns true when any row has the same path. A null cursor counts as not existing, and the
     * cursor is closed in either case.
     */
    public boolean isIFileObjectExist(FavoriteItem favoriteItem){
    	boolean exist = true;
        Cursor cursor = getContentResolver().query(Favorite.FAVORITE_URI, null, Favorite.COLUMNS_PATH + " = ?",
                new String[] { String.valueOf(favoriteItem.getPath()) }, null);
        if (cursor == null || cursor.getCount() == 0){
        	exist = false;
        }
        if (cursor != null) {
        	cursor.close();
        }
        
        return exist;
    }
    
    /**
     * For objects A (new) and B (already stored), A is inserted and the toast reads " B " followed
     * by the already_exist string. If the same path appears twice in one call, the first copy is
     * inserted and the second is then reported as existing.
     */
    public void addtFavorite(List<IFileObject> iFileObjects, int flag) {
        String itemAgain = "";
        boolean isAgain = false;
        FavoriteItem favoriteItem = null;
    	for(int i = 0; i < iFileObjects.size(); i++) {
            favoriteItem = convertIFileObjectToFavoriteItem(iFileObjects.get(i), flag);
            
            if (this.isIFileObjectExist(favoriteItem)) {
            	isAgain = true;
            	itemAgain += " " + favoriteItem.getTitle();
            } else {
            	addFavorite(favoriteItem);
            }

    	}
    	if (isAgain) {
    		itemAgain += " ";
    		itemAgain += mContext.getResources().getString(R.string.already_exist);
    		FileExplorerToast.showToast(mContext, itemAgain, Toast.LENGTH_SHORT);
    	} else {
    		FileExplorerToast.showToast(mContext, mContext.getResources().getString(R.string.add_successfully), Toast.LENGTH_SHORT);
    	}

    }
    
    /**
     * The summary is set to an empty string and no id is set, so the result suits insertion but
     * not deletion or update by id.
     */
    private FavoriteItem convertIFileObjectToFavoriteItem(IFileObject iFileObject, int flag) {
    	FavoriteItem favoriteItem = new FavoriteItem();
    	favoriteItem.setTitle(iFileObject.getName());
    	favoriteItem.setPath(iFileObject.getPath());
    	favoriteItem.setSummary("");
    	favoriteItem.setCategory(flag);
    	return favoriteItem;
    }
    
    /**
     * Like getFavorites, this returns an empty list rather than null when there is no cursor.
     */
    public List<DropboxID> getDropboxIDs() {
        List<DropboxID> dropboxIDList = new ArrayList<DropboxID>();
        Cursor cursor = getContentResolver().query(Dropbox.DROPBOX_URI, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
            	dropboxIDList.add(CursorToDropboxID(cursor));
            }

            cursor.close();
        }
        return dropboxIDList;
    }

    /**
     * Reads by position using the Dropbox index constants; the id is read as an int.
     */
    private DropboxID CursorToDropboxID(Cursor c) {
        DropboxID item = new DropboxID();
        item.setDropboxId(c.getInt(Dropbox.ID_INDEX));
        item.setName(c.getString(Dropbox.TITLE_INDEX));
        item.setUserName(c.getString(Dropbox.USERNAME_INDEX));
        item.setPassword(c.getString(Dropbox.PASSWORD_INDEX));
        item.setAccessKey(c.getString(Dropbox.ACCESS_KEY_NAME_INDEX));
        item.setAccessSecret(c.getString(Dropbox.ACCESS_SECRET_NAME_INDEX));
        return item;
    }
    
    /**
     * The values passed on include the object's _id, so the caller's id is written instead of one
     * the table autoincrements.
     */
    public void insertDropboxId(DropboxID dropboxID) {
    	ContentValues values = DropboxIdToContentValues(dropboxID);
        getContentResolver().insert(Dropbox.DROPBOX_URI, values);
    }
    private ContentValues DropboxIdToContentValues(DropboxID dropboxID) {
        ContentValues values = new ContentValues();
        values.put("_id", dropboxID.getDropboxId());
        values.put(Dropbox.COLUMNS_TITLE, dropboxID.getName());
        values.put(Dropbox.COLUMNS_USERNAME, dropboxID.getUserName());
        values.put(Dropbox.COLUMNS_PASSWORD, dropboxID.getPassword());
        values.put(Dropbox.ACCESS_KEY_NAME, dropboxID.getAccessKey());
        values.put(Dropbox.ACCESS_SECRET_NAME, dropboxID.getAccessSecret());
        return values;
    }
}
