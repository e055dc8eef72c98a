/*
 * Throttles ad display using counters kept in one private SharedPreferences file. setAdsShowTime
 * stores a per-period cap and a run interval, first clearing the run and shown counters when
 * DateUtils.getWeek() differs from the stored period value. isShowAds only reads the stored values
 * and compares them, so callers must advance the counters themselves through the public setters.
 * Every getter returns its default, and every setter returns false, when the context is null.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

public class MoPubControler {
	/**
	 * Defaults used when a key is absent or the context is null: a cap of five ads, a run interval
	 * of two, and -1 for a period that has not been stored yet.
	 */
	private static final int DEFAULT_SHOW_COUNT = 5;
	private static final int DEFAULT_SHOW_DELAY = 2;
	private static final int DEFAULT_SHOW_DATE = -1;
	private static final int DEFAULT_ADS_SHOW_COUNT = 0;
	private static final int DEFAULT_COUNT = 0;
	
	private static final String KEY_SHOW_COUNT = "KEY_SHOW_COUNT";
	private static final String KEY_SHOW_DELAY = "KEY_SHOW_DELAY";
	private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";
	private static final String KEY_RUN_COUNT = "KEY_RUN_COUNT";
	private static final String KEY_ADS_SHOW_COUNT = "KEY_ADS_SHOW_COUNT";
	
	private static final String PREF_FILE_NAME = "mopub_control_file";
	
	/**
	 * Returns null for a null context; every caller checks the context before calling, so the null
	 * result is never used.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (context == null) {
			return null;
		}
		
		SharedPreferences prefs = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);
		return prefs;
	}
	
	/**
	 * The period check runs before the new cap and interval are stored, so a new week starts with
	 * zeroed counters as well as the fresh settings.
	 */
	public static void setAdsShowTime(Context context, int showCount, int showDelay) {
		reSetShowDate(context);
		setShowCount(context, showCount);
		setShowDelay(context, showDelay);
	}
	
	public static boolean isShowAds(Context context) {
		boolean isShow = false;
		int showCount = getShowCount(context);
		int showDelay = getShowDelay(context);
		int adsShowCount = getAdsShowCount(context);
		int apkRunCount = getApkRunCount(context);
		
		// Ads show only while under the cap and on runs that are multiples of the interval; for
		// example, cap 5, interval 2 and 3 ads shown give true on run 4 and false on run 5. A run
		// count of 0 also passes, since 0 % interval is 0.
		if (adsShowCount < showCount) {
			if (apkRunCount % showDelay == 0) {
				isShow = true;
			}
		}
		
		return isShow;
	}
	
	private static boolean setShowCount(Context context, int count) {
		if (context == null) {
			return false;
		}
		
		SharedPreferences preferences = getPreferences(context);
		// commit writes synchronously, and the method returns true whatever commit reports.
		preferences.edit().putInt(KEY_SHOW_COUNT, count).commit();
		return true;
	}
	
	private static int getShowCount(Context context) {
		int count = DEFAULT_SHOW_COUNT;
		
		if (context == null) {
			return count;
		}
		
		SharedPreferences preferences = getPreferences(context);
		count = preferences.getInt(KEY_SHOW_COUNT, DEFAULT_SHOW_COUNT);
		return count;
	}
	
	private static boolean setShowDelay(Context context, int delay) {
		if (context == null) {
			return false;
		}
		
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putInt(KEY_SHOW_DELAY, delay).commit();
		return true;
	}
	
	private static int getShowDelay(Context context) {
		int delay = DEFAULT_SHOW_DELAY;
		
		if (context == null) {
			return delay;
		}
		
		SharedPreferences preferences = getPreferences(context);
		delay = preferences.getInt(KEY_SHOW_DELAY, DEFAULT_SHOW_DELAY);
		return delay;
	}
	

	private static boolean reSetShowDate(Context context) {
		int recordDate = getShowDate(context);
		int nowDate = DateUtils.getWeek();
		// Any mismatch, including the -1 default on first use, clears both counters and stores the
		// current value, so the reset happens only once for each new value.
		if (recordDate != nowDate) {
			setApkRunCount(context, 0);
			setAdsShowCount(context, 0);
			setShowDate(context, nowDate);
		}
		
		return true;
	}
	
	private static boolean setShowDate(Context context, int date) {
		if (context == null) {
			return false;
		}
		
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putInt(KEY_SHOW_DATA, date).commit();
		return true;
	}
	
	private static int getShowDate(Context context) {
		int date = DEFAULT_SHOW_DATE;
		
		if (context == null) {
			return date;
		}
		
		SharedPreferences preferences = getPreferences(context);
		date = preferences.getInt(KEY_SHOW_DATA, DEFAULT_SHOW_DATE);
		return date;
	}
	
	public static boolean setApkRunCount(Context context, int count) {
		if (context == null) {
			return false;
		}
		
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putInt(KEY_RUN_COUNT, count).commit();
		return true;
	}
	
	public static int getApkRunCount(Context context) {
		int count = DEFAULT_COUNT;
		
		if (context == null) {
			return count;
		}
		
		SharedPreferences preferences = getPreferences(context);
		count = preferences.getInt(KEY_RUN_COUNT, DEFAULT_COUNT);
		return count;
	}
	
	public static boolean setAdsShowCount(Context context, int count) {
		if (context == null) {
			return false;
		}
		
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putInt(KEY_ADS_SHOW_COUNT, count).commit();
		return true;
	}
	
	public static int getAdsShowCount(Context context) {
		int count = DEFAULT_ADS_SHOW_COUNT;
		
		if (context == null) {
			return count;
		}
		
		SharedPreferences preferences = getPreferences(context);
		count = preferences.getInt(KEY_ADS_SHOW_COUNT, DEFAULT_ADS_SHOW_COUNT);
		return count;
	}
}
