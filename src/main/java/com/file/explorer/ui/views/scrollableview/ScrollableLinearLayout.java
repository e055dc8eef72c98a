/*
 * Hosts the left, middle and right page views side by side and decides which single-finger
 * gestures it takes from them to drag the row horizontally. onInterceptTouchEvent classifies each
 * gesture with the inherited motion detector and stores the result in the shared motionIntent.
 * Once that is HORIZONTAL_SCROLL, onTouchEvent passes each move to scrollInTouch. Off the middle
 * page any horizontal drag is taken; on the middle page both the page and mScrollable must allow
 * it. The index getters assume children 0, 1 and 2 exist.
 */
package com.file.explorer.ui.views.scrollableview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.file.explorer.util.Log;

public class ScrollableLinearLayout extends FlingableLinearLayout {
    /**
     * Reused by getCurrentPageIndex so each visibility test does not allocate a new Rect.
     */
    Rect tmpRect = new Rect();
    /**
     * Read only when a horizontal drag starts on the middle page; scrollTo checks the inherited
     * scrollable field instead.
     */
    private boolean mScrollable = true;

    public ScrollableLinearLayout(Context context) {
        super(context);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isScrollable() {
        return mScrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        boolean result = false;
        final int pointCount = ev.getPointerCount();
        if (pointCount > 1) {
            // multi touch events go to the default handling
            result = super.onInterceptTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            Log.d("[ScrollableLinearLayout]onInterceptTouchEvent", "action = " + action);
            // A new gesture stops any running scroll unless isScrollMode is set. The detector then
            // restarts with an unknown intent, so the previous gesture's decision does not carry
            // over.
            if (MotionEvent.ACTION_DOWN == action) {
                if (!isScrollMode) {
                    stopScroll();
                }
                motionDetector.start(ev);
                motionIntent = MotionDetector.MotionIntent.UNKNOWN;
            } else if (MotionEvent.ACTION_MOVE == action) {
                // Classification runs only while the intent is unknown. After a decision, later
                // moves return false here; a gesture that was taken goes straight to onTouchEvent
                // instead.
                if (MotionDetector.MotionIntent.UNKNOWN == motionIntent) {
                    motionDetector.addMotionEvent(ev);
                    motionIntent = motionDetector.detect();
                    if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
                        if (1 != getCurrentPageIndex()) {
                            // 不在中间页面时直接拦截水平滑动
                            result = true;
                            preX = (int) ev.getX();
                        } else {
                            VelocityTracker velocityTracker = motionDetector.getVelocityTracker();
                            // Gives velocities in pixels per VELOCITY_MEASURE_TIME_MS
                            // milliseconds, so the middle page can judge the drag by speed as well
                            // as position.
                            velocityTracker.computeCurrentVelocity(VELOCITY_MEASURE_TIME_MS);
                            final int vx = (int) velocityTracker.getXVelocity();
                            final int vy = (int) velocityTracker.getYVelocity();
                            final int x = (int) ev.getX();
                            final int y = (int) ev.getY();
                            final ScrollPageView middlePageView = getMiddlePageView();

                            if (mScrollable && middlePageView != null && middlePageView.shouldWorldScroll(x, y, vx, vy)) {
                                preX = (int) ev.getX();
                                result = true;
                            } else {
                                // 中间页面不允许滑屏，交给子view处理，下次移动时重新判断
                                motionIntent = MotionDetector.MotionIntent.UNKNOWN;
                            }
                        }
                    }
                } else {
                    result = false;
                }
            } else if (MotionEvent.ACTION_UP == action) {
                motionDetector.reset();
            }
            Log.d("onInterceptTouchEvent", "result = " + result);
        }
        return result;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every ViewGroup.addView overload ends in this one, so children added in code or from XML
        // are checked. That keeps the ScrollPageView casts in the page getters valid.
        if (!(child instanceof ScrollPageView)) {
            throw new RuntimeException("ScrollableLinearLayout can only contain ScrollPageView.");
        }
        super.addView(child, index, params);
    }

    private ScrollPageView getTouchedPageView(int x, int y) {
        final Rect tmp = new Rect();
        final int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            final View child = getChildAt(i);
            child.getGlobalVisibleRect(tmp);
            if (tmp.contains(x, y)) {
                return (ScrollPageView) child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        final int pointCount = ev.getPointerCount();
        if (pointCount > 1) {
            result = super.onTouchEvent(ev);
        } else {
            // Only a gesture classified as horizontal is consumed; any other intent returns false
            // and leaves the event to other handlers.
            if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
                final int action = ev.getAction();
                if (MotionEvent.ACTION_MOVE == action) {
                    scrollInTouch(ev);
                    // Keeps feeding the detector, so its velocity tracker also holds the moves
                    // made after interception.
                    motionDetector.addMotionEvent(ev);
                } else if (MotionEvent.ACTION_UP == action) {
                    motionDetector.reset();
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollable) {
            // x is clamped to the margins first, so the lower bound of the next test always holds.
            // The upper bound then drops, rather than clamps, any target past the left plus right
            // page widths. With widths 360 and 950, a target of 1400 that survives the clamp is
            // ignored instead of becoming 1310.
            final int scrollMax = getMeasuredWidth() - getWidth() + rightScrollMargin;
            final int scrollMin = -leftScrollMargin;
            if (x < scrollMin) {
                x = -leftScrollMargin;
            } else if (x > scrollMax) {
                x = scrollMax;
            }
            final int leftBarWidth = getLeftPageView().getWidth();
            final int rightBarWidth = getRightPageView().getWidth();
            // 只在有效范围内滚动
            if (x >= scrollMin && x <= leftBarWidth + rightBarWidth) {
                super.scrollTo(x, y);
            }
        }
    }

    public int getCurrentPageIndex() {
        // getGlobalVisibleRect is true when any part of a child is on screen. A sliver of the left
        // page therefore gives 0 even while the middle page fills the view, and the middle page is
        // assumed only when neither side shows.
        if (getChildAt(0).getGlobalVisibleRect(tmpRect)) {
            return 0;
        } else if (getChildAt(2).getGlobalVisibleRect(tmpRect)) {
            return 2;
        } else {
            return 1;
        }
    }

    public ScrollPageView getLeftPageView() {
        return (ScrollPageView) getChildAt(0);
    }

    public ScrollPageView getMiddlePageView() {
        return (ScrollPageView) getChildAt(1);
    }

    public ScrollPageView getRightPageView() {
        return (ScrollPageView) getChildAt(2);
    }
}
