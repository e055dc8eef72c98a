/*
 * Shows a popup list of items next to an anchor view. The popup's background and position depend
 * on where the anchor's centre falls inside the parent view's area. The constructor records both
 * rectangles in window coordinates and inflates the list layout. The caller then sets items with
 * setItmes and calls show, which fills the list and places the popup. Choosing an item dismisses
 * the popup and then calls the listener with the item's index. The background choice and the
 * position use the same left/right halves and top/middle/bottom bands, so the drawable always
 * matches where the popup lands.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import com.file.explorer.util.DisplayManager;
import com.file.explorer.util.Log;
import com.mopub.mobileads.LogHelper;
import com.mopub.mobileads.R;

public class ContextMenuDialog extends PopupWindow {
    
    private static final String TAG = "ContextMenuDialog";
    
    /**
     * Vertical offset in pixels that computeY applies in the top and bottom cases.
     */
    private static final int BG_SPACING_EXTRA = DisplayManager.dipToPixel(22);
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    
    private static final int TOP = 0;
    private static final int MIDDLE = 1;
    private static final int BOTTOM = 2;
    
    private Context mContext;
    private View mContentView;
    private View mAnchorView;
    
    private int mScreenWidth,mScreenHeight;
    private Rect mAnchor;
    protected Rect mShowRect;
    
    private CharSequence[] mItems;
    private DialogInterface.OnClickListener mListener;

    public ContextMenuDialog(Context context,View parent,View v) {
        super(context);
        mContext = context;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        LogHelper.d(TAG, "---------------------");
        LogHelper.d(TAG, "screen width = " + mScreenWidth + " ,screen height = "
                + mScreenHeight);

        mAnchorView = v;
        int[] xy = new int[2];
        mAnchorView.getLocationInWindow(xy);
        // Captured only once here, so if the anchor view moves later, show still uses this earlier
        // position.
        mAnchor = new Rect(xy[0], xy[1], xy[0] + mAnchorView.getWidth(), xy[1] + mAnchorView.getHeight());
        
        int[] parentXY = new int[2];
        parent.getLocationInWindow(parentXY);
        // The parent's area decides the placement: its halves set the side and its quarter-point
        // bands set the vertical position.
        mShowRect = new Rect(parentXY[0], parentXY[1], parentXY[0] + parent.getWidth(), parentXY[1]+ parent.getHeight());
        
        // Calls the override below, which keeps the inflated view in mContentView for later
        // lookups and for the background.
        setContentView(R.layout.popup_list);
        setWidth(DisplayManager.dipToPixel(140));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }
    

    public void show() {
        // Items must be set before this. Without setItmes the list gets no adapter, but the popup
        // still shows.
        onCreate();
        updateShow();
    }

    private void onCreate() {
        if (mItems != null) {
            // The cast requires the view with id list in popup_list to be the nested ListView
            // class.
            ListView lv = (ListView) mContentView.findViewById(R.id.list);
            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext,R.layout.pupop_dialog_list_item, mItems);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    if (mListener != null) {
                        // The listener gets null instead of a DialogInterface, plus the clicked
                        // position.
                        mListener.onClick(null, position);
                    }
                }
            });
        }
    }

    protected void setContentView(int resId) {
        mContentView = View.inflate(mContext, resId, null);
        super.setContentView(mContentView);
    }

    public void setItmes(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mItems = items;
        mListener = listener;
    }
    
    protected void updateShow() {
        // Shows the popup at 0,0 first so the window exists, then measures the content and moves
        // it with update. The -1 sizes keep the current width and height.
        super.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, 0, 0);
        if (isShowing()) {
            // The anchor's centre point drives every placement decision below.
            int clickX = (mAnchor.left + mAnchor.right) / 2;
            int clickY = (mAnchor.bottom + mAnchor.top) / 2;

            setBackground(getBgOrientation(clickX), getBgGravity(clickY));

            // The width is exact at the 140dp set in the constructor, so vw equals that width.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getWidth(),View.MeasureSpec.EXACTLY);
            mContentView.measure(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);

            int vh = mContentView.getMeasuredHeight();
            int vw = mContentView.getMeasuredWidth();

            Log.d(TAG, "vh = " + vh);
            Log.d(TAG, "vw = " + vw);
            Log.d(TAG, "[Anchor] left = " + mAnchor.left + ", top = "
                    + mAnchor.top + ", right = " + mAnchor.right + ", bottom = "
                    + mAnchor.bottom);

            int x = computeX(clickX, vw);
            int y = computeY(clickY, vh);

            update(x, y, -1, -1);
        }
    }
    
    private int getBgOrientation(int x) {
        if (x < (mShowRect.left + mShowRect.right) / 2) {
            return LEFT;
        }
        return RIGHT;
    }

    /**
     * Splits the parent's height into bands at its quarter points. Example with top 0 and bottom
     * 800: the middle is 400, so y below 200 is TOP, y above 600 is BOTTOM, and 200..600 is
     * MIDDLE.
     */
    private int getBgGravity(int y) {
        int bgGravity = 0;
        int average_y = (mShowRect.top + mShowRect.bottom) / 2;
        if (y < (mShowRect.top + average_y) / 2) {
            bgGravity = TOP;
        } else if (y > (mShowRect.bottom + average_y) / 2) {
            bgGravity = BOTTOM;
        } else {
            bgGravity = MIDDLE;
        }
        return bgGravity;
    }
    
    /**
     * An anchor in the left half gets the popup starting at its centre; one in the right half gets
     * the popup ending there. For example, clickX 600 with vw 300 gives x 300.
     */
    private int computeX(int clickX, int vw) {
        int x = 0;
        if (clickX < (mShowRect.left + mShowRect.right) / 2) {
            x = clickX ;
        } else {
            x = clickX - vw ;
        }
        return x;
    }

    /**
     * Uses the same bands as getBgGravity. With top 0, bottom 800 and vh 300: clickY 100 gives 100
     * minus the spacing; clickY 700 gives 400 plus the spacing, putting the bottom edge at 700
     * plus the spacing; clickY 400 gives 250, centring the popup on the anchor.
     */
    private int computeY(int clickY, int vh) {
        int y = clickY;
        int average_y = (mShowRect.top + mShowRect.bottom) / 2;
        if (clickY < (mShowRect.top + average_y) / 2) {
            y -= BG_SPACING_EXTRA;
        } else if (clickY > (mShowRect.bottom + average_y) / 2) {
            y  = y - vh + BG_SPACING_EXTRA;
        } else {
            y -= vh / 2;
        }
        
        return y;
    }

    /**
     * resid would stay 0 only for a bgGravity outside the three constants, and getBgGravity
     * returns only those.
     */
    protected void setBackground(int bgOrientation,int bgGravity) {
        int resid = 0;

        if (bgOrientation == LEFT) {
            switch (bgGravity) {
            case TOP:
                resid = R.drawable.bg_dialog_long_touch_folder_left_top;
                break;
            case MIDDLE:
                resid = R.drawable.bg_dialog_long_touch_folder_left_middle;
                break;
            case BOTTOM:
                resid = R.drawable.bg_dialog_long_touch_folder_left_bottom;
                break;
            }
        } else {
            switch (bgGravity) {
            case TOP:
                resid = R.drawable.bg_dialog_long_touch_folder_right_top;
                break;
            case MIDDLE:
                resid = R.drawable.bg_dialog_long_touch_folder_right_middle;
                break;
            case BOTTOM:
                resid = R.drawable.bg_dialog_long_touch_folder_right_bottom;
                break;

            }
        }

        mContentView.setBackgroundResource(resid);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false ;
    }
    
    /**
     * Releasing the back key dismisses the popup and reports it handled. Any other key is reported
     * unhandled, as onKeyDown and onKeyMultiple report for every key.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handled = true;
        }
        return handled;
    }
    
    private void onBackPressed() {
        dismiss();
    }
    
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false ;
    }

    /**
     * A list that reports its full content height, so the vh measured in updateShow covers every
     * item and computeY can place the whole menu.
     */
    public static class ListView extends android.widget.ListView {
        public ListView(Context context) {
            super(context);
        }

        public ListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // AT_MOST with a very large size, so the list is as tall as all of its items
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST));
        }
    }
}
