/*
 * Decides on a background thread whether to show a type-1 splash-window ad, picks the ad from
 * stored or server-fetched ad info, makes sure its image is cached, and then shows one
 * SplashWindow from the handler. doInBackground checks the spec and stored info. When nothing
 * usable is stored it fetches from the server, and otherwise it confirms the stored ad with the
 * server; both calls block on AsyncAdInfoTask.get(). displaySplashWindow either queues the image
 * download, whose listener posts message 0 when it finishes, or posts message 0 at once.
 * contentListener then counts shows, dispatches impression and click tracking, deletes stored info
 * after a tracked impression, and opens the target URL after a tracked click. The suppressed and
 * needShowSplashWindowAd flags are set from outside and read both in the background step and in
 * the handler.
 */
package com.dalvevan.beluga.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdInfo;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.model.info.SplashWindowAdInfo;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;
import com.dalvevan.beluga.view.splashwindow.BaseView;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;
import com.dalvevan.beluga.view.splashwindow.SplashWindow;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowSplashWindowTask extends AsyncTask<Void, Void, Void> {
	final static String TAG = ShowSplashWindowTask.class.getSimpleName();
	Context context = null;
	private AdStore adStore;
	AdInfo adInfo;
	private long showStartTime;
	/**
	 * Static, so the value is shared by every instance. It stays 0 until an impression track
	 * succeeds, and the click handler subtracts it to get impression-to-click time.
	 */
	static long impressionTime;
	/**
	 * When false, doInBackground stops if the stored info is exactly "[]", and message 0 in the
	 * handler shows nothing at all.
	 */
	private boolean needShowSplashWindowAd = true;
	/**
	 * Checked at the start of doInBackground and again when message 0 arrives, so suppressing
	 * between the two still stops the window from showing.
	 */
	private boolean suppressed = false;

	public ShowSplashWindowTask(Context context) {
		this.context = context;
	}

	/**
	 * Dismisses but keeps the splashWindow reference. Because the handler only builds a window
	 * when the field is null, a later message 0 will not create another one.
	 */
	public synchronized void leaveShowAdsActivity(boolean leaveAds) {
		LogHelper.d(TAG, "[leaveShowAdsActivity] leaveShowAdsActivity : " + leaveAds);
	    if(leaveAds && splashWindow != null){
	    	LogHelper.d(TAG, "[leaveShowAdsActivity] splash window is not null , dismiss .");
	    	splashWindow.dismiss();
	    }
	}
	
	public synchronized void setNeedShowSplashWindowAd(boolean needShow){
		this.needShowSplashWindowAd = needShow;
	}
	
	/**
	 * The flag is updated whatever force is; force only decides whether a window already on screen
	 * is dismissed now.
	 */
	public void supress(boolean force, boolean isSupress){
		LogHelper.d(TAG, "[supress] force : " + force + " isSupress :" + isSupress);
		suppressed = isSupress;
        if(splashWindow != null && force){
        	splashWindow.dismiss();
        	LogHelper.d(TAG, "[supress] dissmiss splashwindow .");
        }
     }


    @Override
	protected Void doInBackground(Void... params) {
    	LogHelper.d(TAG, "[doInBackground]");
    	LogHelper.d(TAG, "[doInBackground] isNeedShowSplashWindowAd : " + needShowSplashWindowAd);
    	// Stops only when the stored string equals "[]". A null, empty or any other stored string
    	// lets the task carry on.
    	if(!needShowSplashWindowAd){
    		String adinfoStr = AdManager.getLocalAdInfo(context, 1);
    		LogHelper.d(TAG, "[doInBackground] local adinfo string : " + adinfoStr);
			if (!TextUtils.isEmpty(adinfoStr) && "[]".equalsIgnoreCase(adinfoStr)) {// local
				// adinfo is empty .
				return null;
			}
    	}
    	if(suppressed){
    		LogHelper.d(TAG, "[doInBackground] abort background work for supress : " + suppressed);
    		return null;
    	}
    	SplashWindowSpec spec = (SplashWindowSpec) AdManager.getSpec(1);
		if (spec == null) {
			String msg = "[doInBackground] " + Model.AdType.getTag(1)
					+ " no ad spec , please call requestAds first .";
			LogHelper.d(TAG, msg);
			// Without a spec nothing is loaded or shown; listeners get a failure message instead.
			AdManager.dispatchShowAdsFailedMessage(1, msg);
		} else {
			boolean isNeedToShow = AdManager.isNeedToShowSplashWindow(spec);
			LogHelper.d(TAG, "[doInBackground] is need to show ads :" + isNeedToShow);
			if (isNeedToShow) {
				// loadLocalAdInfo turns a stored "[]" into "" and deletes it, so an emptied store
				// is treated as missing and leads to a server fetch.
				String adinfoStr = loadLocalAdInfo();
				LogHelper.d(TAG, "[doInBackground] local adinfo string :" + adinfoStr);
				if (TextUtils.isEmpty(adinfoStr)) {// if local adinfo is
													// empty , request from server
					String serverAdinfoStr = fetchAdInfo();
					LogHelper.d(TAG, "[doInBackground] adinfo get from server :" + serverAdinfoStr);
					// The server string is used even when it is empty. If no SplashWindowAdInfo is
					// selected, displaySplashWindow does nothing, because the instanceof test
					// fails on null.
					adStore = new AdStore(context, serverAdinfoStr, spec);
					adInfo = adStore.selectAd();
					displaySplashWindow();
				} else {// the local adinfo is not empty . check it on server
					adStore = new AdStore(context, adinfoStr, spec);
					adInfo = adStore.selectAd();
					// The stored ad is shown only when the server check reports it available or a
					// replacement ad is selected.
					if (checkAdInfo(adInfo)) {
						displaySplashWindow();
					} 
				}
			}
		}
		return null;
	}
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that constructs this task,
	 * so handleMessage runs there rather than in doInBackground. Only message 0 is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case 0:
				if(suppressed){
					LogHelper.d(TAG, "[show] abort show splash window for supress:" + suppressed);
					break;
				}
				
				if (needShowSplashWindowAd){
					if (!(context instanceof Activity)) {
						String message = "[show] " + Model.AdType.getTag(1)
								+ " failed ,context is not an activity.";
						LogHelper.d(TAG, message);
						AdManager.dispatchShowAdsFailedMessage(1, message);
						break;
					}
					if (!(adInfo instanceof SplashWindowAdInfo)) {
						String message = "[show] " + Model.AdType.getTag(1)
								+ " failed ,adinfo is not an SplashWindowAdInfo.";
						LogHelper.d(TAG, message);
						AdManager.dispatchShowAdsFailedMessage(1, message);
						break;
					}

					SplashWindowAdInfo splashwindowAdinfo = (SplashWindowAdInfo) adInfo;
					String imageUrl = splashwindowAdinfo.getImageUrl();
					// A missing image ends the attempt without a failure message. This also
					// happens after a failed download, since onDownloadComplete posts message 0
					// whether or not it succeeded.
					if (!CacheFileHelper.isCacheFileExist(imageUrl)) {
						LogHelper.d(TAG, "[show] ad image no ready .");
						break;
					}

					Content content = splashwindowAdinfo.asContent();
					if (content != null)
						LogHelper.d(TAG, "[show] content : " + content.toString());
					if (content == null || !content.available()) {
						String message = "[show] " + Model.AdType.getTag(1) + " is null .";
						LogHelper.d(TAG, message);
						AdManager.dispatchShowAdsFailedMessage(1, message);
						break;
					}
					try {
						// Keeps at most one window alive. onHidedContent resets the field to null
						// so that a later message can build a new window.
						if (splashWindow == null) {
							splashWindow = new SplashWindow(context, content);
							splashWindow.setContentListener(contentListener);
							splashWindow.show();
						}
					} catch (Exception e) {
						String message = "[show] " + Model.AdType.getTag(1) + " show failed .";
						LogHelper.d(TAG, message);
						AdManager.dispatchShowAdsFailedMessage(1, message);
						e.printStackTrace();
					}
				}
			    break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Shows nothing when adInfo is null or not a SplashWindowAdInfo.
	 */
	private void displaySplashWindow(){
		LogHelper.d(TAG, "displaySplashWindow ...");
		if (adInfo instanceof SplashWindowAdInfo) {
			SplashWindowAdInfo splashwindowAdinfo = (SplashWindowAdInfo) adInfo;
			// The ad is dropped from storage so it is not picked again for an app that is already
			// installed.
			if (ApkUtil.isInstalled(context, splashwindowAdinfo.getPromotePackageName())) {// not show the ad , if the promote package is installed
				LogHelper.d(TAG, "the promote package is installed .");
				AdManager.deleteLocalAdInfo(context, 1);
			} else {
				DownloadManager dm = DownloadManager.getInstance(context);
				String skipImageUrl = splashwindowAdinfo.getSkipImageUrl();
				// The skip image is queued without a listener. The download service is started
				// only in the main-image branch below.
				if (!TextUtils.isEmpty(skipImageUrl) && !CacheFileHelper.isCacheFileExist(skipImageUrl))
					dm.appendDownloadLink(skipImageUrl, false, CacheFileHelper.getCacheFile(skipImageUrl), false);
				String imageUrl = splashwindowAdinfo.getImageUrl();
				if(!CacheFileHelper.isCacheFileExist(imageUrl)){
					File cacheFile = CacheFileHelper.getCacheFile(imageUrl);
					// Start time for the image-download cost event sent by downloadListener.
					showStartTime = System.currentTimeMillis();
					dm.appendDownloadLink(imageUrl, false, cacheFile, false, downloadListener);
					dm.startDownloadService();
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
		
		@Override
		public void onDownloadTaskChange(DownloadTask task) {
			
		}
		
		@Override
		public void onDownloadComplete(DownloadTask task, boolean successed) {
			LogHelper.d(TAG, "[onDownloadComplete] url : " + task.getDownloadLink());
			LogHelper.d(TAG, "[onDownloadComplete] successed : " + successed);
			// Posted whatever successed is; the handler's cache-file check decides whether
			// anything shows.
			handler.sendEmptyMessage(0);

			long showCompleteTime = System.currentTimeMillis();
			try {

				// Elapsed milliseconds, for example a start at 1000 and completion at 3500 give
				// 2500.
				int during_millis = (int) (showCompleteTime - showStartTime);

				String label = GATrackerHelper.getLabel(context, "1");
				GATrackerHelper.trackGetAdImageCostTimeEvent(label, during_millis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDownloadBegin(DownloadTask task) {
		}
	};
	
	public static long getImpresstionTime (){
		return impressionTime;
	}
	
	/**
	 * Always returns 0.
	 */
	public static long getClickTime (){
		return 0;
	}
	
	SplashWindow splashWindow = null;
	private ContentListener contentListener = new ContentListener() {

		@Override
		public void skipImageReady(View view, Content content) {
			LogHelper.d(TAG, "skipImageReady path : " + content.skipImagePath);
		}

		@Override
		public void skipImageNotReady(View view, Content content) {
			LogHelper.d(TAG, "skipImageNotReady path : " + content.skipImagePath);
		}

		@Override
		public void onShowedContent(View view, Content content) {
			LogHelper.d(TAG, "onShowedContent path : " + content.imagePath);

			if (AdManager.getAdListener() != null) {
				AdManager.getAdListener().showAdsSuccessed(1,
						"show splash window ads successed.");
			}

			if(adInfo == null){
				return ;
			}
		}

		@Override
		public void onShowContent(View view, Content content) {
			LogHelper.d(TAG, "onShowContent path : " + content.imagePath);
			// Show count for ad type 1 is incremented before tracking, for example 3 becomes 4.
			int currentShowTimes = PreferencesHelper.getShowTimes(context, 1);
			PreferencesHelper.saveShowTimes(context, 1, currentShowTimes + 1);
			// Impression tracking is action 1. Only a successful track records impressionTime and
			// deletes the stored ad info; on failure the info stays, so the same ad may be
			// selected again.
			TrackerHelper.dispatchEvent(context, adInfo.getImpresseionUrl(), adInfo.getPromotePackageName(), 1,
					1, new TrackThread.TrackStateListener() {

						@Override
						public void onTrackSuccessed(String trackUrl, String param, Event event) {
							LogHelper.d(TAG, "onTrackSuccessed , url : " + trackUrl);
							impressionTime = System.currentTimeMillis();
							GATrackerHelper.saveImpressionTime(1, impressionTime);
							boolean ret = AdManager.deleteLocalAdInfo(context, 1);
							LogHelper.d(TAG, "[onShowedContent] delete local adinfo after show successed : " + ret );
						}

						@Override
						public void onTrackFailed(String trackUrl, Event trackEvent) {
							LogHelper.d(TAG, "onTrackFailed , url : " + trackUrl);
						}

					});
		}

		@Override
		public void onHidedContent(View view, Content content) {
			LogHelper.d(TAG, "onHidedContent path : " + content.imagePath);
			
			// Nulling the field after dismissing lets the next message 0 create a fresh window.
			if (splashWindow != null) {
				splashWindow.dismiss();
				splashWindow = null;
			}
		}

		@Override
		public void onHideContent(View view, Content content) {
			LogHelper.d(TAG, "onHideContent path : " + content.skipImagePath);
		}

		@Override
		public void destoryContent(View view, Content content) {
			LogHelper.d(TAG, "destoryContent path : " + content.imagePath);
		}

		@Override
		public void contentReady(View view, Content content) {
			LogHelper.d(TAG, "contentReady path : " + content.imagePath);
		}

		@Override
		public void contentNotReady(View view, Content content) {
			LogHelper.d(TAG, "contentNotReady path : " + content.imagePath);
			LogHelper.d(TAG, "splashwindow show ads faile .");
			AdManager.dispatchShowAdsFailedMessage(1, "splashwindow show ads faile .");
		}

		@Override
		public void clickSkipBtn(View view, Content content) {
			LogHelper.d(TAG, "clickSkipBtn path : " + content.skipImagePath);
			((BaseView) view).hide();
		}

		@Override
		public void clickContent(View view, Content content) {
			LogHelper.w(TAG, "clickContent path : " + content.imagePath);

			if(adInfo == null){
				LogHelper.d(TAG, "ad info is null.");
			}else{
				adInfo.getTargetUrl();
				
				// Outside test mode, local parameters are added and a click event is recorded
				// before the click is dispatched.
				if(!AdManager.isTestMode()){
					String trackingUrl = adInfo.getClickUrl();
					Event event = new Event(context.getPackageName(), 1);
					event.action = 2;
					TrackerHelper.appendLocalParams(context, trackingUrl, event);
					TrackerHelper.addClickEvent(context, adInfo.getPromotePackageName(), 1);
				}

				// Click tracking is action 2. On success, the second callback argument is opened
				// as an ACTION_VIEW intent, and a bad URL or a missing handling activity is caught
				// and only printed.
				TrackerHelper.dispatchEvent(context, adInfo.getClickUrl(), adInfo.getPromotePackageName(), 1,
						2, new TrackThread.TrackStateListener() {

							@Override
							public void onTrackSuccessed(String trackUrl, String targetUrl, Event event) {
								LogHelper.d(TAG, "onTrackSuccessed , url : " + trackUrl);
								try {
									LogHelper.d(TAG, "target url :" + targetUrl);
									Uri uri = Uri.parse(targetUrl);  
									Intent it = new Intent(Intent.ACTION_VIEW, uri);  									  
									context.startActivity(it);   
								} catch (Exception e) {
									e.printStackTrace();
								}
								try{
									long clickTime = System.currentTimeMillis();
								    // For example, an impression at 10000 and a click at 14200
								    // give 4200 ms. If no impression was tracked, impressionTime
								    // is 0 and the cast value is meaningless.
								    int during_millis = (int) (clickTime - impressionTime);
									String label = GATrackerHelper.getLabel(context, "1");
									GATrackerHelper.trackFromImpr2ClickTimeEvent(label, during_millis);
									
									GATrackerHelper.saveClickTime(1, clickTime);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onTrackFailed(String trackUrl, Event trackEvent) {
								LogHelper.d(TAG, "onTrackFailed , url : " + trackUrl);
							}

						});
			}
			((BaseView) view).hide();
		}

	};

    /**
     * Blocks the background thread until the server check finishes. A null ad, an interruption or
     * an execution failure gives false.
     */
    private boolean checkAdInfo(AdInfo adInfo){
    	boolean isAvailable = false;
    	LogHelper.d(TAG, "[checkAdInfo]...start");
    	LogHelper.d(TAG, "[checkAdInfo] adinfo is null : " + (adInfo == null));
    	if(adInfo != null){
    		LogHelper.d(TAG, "[checkAdInfo] continue ... ");
    		try {
				AsyncAdInfoTask asyncCheckAdInfoTask = new AsyncAdInfoTask(context, 1, AsyncAdInfoTask.Action.CHECK_ADINFO);
				asyncCheckAdInfoTask.setAdId(adInfo.getId());
				asyncCheckAdInfoTask.setPayType(adInfo.getPayType());
				// On the pool: the serial executor runs this task until get() below returns.
				asyncCheckAdInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				LogHelper.d(TAG, "[checkAdInfo] continue before get... ");
				String checkResult = asyncCheckAdInfoTask.get();
				LogHelper.d(TAG, "[checkAdInfo] continue after get... ");
				LogHelper.d(TAG, "[checkAdInfo] check result : " + checkResult);
				isAvailable = parseCheckResult(checkResult);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
    	}
    	return isAvailable;
    }
    
    /**
     * An empty result gives false. A JSON array whose first element is the int 0, for example
     * "[0]", means the current ad is available. Any other valid array, such as "[1]" or "[]"
     * (where getInt throws), is saved as the new stored ad info, and adStore.selectAd() is run
     * again. A non-null pick replaces this.adInfo and counts as available. A string that is not a
     * JSON array gives false and saves nothing.
     */
    private boolean parseCheckResult (String result){
    	boolean isAvailable = false;
    	LogHelper.d(TAG, "[parseCheckResult]...start");
    	LogHelper.d(TAG, "[parseCheckResult]result : " + result);
    	
    	if(TextUtils.isEmpty(result)){
    		LogHelper.d(TAG, "[parseCheckResult]result is null");
    		return isAvailable; 
    	}
    	
    	try {
			JSONArray jsonArray = new JSONArray(result);
	    	try{
	    		int resultInt = jsonArray.getInt(0);
	    		if(resultInt == 0){//available
	    			LogHelper.d(TAG, "[parseCheckResult] adInfoState : " + resultInt);
	    			return true;
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
			
			AdManager.saveLocalAdInfo(context, 1, result);
	    	AdInfo adInfo = adStore.selectAd();
	    	LogHelper.d(TAG, "[parseCheckResult]result adInfo is null : " + (adInfo == null));
	    	if(adInfo != null){
	    		this.adInfo = adInfo;
	    		isAvailable = true;
	    		return isAvailable;
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return isAvailable;
    }
  
	/**
	 * Returns "" when the task is interrupted or fails; otherwise it returns whatever the task
	 * produced.
	 */
	private String fetchAdInfo() {
		AsyncAdInfoTask syncAdInfoTask = new AsyncAdInfoTask(context, 1, AsyncAdInfoTask.Action.GET_ADINFO);
		// On the pool: the serial executor runs this task until get() below returns.
		syncAdInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		LogHelper.d(TAG, "[syncAdInfo] adtype : 1");
		String adinfoStr = "";
		try {
			adinfoStr = syncAdInfoTask.get();
			LogHelper.d(TAG, "[syncAdInfo] adinfo : " + adinfoStr);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		LogHelper.d(TAG, "sync adinfo result : " + adinfoStr);
		return adinfoStr;
	}
	
	/**
	 * Converts the "[]" marker to "" and deletes it from storage, so callers only need an isEmpty
	 * check.
	 */
	private String loadLocalAdInfo() {
		String adinfoStr = AdManager.getLocalAdInfo(context, 1);
		if ("[]".equalsIgnoreCase(adinfoStr)) {
			AdManager.deleteLocalAdInfo(context, 1);
			adinfoStr = "";
		}
		return adinfoStr;
	}
}
