package com.dalvevan.beluga.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.dalvevan.beluga.analytics.model.TrackDbHelper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The usage tracker's monitor: events stored, batches posted (no server: every post fails). */
@RunWith(RobolectricTestRunner.class)
public class TrackMonitorTest {
    private TaskQueue mQueue;
    private TrackMonitor mMonitor;

    @Before
    public void setUp() throws Exception {
        // The database helper is a singleton: bind it to this test's application.
        Field instance = TrackDbHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // With the static field cleared, init builds a new helper instead of reusing one from an
        // earlier test.
        instance.set(null, null);
        TrackDbHelper.init(RuntimeEnvironment.getApplication());
        ZTracker.sInterval = 60000;
        mQueue = new TaskQueue();
        mMonitor = new TrackMonitor(mQueue);
        mMonitor.start();
    }

    @After
    public void tearDown() {
        mMonitor.stop();
    }

    /**
     * Waits until a marker task, put after all earlier work, has run. Fails if that takes more
     * than 5 seconds.
     */
    private void drainQueue() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        mQueue.put(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue("task queue ran", done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Stores one resume event whose content and record_time both carry the given time. Waits for
     * the queue before returning.
     */
    private void put(long time) throws InterruptedException {
        ContentValues cv = new ContentValues();
        cv.put("type", "resume");
        cv.put("content", "{\"type\":\"resume\",\"time\":" + time + "}");
        cv.put("record_time", time);
        mMonitor.put("resume", cv);
        drainQueue();
    }

    private int rows() {
        Cursor cursor = TrackDbHelper.getInstance().selectAll(100);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Runs whatever is posted to the main looper, then drains the task queue, so rows are counted
     * only after the send finishes.
     */
    private void sendNow() throws InterruptedException {
        mMonitor.send();
        shadowOf(Looper.getMainLooper()).idle();
        drainQueue();
    }

    /**
     * A time of 0 gives the unavailable event the test name means. The second round shows that
     * dropping one batch does not stop later ones.
     */
    @Test
    public void aBatchOfOnlyUnavailableEventsIsDroppedAndLaterBatchesStillRun() throws Exception {
        put(0);
        sendNow();
        assertEquals(0, rows());

        put(0);
        sendNow();
        assertEquals(0, rows());
    }

    @Test
    public void afterStopAndStartEventsAreStoredAgain() throws Exception {
        // Stopping and starting the same monitor must leave it storing events again.
        mMonitor.stop();
        mMonitor.start();

        put(System.currentTimeMillis());
        assertEquals(1, rows());
    }
}
