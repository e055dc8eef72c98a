package com.file.explorer.ui.views.scrollableview;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.file.explorer.util.DisplayManager;

/**
 * Tells what a gesture means once it has moved past the touch slop, and tracks its velocity.
 */
public class MotionDetector {

    public static enum MotionIntent {
        UNKNOWN, HORIZONTAL_SCROLL, VERTICAL_SCROLL
    }

    /**
     * The static getTouchSlop is in dips, so it is turned into pixels, once per detector.
     */
    private final int mTouchSlop = DisplayManager.dipToPixel(ViewConfiguration.getTouchSlop());
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    public void start(MotionEvent down) {
        // A previous gesture's tracker is recycled before the new one starts.
        reset();
        mDownX = mLastX = down.getX();
        mDownY = mLastY = down.getY();
        getVelocityTracker().addMovement(down);
    }

    public void addMotionEvent(MotionEvent event) {
        mLastX = event.getX();
        mLastY = event.getY();
        getVelocityTracker().addMovement(event);
    }

    /**
     * UNKNOWN while the gesture is still within the touch slop.
     */
    public MotionIntent detect() {
        float dx = Math.abs(mLastX - mDownX);
        float dy = Math.abs(mLastY - mDownY);
        // A move of exactly the slop is still UNKNOWN; it must go past it on one axis.
        if (dx <= mTouchSlop && dy <= mTouchSlop) {
            return MotionIntent.UNKNOWN;
        }
        // When dx equals dy past the slop, the gesture counts as vertical.
        return dx > dy ? MotionIntent.HORIZONTAL_SCROLL : MotionIntent.VERTICAL_SCROLL;
    }

    /**
     * Never null; a new tracker is obtained after reset.
     */
    public VelocityTracker getVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        return mVelocityTracker;
    }

    public void reset() {
        if (mVelocityTracker != null) {
            // A recycled tracker must not be used again, so the field is cleared and the getter
            // obtains a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
