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

    /** The SD Card tab's root (fixed when the app's classes load, so it may be an earlier test's
     * storage folder), created and emptied. */
    public static File sdcardRoot() {
        File root = new File(com.file.explorer.LocalFileService.SDCARD);
        deleteContents(root);
        root.mkdirs();
        return root;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /** Writes a file with the given text, making its folders. */
    public static File writeFile(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        java.io.FileWriter writer = new java.io.FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Reads a small text file. */
    public static String readFile(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Waits until the activity's file list holds exactly these names, in any order. */
    public static void waitForListing(final android.app.Activity activity, String... names) {
        final java.util.Set<String> expected = new java.util.HashSet<String>(java.util.Arrays.asList(names));
        try {
            idleUntil(() -> new java.util.HashSet<String>(listedNames(activity)).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError("listed " + listedNames(activity) + ", expected " + expected);
        }
    }

    /** The list cell showing the named file, scrolled into view. */
    public static com.file.explorer.ui.views.FileView cell(android.app.Activity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = listedNames(activity).indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " is not listed: " + listedNames(activity));
        }
        if (position < grid.getFirstVisiblePosition() || position > grid.getLastVisiblePosition()
                || grid.getChildCount() == 0) {
            grid.setSelection(position);
            idle();
        }
        return (com.file.explorer.ui.views.FileView) grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Taps the named file in the list. */
    public static void tap(android.app.Activity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        View cell = cell(activity, name);
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses the named file in the list, as the list does when a press is held. */
    public static void longPress(android.app.Activity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        View cell = cell(activity, name);
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(cell);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Picks the item with this text from the long-press menu (a PopupWindow) that is showing. */
    public static void chooseFromContextMenu(String item) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no context menu is showing");
        }
        clickListItem((android.widget.ListView) popup.getContentView().findViewById(R.id.list), item);
    }

    /** Clicks the row of a list whose text is the given one. */
    public static void clickListItem(android.widget.AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no list item " + text);
    }

    /** The dialog shown last, which must still be showing. */
    public static android.app.Dialog showingDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog;
    }

    /** Clicks a view of the showing dialog. */
    public static void clickInDialog(int id) {
        showingDialog().findViewById(id).performClick();
        idle();
    }

    /** Types text into an EditText of the showing dialog, replacing what it held. */
    public static void typeInDialog(int id, String text) {
        ((android.widget.EditText) showingDialog().findViewById(id)).setText(text);
    }

    /** Text of the last toast, which the app shows with its own view. */
    public static String latestToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toastText);
        return text instanceof android.widget.TextView
                ? ((android.widget.TextView) text).getText().toString()
                : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Presses and releases a key on the activity's window. */
    public static void pressKey(android.app.Activity activity, int keyCode) {
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Clicks the button with this text inside a view tree (e.g. a breadcrumb). */
    public static void clickButtonWithText(View root, String text) {
        View button = findViewWithText(root, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        idle();
    }

    private static View findViewWithText(View view, String text) {
        if (view instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view, e.g. a function bar button. */
    public static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the click on " + view);
        }
        idle();
    }

    /** Clicks the item at a position of a list or grid, e.g. a cell of the edit bar. */
    public static void clickItemAt(android.widget.AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /** Taps a tab of the main window by its position. */
    public static android.app.Activity openTab(MainTabActivity main, int index) {
        click(main.getTabHost().getTabWidget().getChildTabViewAt(index));
        return main.getCurrentActivity();
    }
}
