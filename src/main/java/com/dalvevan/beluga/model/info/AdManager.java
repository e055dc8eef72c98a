package com.dalvevan.beluga.model.info;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.spec.PushNotificationSpec;
import com.dalvevan.beluga.model.spec.Spec;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * the management class of belugame ads
 * 
 */
public class AdManager {

	
	private static final String TAG = AdManager.class.getSimpleName();
	// milliseconds
	public static final long SECOND_MILLSIECOND = 1000;
	public static final long MINUTE_MILLSIECOND = 60 * 1000;
	public static final long HOUR_MILLSIECOND = 60 * 60 * 1000;
	public static final long DAY_MILLSIECOND = 24 * 60 * 60 * 1000;

	/** application context */
	private static Context appContext;
	private static AdListener adListener;
	private static String userAgent = null;
	private static boolean autoDownload = false;
	private static boolean enablePushVibrate = false;

	public synchronized static boolean isEnablePushVibrate() {
		return enablePushVibrate;
	}

	public synchronized static void setEnablePushVibrate(
			boolean enablePushVibrate) {
		AdManager.enablePushVibrate = enablePushVibrate;
	}

	public synchronized static String getUserAgent() {
		return userAgent;
	}

	public static void setDebugMode(boolean debugMode) {
		SDKPlatform.setDebugMode(debugMode);
	}

	/**
	 * initialize the Belugame Ad Request
	 * 
	 * @param applicationContext
	 *            the application context
	 */
	public static void initialize(Context applicationContext) {
		if (applicationContext == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		appContext = applicationContext.getApplicationContext();
		WebView wv = new WebView(applicationContext);
		WebSettings settings = wv.getSettings();
		userAgent = settings.getUserAgentString();
	}

	/**
	 * set AdListener for Ad
	 * 
	 * @param listener
	 *            AdListener for Belugame Ad
	 */
	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * get the AdListener for AD
	 * 
	 * @return the AdListener of AD
	 */
	public static AdListener getAdListener() {
		return adListener;
	}

	/**
	 * return whether Belugame Ad Request will auto download the resources
	 * 
	 * @return whether Belugame Ad Request will auto download the resources
	 */
	public synchronized static boolean isAutoDownloadRes() {
		return false;
	}

	/**
	 * Events with an empty error or payload are dropped silently, as are all events when no
	 * listener is set.
	 */
	public static final void dispatchSyncAdInfoFailedMessage(int adType,
			String error) {
		if (adListener != null && !TextUtils.isEmpty(error)) {
			adListener.syncAdInfoFailed(adType, error);
		}
	}

	public static final void dispatchSyncAdInfoSuccessedMessage(int adType,
			String adInfo) {
		if (adListener != null && !TextUtils.isEmpty(adInfo)) {
			adListener.syncAdInfoSuccessed(adType, adInfo);
		}
	}

	public static final void dispatchShowAdsFailedMessage(int adType,
			String error) {
		if (adListener != null && !TextUtils.isEmpty(error)) {
			adListener.showAdsFailed(adType, error);
		}
	}

	public static final void dispatchShowAdsSuccessedMessage(int adType,
			String adInfo) {
		if (adListener != null && !TextUtils.isEmpty(adInfo)) {
			adListener.showAdsSuccessed(adType, adInfo);
		}
	}

	/** USER CONFIG RELATION */
	/**
	 * set user configuration
	 */
	public static void setUserConfig(UserConfig config) {
		Context context = appContext;
		if (context != null && config != null) {
			// save the user config to local
			PreferencesHelper.saveUserConfig(context, config.asJsonString());
		}
	}

	/**
	 * get user configuration
	 * 
	 * @return user configuration
	 */
	public static UserConfig getUserConfig() {
		return UserConfig.parse(PreferencesHelper.getUserConfig(appContext));
	}

	public static boolean isTestMode() {
		UserConfig config = getUserConfig();
		if (config != null) {
			return config.isTestMode();
		}
		return false;
	}

	/**
	 * save the ad specs from a json array string
	 * 
	 * @param adSpecs
	 *            json array string of specs
	 * @return false if the params are invalid, the array is empty or
	 *         malformed, or the last spec read failed to save, otherwise true
	 */
	public static boolean updateAdsSpec(String adSpecs) {
		boolean updated = false;
		Context context = appContext;
		if (context == null || TextUtils.isEmpty(adSpecs)) {
			LogHelper.e(TAG, "Param context or json is null");
			return updated;
		}
		try {
			JSONArray array = new JSONArray(adSpecs);
			if (array.length() <= 0) {
				return updated;
			}
			// parsed JSONArray
			UserConfig config = getUserConfig();
			int adType = 0x00;
			if (config != null) {
				adType = config.getAdType();
			}

			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				// A missing ad_type reads as 0, which the switch skips; later specs are still saved.
				int specType = json.optInt("ad_type");
				long currentTime = System.currentTimeMillis();
				// handle spec by spec type
				switch (specType) {
				case 1: {
					// check the user set
					if ((adType & 1) == 1) {
						// the splash window ad is set required in
						// userInfo,then save it to local
						updated = saveSpec(json.toString(), specType);
						long periodBeganTime = PreferencesHelper
								.getPeriodBeginTime(context, specType);
						// The period start is recorded only once, at the first saved splash spec.
						// Later updates keep the existing period running.
						if (periodBeganTime == -1) {
							PreferencesHelper.savePeriodBeginTime(context,
									specType, currentTime);
						}
					} else {
						// the splash ad is not set required in userInfo
						updated = saveSpec(
								new SplashWindowSpec().asString(), specType);
					}
					LogHelper.d(TAG, "splashwindow spec update successed : "
							+ updated);
					break;
				}
				case 2: {
					// check the user set
					if ((adType & 2) == 2) {
						// the push notification ad is set required in
						// userInfo,then save it to local
						updated = saveSpec(json.toString(), specType);
					} else {
						// the push notification ad is not required in userInfo
						updated = saveSpec(new PushNotificationSpec()
								.asString(), specType);
					}
					LogHelper
							.d(TAG, "push notification spec update successed : "
									+ updated);
					break;
				}
				case 4: {
					// check the user set
					if ((adType & 4) == 4) {
						// the hotapps ad is set required in userInfo,then
						// save it to local
						updated = saveSpec(json.toString(), specType);
					}
					LogHelper.d(TAG, "HotAppsSpec spec update successed : "
							+ updated);
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	// save the specs by ad type
	private static boolean saveSpec(String jsonSpec, int adType) {
		boolean saved = false;
		Context context = appContext;
		if (context != null) {
			switch (adType) {
			case 1: {
				saved = PreferencesHelper.saveSplashWindowSpec(context,
						jsonSpec);
				break;
			}
			case 2: {
				saved = PreferencesHelper.savePushNotificationSpec(context,
						jsonSpec);
				break;
			}
			default:
				break;
			}
		}
		return saved;
	}

	public static Spec getSpec(int adType) {
		Spec spec = null;
		Context context = appContext;
		if (context == null) {
			LogHelper.e(TAG, "context is null...");
			return null;
		}
		// parse the spec by type
		switch (adType) {
		case 1: {
			spec = SplashWindowSpec.parse(PreferencesHelper
					.getSplashWindowSpec(context));
			break;
		}
		case 2: {
			spec = PushNotificationSpec.parse(PreferencesHelper
					.getPushNotificationSpec(context));
			break;
		}
		default:
			break;

		}
		return spec;
	}

	public static String getLocalAdInfo(Context context, int adType) {
		LogHelper.i(TAG, "getLocalAdInfo ... ");
		LogHelper.i(TAG, "adtype : " + adType);
		String adInfo = "";
		if (context == null || adType == 0x00) {
			LogHelper.i(TAG, "params error .");
			LogHelper.i(TAG, "context is null : " + (null == context));
			return adInfo;
		}
		// get the ad info by type
		switch (adType) {
		case 1: {
			adInfo = PreferencesHelper.getLocalSplashWindowAdInfo(context);
			break;
		}
		default:
			break;

		}
		return adInfo;
	}

	/**
	 * The listener is notified even when the type is not stored or the delete fails, but not when
	 * the params are invalid.
	 */
	public static boolean deleteLocalAdInfo(Context context, int adType) {
		LogHelper.i(TAG, "[deleteLocalAdInfo] ... ");
		LogHelper.i(TAG, "[deleteLocalAdInfo] adtype : " + adType);
		boolean deleted = false;
		if (context == null || adType == 0x00) {
			LogHelper.i(TAG, "params error .");
			LogHelper.i(TAG, "context is null : " + (null == context));
			return deleted;
		}
		// delete the ad info by type
		switch (adType) {
		case 1: {
			deleted = PreferencesHelper.deleteLocalSplashWindowAdInfo(context);
			break;
		}
		default:
			deleted = false;
			break;

		}
		LogHelper.i(TAG, "[deleteLocalAdInfo] successed : " + deleted);
		if (adListener != null) {
			adListener.onLocalAdsDeleted(adType);
		}
		return deleted;
	}

	public static boolean saveLocalAdInfo(Context context, int adType,
			String adInfo) {
		LogHelper.i(TAG, "saveLocalAdInfo ... ");
		LogHelper.i(TAG, "adtype : " + adType);
		LogHelper.i(TAG, "adInfo : " + adInfo);
		boolean saved = false;
		if (context == null || adType == 0x00) {
			LogHelper.i(TAG, "params error .");
			LogHelper.i(TAG, "context is null : " + (null == context));
			return saved;
		}
		// save the ad info by type
		switch (adType) {
		case 1: {
			saved = PreferencesHelper.saveLocalSplashWindowAdInfo(context,
					adInfo);
			break;
		}

		default:
			saved = false;
			break;

		}
		LogHelper.d(TAG, "save adinfo to local successed : " + saved);
		return saved;
	}

	public static long getLocalAdInfoSyncTime(Context context, int adType) {
		LogHelper.i(TAG, "getLocalAdInfoSyncTime ... ");
		LogHelper.i(TAG, "adtype : " + adType);
		long syncTime = 0;
		if (context == null || adType == 0x00) {
			LogHelper.i(TAG, "params error .");
			LogHelper.i(TAG, "context is null : " + (null == context));
			return syncTime;
		}
		// get the sync time by type
		switch (adType) {
		case 1: {
			syncTime = PreferencesHelper.getLocalSplashWindowAdInfoSyncTime(context);
			break;
		}

		default:
			break;

		}
		return syncTime;
	}

	/**
	 * parse adinfo from the json string
	 * 
	 * @param adType
	 *            ad type
	 * @param json
	 *            the string of json
	 * @return the ArrayList of ad info
	 */
	private static ArrayList parseAdInfos(int adType, String json) {
		// check the global param
		if (appContext == null && TextUtils.isEmpty(json)) {
			return null;
		}
		// get available adinfo from json
		AdInfoParseFactory factory = new AdInfoParseFactory(adType, json);
		// return parsed ad infos
		return factory.parseAdInfoList();
	}

	/**
	 * get the state of an ad info
	 * 
	 * @return -1 if a param is null, 0 if the promoted app is installed, 1 if
	 *         its resources are not cached, 2 if it is ready to show
	 */
	private static int checkAdInfoState(Context context, AdInfo adInfo,
			int adType) {
		if (context == null || adInfo == null) {
			LogHelper.e(TAG, "param Context OR OldSplashInfo should not be null");
			return -1;
		}
		if (ApkUtil.isInstalled(context, adInfo.getPromotePackageName())) {
			return 0;
		}
		if (!isAdResourcesCached(adInfo, adType)) {
			return 1;
		}
		return 2;
	}

	// check whether the resources of the ad info exist in the cache
	private static boolean isAdResourcesCached(AdInfo adInfo, int adType) {
		if (adInfo == null) {
			return false;
		}
		boolean cached;
		switch (adType) {
		case 1: {
			if (!(adInfo instanceof SplashWindowAdInfo)) {
				cached = false;
				break;
			}
			SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) adInfo;
			boolean skipCached = CacheFileHelper.isCacheFileExist(splashAdInfo
					.getSkipImageUrl());
			LogHelper.d(TAG, " skip button image file\u3000is OK:" + skipCached);
			// The non-short-circuit & is used here, but skipCached was already computed above, so
			// both files are checked either way. Both must exist for the ad to count as cached.
			cached = CacheFileHelper.isCacheFileExist(splashAdInfo.getImageUrl())
					& skipCached;
			LogHelper.d(TAG, " media file\u3000is OK:" + cached);
			break;
		}
		case 2: {
			if (!(adInfo instanceof PushNotificationAdInfo)) {
				cached = false;
				break;
			}
			cached = CacheFileHelper
					.isCacheFileExist(((PushNotificationAdInfo) adInfo)
							.getIconUrl());
			LogHelper.d(TAG, " media file\u3000is OK:" + cached);
			break;
		}
		// Types without cached resources, such as 4, always count as cached.
		default:
			cached = true;
			break;
		}
		return cached;
	}

	/**
	 * get the available ads from the json array string of ad infos
	 * 
	 * @param adType
	 *            ad type
	 * @param adInfos
	 *            json array string of AdInfos
	 * @return the list of available AdInfo
	 */
	public static ArrayList getAvailableAdInfos(int adType, String adInfos) {
		Context context = appContext;
		if (context == null) {
			return null;
		}
		if (context == null || TextUtils.isEmpty(adInfos)) {
			return null;
		}
		ArrayList newAdInfoList = null;
		ArrayList arrayInfoList = null;
		// parse adinfo from the string
		arrayInfoList = parseAdInfos(adType, adInfos);
		// check source adinfos
		if (context != null && arrayInfoList != null
				&& arrayInfoList.size() > 0) {
			newAdInfoList = new ArrayList();
			ArrayList deleteList = new ArrayList();
			Iterator it = arrayInfoList.iterator();
			// check the source adinfo is can used
			while (it.hasNext()) {
				int state = -1;
				AdInfo adInfo = (AdInfo) it.next();
				state = checkAdInfoState(context, adInfo, adType);
				LogHelper.d(TAG, "adinfo " + adInfo.getId() + "  state : "
						+ state);
				// if the state is OK , will add the adinfo into return array
				switch (state) {
				case -1:
					break;
				case 0:
					// the promoted app is already installed , will delete
					// the local adinfo
					deleteLocalAdInfo(context, adType);
					break;
				// Resources not yet cached still make the ad available. deleteList is only filled
				// here.
				case 1:
					deleteList.add(adInfo);
					newAdInfoList.add(adInfo);
					break;
				case 2:
					newAdInfoList.add(adInfo);
					break;
				}
			}
			return newAdInfoList;
		}
		return newAdInfoList;
	}

	/**
	 * check whether the splash window ad need to show
	 * 
	 * @return whether the splash window ad need to show
	 */
	public static boolean isNeedToShowSplashWindow(Spec spec) {
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] ... start .");
		// check the global param
		Context context = appContext;
		if (context == null) {
			LogHelper.e(TAG, "[isNeedToShowSplashWindow] context is null");
			return false;
		}

		if (spec == null) {
			LogHelper.e(TAG, "[isNeedToShowSplashWindow] spec is null");
			return false;
		}

		// forecast today will the user will saw the ads howmany times
		int adType = spec.getAdType();
		int days = spec.getDays();
		int times = spec.getTimes();
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] spec : type " + adType
				+ " ,days " + days + ", times " + times);

		// no valid limit in the spec , always show
		if (days <= 0 || times <= 0) {
			return true;
		}
		// calculate the splash ad show average per day
		float adShowAverageOfDay = times / (float) days;
		LogHelper
				.d(TAG, "[isNeedToShowSplashWindow] average : "
						+ adShowAverageOfDay);

		long currentTime = System.currentTimeMillis();
		long lastRecordTime = PreferencesHelper.getPeriodBeginTime(context,
				adType);

		LogHelper.d(TAG, "[isNeedToShowSplashWindow] currentTime : "
				+ currentTime);
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] lastRecordTime : "
				+ lastRecordTime);

		// Whole days since the period began, truncated toward zero. If no begin time was ever
		// saved, the stored value is -1, so the count is huge and the reset below moves the begin
		// time forward by whole periods from there.
		int hadPassedDays = (int) ((currentTime - lastRecordTime) / DAY_MILLSIECOND);

		LogHelper.d(TAG, "[isNeedToShowSplashWindow] passedDay : "
				+ hadPassedDays);
		// if the passed day count over the days of spec , means we will to
		// restart to show splash window
		if (hadPassedDays >= days) {
			// had passed period
			int hadPassedPeriod = hadPassedDays / days;
			LogHelper.d(TAG, "[isNeedToShowSplashWindow] period : "
					+ hadPassedPeriod);
			long updatedLastRecordTime = lastRecordTime
					+ (hadPassedPeriod * days * DAY_MILLSIECOND);
			LogHelper
					.d(TAG,
							"[isNeedToShowSplashWindow] update last record time : "
									+ updatedLastRecordTime);
			// update the record time
			PreferencesHelper.savePeriodBeginTime(context, adType,
					updatedLastRecordTime);
			// update the passed day;
			hadPassedDays = hadPassedDays % days;
			LogHelper.d(TAG, "[isNeedToShowSplashWindow] passedDay : "
					+ hadPassedDays);
			// update show times
			PreferencesHelper.saveShowTimes(context, adType, 0);
		}

		// This is the cumulative number of shows allowed up to and including today within the
		// period. Even split, times=6 and days=3: day 0 allows 2 and day 1 allows 4. Uneven split,
		// times=5 and days=3 (average 1.67): day 0 allows floor(0+1)=1, day 1 allows
		// floor(2.67)=2, and day 2 allows floor(4.33)=4.
		int limitShowTime = 0;
		if (times % days == 0) {
			int todayCount = hadPassedDays + 1;
			limitShowTime = (int) (todayCount * adShowAverageOfDay);
		} else {
			float t = hadPassedDays * adShowAverageOfDay;
			limitShowTime = (int) Math.floor(t + 1);
		}
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] limitShowTime : "
				+ limitShowTime);

		int hadShowTimes = PreferencesHelper.getShowTimes(context,
				spec.getAdType());
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] hadShowTimes : "
				+ hadShowTimes);
		boolean isNeedToShow = hadShowTimes < limitShowTime;
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] isNeedToShow : "
				+ isNeedToShow);
		return isNeedToShow;
	}

	/**
	 * Download the AD Infos which are not cached in local.
	 * 
	 * @param adType
	 *            ad type
	 * @param resJson
	 *            the json array string of AdInfos.
	 */
	public static void downloadMissingRes(int adType, String resJson) {
		Context context = appContext;
		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(resJson)) {
			return;
		}

		ArrayList adInfos = null;
		switch (adType) {
		case 1:
			adInfos = parseAdInfos(adType, resJson);
			// check whether need to download resources
			downloadAdResources(adInfos, adType);
			break;

		default:
			break;
		}
	}

	/**
	 * queue downloads for the resources of the ad infos which are not cached
	 * 
	 * @param adInfos
	 *            the list of ad infos
	 */
	private static void downloadAdResources(ArrayList adInfos, int adType) {
		Context context = appContext;
		if (adInfos == null || adInfos.size() <= 0) {
			return;
		}
		Iterator it = adInfos.iterator();
		DownloadManager dm = DownloadManager.getInstance(context);
		// check the cache files for the resources
		while (it.hasNext()) {
			AdInfo adInfo = (AdInfo) it.next();
			if (adInfo == null) {
				continue;
			}
			switch (adType) {
			case 1:
				if (adInfo instanceof SplashWindowAdInfo) {
					SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) adInfo;
					String skipUrl = splashAdInfo.getSkipImageUrl();
					String mediaUrl = splashAdInfo.getImageUrl();
					File cacheFile;
					if (!TextUtils.isEmpty(skipUrl)
							&& !CacheFileHelper.isCacheFileExist(skipUrl)) {
						cacheFile = CacheFileHelper.getCacheFile(skipUrl);
						// queue the skip button image download
						dm.appendDownloadLink(skipUrl, false, cacheFile, false);
						LogHelper.d(TAG, "append url : " + skipUrl);
						LogHelper.d(TAG, "save to file : "
								+ cacheFile.getAbsolutePath());
					}

					if (!TextUtils.isEmpty(mediaUrl) &&
							!CacheFileHelper.isCacheFileExist(mediaUrl)) {
						cacheFile = CacheFileHelper.getCacheFile(mediaUrl);
						// queue the media download
						dm.appendDownloadLink(mediaUrl, false, cacheFile, false);
						LogHelper.d(TAG, "append url : " + mediaUrl);
						LogHelper.d(TAG, "save to file : "
								+ cacheFile.getAbsolutePath());
					}

				}
				break;

			case 2:
				if (adInfo instanceof PushNotificationAdInfo) {
					PushNotificationAdInfo pushAdInfo = (PushNotificationAdInfo) adInfo;
					String iconUrl = pushAdInfo.getIconUrl();
					File cacheFile;
					// Unlike the splash branch, the icon URL is not checked for empty before the
					// cache lookup.
					if (!CacheFileHelper.isCacheFileExist(iconUrl)) {
						cacheFile = CacheFileHelper.getCacheFile(iconUrl);
						// queue the icon download
						dm.appendDownloadLink(iconUrl, false, cacheFile, false);
						LogHelper.d(TAG, "append url : " + iconUrl);
						LogHelper.d(TAG, "save to file : "
								+ cacheFile.getAbsolutePath());
					}
				}
				break;

			case 4:

				break;
			default:
				break;
			}
		}
		dm.startDownloadService();
	}
	
	public static final void createPushNotificationShowingTagFile () {
		LogHelper.d(TAG, "[createPushNotificationShowingTagFile] ... start .");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(ResourceUtil.ALBUM_PATH);
			sb.append(File.separator);
			sb.append(".push");

			File file = new File(sb.toString());
			if (!file.exists()) {
				boolean created = file.createNewFile();
				if (created) {
					LogHelper.d(TAG, "[createPushNotificationShowingTagFile] file : " + file.getAbsolutePath() + " created .");
				} else {
					LogHelper.d(TAG, "[createPushNotificationShowingTagFile] file : " + file.getAbsolutePath() + " already exist .");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.d(TAG, "[createPushNotificationShowingTagFile] ... finish .");
	}
	
	public static final void deletePushNotificationShowingTagFile () {
		LogHelper.d(TAG, "[deletePushNotificationShowingTagFile] ... start .");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(ResourceUtil.ALBUM_PATH);
			sb.append(File.separator);
			sb.append(".push");
			File file = new File(sb.toString());
			if (file.exists()) {
				boolean deleted = file.delete();
				if (deleted) {
					LogHelper.d(TAG, "[deletePushNotificationShowingTagFile] file : " + file.getAbsolutePath() + " deleted .");
				} else {
					LogHelper.d(TAG, "[deletePushNotificationShowingTagFile] file : " + file.getAbsolutePath() + " delete failed .");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.d(TAG, "[deletePushNotificationShowingTagFile] ... finish .");
	}
	
	/**
	 * Any error while building or checking the path reports false.
	 */
	public static final boolean isPushNotificationShowingTagFileExist () {
		LogHelper.d(TAG, "[isPushNotificationShowingTagFileExist] ... start .");
		boolean exist = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(ResourceUtil.ALBUM_PATH);
			sb.append(File.separator);
			sb.append(".push");
			File file = new File(sb.toString());	
			exist = file.exists();
			LogHelper.d(TAG, "[isPushNotificationShowingTagFileExist] file : " + file.getAbsolutePath() + " exist : " + exist);
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.d(TAG, "[isPushNotificationShowingTagFileExist] ... finish .");
			exist = false;
		}
		return exist;
	}
	
	/**
	 * Returns the marker file's path whether or not the file exists, or null on error.
	 */
	public static final File getPushNotificationShowingTagFile () {
		LogHelper.d(TAG, "[getPushNotificationShowingTagFileExist] ... start .");
		File file = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(ResourceUtil.ALBUM_PATH);
			sb.append(File.separator);
			sb.append(".push");
			file = new File(sb.toString());	
			boolean exist = file.exists();
			LogHelper.d(TAG, "[getPushNotificationShowingTagFileExist] file : " + file.getAbsolutePath() + " exist : " + exist);
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.d(TAG, "[getPushNotificationShowingTagFileExist] ... finish .");
			file = null;
		}
		return file;
	}
}
