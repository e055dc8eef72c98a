package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.file.explorer.ui.activities.MainTabActivity;
import com.file.explorer.ui.views.menu.IconMenuItemView;
import com.file.explorer.ui.views.menu.MenuDialog;
import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Menu key: the main window's options menu, Share and Exit, in a MenuDialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuKeyTest {

    /** Presses and releases the Menu key in the window that has the focus. */
    private static void pressMenu(Window window) {
        // Both the down and the up event are sent, as a real key press would be. Going through the
        // decor view lets the window's own key handling see them.
        window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Lets work posted by the key run, so the dialog it opens or closes is in its final state
        // before the caller looks.
        AppDriver.idle();
    }

    /** The menu's cells by title, in the order shown. */
    private static Map<String, View> cells(Dialog menu) {
        Map<String, View> cells = new LinkedHashMap<String, View>();
        // The first child of the content view is the row of cells. Children that aren't
        // IconMenuItemView are skipped.
        ViewGroup row = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof IconMenuItemView) {
                IconMenuItemView cell = (IconMenuItemView) row.getChildAt(i);
                // The title is the cell's second child. A repeated title replaces the earlier cell
                // but keeps the earlier place in the LinkedHashMap.
                cells.put(((TextView) cell.getChildAt(1)).getText().toString(), cell);
            }
        }
        return cells;
    }

    @Test
    public void menuKeyShowsShareAndExitWhoseTapsShareTheAppAndFinishIt() throws Exception {
        MainTabActivity main = AppDriver.launch().get();
        pressMenu(main.getCurrentActivity().getWindow());
        Dialog menu = AppDriver.showingDialog();
        assertTrue(menu instanceof MenuDialog);
        // The order counts as well as the names: Share, then Exit.
        assertEquals(Arrays.asList("Share", "Exit"), new ArrayList<String>(cells(menu).keySet()));
        // A second Menu press, sent to the menu's own window, closes it.
        pressMenu(menu.getWindow());
        assertFalse(menu.isShowing());

        // The remaining presses start from the network tab, so the menu also works from a tab
        // other than the first.
        Activity network = AppDriver.switchToTab(main, "network");
        pressMenu(network.getWindow());
        AppDriver.click(cells(AppDriver.showingDialog()).get("Share"));
        // The chooser is recorded as started by main, the tab host, not by the tab's activity.
        Intent chooser = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.share_title), String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        // The SEND intent is carried inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_messge), send.getStringExtra(Intent.EXTRA_TEXT));

        pressMenu(network.getWindow());
        AppDriver.click(cells(AppDriver.showingDialog()).get("Exit"));
        // Exit finishes the tab host itself, not only the tab.
        assertTrue(main.isFinishing());
    }

    @Test
    public void threeItemsShowInTwoRowsOneAboveTheOther() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        menu.add("One");
        menu.add("Two");
        menu.add("Three");
        MenuDialog dialog = new MenuDialog(activity);
        // Three items must split into one row of 1 and a row of 2 below it.
        dialog.setMenu(0, menu);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        // The layout is done by hand, 480 wide and at most 800 tall, so the rows and cells get
        // real positions and sizes to check.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());

        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup top = (ViewGroup) rows.getChildAt(0);
        ViewGroup bottom = (ViewGroup) rows.getChildAt(1);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(top.getChildCount(), bottom.getChildCount()));
        // The bottom row starts at or below the top row's bottom, so the rows never overlap.
        assertTrue(bottom.getTop() >= top.getBottom());
        for (View cell : new View[] { top.getChildAt(0), bottom.getChildAt(0), bottom.getChildAt(1) }) {
            assertTrue(cell.getWidth() > 0 && cell.getHeight() > 0);
        }
    }
}
