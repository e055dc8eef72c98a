/*
 * Lays out a row of equal-width pages in a horizontally scrolling container and snaps between them
 * like a pager. setTotalPages builds the PageView children, and onMeasure sizes each page to this
 * view and the row to that width times the page count. Page n therefore starts at scroll offset n
 * times the width. showPage moves there, asks the PageProvider to fill a page that has no
 * children, and before measurement stores the target for onLayout. On release,
 * onInterceptTouchEvent picks a target from the fling direction, and a listener installed at
 * inflation reports the page each scroll settles on.
 */
package com.file.explorer.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ScrollablePageView extends FrameLayout {
    public static interface PageProvider {
        /**
         * Called by showPage only for a page with no children; the returned value is ignored.
         */
        boolean requestPage(PageView pageView);
    }

    public static interface PageEventObserver {
        /**
         * Called each time the scroll offset lands exactly on a page boundary, so the same page
         * can be reported more than once.
         */
        void onPageShown(PageView pageView);
    }

    private FlingableLinearLayout pageContainer;
    private PageProvider pageProvider;
    private FlingableLinearLayout.OnScrollListener scrollListener;
    private PageEventObserver pageEventObserver;
    /**
     * Page chosen while the width was still zero; the first onLayout turns it into a scroll
     * offset.
     */
    private int firstShownPageNumber;
    /**
     * Page last targeted by showPage or a fling; onLayout shows it again when the size changes.
     */
    private int curPageNumber;
    private List<PageView> pages;
    private boolean isPageFirstShown;
    private OnFocusChangeListener focusChangeListener;

    public ScrollablePageView(Context context) {
        super(context);
        init(context);
    }

    public ScrollablePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollablePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pages = new ArrayList<>();
        isPageFirstShown = true;

        pageContainer = new FlingableLinearLayout(context);
        pageContainer.setHorizontalScrollBarEnabled(true);
        pageContainer.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(pageContainer, p);
        
        // Focus landing on a page jumps to that page without animation.
        focusChangeListener = new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {                    
                    final int n = ((PageView) view).getPageNumber();
                    showPage(n);
                }             
            }
        };
    }

    private void fingToPage(int n) {
        curPageNumber = n;
        final int width = getMeasuredWidth();
        pageContainer.flingTo(n * width);
    }

    /**
     * Page containing the pixel just left of x. Java division truncates toward zero, so with a
     * width of 1080, x = 1500 gives 1, while x = 1080 and x = 0 both give 0. Needs a nonzero
     * measured width.
     */
    private int getLeftPageNum(int x) {
        final int width = getMeasuredWidth();
        final int left = x - 1;
        return left / width;
    }

    /**
     * Page after the one containing x, or -1 past the last page. With width 1080, x = 1500 gives
     * 2, which becomes -1 when only two pages exist.
     */
    private int getRightPageNum(int x) {
        final int width = getMeasuredWidth();
        final int right = x / width + 1;
        return right < pages.size() ? right : -1;
    }

    private void preparePage(int n) {
        requestLayout();
    }

    private void removePage(int n) {
        if (n >= 0 && n < pages.size()) {
            pages.get(n).removeAllViews();
        }
    }

    private void scrollToPage(int x) {
        final int width = getMeasuredWidth();
        // Adding half a width rounds to the nearest page: with width 1080, x = 500 gives 0 and x =
        // 600 gives 1.
        final int index = (width / 2 + x) / width;
        showPage(index, true);
    }

    private void showPage(int n, boolean animated) {
        // Out-of-range numbers, including every number when there are no pages, return without
        // changing curPageNumber.
        if (n < 0 || n > pages.size() - 1) {
            return;
        }
        curPageNumber = n;
        final PageView pageView = pages.get(n);
        // 只有当页面无任何内容时才请求内容provider
        if (pageView.getChildCount() == 0) {
            // pageProvider must be set by now, because it is called without a null check.
            pageProvider.requestPage(pages.get(n));
        }
        final int width = getMeasuredWidth();
        // Before measurement, n times width would be 0 for every page, so the target is kept for
        // onLayout instead.
        if (width != 0) {
            if (animated) {
                pageContainer.flingTo(n * width);
            } else {
                pageContainer.scrollTo(n * width, pageContainer.getScrollY());
            }
        }
        else {
            firstShownPageNumber = n;
        }

        // Scrolling to page 0 from the starting offset of 0 produces no scroll change. The
        // listener is therefore called directly, with equal old and new positions, so page 0 is
        // announced once.
        if (isPageFirstShown && n == 0) {
            isPageFirstShown = false;

            // notify the scroll listener of the initial scroll position
            if (scrollListener != null) {
                final int x = pageContainer.getScrollX();
                final int y = pageContainer.getScrollY();
                scrollListener.onScrollChanged(x, y, x, y);
            }
        }
    }
    
    public PageView getPage( int index ) {
    	return pages.get( index );
    }

    @Override
    protected void onFinishInflate() {
        // Runs only when the view is inflated from XML; a view built in code never gets the scroll
        // listener, so its observer is never notified.
        pageContainer.setAlwaysDrawnWithCacheEnabled(true);
        pageContainer.setAnimationCacheEnabled(true);
        scrollListener = new FlingableLinearLayout.OnScrollListener() {

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                final int width = getMeasuredWidth();
                // Without a width, page 0 is reported, which assumes at least one page exists.
                if (width == 0) {
                    // we are not measured yet
                    preparePage(0);
                    if (pageEventObserver != null) {
                        pageEventObserver.onPageShown(pages.get(0));
                    }
                } else {
                    // Only offsets that are exact multiples of the width report a page, which
                    // skips positions in mid-drag or mid-fling. With width 1080, 2160 reports page
                    // 2 and 1500 reports nothing.
                    final int mod = scrollX % width;
                    if (mod == 0) {
                        final int n = scrollX / width;
                        final int pagesCount = pages.size();
                        // Offsets past the end report the last page instead.
                        if (n >= pagesCount) {
                            if (pagesCount > 0) {
                                final int lastPageNum = pagesCount - 1;
                                preparePage(lastPageNum);
                                if (pageEventObserver != null) {
                                    pageEventObserver.onPageShown(pages.get(lastPageNum));
                                }
                            }
                        } else {
                            preparePage(n);
                            if (pageEventObserver != null) {
                                pageEventObserver.onPageShown(pages.get(n));
                            }
                        }
                    }
                }
            }
        };
        pageContainer.setOnScrollListener(scrollListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // On release, no fling snaps to the nearest page, LEFT targets the following page, and any
        // other direction the preceding one. A result of -1 starts no fling.
        if (MotionEvent.ACTION_UP == action) {
            final int x = pageContainer.getScrollX();
            final FlingableLinearLayout.FlingDirection direction = pageContainer.getFlingDirection();
            if (FlingableLinearLayout.FlingDirection.NONE == direction) {
                scrollToPage(x);
            } else if (FlingableLinearLayout.FlingDirection.LEFT == direction) {
                final int n = getRightPageNum(x);
                if (n >= 0) {
                    fingToPage(n);
                }
            } else {
                final int n = getLeftPageNum(x);
                if (n >= 0) {
                    fingToPage(n);
                }
            }
        }
        // Always false, so the release is only observed; it still reaches the container and the
        // pages.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        pageContainer.layout(0, 0, r - l, b - t);

        // initialize current page
        if (isPageFirstShown) {
            // The first layout applies the page chosen before measurement. Later layouts rely on
            // showPage. For page 0 the flag stays set, so that showPage below announces the start,
            // which no scroll change reports.
            isPageFirstShown = firstShownPageNumber == 0;
            final int x = firstShownPageNumber * getMeasuredWidth();
            final int y = pageContainer.getScrollY();
            pageContainer.scrollTo(x, y);
        }

        // A size change moves every page's offset, so the current page is shown again without
        // animation. Going from 1080 to 1920 wide moves page 2 from 2160 to 3840.
        if (changed) {
            showPage(curPageNumber);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Pages and the row are measured only for an exact width; in any other mode the container
        // is not measured here, yet this view still takes the spec size.
        if (MeasureSpec.EXACTLY == widthMode) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            for (PageView pageView : pages) {
                pageView.setPageDimension(width, height);
            }
            final int stubCount = pages.size();
            // Three pages at 1080 wide make the row exactly 3240 wide, which covers the n times
            // width offsets used by showPage.
            final int stubWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width * stubCount, MeasureSpec.EXACTLY);
            pageContainer.measure(stubWidthMeasureSpec, heightMeasureSpec);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setPageEventObserver(PageEventObserver observer) {
        pageEventObserver = observer;
    }

    public void setPageProvider(PageProvider provider) {
        pageProvider = provider;
    }

    /**
     * Replaces every page with empty ones numbered 0 to pageCount - 1, each wired to the focus
     * listener. curPageNumber is left unchanged, so if it is now out of range, the next showPage
     * for it returns at once.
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
            final PageView page = new PageView(context);
            // The page can take focus ahead of its children, so the focus listener registered on
            // it fires.
            page.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            page.setPageNumber(i);
            page.setOnFocusChangeListener( focusChangeListener );
            pageContainer.addView(page);
            pages.add(page);
        }
    }

    public int getTotalPages() {
        return pages.size();
    }

    public void showPage(int n) {
        showPage(n, false);
    }
}
