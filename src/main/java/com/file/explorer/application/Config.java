/*
 * Keeps app-wide settings in the default shared preferences behind one shared instance, which init
 * must create before getInstance is called or getInstance throws. It stores the file sort mode and
 * a first-run flag, and builds a temp directory under external storage named after the app. It
 * also decides whether to offer a dialog recommending another app: the dialog appears only when
 * that app is not installed, more than a day has passed since it was last shown, and the user has
 * not picked the "never" button. Each showing records the current time, so the one-day wait starts
 * again.
 */
package com.file.explorer.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.file.explorer.util.StorageUtil;
import com.mopub.mobileads.R;

import java.io.File;

public class Config {

    //用来记录是否首次启动软件,默认为 true
    public static final String IS_FIRST_RUN_APP = "is_first_run_app";

    private static final String SORT_MODE = "sort_mode";

    private static final int DEFAULT_SORT_MODE = 0;

    private Context mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * The context is kept so getTempDir can read the app name resource later.
     */
    private Config(Context context) {
        this.mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static Config sInstance = null;

    /**
     * Only the first call builds the instance; contexts passed to later calls are ignored.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new Config(context);
        }
    }

    /**
     * Throws instead of creating an instance, because the constructor needs a context that only
     * init receives.
     */
    public static Config getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("instance can not be null");
        }
        return sInstance;
    }

    public static class FileExplorerIntent {
        public static final String ACTION_REFRESH_LOCAL_FILE = "com.fileexplorer.refresh.local.file";
        public static final String ACTION_REFRESH_DROPBOX_FILE = "com.fileexplorer.refresh.dropbox.file";
    }

    /**
     * Builds "<external storage>/<app name>/temp" and creates any missing folders on the way. The
     * path string is returned whether or not the folders could be made.
     */
    public String getTempDir() {
        String path = StorageUtil.getExternalStorageDirectory().getAbsolutePath()
                + "/" + mContext.getText(R.string.app_name).toString()
                + "/temp";

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Returns 0 until a mode has been saved.
     */
    public int getSortMode() {
        return mSharedPreferences.getInt(SORT_MODE, DEFAULT_SORT_MODE);
    }

    public void saveSortMode(int mode) {
        mSharedPreferences.edit().putInt(SORT_MODE, mode).commit();
    }

    /**
     * Reads true until changeAppRunTimeState has stored false.
     */
    public boolean isFirstTimeRunAPP() {
        return mSharedPreferences.getBoolean(IS_FIRST_RUN_APP, true);
    }

    public void changeAppRunTimeState() {
        mSharedPreferences.edit().putBoolean(IS_FIRST_RUN_APP, false).commit();
    }

    /**
     * All three checks must pass before the dialog is shown.
     */
    public static void checkShowDialogForEasyDownload(Activity activity) {
        Config config = Config.getInstance();
        if (!ApplicationUtil.isEasyDownloaderInstalled(activity)) {
            if (config.isShowByTime()) {
                if (!config.isShowByNever()) {
                    // The time is saved before showing, so the next offer waits a full day even if
                    // the dialog is just dismissed.
                    config.saveLastLaunchTime(System.currentTimeMillis());
                    ShowDialogForEasyDownload(activity);
                }
            }
        }
    }

    private static final String KEY_LAST_LAUNCH_TIME = "last_launch";

    private static final String KEY_SHOW_NEVER = "never";

    private void saveLastLaunchTime(long when) {
        mSharedPreferences.edit().putLong(KEY_LAST_LAUNCH_TIME, when).commit();
    }

    /**
     * With no saved time the stored value defaults to 0, so the first check returns true. If the
     * dialog was last shown 23 hours ago, now - last is below DAY_IN_MILLIS (86,400,000 ms) and
     * the result is false; after 25 hours it is true.
     */
    private boolean isShowByTime() {
        long last = mSharedPreferences.getLong(KEY_LAST_LAUNCH_TIME, 0);
        long now = System.currentTimeMillis();

        if (now - last > DateUtils.DAY_IN_MILLIS) {
            return true;
        }

        return false;
    }

    private boolean isShowByNever() {
        return mSharedPreferences.getBoolean(KEY_SHOW_NEVER, false);
    }

    private void saveShowByNever(boolean showed) {
        mSharedPreferences.edit().putBoolean(KEY_SHOW_NEVER, showed).commit();
    }

    /**
     * Three buttons: the positive one opens the store entry, the negative one only closes the
     * dialog, and the neutral one stops all future offers.
     */
    private static void ShowDialogForEasyDownload(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.easy_dl_title));
        builder.setMessage(activity.getString(R.string.easy_dl_msg));
        builder.setPositiveButton(R.string.easy_dl_ok,
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fixed string is passed unchanged to ApplicationUtil.doRating.
                        String refferrer = "com.et.easy.download&referrer=utm_source%3Ddoggie%26utm_medium%3Din_app%26utm_campaign%3Diac";

                        ApplicationUtil.doRating(activity, refferrer);
                    }
                });

        // A null listener only closes the dialog and saves nothing, so the offer can return after
        // another day.
        builder.setNegativeButton(R.string.easy_dl_cancel, null);

        builder.setNeutralButton(R.string.easy_dl_never, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the flag that isShowByNever reads, which blocks every later showing.
                Config.getInstance().saveShowByNever(true);
            }
        });

        builder.create().show();
    }
}
