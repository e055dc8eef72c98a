/*
 * A horizontally scrolling breadcrumb bar. setPath splits a path into segments and adds one
 * NavigationButton per segment to an inner horizontal LinearLayout, tagging each button with the
 * path it stands for; a tap reports the root name and that tag to the listener. setRootName must
 * be called before setPath, because the root name ("SD Card", "Device" or "Network") chooses how
 * segments are built, and any other value leaves the bar empty. After each rebuild, the bar
 * scrolls to its right end so the deepest segment is in view.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.file.explorer.LocalFileService;
import com.file.explorer.util.DisplayManager;
import com.file.explorer.util.Log;
import com.mopub.mobileads.R;

import java.io.File;

public class FileNavigationBar extends HorizontalScrollView {
	private static final String TAG = FileNavigationBar.class.getSimpleName();

	private OnNavigationBarItemClickListener mOnNavigationBarItemClickListener;

	/*
	 * it's content view. all the items of navigation add to it
	 */
	private LinearLayout mContentLayout;
	private String mRootName;
	private String mPath;

	public FileNavigationBar(Context context) {
		super(context);
		init();
	}

	public FileNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FileNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A HorizontalScrollView takes a single child, so the add and remove overrides route to
	 * mContentLayout; init uses super.addView to attach that layout itself.
	 */
	@Override
	public void addView(View child) {
		mContentLayout.addView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		mContentLayout.addView(child, params);
	}

	@Override
	public void removeView(View view) {
		mContentLayout.removeView(view);
	}

	@Override
	public void removeAllViews() {
		mContentLayout.removeAllViews();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setSmoothScrollingEnabled(true);
		Context context = getContext();
		mContentLayout = new LinearLayout(context);
		mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(mContentLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	public void setRootName(String rootName) {
		mRootName = rootName;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * The first segment is the root label and gets childPath unchanged; each later segment extends
	 * childPath by one level. Example with root "Device" and path "/sdcard/a": the text becomes
	 * "Device/sdcard/a" and the buttons are tagged "/", "/sdcard" and "/sdcard/a".
	 */
	private void setViews(String path, String childPath) {
		String[] childText = path.split(File.separator);
		if (childText.length > 0) {
			String child = childText[0];
			Button btn = createItem(child, childPath);
			addView(btn);
		}
		for (int i = 1; i < childText.length; i++) {
			String child = childText[i];
			// Avoids a double slash when childPath is the bare root "/".
			if (!childPath.endsWith("/")) {
				childPath = childPath + "/" + child;
			} else {
				childPath = childPath + child;
			}
			Button btn = createItem(child, childPath);
			addView(btn);
		}
		scrollToRight();
	}

	public void setPath(String path) {
		// path should't be empty
		if (TextUtils.isEmpty(path)) {
			// An empty path leaves the current buttons and mPath unchanged.
			return;
		}
		mPath = path;
		removeAllViews();

		// replaceFirst treats LocalFileService.SDCARD as a regular expression and swaps the
		// matching prefix for the visible root name. The root button then points back at SDCARD.
		if ("SD Card".equals(mRootName)) {
			path = path.replaceFirst(LocalFileService.SDCARD, mRootName);
			String childPath = LocalFileService.SDCARD;
			setViews(path, childPath);

		} else if ("Device".equals(mRootName)) {
			// Only the leading slash is replaced, so "/" becomes "Device/" and the root button is
			// tagged "/".
			path = path.replaceFirst("/", mRootName + "/");
			String childPath = "/";
			setViews(path, childPath);
		} else if ("Network".equals(mRootName)) {
			setViewsForDropbox(path);
		}
	}

	private void setViewsForDropbox(String path) {
		String childPath = "";
		// Example: "/Apps/x" becomes "Network/Dropbox/Apps/x", producing buttons tagged "Network",
		// "/", "/Apps" and "/Apps/x". The first button's tag is the root name itself, not a path.
		path = path.replaceFirst("/", mRootName + "/" + "Dropbox/");

		String[] childText = path.split(File.separator);

		for (int i = 0; i < childText.length; i++) {
			String child = childText[i];
			if (i == 0) {
				Button btn = createItem(child, child);
				addView(btn);
			} else if (i == 1) {
				Button btn = createItem(child, "/");
				addView(btn);
			} else {
				childPath = childPath + "/" + child;
				Button btn = createItem(child, childPath);
				addView(btn);
			}
		}
		scrollToRight();
	}

	/**
	 * The tag carries the target path that the click listener reads back.
	 */
	private Button createItem(String name, String path) {
		Button btn = new NavigationButton(getContext());
		btn.setText(name);
		btn.setTag(path);
		btn.setOnClickListener(mItemClickListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(params);
		return btn;
	}

	public void setOnNavigationBarItemClickListener(OnNavigationBarItemClickListener l) {
		mOnNavigationBarItemClickListener = l;
	}

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is always a String here, because createItem is the only place buttons get
			// tags and it stores the path string.
			String path = (String) v.getTag();
			Log.d(TAG, path);
			if (mOnNavigationBarItemClickListener != null) {
				mOnNavigationBarItemClickListener.onNavigationItemClick(mRootName, path);
			}
		}
	};

	/**
	 * Posted rather than run directly, so the scroll happens after layout has measured the newly
	 * added buttons; run now, it would use the old content width.
	 */
	private void scrollToRight() {
		post(mScrollRunnable);
	}

	Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Asking for the full content width scrolls to the end, because the scroll view clamps
			// the offset to its maximum.
			FileNavigationBar.this.smoothScrollTo(mContentLayout.getWidth(), 0);
		}
	};

	public interface OnNavigationBarItemClickListener {
		public void onNavigationItemClick(String rootName, String path);
	}

	public static class NavigationButton extends Button {

		private static final int TEXT_PADDING_RIGHT = 15;
		private static final int TEXT_PADDING_LEFT = 10;
		/**
		 * The sizes below are in dip and converted with DisplayManager.dipToPixel. The text size
		 * goes to setTextSize(float), which reads its value as scaled pixels.
		 */
		private static final int MIN_WIDTH = 110;// dip
		private static final int DEFUALT_TEXT_SiZE = 18;// dp

		public NavigationButton(Context context) {
			super(context);
			setBackgroundResource(R.drawable.line_on_title_bar);
			setMinWidth(DisplayManager.dipToPixel(MIN_WIDTH));
			setTextColor(getContext().getResources().getColor(R.color.navigation_text));
			setTextSize(DEFUALT_TEXT_SiZE);
			setPadding(DisplayManager.dipToPixel(TEXT_PADDING_LEFT), 0,
					DisplayManager.dipToPixel(TEXT_PADDING_RIGHT), 0);
			setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

	}

}
