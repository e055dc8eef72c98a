/*
 * A list row inflated from list_item_fileitem into this FrameLayout, made up of an icon, a title,
 * a summary, a check box and a cut mark. initView looks each child up once, and the setters simply
 * forward to those children.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.mobileads.R;

/**
 * 通用项目视图，由图标，标题和简述组成。其中标题是必要项，另两项根据需要可以选择性显示
 * 
 * 
 */
public class FileView extends FrameLayout {

	private ImageView mIconView;
	private TextView mTitleView;
	private TextView mSummaryView;
	private CheckBox mCheckBox;
	private ImageView mMarkCutView;

	public FileView(Context context) {
		super(context);
		initView();
	}

	public FileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The background selector is set before inflating, and the inflated children are attached
	 * directly to this FrameLayout.
	 */
	private void initView() {
		setForegroundGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.fileview_selector);
		View.inflate(getContext(), R.layout.list_item_fileitem, this);

		mIconView = (ImageView) findViewById(R.id.icon);
		mTitleView = (TextView) findViewById(R.id.title);
		mSummaryView = (TextView) findViewById(R.id.summary);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		mMarkCutView = (ImageView)findViewById(R.id.mark_cut);
	}

	public void setIcon(Drawable drawable) {
		mIconView.setImageDrawable(drawable);
	}

	public ImageView getIconView() {
		return mIconView;
	}

	public void setTitle(CharSequence name) {
		mTitleView.setText(name);
	}

	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	public void setTitleColor(ColorStateList colors) {
		mTitleView.setTextColor(colors);
	}

	public void setSummary(CharSequence summary) {
		mSummaryView.setText(summary);
	}

	
	
	public void showCheckBox() {
		mCheckBox.setVisibility(VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden box gives up its space in the row.
	 */
	public void hideCheckBox() {
		mCheckBox.setVisibility(GONE);
	}

	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setMarkCutVisibility(int visibility){
		mMarkCutView.setVisibility(visibility);
	}
}
