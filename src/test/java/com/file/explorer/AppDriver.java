package com.file.explorer;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.ui.activities.MainTabActivity;
import com.mopub.mobileads.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the app as a launcher does and drives it as a user does. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainTabActivity> launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends MainTabActivity> cls =
                Class.forName(info.activityInfo.name).asSubclass(MainTabActivity.class);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ActivityController<MainTabActivity> controller =
                Robolectric.buildActivity((Class<MainTabActivity>) cls, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Names shown in an activity's file list. */
    public static List<String> listedNames(android.app.Activity activity) {
        Adapter adapter = ((GridView) activity.findViewById(R.id.fileList)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof IFileObject ? ((IFileObject) item).getName() : String.valueOf(item));
        }
        return names;
    }

    /** Lays the window out at a phone size and writes a picture of it. */
    public static void screenshot(android.app.Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Lays out the whole window (the tab host's too) and returns the list cell showing name. */
    public static View listedCell(android.app.Activity activity, String name) {
        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = listedNames(activity).indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " is not listed: " + listedNames(activity));
        }
        grid.setSelection(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Taps the list cell showing name. */
    public static void tapListed(android.app.Activity activity, String name) {
        View cell = listedCell(activity, name);
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses the list cell showing name and picks item from the context menu it opens. */
    public static void longPressListedAndPick(android.app.Activity activity, String name, String item) {
        View cell = listedCell(activity, name);
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = grid.getPositionForView(cell);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
        idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no context menu is showing");
        }
        android.widget.ListView menu = (android.widget.ListView) popup.getContentView().findViewById(R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the context menu");
    }

    /** The dialog showing last, failing when none is showing. */
    public static android.app.Dialog showingDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog;
    }

    /** Types text into the showing dialog's field with id editId. */
    public static void typeInDialog(int editId, String text) {
        ((android.widget.EditText) showingDialog().findViewById(editId)).setText(text);
    }

    /** Clicks the view with id viewId in the showing dialog. */
    public static void clickInDialog(int viewId) {
        showingDialog().findViewById(viewId).performClick();
        idle();
    }

    /** Clicks the cell at position of the edit bar (paste 0, copy 1, cut 2, select all 3, delete 4, cancel 7). */
    public static void clickEditBar(android.app.Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.editFunctionsGrid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** The text of the latest toast, which the app builds from its own layout. */
    public static String latestToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return String.valueOf(((android.widget.TextView) toast.getView().findViewById(R.id.toastText)).getText());
    }

    /** Whether a dialog is showing, e.g. the loading dialog of a listing or task still running. */
    public static boolean isDialogShowing() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Taps the breadcrumb button reading text in the activity's navigation bar. */
    public static void tapBreadcrumb(android.app.Activity activity, String text) {
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) activity
                .findViewById(R.id.navigation_bar)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            android.widget.TextView button = (android.widget.TextView) bar.getChildAt(i);
            if (text.equals(String.valueOf(button.getText()))) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the navigation bar");
    }

    /**
     * Shows the tab tagged tag and returns its activity. Host quirk: Robolectric's ShadowActivity
     * answers getParent() only with what setParent gave it, so the tab is given its host here.
     */
    public static android.app.Activity switchToTab(android.app.TabActivity main, String tag) {
        main.getTabHost().setCurrentTabByTag(tag);
        idle();
        android.app.Activity tab = main.getCurrentActivity();
        shadowOf(tab).setParent(main);
        return tab;
    }
}
