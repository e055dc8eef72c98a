/*
 * Scrolls a LinearLayout horizontally by touch and by fling, limited to a left and right margin
 * beyond its content. onInterceptTouchEvent feeds the gesture to a MotionDetector until the
 * detector reports a horizontal scroll, then claims the rest of the stream. onTouchEvent then
 * moves the content by each finger delta while still recording velocity. fling turns that velocity
 * into a Scroller fling, and flingTo animates to a given offset. In both cases computeScroll steps
 * the animation and fires OnFlingListener once when it ends. onLayout decides whether the content
 * is wider than the view; when it is not, scrollTo, fling and flingTo do nothing.
 */
package com.file.explorer.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.file.explorer.util.Log;

public class FlingableLinearLayout extends LinearLayout {

    public enum FlingDirection {
        NONE,
        LEFT,
        RIGHT
    }
    
    /**
     * These are the units passed to computeCurrentVelocity, so velocities are in pixels per
     * second.
     */
    protected static final int VELOCITY_MEASURE_TIME_MS = 1000;
    protected MotionDetector motionDetector;
    protected MotionDetector.MotionIntent motionIntent;
    /**
     * Set by flingTo and cleared by fling. While it is set, an ACTION_DOWN does not abort the
     * running Scroller animation.
     */
    protected boolean isScrollMode;
    /**
     * Recomputed in every onLayout pass.
     */
    protected boolean scrollable;
    private Scroller scroller;
    private OnScrollListener scrollListener;
    private OnFlingListener flingListener;
    private OnScrollingListener mOnScrollingListener;
    
    /**
     * Extra scroll room in pixels. The scroll x may go down to -leftScrollMargin, and up to
     * rightScrollMargin past measured width minus width.
     */
    protected int leftScrollMargin;
    protected int rightScrollMargin;
    /**
     * Set on each frame the Scroller produces, so that computeScroll reports onFlingFinished only
     * once after the animation stops.
     */
    private boolean notifyFlingFinished;
    
    /**
     * Holds the last touch x, so each ACTION_MOVE becomes a delta.
     */
    protected int preX;

    public FlingableLinearLayout(Context context) {
        super(context);
        init();
    }

    public FlingableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        motionDetector = new MotionDetector();
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        // Adds up the child widths plus both margins. For example, children of 200 and 300 with
        // margins of 20 and 30 give 550, which is scrollable in a 480-pixel-wide view.
        int contentWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getWidth();
            contentWidth += childWidth;
        }
        contentWidth += rightScrollMargin + leftScrollMargin;
        scrollable = (contentWidth > getWidth());
        if (!scrollable) {
            // Uses super.scrollTo because the overriding scrollTo drops calls when the content is
            // not scrollable. This pins the content at the left margin.
            super.scrollTo(-leftScrollMargin, getScrollY());
        }
    }

    /**
     * Moves the view, in horizontal direction, by the given distance.
     * 
     * @param x horizontal distance the touch point moved
     */
    private void doScrolling(int x) {
        int currentLeft = getScrollX();
        int diffLeft = -x;
        // scrollBy goes through the clamping scrollTo override. The delta is negated, so a finger
        // moving 10 pixels right scrolls by -10 and the content follows the finger.
        scrollBy(diffLeft, 0);
        invalidate();
    }

    public FlingDirection getFlingDirection() {
        // Reading the velocity resets the MotionDetector, so call this only once per gesture.
        int velocityX = getVelocityX();
        return getFlingDirection(velocityX);
    }

    private FlingDirection getFlingDirection(int velocityX) {

        FlingDirection flingDirection = FlingDirection.NONE;

        // Only a gesture classified as a horizontal scroll can fling, and a speed at or below the
        // platform's minimum fling velocity gives NONE. A positive velocity, meaning the finger
        // moves right, maps to RIGHT.
        if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
            int absVelocityX = Math.abs(velocityX);
            int minimumFlingVelocity = ViewConfiguration.get(getContext())
                    .getScaledMinimumFlingVelocity();
            if (absVelocityX > minimumFlingVelocity) {
                if (velocityX > 0) {
                    flingDirection = FlingDirection.RIGHT;
                } else {
                    flingDirection = FlingDirection.LEFT;
                }
            }
        }

        return flingDirection;
    }

    private int getVelocityX() {
        VelocityTracker velocityTracker = motionDetector.getVelocityTracker();
        // Computes the velocity from the detector's tracker, then resets the detector so the next
        // gesture starts clean.
        velocityTracker.computeCurrentVelocity(VELOCITY_MEASURE_TIME_MS);
        int velocityX = (int) velocityTracker.getXVelocity();
        motionDetector.reset();
        return velocityX;
    }

    /**
     * Scroll position follows touching events. When a user touches the screen
     * and drag to a direction, e.g. left, content should be moved synchronously.
     * 
     * @param event
     * @see android.view.View#onTouchEvent
     */
    protected void scrollInTouch(MotionEvent event) {
        int x = (int) event.getX();
        // The delta is measured from the previous x. preX was first set when the gesture was
        // intercepted, so the first move continues from that point.
        int diffX = x - preX;
        doScrolling(diffX);
        preX = x;
    }

    protected void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }
    
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // On each frame the Scroller's x is copied into the view while the current y is kept.
            // super.scrollTo is used to skip the clamp, and postInvalidate schedules the next
            // frame.
            notifyFlingFinished = true;
            int startX = scroller.getCurrX();
            int startY = scroller.getCurrY();
            startY = this.getScrollY();
            super.scrollTo(startX, startY);
            postInvalidate();
        } else if (notifyFlingFinished) {
            notifyFlingFinished = false;
            if (flingListener != null) {
                flingListener.onFlingFinished(getScrollX(), getScrollY());
            }
        }
    }

    public boolean fling() {
        // The fling bounds match the clamp in scrollTo, from -leftScrollMargin to measured width
        // minus width plus rightScrollMargin.
        int left = -leftScrollMargin;
        int right = this.getMeasuredWidth() - this.getWidth() + rightScrollMargin;
        return fling(left, right);
    }

    private boolean fling(int left, int right) {
        boolean flingable = false;
        if (scrollable) {
            Log.d(null, "FlingableLinerLayout.fling");
            if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
            	// The velocity is read once and reused here, because getVelocityX resets the
            	// detector.
            	int vX = getVelocityX();
                FlingDirection flingDirection = getFlingDirection(vX);
                if (FlingDirection.NONE != flingDirection) {
                    int y = getScrollY();
                    isScrollMode = false;
                    // The Scroller is given -vX because the scroll offset moves opposite to the
                    // finger. Passing y as both the minimum and the maximum keeps the vertical
                    // offset fixed.
                    scroller.fling(getScrollX(), getScrollY(), -vX, 0,
                    		left, right, y, y);
                    invalidate();
                    flingable = true;
                }
            }
        }
        return flingable;
    }

    public boolean flingTo(int scrollX) {
        boolean flingable = false;
        if (scrollable) {
            int startY = getScrollY();
            int startX = getScrollX();
            // startScroll takes a delta, so dX is the target minus the current offset. For
            // example, moving from 100 to 40 gives -60, run over the Scroller's default duration.
            int dX = scrollX - startX;
            isScrollMode = true;
            scroller.startScroll(startX, startY, dX, 0);
            invalidate();
            flingable = true;
        }
        return flingable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        // Multi-touch gestures are left to the default handling.
        if (event.getPointerCount() > 1) {
            intercept = super.onInterceptTouchEvent(event);
        } else {
            int action = event.getAction();
            if (MotionEvent.ACTION_DOWN == action) {
                // A new touch stops a running fling, unless flingTo has set scroll mode.
                if (!isScrollMode) {
                    stopScroll();
                }
                motionDetector.start(event);
                // Each gesture starts unclassified, and moves are fed to the detector until it
                // decides.
                motionIntent = MotionDetector.MotionIntent.UNKNOWN;            
            } else if (MotionEvent.ACTION_MOVE == action) {
                // Once any intent has been decided, later moves are not inspected here, so a
                // gesture that is not horizontal stays with the children.
                if (MotionDetector.MotionIntent.UNKNOWN == motionIntent) {
                    motionDetector.addMotionEvent(event);
                    motionIntent = motionDetector.detect();
                    if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
                        // Once the gesture is horizontal, intercepting sends its remaining events
                        // to onTouchEvent. preX is set here so the first scroll delta counts from
                        // this point.
                        preX = (int) event.getX();
                        intercept = true;
                    }
                }
            } else if (MotionEvent.ACTION_UP == action) {
                motionDetector.reset();
            }
        }
        return intercept;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldX, oldY);
        }
        if (mOnScrollingListener != null) {
            mOnScrollingListener.onScrolling(x, y, oldX, oldY);
        }
    }

    /**
     * Scroll position follow the touching event to move view to same direction.
     * 
     * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Only a gesture this view classified as horizontal is consumed. Any other gesture returns
        // false.
        if (MotionDetector.MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
            int action = event.getAction();
            if (MotionEvent.ACTION_MOVE == action) {
                scrollInTouch(event);
                motionDetector.addMotionEvent(event);
            } else if (MotionEvent.ACTION_UP == action) {
                motionDetector.reset();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Prevents scrolling outer than the content.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (scrollable) {
        	
        	int viewWidth = this.getMeasuredWidth();
        	int screenWidth = this.getWidth();
        	// Clamps x into the allowed range. For example, with leftScrollMargin 20, an x of -50
        	// becomes -20. When the content is not scrollable, the whole call is dropped.
        	x = (x < -leftScrollMargin)?-leftScrollMargin:
        			(x > viewWidth - screenWidth + rightScrollMargin)?
        					viewWidth - screenWidth + rightScrollMargin:x;
        	
            super.scrollTo(x, y);
            
        }
        
    }

    public void setLeftScrollMargin(int leftScrollMargin) {
    	this.leftScrollMargin = leftScrollMargin;
        int startX = -this.leftScrollMargin;
        int startY = getScrollY();
        // Jumps straight to the new left edge through super.scrollTo, bypassing both the clamp and
        // the scrollable check.
        super.scrollTo(startX, startY);
    }
    
    public void setOnFlingListener(OnFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    
    /**
     * Unlike the left margin, this does not move the view. The new value takes effect at the next
     * layout or scroll.
     */
    public void setRightScrollMargin(int rightScrollMargin) {
		this.rightScrollMargin = rightScrollMargin;
	}
    
    public void setOnScrollingListener(OnScrollingListener scrollingListener) {
        mOnScrollingListener = scrollingListener;
    }

    public interface OnFlingListener {
        /**
         * Called on fling stopped.
         */
        public void onFlingFinished(int x, int y);

    }

    public interface OnScrollListener {
        public void onScrollChanged(int x, int y, int oldX, int oldY);

    }
    
    public interface OnScrollingListener {
        public void onScrolling(int x, int y, int oldX, int oldY);
    }

    

}
