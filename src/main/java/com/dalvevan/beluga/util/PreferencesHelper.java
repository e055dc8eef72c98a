/*
 * Wraps Android SharedPreferences access across several named files: MainSpec holds the
 * splash-window and push-notification spec strings, LocalConfig holds a user config string,
 * UserConfig holds per-ad-type counters and timestamps plus the spec sync time and push interval,
 * and Adinfos holds cached splash ad info with its sync time and per-ad shown flags. Every
 * accessor goes through the three-argument getPreferences, which returns null for a null context
 * or an empty file name. So readers return their default or null, and writers return false, rather
 * than throwing. Writes use commit(), which blocks until the file is written and returns whether
 * it succeeded.
 */
package com.dalvevan.beluga.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class PreferencesHelper
{
	private static final String logTag = PreferencesHelper.class.getSimpleName();
	
	/**
	 * File names passed to getSharedPreferences; the Adinfos file is named by a literal in each
	 * method and has no constant here.
	 */
	public static final String PREF_FILE_MAIN = "MainSpec";
	public static final String PREF_FILE_LOCAL = "LocalConfig";
	public static final String PREF_FILE_USER = "UserConfig";
	
	public static final String KEY_ALPHA_CONFIG = "alpha_config";
	public static final String KEY_RECORD_RESULT = "record_result";
	public static final String KEY_USER_CONFIG = "user_request_info";
	
	
	public static final String KEY_SPLASHWINDOW_ADINFO = "splashwindow";
	public static final String KEY_SYNC_SPLASHWINDOW_TIME = "synctime";
	public static final String KEY_EXPIRE_TIME = "expire_time";
	public static final String KEY_FILTER_ADS_CONTENT = "filter_ads_content";
	
	public static final String KEY_IS_NEWUSER = "inu";
	public static final String KEY_CLIENT_GUID = "cg";
	public static final String KEY_LAST_SYNC_SPEC_TIME = "lastSyncSpecTime";
	
	/**
	 * Returns null when context is null, because getPreferences then gives null, and an empty
	 * string when the key was never saved.
	 */
	public static String getUserConfig(Context context)
	{
		String config = null;
		
		SharedPreferences pre = getPreferences(context,PREF_FILE_LOCAL);
		if (pre != null)
		{
			config = pre.getString(KEY_USER_CONFIG, "");
		}
		
		return config;
	}
	
	/**
	 * Overwrites the single config string in LocalConfig; putString with a null value removes the
	 * key, and a null context returns false with nothing written.
	 */
	public static boolean saveUserConfig(Context context, String config)
	{
		boolean result = false;
		
		SharedPreferences pre = getPreferences(context, PREF_FILE_LOCAL);
		if (pre != null)
		{
			SharedPreferences.Editor editor = pre.edit();
			editor.putString(KEY_USER_CONFIG, config);
			result = editor.commit();
		}
		
		return result;
	}
	
	/**
	 * A null context returns null, while a spec that was never saved returns an empty string.
	 */
	public static String getSplashWindowSpec(Context context)
	{
		if (context == null)
		{
			LogHelper.e(logTag, "getSplashWindowSpec::param Context is null");
			return null;
		}
		String spec = "";

		SharedPreferences preferences = getPreferences(context,PreferencesHelper.PREF_FILE_MAIN);
		
		if (preferences != null)
		{
			// The literal key sw_spec must match the one in saveSplashWindowSpec, or reads and
			// writes use different entries.
			spec = preferences.getString("sw_spec", "");
		}
		
		return spec;
	}
	
	public static boolean saveSplashWindowSpec(Context context,String spec)
	{
		boolean result = false;

		if (context == null)
		{
			LogHelper.e(logTag, "getSplashWindowSpec::param Context is null");
			return result;
		}
		
		LogHelper.d(logTag, "spec : " + spec);

		SharedPreferences preferences = getPreferences(context,PreferencesHelper.PREF_FILE_MAIN);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sw_spec", spec);
			result = editor.commit();
		}
		
		return result;
	}
	
	/**
	 * Same pattern as getSplashWindowSpec, but reads the pn_spec key of the same MainSpec file.
	 */
	public static String getPushNotificationSpec(Context context)
	{
		if (context == null)
		{
			LogHelper.e(logTag, "getPushNotificationSpec::param Context is null");
			return null;
		}
		String spec = "";

		SharedPreferences preferences = getPreferences(context,PreferencesHelper.PREF_FILE_MAIN);
		
		if (preferences != null)
		{
			spec = preferences.getString("pn_spec", "");
		}
		
		return spec;
	}
	
	public static boolean savePushNotificationSpec(Context context,String spec)
	{
		boolean result = false;

		if (context == null)
		{
			LogHelper.e(logTag, "savePushNotificationSpec::param Context is null");
			return result;
		}
		
		LogHelper.d(logTag, "spec : " + spec);

		SharedPreferences preferences = getPreferences(context,PreferencesHelper.PREF_FILE_MAIN);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pn_spec", spec);
			result = editor.commit();
		}
		
		return result;
	}
	
	/**
	 * Here only getPreferences checks the context, so a null context yields an empty string rather
	 * than null.
	 */
	public static String getLocalSplashWindowAdInfo(Context context)
	{
		String adinfo = "";
		
		SharedPreferences pre = getPreferences(context, "Adinfos");
		if (pre != null)
		{
			adinfo = pre.getString(PreferencesHelper.KEY_SPLASHWINDOW_ADINFO, "");
		}
		
		return adinfo;
	}
	
	public static boolean saveLocalSplashWindowAdInfo(Context context,String adinfo)
	{
		boolean result = false;
		
		SharedPreferences pre = getPreferences(context, "Adinfos");
		// A null or empty adinfo is refused and nothing is written, so clearing the cache has to
		// go through deleteLocalSplashWindowAdInfo.
		if (pre != null && !TextUtils.isEmpty(adinfo))
		{
			SharedPreferences.Editor editor = pre.edit();
			editor.putString(PreferencesHelper.KEY_SPLASHWINDOW_ADINFO, adinfo);
			// The sync time is stamped in the same commit, so the content and its timestamp are
			// written together or not at all.
			editor.putLong(PreferencesHelper.KEY_SYNC_SPLASHWINDOW_TIME, System.currentTimeMillis());
			result = editor.commit();
		}
		
		return result;
	}
	
	public static boolean deleteLocalSplashWindowAdInfo(Context context)
	{
		boolean result = false;
		
		SharedPreferences pre = getPreferences(context, "Adinfos");
		if (pre != null)
		{
			SharedPreferences.Editor editor = pre.edit();
			// Only the ad info key is removed; synctime and the per-ad shown flags stay, so
			// getLocalSplashWindowAdInfoSyncTime still returns the last stamp.
			editor.remove(KEY_SPLASHWINDOW_ADINFO);
			result = editor.commit();
		}
		
		return result;
	}
	
	/**
	 * Returns 0 when nothing was stored or the context is null.
	 */
	public static long getLocalSplashWindowAdInfoSyncTime(Context context)
	{
		long time = 0;
		
		SharedPreferences pre = getPreferences(context, "Adinfos");
		if (pre != null)
		{
			time = pre.getLong(PreferencesHelper.KEY_SYNC_SPLASHWINDOW_TIME, 0);
		}
		
		return time;
	}
	
	public static boolean saveLocalSplashWindowAdInfoSyncTime(Context context, long time)
	{
		boolean result = false;
		
		SharedPreferences pre = getPreferences(context, "Adinfos");
		if (pre != null)
		{
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong(PreferencesHelper.KEY_SYNC_SPLASHWINDOW_TIME, time);
			result = editor.commit();
		}
		
		return result;
	}
	
	/**
	 * Each ad id is itself a boolean key in Adinfos, stored next to the splashwindow and synctime
	 * keys; an empty id always reads as not shown.
	 */
	public static boolean isAdsHadShowed(Context context,String ad_id)
	{
		boolean showed = false;
		
		SharedPreferences prf = getPreferences(context, "Adinfos");
		
		if (prf != null && !TextUtils.isEmpty(ad_id))
		{
			showed = prf.getBoolean(ad_id, false);
		}
		
		return showed;
	}
	
	public static boolean saveAdsHadShowed(Context context,String ad_id)
	{
		boolean result = false;
		
		SharedPreferences prf = getPreferences(context, "Adinfos");
		
		if (prf != null && !TextUtils.isEmpty(ad_id))
		{
			SharedPreferences.Editor editor = prf.edit();
			// Only ever stores true; no method in this class resets a single flag.
			editor.putBoolean(ad_id, true);
			result = editor.commit();
		}
		
		return result;
	}

	/**
	 * Builds a key per ad type, e.g. adType 2 gives ShowTimes2. It stays distinct from ShowTime2
	 * built by buildPeriodBeginTimeKey, because an int's digits can never supply the trailing s.
	 */
	private static String buildShowTimesKey(int adType)
	{
		return "ShowTimes" + adType;
	}
	
	/**
	 * Returns 0 for a null context or a type never counted; this class does no counting, so
	 * callers write the new value back with saveShowTimes.
	 */
	public static int getShowTimes(Context context,int adType)
	{
		int showtimes = 0;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				showtimes = prf.getInt(buildShowTimesKey(adType), 0);
			}
		}

		
		return showtimes;
	}
	
	public static boolean saveShowTimes(Context context,int adType,int showtimes)
	{
		boolean result = false;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				SharedPreferences.Editor editor = prf.edit();
				
				String key = buildShowTimesKey(adType);
				
				editor.putInt(key, showtimes);
				
				result = editor.commit();
			}
		}

		return result;
	}

	private static String buildLastShowTimeKey(int adType)
	{
		return "LastShowTime" + adType;
	}
	
	/**
	 * -1 marks that no show time was recorded, as distinct from any stored time.
	 */
	public static long getLastShowTime(Context context,int adType)
	{
		long lastShowTime = -1;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				lastShowTime = prf.getLong(buildLastShowTimeKey(adType), -1);
			}
		}

		
		return lastShowTime;
	}
	
	public static boolean saveLastShowTime(Context context,int adType,long lastShowTime)
	{
		boolean result = false;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				SharedPreferences.Editor editor = prf.edit();
				
				String key = buildLastShowTimeKey(adType);
				
				editor.putLong(key, lastShowTime);
				
				result = editor.commit();
			}
		}

		return result;
	}
	
	/**
	 * The key is ShowTime plus the type and differs from the show-count key only by the missing s;
	 * renaming either string orphans values already stored.
	 */
	private static String buildPeriodBeginTimeKey(int adType)
	{
		return "ShowTime" + adType;
	}
	
	public static long getPeriodBeginTime(Context context,int adType)
	{
		long time = -1;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				time = prf.getLong(buildPeriodBeginTimeKey(adType), -1);
			}
		}

		
		return time;
	}
	
	public static boolean savePeriodBeginTime(Context context,int adType,long time)
	{
		boolean result = false;
		
		LogHelper.d(logTag, "[savePeriodBeginTime] time : " + time);
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				SharedPreferences.Editor editor = prf.edit();
				
				String key = buildPeriodBeginTimeKey(adType);
				
				editor.putLong(key, time);
				
				result = editor.commit();
			}
			
			LogHelper.d(logTag, "[savePeriodBeginTime] successed : " + result);
		}

		return result;
	}
	
	
	/**
	 * -1 when no sync time has been saved or the context is null.
	 */
	public static long getLastSyncSpecTime(Context context)
	{
		long time = -1;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				time = prf.getLong(KEY_LAST_SYNC_SPEC_TIME, -1);
			}
		}
		
		return time;
	}
	
	public static boolean saveLastSyncSpecTime(Context context,long time)
	{
		boolean result = false;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				SharedPreferences.Editor editor = prf.edit();
				
				editor.putLong(KEY_LAST_SYNC_SPEC_TIME, time);
				
				result = editor.commit();
			}
		}
		
		return result;
	}
	
	public static boolean savePushInterval(Context context,long interval)
	{
		boolean result = false;

		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				SharedPreferences.Editor editor = prf.edit();
				editor.putLong("push_interval", interval);
				result = editor.commit();
			}
		}

		return result;
	}
	
	/**
	 * -1 means no interval is stored yet or the context is null.
	 */
	public static long getPushInterval(Context context)
	{
		long interval = -1;
		
		if (context != null)
		{
			SharedPreferences prf = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prf != null)
			{
				interval = prf.getLong("push_interval", -1);
			}
		}
	
		return interval;
	}
	
	/**
	 * Clears every key in the UserConfig file, not LocalConfig: show counts, last-show and
	 * period-begin times for all ad types, the last spec sync time and the push interval.
	 */
	public static boolean clearLocalConfig(Context context)
	{
		boolean result = false;
		
		if (context != null)
		{
			SharedPreferences prefs = getPreferences(context,PreferencesHelper.PREF_FILE_USER);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				result = editor.commit();
			}
		}
		
		return result;
	}
	
	/**
	 * Clears every key in MainSpec, which removes both the sw_spec and pn_spec strings at once.
	 */
	public static boolean clearAdsSpec(Context context)
	{
		boolean result = false;
		
		if (context != null)
		{
			SharedPreferences prefs  = getPreferences(context,PreferencesHelper.PREF_FILE_MAIN);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				result = editor.commit();
			}
		}
		
		return result;
	}
	
	/**
	 * Shortcut to the LocalConfig file in private mode.
	 */
	public static SharedPreferences getPreferences(Context context)
	{
		return getPreferences(context, PREF_FILE_LOCAL);
	}
	
	public static SharedPreferences getPreferences(Context context,String name)
	{
		return getPreferences(context, name, Context.MODE_PRIVATE);
	}
	
	/**
	 * Shared null guard for all the accessors above; the mode is passed straight to
	 * Context.getSharedPreferences.
	 */
	public static SharedPreferences getPreferences(Context context,String name,int mode)
	{
		if (context == null || TextUtils.isEmpty(name))
		{
			return null;
		}
		
		SharedPreferences preferences = context.getSharedPreferences(name, mode);

		return preferences;
	}
}
