/*
 * Builds its whole screen in code from intent extras, with no layout file for the root. The "type"
 * extra picks a branch in onCreate. TYPE_WEB loads a page in a JavaScript-enabled WebView whose
 * clients drive the window progress bars and hand every link to an outside viewer. TYPE_API turns
 * the "ha_adinfo" JSON into ad rows through AdManager, shown under a title image by
 * HotAppsAdapter; rows report one impression per promoted package as they are drawn, and a tap
 * records a click and opens the ad's URL. An unknown type reports failure to AdManager and
 * finishes.
 */
package com.dalvevan.beluga.hotapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.HotAppsAdInfo;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.view.CachedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows hot apps ads either in a web view or as a list.
 */
public class HotAppsActivity extends Activity {
	/**
	 * Values of the KEY_TYPE intent extra; a missing extra reads as TYPE_UNKNOWN and falls to the
	 * failure branch.
	 */
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_WEB = 1;
	public static final int TYPE_API = 2;
	public static final String KEY_TYPE = "type";

	private int requestType = TYPE_WEB;

	static final String logTag = HotAppsActivity.class.getSimpleName();
	private WebView webView;
	private LinearLayout rootLayout;
	private LinearLayout.LayoutParams contentParams;
	private String url;
	private ImageView titleImage;
	private ListView adList;
	/**
	 * Raw JSON from the "ha_adinfo" extra, handed to AdManager to build adInfos.
	 */
	private String adInfoJson;

	/**
	 * Raw list of HotAppsAdInfo shared by the adapter and the click listener; both index it by
	 * list position.
	 */
	ArrayList adInfos = new ArrayList();

	/**
	 * Promoted package names whose impression was confirmed, used as a set, with the same name as
	 * key and value.
	 */
	private HashMap trackedPackages = new HashMap();

	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so these come ahead of
		// setContentView() at the end of onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);

		requestType = this.getIntent().getIntExtra(KEY_TYPE, TYPE_UNKNOWN);
		this.adInfoJson = this.getIntent().getStringExtra("ha_adinfo");

		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		rootLayout.removeAllViews();

		LogHelper.d(logTag, "request type (0-url , 1-api) :" + requestType);

		// An unknown type reports failure and finishes; in TYPE_API a null list finishes without
		// reporting anything.
		switch (requestType) {
		case TYPE_WEB:
			url = "www.google.com";
			if (TextUtils.isEmpty(url)) {
				LogHelper.d(logTag, "url is empty , finish .");
				finish();
			}

			// JavaScript is on, and the clients below keep the progress indicators in step and
			// push every link out of this view.
			webView = new WebView(this);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(webChromeClient);
			rootLayout.addView(webView, contentParams);
			webView.loadUrl(url);
			LogHelper.i(logTag, "hot apps show ads successed .");
			AdManager.dispatchShowAdsSuccessedMessage(4,
					"hot apps show ads successed .");
			break;

		case TYPE_API:
			// The same value 4 is passed to every AdManager and TrackerHelper call in this class.
			this.adInfos = AdManager.getAvailableAdInfos(4, adInfoJson);

			if (adInfos == null) {
				finish();
				break;
			}

			this.titleImage = new ImageView(this);

			// A missing or unreadable asset is only logged, leaving the title blank; the divider
			// below is handled the same way.
			try {
				InputStream imgStream = getAssets().open("hotapps_title.png");
				Bitmap titleBitmap = BitmapFactory.decodeStream(imgStream);
				this.titleImage.setImageBitmap(titleBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			LinearLayout.LayoutParams paramsForTitle = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			rootLayout.addView(this.titleImage, paramsForTitle);

			this.adList = new ListView(this);

			adList.setCacheColorHint(Color.TRANSPARENT);
			adList.setBackgroundColor(Color.WHITE);

			try {
				InputStream dividerStream = getAssets().open(
						"hotapps_divider.png");
				BitmapDrawable bmpDivider = new BitmapDrawable(dividerStream);
				adList.setDivider(bmpDivider);
			} catch (Exception e) {
				e.printStackTrace();
			}

			adList.setAdapter(new HotAppsAdapter());
			adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					// Ignores taps outside the list, e.g. position 5 with 5 ads, whose last index
					// is 4.
					if (adInfos == null || position > adInfos.size() - 1) {
						return;
					}

					final HotAppsAdInfo adInfo = (HotAppsAdInfo) adInfos
							.get(position);

					if (adInfo != null) {
						String targetUrl = adInfo.getTargetUrl();

						// In test mode no click is saved and the ad's target URL opens as is;
						// otherwise the click is saved and the URL to open becomes the click URL
						// with local params appended for an event whose action is 2.
						if (!AdManager.isTestMode()) {
							boolean isOK = TrackerHelper.addClickEvent(
									HotAppsActivity.this,
									adInfo.getPromotePackageName(), 4);
							LogHelper.d(logTag,
									"save click event adId: "
											+ adInfo.getId()
											+ " , packageName : "
											+ adInfo.getPromotePackageName()
											+ " , successed : " + isOK);

							String clickUrl = adInfo.getClickUrl();
							Event event = new Event(
									adInfo.getPromotePackageName(), 4);
							// click action
							event.action = 2;
							targetUrl = TrackerHelper.appendLocalParams(
									HotAppsActivity.this, clickUrl, event);
						}

						// A malformed URL, or no activity able to view it, is logged and the tap
						// does nothing.
						try {
							Uri uri = Uri.parse(targetUrl);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			rootLayout.addView(adList, contentParams);

			LogHelper.i(logTag, "hot apps show ads successed .");
			AdManager.dispatchShowAdsSuccessedMessage(4,
					"hot apps show ads successed .");
			break;
		default:
			LogHelper.i(logTag, "hot apps request type error .");
			AdManager.dispatchShowAdsFailedMessage(4,
					"hot apps request type error .");
			finish();
			break;
		}

		// Runs in every branch, even after finish(), so the activity still gets the root layout,
		// empty in the failure cases.
		setContentView(rootLayout);
	}

	/**
	 * Reads adInfos from the enclosing activity on each call, so it relies on onCreate having set
	 * a non-null list before the adapter is attached.
	 */
	final class HotAppsAdapter extends BaseAdapter {
		private HotAppsActivity activity;

		HotAppsAdapter() {
			this.activity = HotAppsActivity.this;
		}

		@Override
		public int getCount() {
			return activity.adInfos.size();
		}

		@Override
		public Object getItem(int index) {
			return activity.adInfos.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup group) {
			LogHelper.d(logTag, "position : " + position);
			LogHelper.d(logTag, "converView is null : " + (converView == null));
			View view = null;
			ImageView iconImage = null;
			TextView titleText = null;
			TextView descText = null;

			ImageView arrowImage = null;

			// A recycled row view is reused as is; only a fresh one is inflated from the
			// "hotapps_item" layout found by name, and a failed inflation returns null.
			if (converView == null) {
				try {
					LayoutInflater inflater = LayoutInflater
							.from(activity);
					int layoutId = ResourceUtil.findLayoutIdByName(
							this.activity, "hotapps_item");
					view = inflater.inflate(layoutId, group, false);
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}
			} else {
				view = converView;
			}

			HotAppsAdInfo adInfo;

			try{
				// Odd positions get a light grey background; even positions keep whatever
				// background the view already has.
				if (position % 2 == 1) {
					int oddColor = Color.parseColor("#F3F3F3");
					view.setBackgroundColor(oddColor);
				}

				adInfo = (HotAppsAdInfo) activity.adInfos.get(position);
				if (adInfo != null ) {
					int iconViewId = ResourceUtil.findViewIdByName(
							this.activity, "iv_icon");
					// The icon shows a loading placeholder from assets; the view is cast to
					// CachedImageView, so the layout must use that type for iv_icon.
					iconImage = (CachedImageView) view.findViewById(iconViewId);

					LogHelper.d(logTag, "icon url : " + adInfo.getIconUrl());

					try {
						InputStream iconInStream = this.activity.getAssets()
								.open("hotapps_loading.png");
						Bitmap iconBitmap = BitmapFactory
								.decodeStream(iconInStream);
						iconImage.setImageBitmap(iconBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}

					int titleViewId = ResourceUtil.findViewIdByName(
							this.activity, "tv_title");
					titleText = (TextView) view.findViewById(titleViewId);

					int descViewId = ResourceUtil.findViewIdByName(
							this.activity, "tv_des");
					descText = (TextView) view.findViewById(descViewId);

					int arrowViewId = ResourceUtil.findViewIdByName(
							this.activity, "iv_arrow");
					arrowImage = (ImageView) view.findViewById(arrowViewId);
					try {
						InputStream arrowInStream = getAssets().open(
								"hotapps_arrow.png");
						Bitmap arrowBitmap = BitmapFactory
								.decodeStream(arrowInStream);
						arrowImage.setImageBitmap(arrowBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}

					titleText.setText(adInfo.getTitle());
					descText.setText(adInfo.getDescription());

					// impressions are tracked once per promoted package
					if (!trackedPackages.containsKey(adInfo.getPromotePackageName())) {
						TrackerHelper.dispatchEvent(this.activity,
								adInfo.getImpresseionUrl(),
								adInfo.getPromotePackageName(),
								4,
								1,
								new TrackThread.TrackStateListener() {
									@Override
									public void onTrackSuccessed(String url,
											String response, Event event) {
										LogHelper.d(logTag,
												"track successed , url: " + url);
										trackedPackages.put(
												event.packageName,
												event.packageName);
									}

									@Override
									public void onTrackFailed(String url,
											Event event) {
										LogHelper.d(logTag,
												"track failed , url: " + url);
									}
								});
						LogHelper.d(logTag,
								"dispatch impression event . url : "
										+ adInfo.getImpresseionUrl()
										+ " , packagename: "
										+ adInfo.getPromotePackageName());
					}				
				}			
			}catch(Exception e){
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Shows both window progress indicators from page start until the page finishes.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		public final void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			HotAppsActivity.this.setProgressBarIndeterminateVisibility(false);
			HotAppsActivity.this.setProgressBarVisibility(false);
		}

		public final void onPageStarted(WebView webview, String url,
				Bitmap bmp) {
			super.onPageStarted(webview, url, bmp);
			HotAppsActivity.this.setProgressBarIndeterminateVisibility(true);
			HotAppsActivity.this.setProgressBarVisibility(true);
		}

		// Returning true keeps the WebView from loading any link itself; each link goes to an
		// outside ACTION_VIEW activity in a new task, and failure to start one is only logged.
		public final boolean shouldOverrideUrlLoading(WebView webview,
				String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				HotAppsActivity.this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView webview, int progress) {
			super.onProgressChanged(webview, progress);
			// WebView progress runs from 0 to 100 while the window progress bar runs from 0 to
			// 10000, so 42 becomes 4200.
			HotAppsActivity.this.setProgress(progress * 100);
			LogHelper.d(logTag, "new progress:" + progress);
		}
	};
}
