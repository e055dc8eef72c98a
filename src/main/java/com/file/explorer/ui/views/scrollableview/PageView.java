/*
 * Holds one page and always measures itself and its child at the size given to setPageDimension,
 * whatever the parent asks for. It remembers the size and first child of its last full measure.
 * While neither has changed, it measures only the child and skips FrameLayout's own pass. Every
 * touch is reported as handled, so events never pass through a page.
 */
package com.file.explorer.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {

    private int pageNumber;
    private int pageWidth;
    private int pageHeight;
    private View child;
    private boolean dimensionChanged;

    public PageView(Context context) {
        super(context);
        init(context);
    }

    public PageView(Context context, AttributeSet attrs) {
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
        // The children's dispatch result is ignored, so the page consumes every touch, even over
        // empty space.
        super.dispatchTouchEvent(ev);
        return true;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored and both dimensions are forced to EXACTLY the page size.
        // The page therefore measures 0 by 0 until setPageDimension is called.
        int widthMeasure = MeasureSpec.makeMeasureSpec(pageWidth,
                MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(pageHeight,
                MeasureSpec.EXACTLY);
        // Same size and same child as last time: skip the full measure pass
        if (!dimensionChanged && (getChildCount() != 0 || child == null) && child == getChildAt(0)) {
            this.setMeasuredDimension(pageWidth, pageHeight);
            if (child != null) {
                child.measure(widthMeasure, heightMeasure);
            }
            return;
        }
        
        super.onMeasure(widthMeasure, heightMeasure);
        
        // Clears the flag and records the measured child, so the next pass can take the shortcut
        // above.
        dimensionChanged = false;
        if (getChildCount() > 0) {
            child = getChildAt(0);
        } else {
            child = null;
        }
        this.setMeasuredDimension(pageWidth, pageHeight);
        if (child != null) {
            child.measure(widthMeasure, heightMeasure);
        }
    }
    
    public void setPageDimension(int pageWidth, int pageHeight) {
        // Only a real change in size marks the page for a full measure. Repeated calls with the
        // same size keep the shortcut.
        if (this.pageWidth != pageWidth || this.pageHeight != pageHeight) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            dimensionChanged = true;
        }
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

}
