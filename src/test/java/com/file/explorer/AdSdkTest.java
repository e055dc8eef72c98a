package com.file.explorer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;

import com.file.explorer.ui.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start with the ad SDK joined: no ad server, no ad, and the app's own work goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * Only a logged response starting with -1 counts as the failed spec request.
     */
    private static boolean specRequestFailed() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AsyncAdsSpecTask")) {
            if (item.msg.contains("Server response: (-1")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchAsksForTheAdSpecGetsTheFailureShowsNoAdAndStillLists() throws Exception {
        // A folder made before launch must still appear in the SD Card list, even though the ad
        // request fails.
        assertTrue(new File(AppDriver.storage(), "Pictures").mkdir());

        MainTabActivity main = AppDriver.launch().get();
        final Activity sdcard = main.getCurrentActivity();
        AppDriver.idleUntil(() -> specRequestFailed() && AppDriver.listedNames(sdcard).contains("Pictures"));

        // No activity started and no popup shown means no ad appeared.
        assertNull(shadowOf((Activity) main).getNextStartedActivity());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
    }
}
