/*
 * Places three fixed-width pages, left, middle and right, in a ScrollableLinearLayout and scrolls
 * between them, starting on the middle one. The side pages get content from the PageProvider the
 * first time they are shown empty, and every show call reports to the PageEventObserver. Scroll
 * targets come from the laid-out page widths: 0 for the left page, the left width for the middle,
 * and the left plus right widths for the right. On release, onInterceptTouchEvent combines the
 * fling direction, curPageNumber and the scroll position to choose a page. curPageNumber holds the
 * page last asked for, not one measured on screen.
 */
package com.file.explorer.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.file.explorer.util.DisplayManager;
import com.file.explorer.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ScrollableView extends FrameLayout {

    /**
     * 对于各种页面的需要通过这个类来控制从左边，中间，右边显示的结果
     */
    public static interface PageEventObserver {
        /**
         * 当Left页面显示的时候回调
         * 
         * @param pageView ScrollPageView
         */
        void onLeftPageShown(ScrollPageView pageView);

        /**
         * 当中间页面显示的时候回调
         * 
         * @param middlePageView middle ScrollPageView
         */
        void onMiddlePageShown(ScrollPageView middlePageView);

        /**
         * 当Right页面显示的时候回调
         * 
         * @param pageView ScrollPageView
         */
        void onRightPageShown(ScrollPageView pageView);
    }

    /**
     * 当左边或者右边页面不存在的时候需要向其回调获取数据，以产生相应的页面
     */
    public static interface PageProvider {
        /**
         * 请求产生Left页面
         * 
         * @param pageView 将要添加左边页面的view
         */
        boolean requestLeftPage(ScrollPageView pageView);

        /**
         * 请求产生Right页面
         * 
         * @param pageView 将要添加右边页面的view
         */
        boolean requestRightPage(ScrollPageView pageView);
    }
    
    /**
     * Same signature as the check ScrollableLinearLayout makes on the middle page to decide
     * whether a horizontal drag starting there moves the pages.
     */
    public static interface WorldScrollProvider {
        boolean shouldWorldScroll(int x, int y, int vx, int vy);
    }

    /**
     * Filled by setTotalPages in index order; onMeasure picks each fixed width by that position.
     */
    private final List<ScrollPageView> pages = new ArrayList<ScrollPageView>();

    private ScrollableLinearLayout pageContainer;
    private PageProvider pageProvider;
    private PageEventObserver pageEventObserver;
    /**
     * Page asked for before the first measurement; onLayout turns it into a scroll offset.
     */
    private int firstShownPageNumber;
    private int curPageNumber;
    private boolean isPageFirstShown;
    private boolean flingable = false;
    
    /**
     * Fixed page widths, converted once when the class loads. If dipToPixel gives 2 pixels per
     * dip, they are 360, 90 and 950, the sizes used in the examples below.
     */
    private static final int LEFT_BAR_WIDTH = DisplayManager.dipToPixel(180);
    private static final int MID_BAR_WIDTH = DisplayManager.dipToPixel(45);
    private static final int RIGHT_BAR_WIDTH = DisplayManager.dipToPixel(475);

    public ScrollableView(Context context) {
        super(context);
        init(context);
    }

    public ScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 设置产生左右显示内容的页面的回调类
     * 
     * @param provider
     */
    public void setPageProvider(PageProvider provider) {
        this.pageProvider = provider;
    }
    
    /**
     * 当前是否可以滑动页面.
     */
    public boolean isScrollable() {
        // Reads the container's flag, which decides whether a horizontal drag starting on the
        // middle page may move the pages.
        return pageContainer.isScrollable();
    }
    
    /**
     * 设置页面是否可以滑动.
     * 
     * @param scrollable
     */
    public void setScrollable(boolean scrollable) {
        pageContainer.setScrollable(scrollable);
    }
    
    public ScrollPageView getLeftPageView() {
        return pageContainer.getLeftPageView();
    }
    
    public ScrollPageView getMiddlePageView() {
        return pageContainer.getMiddlePageView();
    }
    
    public ScrollPageView getRightPageView() {
        return pageContainer.getRightPageView();
    }

    public ScrollableLinearLayout getPageContainer() {
        return pageContainer;
    }

    /**
     * 初始化函数，创建左中右三个页面并显示中间页面
     * 
     * @param context
     */
    private void init(Context context) {
        isPageFirstShown = true;

        pageContainer = new ScrollableLinearLayout(context);
        pageContainer.setHorizontalScrollBarEnabled(true);
        pageContainer.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(pageContainer, p);
        // init runs from both constructors, so the three pages exist before any getter can be
        // reached.
        setTotalPages(3);
        // With no size yet, this only records page 1 for onLayout. The middle path never calls
        // pageProvider, so no provider is needed yet, and the still-null observer gets no call.
        showPage(1, false);
    }

    /**
     * 获取左中右哪一个view，依次为0,1,2
     * 
     * @param index
     * @return
     */
    public ScrollPageView getPage(int index) {
        return pages.get(index);
    }

    @Override
    protected void onFinishInflate() {
        // Called only when inflated from XML; views built in code skip these cache settings.
        pageContainer.setAlwaysDrawnWithCacheEnabled(true);
        pageContainer.setAnimationCacheEnabled(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        pageContainer.layout(0, 0, r - l, b - t);

        // initialize current page
        if (isPageFirstShown) {
            // First layout only: applies the stored page as its number times this view's own
            // width, not the page widths. When changed is also true, the showPage call below then
            // scrolls to the offset derived from the page widths.
            isPageFirstShown = false;
            final int x = firstShownPageNumber * getMeasuredWidth();
            final int y = pageContainer.getScrollY();
            pageContainer.scrollTo(x, y);
        }

        // A size change shows the current page again without animation, so the offset follows the
        // new page widths.
        if (changed) {
            showPage(curPageNumber, false);
        }

    }
    
    private void showPage( int index, boolean anim ) {
        // Any index other than 0 or 2 falls through to the middle page.
        switch(index) {
        case 0:
            showLeftPageView(anim);
            break;
            
        case 2:
            showRightPageView(anim);
            break;
            
        case 1:
        default:
            showMiddlePageView(anim);
            break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Unlike ScrollablePageView, AT_MOST widths are accepted too; in UNSPECIFIED mode nothing
        // inside is measured.
        if (MeasureSpec.EXACTLY == widthMode || MeasureSpec.AT_MOST == widthMode) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            int cur=0;
            for (ScrollPageView scrollablePageView : pages) {
            	// Widths come from the fixed constants by position, not from this view's width;
            	// pages past index 2 are not sized here.
            	switch( cur ) {
            	case 0:
            		scrollablePageView.setPageDimension(LEFT_BAR_WIDTH, height);
            		break;
            	case 1:
            		scrollablePageView.setPageDimension(MID_BAR_WIDTH, height);
            		break;
            	case 2:
            		scrollablePageView.setPageDimension(RIGHT_BAR_WIDTH, height);
            		break;
            	}
            	++cur;
            }
            final int stubCount = pages.size();
            // The row is measured as this view's width times the page count, for example 3240 for
            // three pages at 1080, regardless of the fixed page widths.
            final int stubWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width * stubCount,
                    MeasureSpec.EXACTLY);
            pageContainer.measure(stubWidthMeasureSpec, heightMeasureSpec);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setPageEventObserver(PageEventObserver observer) {
        pageEventObserver = observer;
    }

    /**
     * Replaces all pages with new empty ones numbered from 0, and curPageNumber is not reset. The
     * getters and show methods index children 0 to 2, so at least three pages must remain.
     */
    public void setTotalPages(int pageCount) {
        final Context context = this.getContext();

        // remove all existing pages
        while (pageContainer.getChildCount() > 0) {
            final ViewGroup parent = (ViewGroup) pageContainer.getChildAt(0);
            parent.removeAllViews();
            pageContainer.removeView(parent);
        }

        // create new pages and delegate those to container
        pages.clear();

        for (int i = 0; i < pageCount; i++) {
            final ScrollPageView page = new ScrollPageView(context);
            page.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            page.setPageNumber(i);
            pageContainer.addView(page);
            pages.add(page);
        }
    }

    /**
     * The provider is called only when the left page is empty, so a filled page is not requested
     * again; pageProvider must be set first, since it has no null check.
     */
    public void showLeftPageView(boolean animate) {
        curPageNumber = 0;
        final ScrollPageView pageView = getLeftPageView();
        // 只有当页面无任何内容时才请求内容provider
        if (pageView.getChildCount() == 0) {
            pageProvider.requestLeftPage(pageView);
        }
        // Before measurement the target is stored for onLayout instead of scrolling; the other two
        // show methods do the same.
        final int width = getMeasuredWidth();
        if (width != 0) {
            if (animate) {
                pageContainer.flingTo(0);
            } else {
                pageContainer.scrollTo(0, 0);
            }
        } else {
            firstShownPageNumber = 0;
        }
        if (pageEventObserver != null) {
            // The observer is called on every show, including repeats of the same page and the
            // calls onLayout makes after a size change.
            pageEventObserver.onLeftPageShown(pageView);
        }
    }

    public void showMiddlePageView(boolean animate) {
        curPageNumber = 1;
        final int width = getMeasuredWidth();
        if (width != 0) {
            // The middle page starts where the left one ends: a 360-pixel left page gives an
            // offset of 360.
            int leftWidth = pageContainer.getLeftPageView().getWidth();
            if (animate) {
                pageContainer.flingTo(leftWidth);
            } else {
                pageContainer.scrollTo(leftWidth, 0);
            }
        } else {
            firstShownPageNumber = 1;
        }
        
        if (pageEventObserver != null) {
            pageEventObserver.onMiddlePageShown(getMiddlePageView());
        }
    }

    public void showRightPageView(boolean animate) {
        this.curPageNumber = 2;
        final ScrollPageView pageView = getRightPageView();
        // 只有当页面无任何内容时才请求内容provider
        if (pageView.getChildCount() == 0) {
            pageProvider.requestRightPage(pageView);
        }
        final int width = getMeasuredWidth();
        if (width != 0) {
            // The target is the left plus right page widths, 360 + 950 = 1310 in the example
            // sizes. That is the largest x that ScrollableLinearLayout.scrollTo accepts.
            int rightWidth = pageContainer.getLeftPageView().getWidth() + pageContainer.getRightPageView().getWidth();
            if (animate) {
                pageContainer.flingTo(rightWidth);
            } else {
                pageContainer.scrollTo(rightWidth, 0);
            }
        } else {
            firstShownPageNumber = 2;
        }
        
        if (pageEventObserver != null) {
            pageEventObserver.onRightPageShown(pageView);
        }
    }

    /**
     * 监控用户的触屏事件，在此只用来监控Up事件
     * 
     * @param ev MotionEvent
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        Log.d("[ScrollableView]onInterceptTouchEvent", "action = " + action);
        // Only the release is acted on. A LEFT fling looks at the page after curPageNumber, any
        // other direction at the page before it. The fling is used only when that page is the
        // middle one, so a side page is reached from the middle only through the release position
        // in scrollToPage.
        if (MotionEvent.ACTION_UP == action) {
            final int x = pageContainer.getScrollX();
            final FlingableLinearLayout.FlingDirection direction = pageContainer.getFlingDirection();
            if (FlingableLinearLayout.FlingDirection.NONE == direction) {
                scrollToPage(x);
            } else if (FlingableLinearLayout.FlingDirection.LEFT == direction) {
                final int n = getRightPageNum(x);
                if (1 == n) {
                    fingToPage(n);
                } else {
                    scrollToPage(x);
                }
            } else {
                final int n = getLeftPageNum(x);
                if (1 == n) {
                    fingToPage(n);
                } else {
                    scrollToPage(x);
                }
            }
        }
        // Always false, so the gesture itself still reaches the container.
        return false;
    }

    /**
     * Ignores x and steps back from curPageNumber, stopping at 0: 2 gives 1, 1 gives 0 and 0 stays
     * 0.
     */
    private int getLeftPageNum(int x) {
        int pageNum = this.curPageNumber;
        if (pageNum > 0) {
            return (pageNum -= 1);
        }
        return pageNum;
    }

    /**
     * Ignores x and steps forward from curPageNumber, stopping at 2: 0 gives 1, 1 gives 2 and 2
     * stays 2.
     */
    private int getRightPageNum(int x) {
        int pageNum = this.curPageNumber;
        if (pageNum < 2) {
            return ++pageNum;
        }
        return pageNum;
    }

    /**
     * 向当前显示部分滚动
     * 
     * @param x
     */
    private void scrollToPage(int x) {
        // Here the position alone picks the page, regardless of fling direction.
        final int index = getPageIndex(x);
        this.curPageNumber = index;
        showPage(index, true);        
    }

    /**
     * 滚动到指定的页面的序号
     * 
     * @param n
     */
    private void fingToPage(int n) {
        curPageNumber = n;
        showPage(n, true);
    }

    /**
     * Split points are half the left width and the left width plus half the right width. With
     * widths 360 and 950, x = 180 gives 0, x = 800 gives 1 because it is below 835, and x = 900
     * gives 2.
     */
    private int getPageIndex(int x) {
        final int leftPageWidth = getLeftPageView().getWidth();
        final int rightPageWidth = getRightPageView().getWidth();
        int index = 0;
        if (x <= leftPageWidth / 2) {
            index = 0;
        } else if (x > leftPageWidth / 2 && x < rightPageWidth / 2 + leftPageWidth) {
            index = 1;
        } else {
            index = 2;
        }
        return index;
    }
    
    /**
     * Returns the page last requested. This can differ from
     * ScrollableLinearLayout.getCurrentPageIndex, which tests what is visible on screen.
     */
    public int getCurrentPageIndex() {
        return this.curPageNumber;
    }
}
