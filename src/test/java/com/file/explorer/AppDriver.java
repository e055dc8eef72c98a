package com.file.explorer;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.file.explorer.application.Config;
import com.file.explorer.database.TableManager;
import com.file.explorer.datastructs.ClipBoard;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.ui.views.FileExplorerToast;
import com.file.explorer.ui.views.FileIconManager;
import com.file.explorer.ui.views.FileView;
import com.file.explorer.zip.ZipClient;
import com.file.explorer.ui.activities.MainTabActivity;
import com.mopub.mobileads.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** Test helper: starts the app as a launcher does and drives it as a user does. */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * The Application that storage() last reset the app for. A different one marks a new test.
     */
    private static Application sResetFor;

    /**
     * The SD Card folder, empty at the start of each test. Host quirk: Robolectric keeps the app's
     * statics from test to test (LocalFileService.SDCARD is fixed when its class loads) while each
     * test gets a new Application, so on a test's first call this empties the folder and runs the
     * app's start-up again on this test's Application, as a fresh process would.
     */
    public static File storage() throws Exception {
        File storage = new File(LocalFileService.SDCARD);
        Application app = RuntimeEnvironment.getApplication();
        if (sResetFor != app) {
            sResetFor = app;
            // Deleting and then recreating the folder gives each test one that is empty but
            // exists.
            deleteTree(storage);
            storage.mkdirs();
            // Points Environment's storage root here, so StorageUtil returns this folder.
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            // Each class's static instance is cleared, so it is built again on this test's
            // Application.
            for (Class<?> cls : new Class<?>[] { Config.class, TableManager.class, FileIconManager.class,
                    FileClient.class, ZipClient.class }) {
                Field field = cls.getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
            // The toast's static inflater is dropped for the same reason.
            Field inflater = FileExplorerToast.class.getDeclaredField("mLayoutInflater");
            inflater.setAccessible(true);
            inflater.set(null, null);
            // The clipboard is static and outlives the test, so it is emptied before start-up.
            ClipBoard.getClipBoard().clearFiles();
            // Start-up runs only after the resets, so it builds fresh singletons.
            app.onCreate();
            // Host quirk: Android creates the manifest's providers as the process starts,
            // Robolectric only on first use of their authority.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                // Acquiring and closing a client for each authority creates every provider now.
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        }
        return storage;
    }

    /**
     * Depth first: a folder's contents go before the folder. A failed delete is ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER, on a fresh host. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainTabActivity> launch() throws Exception {
        // Resets the host before the first launch of a test. Later calls in the same test keep the
        // files.
        storage();
        return relaunch();
    }

    /** Starts the launcher activity again, keeping what the app stored (a restart of the app). */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainTabActivity> relaunch() throws ClassNotFoundException {
        // A phone's screen is in touch mode, where no breadcrumb holds the focus (and the keys).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The action, category and package select the manifest's launcher entry instead of naming
        // a class.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // asSubclass throws at once if the launcher activity is not a MainTabActivity.
        Class<? extends MainTabActivity> cls =
                Class.forName(info.activityInfo.name).asSubclass(MainTabActivity.class);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ActivityController<MainTabActivity> controller =
                Robolectric.buildActivity((Class<MainTabActivity>) cls, intent).setup();
        // Runs what setup posted to the main looper before the caller looks at the activity.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second limit. Each round idles the main looper, tests the condition, then sleeps 10
        // ms so background threads can move on.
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
                // An interrupted wait fails the test instead of being swallowed.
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
            // Items that are not IFileObject are listed by their string form.
            names.add(item instanceof IFileObject ? ((IFileObject) item).getName() : String.valueOf(item));
        }
        return names;
    }

    /** Lays the window out at a phone size and writes a picture of it. */
    public static void screenshot(android.app.Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Exact 480x800 specs give the decor view a size before it is drawn.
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

    /** The text of the app's latest toast (FileExplorerToast shows it in its own view). */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** Taps the edit bar (select mode) cell titled with the string. */
    public static void clickEditBar(android.app.Activity activity, int titleRes) {
        GridView bar = (GridView) activity.findViewById(R.id.editFunctionsGrid);
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter to read its title. The click passes that
            // view with i as both position and id.
            View cell = bar.getAdapter().getView(i, null, bar);
            CharSequence title = ((android.widget.TextView) cell.findViewById(R.id.title)).getText();
            if (title.toString().equals(activity.getString(titleRes))) {
                bar.performItemClick(cell, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no edit bar cell " + activity.getString(titleRes));
    }

    /** Whether each cell of the edit bar is enabled, in the bar's order. */
    public static List<Boolean> editBarCellsEnabled(android.app.Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.editFunctionsGrid);
        // The loop reads laid-out children, not adapter views, so it waits until there is one
        // child per adapter item.
        idleUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
        List<Boolean> enabled = new ArrayList<Boolean>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            enabled.add(grid.getChildAt(i).findViewById(R.id.btn).isEnabled());
        }
        return enabled;
    }

    /** Lays out the whole window (the tab host's too) and returns the list cell showing name. */
    public static FileView listedCell(android.app.Activity activity, String name) {
        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = listedNames(activity).indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " is not listed: " + listedNames(activity));
        }
        // The grid is laid out again after setSelection so the selected position has a child. Its
        // child index is position minus the first visible position.
        grid.setSelection(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return (FileView) grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Taps the list cell showing name. */
    public static void tapListed(android.app.Activity activity, String name) {
        View cell = listedCell(activity, name);
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses the list cell showing name, as the list does when a press is held. */
    public static void longPressListed(android.app.Activity activity, String name) {
        View cell = listedCell(activity, name);
        GridView grid = (GridView) activity.findViewById(R.id.fileList);
        int position = grid.getPositionForView(cell);
        // Calls the long-click listener directly and skips the grid's press handling. Throws if no
        // listener is set.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Picks the item with this text from the long-press menu (a PopupWindow) that is showing. */
    public static void chooseFromContextMenu(CharSequence item) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup that was dismissed is rejected, even if it is the latest one.
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no context menu is showing");
        }
        clickListItem((android.widget.ListView) popup.getContentView().findViewById(R.id.list), item);
    }

    /** Long-presses the list cell showing name and picks item from the context menu it opens. */
    public static void longPressListedAndPick(android.app.Activity activity, String name, CharSequence item) {
        longPressListed(activity, name);
        chooseFromContextMenu(item);
    }

    /** Clicks the row of a list whose text is the given one. */
    public static void clickListItem(android.widget.AdapterView<?> list, CharSequence text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on the item's string form. The first match wins.
            if (text.toString().equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no list item " + text);
    }

    /** Waits until the activity's file list holds exactly these names, in any order. */
    public static void waitForListing(final android.app.Activity activity, String... names) {
        // Compared as sets, so order and duplicates are ignored.
        final java.util.Set<String> expected = new java.util.HashSet<String>(java.util.Arrays.asList(names));
        try {
            idleUntil(() -> new java.util.HashSet<String>(listedNames(activity)).equals(expected));
        } catch (AssertionError e) {
            // Replaces the timeout message with both the actual and the expected names.
            throw new AssertionError("listed " + listedNames(activity) + ", expected " + expected);
        }
    }

    /** Clicks a view, e.g. a function bar button. */
    public static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the click on " + view);
        }
        idle();
    }

    /** Types the texts into the showing dialog's fields (by id, in pairs) and taps its button. */
    public static android.app.Dialog answerDialog(int buttonId, Object... idsAndTexts) {
        // The dialog is taken before typing, so the same one is returned even if the click shows
        // another.
        android.app.Dialog dialog = showingDialog();
        // Arguments come in id and text pairs. An odd count or a wrong type throws.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            typeInDialog((Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
        clickInDialog(buttonId);
        return dialog;
    }

    /** Presses and releases the Back key in the activity. */
    public static void pressBack(android.app.Activity activity) {
        // Both events are sent because Activity acts on Back when the key is released.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The dialog showing last, failing when none is showing. */
    public static android.app.Dialog showingDialog() {
        // The latest dialog may already be dismissed, hence the isShowing check.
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

    /** Whether a dialog is showing, e.g. the loading dialog of a listing or task still running. */
    public static boolean isDialogShowing() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Taps the breadcrumb button reading text in the activity's navigation bar. */
    public static void tapBreadcrumb(android.app.Activity activity, String text) {
        // The breadcrumb buttons are the children of the bar's first child. Each one is read as a
        // TextView.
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

    /** Shows the tab tagged tag and returns its activity. */
    public static android.app.Activity switchToTab(android.app.TabActivity main, String tag) {
        // Idling lets the tab switch finish before its activity is read.
        main.getTabHost().setCurrentTabByTag(tag);
        idle();
        return main.getCurrentActivity();
    }

    /** Writes the text to the file, making its folders. */
    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // Writes UTF-8 bytes, replacing any existing file.
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Whether this process holds the file open, read from /proc/self/fd. */
    public static boolean isOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a link to a file this process has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Compared with the canonical path because the links point at resolved paths.
                if (java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) {
                    return true;
                }
            } catch (IOException gone) {
                // The descriptor closed while listing.
            }
        }
        return false;
    }
}
