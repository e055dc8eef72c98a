package com.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;

import com.file.explorer.ui.activities.MainTabActivity;
import com.file.explorer.ui.activities.SdcardExplorerActivity;
import com.file.explorer.ui.views.scrollableview.ScrollableView;
import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The app's start; also the README's start command, which writes target/main-window.png and,
 * with the side panel pulled out, target/main-window-tabs.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsFourTabsAndListsTheStorageFolder() throws Exception {
        // The files are made before launch so the first listing already holds them.
        File storage = AppDriver.storage();
        assertTrue(new File(storage, "Music").mkdirs());
        FileWriter writer = new FileWriter(new File(storage, "notes.txt"));
        writer.write("hello");
        writer.close();

        MainTabActivity main = AppDriver.launch().get();
        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(4, tabs.getTabCount());
        assertEquals("sdcard", main.getTabHost().getCurrentTabTag());

        final Activity sdcard = main.getCurrentActivity();
        assertTrue(sdcard instanceof SdcardExplorerActivity);
        // The listing can fill in after launch, so wait for notes.txt before checking for Music.
        AppDriver.idleUntil(() -> AppDriver.listedNames(sdcard).contains("notes.txt"));
        assertTrue(AppDriver.listedNames(sdcard).contains("Music"));

        // These images land in target/, relative to the working directory.
        AppDriver.screenshot(main, new File("target/main-window.png"));
        // The side panel pulled out shows the four tabs beside the listing.
        ((ScrollableView) main.findViewById(R.id.scrollableView)).showLeftPageView(false);
        AppDriver.screenshot(main, new File("target/main-window-tabs.png"));
    }

    private static void touch(View view, int action, float x) {
        // Every event is at y=300 with no meta state. Only x and the action change.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Each event is followed by 20 ms of main-looper time, so the panel sees the moves spread
        // out in time.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    @Test
    public void draggingTheHandleShowsTheTabsAndTheyGoBackAfterFiveSeconds() throws Exception {
        MainTabActivity main = AppDriver.launch().get();
        View root = main.getWindow().getDecorView();
        // A fixed 480x800 size gives the panel a real width to drag across.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ScrollableView panel = (ScrollableView) main.findViewById(R.id.scrollableView);
        // Page 1 is the listing and page 0 is the side panel with the tabs.
        assertEquals(1, panel.getCurrentPageIndex());

        touch(panel, MotionEvent.ACTION_DOWN, 10);
        // Drags from x=10 to x=330 in 20 px steps, which makes 16 moves.
        for (int x = 30; x <= 330; x += 20) {
            touch(panel, MotionEvent.ACTION_MOVE, x);
        }
        touch(panel, MotionEvent.ACTION_UP, 330);
        // One second lets the scroll settle on page 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, panel.getCurrentPageIndex());

        // Five more seconds pass the panel's return delay, so it slides back to page 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, panel.getCurrentPageIndex());
    }
}
