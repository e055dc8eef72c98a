/*
 * Holds a page at a fixed size, always measuring it at its page dimensions whatever the parent
 * asks. It also answers ScrollableView's question of whether a gesture should scroll the whole
 * world, delegating to an optional provider set with setWorldScrollProvider. Unlike PageView, it
 * runs a full measure on every pass and reports a touch as handled only when a child handled it.
 */
package com.file.explorer.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ScrollPageView extends FrameLayout implements ScrollableView.WorldScrollProvider {

    public static final String TAG_WORLD_SCROLL_PROVIDER = "WorldScrollProvider";
    private int pageNumber;
    private int pageWidth;
    private int pageHeight;
    private ScrollableView.WorldScrollProvider mWorldScrollProvider;

    public ScrollPageView(Context context) {
        super(context);
        init(context);
    }

    public ScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // Any exception thrown while dispatching to the children is swallowed, and the touch
            // is reported as unhandled.
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }
        return handled;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasure = MeasureSpec.makeMeasureSpec(pageWidth,
                MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(pageHeight,
                MeasureSpec.EXACTLY);

        // The parent's specs are discarded, so the page and its children are measured at exactly
        // pageWidth by pageHeight.
        super.onMeasure(widthMeasure, heightMeasure);
    }

    public void setPageDimension(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setWorldScrollProvider(ScrollableView.WorldScrollProvider worldScrollProvider) {
        mWorldScrollProvider = worldScrollProvider;
    }

    @Override
    public boolean shouldWorldScroll(int x, int y, int velocityX, int velocityY) {
        // With no provider set, world scrolling is always allowed. Otherwise the provider's answer
        // is returned unchanged.
        if (mWorldScrollProvider == null) {
            return true;
        } else {
            return mWorldScrollProvider.shouldWorldScroll(x, y, velocityX, velocityY);
        }
    }

}
