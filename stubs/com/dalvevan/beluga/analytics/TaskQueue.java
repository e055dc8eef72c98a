/*
 * Stand-in for the ad SDK's TaskQueue (no ad server): runs the tracker's jobs one by one on a worker thread.
 */
package com.dalvevan.beluga.analytics;

import com.dalvevan.beluga.analytics.util.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {
    private static final String TAG = "TaskQueue";
    private ExecutorService mExecutor;

    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /** Jobs still queued are dropped. */
    public synchronized void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /** Ignored while the queue is stopped. A job that throws is logged and the next one runs. */
    public synchronized void put(final Runnable runnable) {
        if (mExecutor == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    LogHelper.e(TAG, "task failed: " + e);
                }
            }
        });
    }
}
