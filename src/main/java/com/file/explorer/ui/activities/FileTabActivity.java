/*
 * Hosts the tab content inside a three-page ScrollableView whose left page is the inflated tab
 * widget and whose right page is an empty text view. A HandleView laid over the middle page
 * changes its background as the user presses it and as the left page opens. When the left page is
 * shown, a delayed task returns to the middle page after TIME_DISMISS if the view is still on page
 * index 0. The task is removed before each new post and on destroy, so at most one is pending.
 */
package com.file.explorer.ui.activities;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.file.explorer.ui.views.HandleView;
import com.file.explorer.ui.views.scrollableview.ScrollPageView;
import com.file.explorer.ui.views.scrollableview.ScrollableView;
import com.file.explorer.util.Log;
import com.mopub.mobileads.R;

public class FileTabActivity extends TabActivity {
    private final static String TAG = "FileTabActivity";
    protected ScrollableView mScrollableView;
    private HandleView mHandleView;
    /**
     * Created with the activity, so its posted tasks run on the thread that built it, the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Scrolls back to the middle page only if the view is still at index 0 when the delay ends;
     * otherwise it does nothing.
     */
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            int current = mScrollableView.getCurrentPageIndex();
            if (current == 0) {
                mScrollableView.showMiddlePageView(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The scrollable view and its pages are built before super.onCreate, and the content is
        // set only after it.
        View v = View.inflate(this, R.layout.scrollableview, null);
        mScrollableView = (ScrollableView) v.findViewById(R.id.scrollableView);
        mScrollableView.setScrollable(true);
        mScrollableView.setPageEventObserver(mPageEventObserver);
        mScrollableView.setPageProvider(mPageProvider);

        mHandleView = (HandleView) View.inflate(this, R.layout.handle_view, null);
        // Full width and height, so the handle covers the middle page.
        mScrollableView.getMiddlePageView().addView(mHandleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mHandleView.setBackgroundResource(R.drawable.slidebar_transparent);
        mHandleView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handle's own touch handling runs first; returning false lets the event
                // continue to other handlers.
                if (v.onTouchEvent(event)) {
                    int action = event.getAction();
                    // Background feedback on press and release is given only on page index 1.
                    if (mScrollableView.getCurrentPageIndex() == 1) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            mHandleView.setBackgroundResource(R.drawable.sidebar_pull_out);
                        } else if (action == MotionEvent.ACTION_UP) {
                            mHandleView.setBackgroundResource(R.drawable.slidebar_transparent);
                        }
                    }
                }
                return false;
            }
        });

        // All three pages are requested once during creation, so the providers fill them up front.
        mScrollableView.showLeftPageView(false);
        mScrollableView.showRightPageView(false);
        mScrollableView.showMiddlePageView(false);

        super.onCreate(savedInstanceState);
        setContentView(v);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending return-to-middle task so it cannot run after the activity is
        // destroyed.
        mHandler.removeCallbacks(mDismissRunnable);
        super.onDestroy();
    }

    /**
     * Delay in milliseconds before the left page is closed again, here 5 seconds.
     */
    private static final int TIME_DISMISS = 5000;

    ScrollableView.PageEventObserver mPageEventObserver = new ScrollableView.PageEventObserver() {

        @Override
        public void onLeftPageShown(ScrollPageView pageView) {
            Log.d(TAG, " onLeftPageShown ");
            mHandleView.setBackgroundResource(R.drawable.sidebar_go_back);
            // Removing first restarts the delay each time the left page is shown, instead of
            // queuing a second task.
            mHandler.removeCallbacks(mDismissRunnable);
            mHandler.postDelayed(mDismissRunnable, TIME_DISMISS);
        }

        @Override
        public void onMiddlePageShown(ScrollPageView pageView) {
            Log.d(TAG, " onMiddlePageShown ");
            mHandleView.setBackgroundResource(R.drawable.slidebar_transparent);
        }

        @Override
        public void onRightPageShown(ScrollPageView pageView) {
            Log.d(TAG, " onRightPageShown ");
        }
    };

    ScrollableView.PageProvider mPageProvider = new ScrollableView.PageProvider() {

        @Override
        public boolean requestLeftPage(ScrollPageView pageView) {
            View v = View.inflate(FileTabActivity.this, R.layout.tab_widget, null);
            // Clickable, so touches on the tab widget page are handled there rather than passed
            // through.
            v.setClickable(true);
            pageView.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return true;
        }

        @Override
        public boolean requestRightPage(ScrollPageView pageView) {
            // An empty, non-clickable view fills the right page so it has content but responds to
            // no taps.
            TextView rightTextView = new TextView(FileTabActivity.this);
            rightTextView.setText("");
            rightTextView.setClickable(false);
            pageView.addView(rightTextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return true;
        }
    };
}
