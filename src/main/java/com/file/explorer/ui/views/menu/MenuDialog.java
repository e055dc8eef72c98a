/*
 * Shows a Menu as a dialog of icon tiles anchored to the bottom of the screen and reports the
 * chosen item back to the hosting Activity. setMenu, setTitleColor and setDividerDrawable must be
 * called before onCreate runs, because initMenu reads them once while it builds the layout and
 * later calls do not rebuild it. A tile click dismisses the dialog and passes the item, found by
 * the tile's view id, to Activity.onMenuItemSelected with the stored feature id. Every dismiss
 * also calls Activity.onPanelClosed, so the context must be an Activity.
 */
package com.file.explorer.ui.views.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.file.explorer.util.DisplayManager;
import com.file.explorer.util.Log;
import com.mopub.mobileads.R;

import java.util.ArrayList;

public class MenuDialog extends Dialog {

	private static final String TAG = MenuDialog.class.getSimpleName();

	private LinearLayout mLayout;
	private Menu mMenu;
	private int mFeatureId;
	private int mTitleColor = Color.WHITE;
	private Drawable mDividerDrawable;

	public MenuDialog(Context context) {
		super(context, R.style.MenuDialog);

		// Bottom gravity and a transparent window background show the content as a strip along the
		// bottom of the screen, animated by the PopupAnimation style.
		getWindow().setWindowAnimations(R.style.PopupAnimation);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The context is kept for initMenu and for the two Activity callbacks, which cast it.
		mContext = context;
		setCanceledOnTouchOutside(true);
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setDividerDrawable(Drawable d) {
		mDividerDrawable = d;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new LinearLayout(mContext);
		mLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.bg_menu));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mLayout.setLayoutParams(params);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);

		initMenu();
		// After the content is set, the window is widened to the full screen width so the menu
		// strip spans the screen.
		setContentView(mLayout);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		((FrameLayout) findViewById(android.R.id.content)).setForeground(null);
	}

	/**
	 * Creates one tile per menu item, but places only the visible tiles, arranged by how many
	 * there are. None adds nothing, and one fills the width. Two share a single row at weight 0.5
	 * each, with an optional divider between them. Three or more are split into two rows. A null
	 * menu leaves the layout empty.
	 */
	private void initMenu() {
		if (mMenu != null) {
			int count = mMenu.size();
			IconMenuItemView[] views = new IconMenuItemView[count];
			ArrayList<Integer> visibleIndexs = new ArrayList<Integer>(count);
			for (int i = 0; i < count; i++) {
				MenuItem item = mMenu.getItem(i);
				views[i] = new IconMenuItemView(mContext);
				// The tile id is the item id, so the click listener can get the item back with
				// findItem.
				views[i].setId(item.getItemId());
				views[i].setTitle(item.getTitle());
				views[i].setTitleColor(mTitleColor);
				views[i].setIcon(item.getIcon());
				views[i].setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.fileview_selector));
				boolean visible = item.isVisible();
				if (visible) {
					visibleIndexs.add(i);
				}
				// Hidden items still get a tile, but that tile is never added, since only indices
				// in visibleIndexs are placed.
				views[i].setVisibility(visible ? View.VISIBLE : View.GONE);
				views[i].setEnabled(item.isEnabled());
				views[i].setOnClickListener(mMenuOnClickListener);
			}

			if (visibleIndexs.size() == 0) {
			} else if (visibleIndexs.size() == 1) {
				mLayout.addView(
						views[visibleIndexs.get(0)],
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (visibleIndexs.size() == 2) {
				mLayout.setOrientation(LinearLayout.HORIZONTAL);
				mLayout.addView(views[visibleIndexs.get(0)],
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
				if (mDividerDrawable != null) {
					ImageView dividerLine = new ImageView(mContext);
					// The divider is as wide as the drawable's intrinsic width and as tall as the
					// row.
					LayoutParams lp = new LayoutParams(
							mDividerDrawable.getIntrinsicWidth(),
							LayoutParams.MATCH_PARENT);
					lp.setMargins(0, 0, 0, 0);
					dividerLine.setLayoutParams(lp);
					dividerLine.setBackgroundDrawable(mDividerDrawable);
					mLayout.addView(dividerLine);
				}
				mLayout.addView(views[visibleIndexs.get(1)],
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
			} else {
				// The two rows are stacked, one above the other.
				mLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layoutTop = new LinearLayout(mContext);
				layoutTop.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout layoutBottom = new LinearLayout(mContext);
				layoutBottom.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = DisplayManager.dipToPixel(5);
				lp.bottomMargin = DisplayManager.dipToPixel(5);
				mLayout.addView(layoutTop, lp);
				mLayout.addView(layoutBottom, lp);

				// The top row gets the smaller half. For 5 visible items, topChildCount is 2 and
				// bottomChildCount is 3.
				int topChildCount = visibleIndexs.size() / 2;
				int bottomChildCount = visibleIndexs.size() - topChildCount;

				LinearLayout.LayoutParams topLp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams bottomLp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// Each row divides a fixed 300dp evenly among its tiles. With 5 items, each top
				// tile is width/2 and each bottom tile is width/3, using integer division.
				int width = DisplayManager.dipToPixel(300);
				Log.v(TAG, "width = " + width);
				topLp.gravity = Gravity.CENTER;
				topLp.width = width / topChildCount;

				bottomLp.gravity = Gravity.CENTER;
				bottomLp.width = width / bottomChildCount;

				for (int i = 0; i < visibleIndexs.size(); i++) {
					LinearLayout layout = layoutTop;
					LinearLayout.LayoutParams tempLp = topLp;
					// Indices below topChildCount go to the top row and the rest go to the bottom
					// row, which keeps the menu order.
					if (i >= topChildCount) {
						layout = layoutBottom;
						tempLp = bottomLp;
					}
					layout.addView(views[visibleIndexs.get(i)], tempLp);
				}
			}
		}
	}

	/**
	 * Stores the menu and its feature id. This must happen before the dialog is first shown so
	 * that initMenu and the callbacks can see them.
	 */
	public void setMenu(int featureId, Menu menu) {
		mMenu = menu;
		mFeatureId = featureId;
	}

	private View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is dismissed first, so onPanelClosed reaches the Activity before
			// onMenuItemSelected.
			dismiss();
			Activity activity = (Activity) mContext;
			activity.onMenuItemSelected(mFeatureId,
					mMenu.findItem(v.getId()));
		}
	};

	private Context mContext;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The Menu key closes the dialog and is consumed. Other keys get the default Dialog
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void dismiss() {
		// Every close path through dismiss, including a tile click and the Menu key, informs the
		// Activity that the panel closed.
		super.dismiss();
		Activity activity = (Activity) mContext;
		activity.onPanelClosed(mFeatureId, mMenu);
	}
}
