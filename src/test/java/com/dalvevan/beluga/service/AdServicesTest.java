package com.dalvevan.beluga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.file.explorer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The ad SDK's spec sync and push check with no ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {

    /** Records the SDK's callbacks as "name type". */
    public static class Recorder implements AdListener {
        /**
         * Synchronized because callbacks may come from a task's background thread while the test
         * reads the list.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void syncSpecSuccessed(String msg) { calls.add("syncSpecSuccessed"); }
        public void syncSpecFailed(String msg) { calls.add("syncSpecFailed"); }
        public void syncAdInfoSuccessed(int adType, String msg) { calls.add("syncAdInfoSuccessed " + adType); }
        public void syncAdInfoFailed(int adType, String msg) { calls.add("syncAdInfoFailed " + adType); }
        public void showAdsSuccessed(int adType, String msg) { calls.add("showAdsSuccessed " + adType); }
        public void showAdsFailed(int adType, String msg) { calls.add("showAdsFailed " + adType); }
        public void onLocalAdsDeleted(int adType) { calls.add("onLocalAdsDeleted " + adType); }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Recorder mRecorder = new Recorder();

    /**
     * AsyncTask sets FINISHED only after onPostExecute, so the listener calls are in the list once
     * this returns.
     */
    private void run(AsyncTask<Void, ?, ?> task) {
        task.execute();
        AppDriver.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Sets up the SDK with pushes switched on and the given stored push spec, then runs one push
     * check.
     */
    private void pushWith(String spec) {
        AdManager.initialize(mApp);
        AdManager.setDebugMode(true);
        AdManager.setAdListener(mRecorder);
        UserConfig config = new UserConfig();
        config.setOpenPushNotification(true);
        AdManager.setUserConfig(config);
        PreferencesHelper.savePushNotificationSpec(mApp, spec);
        run(new ShowPushNotificationTask(mApp));
    }

    @Test
    public void failedSpecSyncTellsTheListenerAndKeepsTheStoredSpec() {
        AdManager.initialize(mApp);
        AdManager.setAdListener(mRecorder);
        // no user config: the sync throws on its way to the server
        run(new AsyncAdsSpecTask(mApp));
        // Exactly one callback, the failure.
        assertEquals(Collections.singletonList("syncSpecFailed"), mRecorder.calls);

        UserConfig config = new UserConfig();
        config.setOpenSplashWindow(true);
        AdManager.setUserConfig(config);
        // With a user config and a stored splash spec, the second sync still fails with no server.
        // The stored spec for type 1 must stay readable.
        PreferencesHelper.saveSplashWindowSpec(mApp, "{\"ad_type\":1,\"day\":1,\"times\":10}");
        run(new AsyncAdsSpecTask(mApp));
        assertEquals(2, mRecorder.calls.size());
        assertNotNull(AdManager.getSpec(1));
    }

    @Test
    public void pushCheckEndsAndChecksAgainFourHoursLaterWhenNoPushIsDue() {
        // A show recorded just now, under a 30-day, once-only spec, means no push is due.
        PreferencesHelper.saveLastShowTime(mApp, 2, System.currentTimeMillis());
        pushWith("{\"ad_type\":2,\"day\":30,\"times\":1}");
        assertEquals(Collections.singletonList("syncAdInfoFailed 2"), mRecorder.calls);

        // Four hours on the main looper bring the next check, which fails again the same way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        AppDriver.idleUntil(() -> mRecorder.calls.size() == 2);
        assertEquals("syncAdInfoFailed 2", mRecorder.calls.get(1));
    }

    @Test
    public void pushIsDueWhileTheServerCountIsBelowTheDailyMaximum() {
        // One push counted against a daily maximum of 10 keeps the push due. The task's log line
        // is the only sign that is checked.
        pushWith("{\"ad_type\":2,\"day\":1,\"times\":10,\"push_times\":1}");
        boolean due = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShowPushNotificationTask")) {
            due |= item.msg.equals("is need to push :true");
        }
        assertTrue(due);
    }
}
