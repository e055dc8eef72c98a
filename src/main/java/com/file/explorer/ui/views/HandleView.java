package com.file.explorer.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side panel's pull handle on the middle page. It takes the touch-down so that the drag that
 * follows reaches the scrollable view.
 */
public class HandleView extends View {

    public HandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Always true, so this view claims the touch-down and the gesture goes on from there.
        return true;
    }
}
