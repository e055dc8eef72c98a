/*
 * Defines an abstract RelativeLayout base for splash content views. Each constructor adds a
 * full-size inner layout, and subclasses supply show, hide and init. While the view is attached, a
 * Timer fires every 100 ms and posts message 0 to a Handler, which calls the orientation listener
 * when the orientation has changed. On detach the timer is cancelled and release frees the bitmaps
 * and the GIF stream; a later attach builds a new timer and task.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.view.gifview.GifView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseView extends RelativeLayout {
	/**
	 * Created with no Looper argument, so messages are handled on the thread that constructed the
	 * view and the listener runs there rather than on the Timer thread.
	 */
	private Handler orientationHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:{
					int orientation = DroidHelper.getScreenOrientation(BaseView.this.getContext());
					// screenOrientation starts at 0 and is updated only while a listener is set.
					// For example, with the stored value at 0 and a portrait reading of 1, the
					// values differ, so 1 is stored and the listener is called; the next poll
					// reads 1 again and calls nothing.
					if ((orientation != screenOrientation)
							&& (mOrientationChangeListener != null)) {
						screenOrientation = orientation;
						mOrientationChangeListener.onOrientationChanged();
					}
					break;
				}
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * onDetachedFromWindow nulls this field, which is how onAttachedToWindow knows to build a
	 * fresh Timer and task.
	 */
	private Timer orientationTimer = new Timer();
	/**
	 * A TimerTask can be scheduled only once, so an attach after a detach makes a new one along
	 * with the new Timer.
	 */
	private TimerTask orientationTask = new TimerTask() {
		@Override
		public final void run() {
			orientationHandler.sendEmptyMessage(0);
		}
	};
	private int screenOrientation;
	protected static final int DEFAULT_SKIPBUTTON_IMAGE_WIDTH = 40;
	protected static final int DEFAULT_SKIPBUTTON_IMAGE_HEIGHT = 40;
	/**
	 * Content-type codes run 0 to 2; the skip-button corner codes below run 0 to 3, clockwise from
	 * left top.
	 */
	protected static final int CONTENT_TYPT_PNG = 0;
	protected static final int CONTENT_TYPT_JPG = 1;
	protected static final int CONTENT_TYPT_GIF = 2;

	protected static final int SKIP_BUTTON_LOCATION_LEFT_TOP = 0;
	protected static final int SKIP_BUTTON_LOCATION_RIGHT_TOP = 1;
	protected static final int SKIP_BUTTON_LOCATION_RIGHT_BOTTOM = 2;
	protected static final int SKIP_BUTTON_LOCATION_LEFT_BOTTOM = 3;

	protected RelativeLayout mMainLayout;
	protected RelativeLayout mContentLayout;
	protected View mContentView;
	protected ImageView mContentImageView;
	protected GifView mContentGifView;
	protected Button mSkipBtn;
	protected SplashWindow.OrientationChangeListener mOrientationChangeListener;
	protected Bitmap mContentBitmap;
	protected Bitmap mSkipBtnBitmap;
	protected Bitmap mBaseContentBitmap;
	protected Bitmap mBaseSkipBtnBitmap;
	protected ContentListener mContentListener;
	protected Animation mInAnimation;
	protected Animation mOutAnimation;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected float mDensity = 1.0F;
	protected InputStream mGifInputStream;

	public BaseView(Context context) {
		super(context);
		initMainLayout();
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMainLayout();
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMainLayout();
	}

	/**
	 * Every constructor calls this, so mMainLayout already fills this view before any subclass
	 * constructor code runs.
	 */
	private void initMainLayout() {
		this.mMainLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams mainlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(this.mMainLayout, mainlp);
	}

	/**
	 * The listener accessors lock on this view, so a value set on one thread is visible to a get
	 * on another.
	 */
	public ContentListener getContentListener() {
		synchronized (this) {
			return this.mContentListener;
		}
	}

	public void setContentListener(ContentListener adlistener) {
		synchronized (this) {
			this.mContentListener = adlistener;
		}
	}

	public void setOrientationChangeListener(
			SplashWindow.OrientationChangeListener listener) {
		synchronized (this) {
			this.mOrientationChangeListener = listener;
		}
	}

	protected void refreshScreenSize() {
		// Fallback size of 480x800 at density 1.5, kept only if the orientation is neither portrait
		// nor landscape; the density default is always overwritten by the next call.
		this.mScreenWidth = 480;
		this.mScreenHeight = 800;
		this.mDensity = 1.5F;

		int orientation = DroidHelper.getScreenOrientation(getContext());
		// Density is read before the orientation switch, so it is updated whatever the orientation
		// is.
		this.mDensity = DroidHelper.getScreenDensity(getContext());
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				this.mScreenWidth = DroidHelper.getScreenWidth(
						getContext(), true);
				this.mScreenHeight = DroidHelper.getScreenHeight(
						getContext(), true);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				this.mScreenWidth = DroidHelper.getScreenWidth(
						getContext(), true);
				this.mScreenHeight = DroidHelper.getScreenHeight(
						getContext(), true);
				break;
		}
	}

	/**
	 * Polling starts 100 ms after attach and repeats every 100 ms. A first attach uses the Timer
	 * and task built with the field initialisers.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.orientationTimer == null) {
			this.orientationTimer = new Timer();
			this.orientationTask = new TimerTask() {
				@Override
				public final void run() {
					orientationHandler.sendEmptyMessage(0);
				}
			};
		}
		// Scheduling throws if the task is already scheduled or the Timer is cancelled; the
		// exception is printed and the view stays attached without polling.
		try {
			this.orientationTimer.schedule(this.orientationTask, 100L, 100L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cancel the timer before releasing resources so no further poll is queued; it is nulled so a
	 * later attach creates a new Timer and task.
	 */
	protected void onDetachedFromWindow() {
		if (this.orientationTimer != null) {
			this.orientationTimer.cancel();
			this.orientationTimer = null;
		}
		release();
		super.onDetachedFromWindow();
	}

	/**
	 * mMainLayout is set in every constructor, so this body is skipped only if a subclass clears it.
	 * Both orientation branches set width and height to MATCH_PARENT.
	 */
	public void refreshLayout() {
		if (this.mMainLayout != null) {
			// The cached size and density are refreshed before the layout params are changed.
			refreshScreenSize();
			int orientation = DroidHelper.getScreenOrientation(getContext());
			switch (orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					// getLayoutParams() is non-null only once this view has a parent; SplashWindow
					// adds the view with setContentView before its handler can call this method.
					getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
					getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
					getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
					break;
			}
		}
	}

	protected void visibleSelf() {
		setVisibility(View.VISIBLE);
		invalidate();
	}

	protected void hideSelf() {
		// GONE rather than INVISIBLE, so the hidden view takes no layout space.
		setVisibility(View.GONE);
		invalidate();
	}

	public abstract void show();

	public abstract void hide();

	protected abstract void init();

	/**
	 * Each of the four bitmaps is recycled only when ImageManager reports it available. Any
	 * failure to close the GIF stream is printed rather than thrown. onDetachedFromWindow calls
	 * this method, and it is public so an owner can also call it earlier.
	 */
	public void release() {
		if (ImageManager.isBitmapAvailable(this.mContentBitmap)) {
			this.mContentBitmap.recycle();
		}
		if (ImageManager.isBitmapAvailable(this.mSkipBtnBitmap)) {
			this.mSkipBtnBitmap.recycle();
		}

		if (ImageManager.isBitmapAvailable(this.mBaseContentBitmap)) {
			this.mBaseContentBitmap.recycle();
		}

		if (ImageManager.isBitmapAvailable(this.mBaseSkipBtnBitmap)) {
			this.mBaseSkipBtnBitmap.recycle();
		}
		if (this.mGifInputStream != null) {
			try {
				this.mGifInputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		destroyDrawingCache();
	}
}
