package com.dalvevan.beluga.view.splashwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.file.explorer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashWindowTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void splashWindowFillsTheScreen() throws Exception {
        Content content = new Content();
        content.imagePath = new File(mActivity.getCacheDir(), "ad.png").getPath();
        content.layoutType = 2;
        // Writes a real 8x8 PNG at imagePath, so the window has an image to decode.
        try (FileOutputStream out = new FileOutputStream(content.imagePath)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashWindow window = new SplashWindow(mActivity, content);
        window.show();
        assertTrue(window.isShowing());
        int flags = window.getWindow().getAttributes().flags;
        // Only the FLAG_FULLSCREEN bit is compared. Other window flags may also be set.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void viewAttachedAgainReportsTheOrientation() {
        final AtomicInteger reports = new AtomicInteger();
        BaseView view = new BaseView(mActivity) {
            public void show() {
            }

            public void hide() {
            }

            protected void init() {
            }
        };
        FrameLayout parent = new FrameLayout(mActivity);
        mActivity.setContentView(parent);
        // Attaching and then detaching first means the listener is set on a view that has already
        // been attached once.
        parent.addView(view);
        parent.removeView(view);
        AppDriver.idle();
        // OrientationChangeListener is an inner class of SplashWindow, so it needs an enclosing
        // SplashWindow.
        view.setOrientationChangeListener(new SplashWindow(mActivity, 0).new OrientationChangeListener() {
            public void onOrientationChanged() {
                reports.incrementAndGet();
            }
        });
        parent.addView(view);
        // Attaching again must report the orientation at least once.
        AppDriver.idleUntil(() -> reports.get() > 0);
    }
}
