package com.file.explorer.ui.views;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.ui.views.scrollableview.ScrollablePageView;
import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of views that no screen of the app reaches today, checked on the views alone. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void editBarIgnoresItsGreyedZipAndEncryptCellsForADropboxItem() {
        EditView bar = new EditView(mActivity);
        final List<String> calls = new ArrayList<String>();
        // Each listener call adds its method name to calls. Returning null fits only void
        // callbacks; a callback with a primitive result would throw here.
        bar.setOnEditFunctionClickListener((EditView.OnEditFunctionClickListener) Proxy.newProxyInstance(
                EditView.class.getClassLoader(), new Class<?>[] { EditView.OnEditFunctionClickListener.class },
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        bar.onShow();
        bar.getAdapter().highlightAllFunction(new DropboxFile("/a.txt"));
        GridView grid = (GridView) bar.findViewById(R.id.editFunctionsGrid);
        // Copy is clicked last, so an empty list cannot pass. It shows clicks reach the listener,
        // while zip and encrypt, greyed for a Dropbox item, must not.
        for (int position : new int[] { EditView.ZIP_POSITION, EditView.ENCRYPT_POSITION, EditView.COPY_POSITION }) {
            // The view is null and the id equals the position, which is all the grid's click
            // handling is given.
            grid.performItemClick(null, position, position);
        }
        assertEquals(Arrays.asList("onCopy"), calls);
    }

    @Test
    public void pagedViewReportsItsFirstPageOnItsFirstLayout() {
        ScrollablePageView pages = new ScrollablePageView(mActivity) {
            {
                // The view is built in code, not inflated from XML, so onFinishInflate is called
                // by hand. Running it in an instance initializer puts it right after the
                // constructor, before any setter.
                onFinishInflate();
            }
        };
        final List<Integer> shown = new ArrayList<Integer>();
        pages.setTotalPages(2);
        pages.setPageProvider(page -> true);
        pages.setPageEventObserver(page -> shown.add(page.getPageNumber()));
        // An exact 480 by 800 measure, then the layout, stands in for a window's first layout
        // pass.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 800);
        // Exactly one report, for page 0. A second report or none fails.
        assertEquals(Arrays.asList(0), shown);
    }
}
