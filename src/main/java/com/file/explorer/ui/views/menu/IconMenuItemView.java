/*
 * Builds a clickable tile for one menu entry, with an icon stacked above a centered single-line
 * title in a vertical, centered LinearLayout. The setters only forward to the two child views, so
 * they can be called any time after construction. The title is white until setTitleColor replaces
 * it.
 */
package com.file.explorer.ui.views.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.explorer.util.DisplayManager;

public class IconMenuItemView extends LinearLayout {
	private ImageView mIcon;
	private TextView mTitle;
	private LayoutParams mParams;

	public IconMenuItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		int space = DisplayManager.dipToPixel(3);

		// A single LayoutParams object is shared by the icon and the title, so each gets the full
		// width and a 3dp margin above and below.
		mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER;
		mParams.topMargin = space;
		mParams.bottomMargin = space;

		mIcon = new ImageView(context);
		mIcon.setScaleType(ScaleType.CENTER);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine(true);
		mTitle.setGravity(Gravity.CENTER);
		addView(mIcon, mParams);
		addView(mTitle, mParams);
		setClickable(true);
	}

	public void setIcon(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}
}
