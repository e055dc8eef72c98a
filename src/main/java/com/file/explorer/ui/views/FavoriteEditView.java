/*
 * A three-cell grid bar that offers select-all, delete and cancel, and forwards taps to an
 * OnFavoriteEditFunctionClickListener. Both constructors inflate favorite_view into this layout,
 * then bind a MyFunctionAdapter and the item click handler to the grid. The adapter's highlight
 * flag decides two things: whether the delete cell is drawn enabled, and whether a delete tap is
 * forwarded at all. Callers flip that flag through getAdapter() and show or hide the bar with
 * onShow and onDismiss.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.mobileads.R;

/**
 * 收藏夹下编辑功能视图，有全选，删除， 取消3个功能
 * 
 * 
 */
public class FavoriteEditView extends LinearLayout {

	// 全选，删除， 取消按钮资源
	private static final int[] EDIT_FUNCTION_ICONS = { R.drawable.btn_select_all,
			R.drawable.btn_delete, R.drawable.btn_cancel };
	/**
	 * Parallel to EDIT_FUNCTION_ICONS, so index i in both arrays describes the same cell. getCount
	 * uses the icon array's length, so this array must be at least as long.
	 */
	private static final int[] EDIT_FUNCTION_TEXT = {R.string.edit_select_all,R.string.edit_delete, 
		R.string.edit_cancel};
	/**
	 * These indexes double as grid positions, and onItemClick switches on the clicked position.
	 * Reordering the arrays therefore changes which callback each cell fires.
	 */
	static final int SELECTE_ALL_POSITION = 0;
	static final int DELETE_POSITION = 1;
	private static final int CANCEL_POSITION = 2;
	Animation showAnimation;
	Animation dismissAnimation;

	private GridView mGridView;
	/**
	 * Stays null until a listener is set; every branch of onItemClick checks for null, so taps
	 * before then are ignored.
	 */
	private OnFavoriteEditFunctionClickListener mOnEditFunctionClickListener;
	private MyFunctionAdapter myFunctionAdapter;

	/**
	 * 事件回调接口
	 * 
	 * 
	 */
	public interface OnFavoriteEditFunctionClickListener {
		void onSelectAll();

		void onDelete();

		void onCancel();
	}

	public void setOnFavoriteEditFunctionClickListener(
			OnFavoriteEditFunctionClickListener listener) {
		mOnEditFunctionClickListener = listener;
	}

	public FavoriteEditView(Context context) {
		super(context);

		// initContentView must run first because initContentData uses the mGridView that it looks
		// up.
		initContentView(context);
		initContentData();
	}

	public FavoriteEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView(context);
		initContentData();

	}

	private void initContentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.favorite_view, this);
		mGridView = (GridView) findViewById(R.id.editFunctionsGrid);
	}

	private void initContentData() {
		myFunctionAdapter = new MyFunctionAdapter(getContext());
		mGridView.setAdapter(myFunctionAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		initAnimation();
	}
	
	/**
	 * Returns the adapter the grid is bound to, so calling highlightAllFunction or
	 * highlightNormalFunction on it redraws the visible cells.
	 */
	public MyFunctionAdapter getAdapter(){
		if(myFunctionAdapter==null){
			myFunctionAdapter =  new MyFunctionAdapter(getContext());
		}
		return myFunctionAdapter;
	}

	/**
	 * 初始化动画
	 */
	void initAnimation() {

		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_enter);

		dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_exit);
		// Only the dismiss animation gets the listener. Its end handler compares identity, so it
		// hides the view after dismissAnimation and never after showAnimation.
		dismissAnimation.setAnimationListener(mAnimationListener);
	}

	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == dismissAnimation) {
				setVisibility(View.GONE);
			}
		}

	};

	public void onShow() {
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the bar immediately, without playing dismissAnimation.
	 */
	public void onDismiss() {
		setVisibility(View.GONE);
	}

	/**
	 * 事件监听接口 回调给调用者
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case SELECTE_ALL_POSITION:
				if (mOnEditFunctionClickListener != null)
					mOnEditFunctionClickListener.onSelectAll();
				break;

			case DELETE_POSITION:
				// Delete is forwarded only while the adapter's highlight flag is true, which
				// matches the delete cell being drawn disabled otherwise. A tap on the greyed cell
				// does nothing.
				if(myFunctionAdapter.getIsHighlightAllFuncion())
				if (mOnEditFunctionClickListener != null)
					mOnEditFunctionClickListener.onDelete();
				break;

			case CANCEL_POSITION:
				if (mOnEditFunctionClickListener != null)
					mOnEditFunctionClickListener.onCancel();
				break;
			}
		}
	};

	/**
	 * Serves three fixed cells; getItem returns the icon resource id at a position, and getItemId
	 * returns the position itself.
	 */
	public static class MyFunctionAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		/**
		 * While false, only the select-all and cancel cells are enabled.
		 */
		boolean isHighlightAllFunction = false;

		MyFunctionAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return EDIT_FUNCTION_ICONS.length;
		}

		@Override
		public Object getItem(int position) {
			return EDIT_FUNCTION_ICONS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused as is. Every field below is set again on each call,
			// so a reused cell never keeps the text or enabled state of its previous position.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.edit_view_item, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			Button icon = (Button) convertView.findViewById(R.id.btn);
			title.setText(EDIT_FUNCTION_TEXT[position]);
			icon.setBackgroundResource(EDIT_FUNCTION_ICONS[position]);
			// Example: with the flag false, position 1 (delete) is disabled and positions 0 and 2
			// are enabled; with the flag true, all three are enabled.
			if(!isHighlightAllFunction){
				if(position==SELECTE_ALL_POSITION||position==CANCEL_POSITION){
					icon.setEnabled(true);
					title.setEnabled(true);
				}else{
					icon.setEnabled(false);
					title.setEnabled(false);
				}
			}else{
				icon.setEnabled(true);
				title.setEnabled(true);
			}
			return convertView;
		}
		
		/**
		 * notifyDataSetChanged makes the grid call getView again, so the enabled states change on
		 * screen at once.
		 */
		public void highlightAllFunction(){
			isHighlightAllFunction = true;
			notifyDataSetChanged();
		}
		public void highlightNormalFunction(){
			isHighlightAllFunction = false;
			notifyDataSetChanged();
		}
		
		public boolean getIsHighlightAllFuncion(){
			return isHighlightAllFunction;
		}

	}

}
