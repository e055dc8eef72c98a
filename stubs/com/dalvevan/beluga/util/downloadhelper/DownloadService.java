/*
 * Stand-in for the ad SDK's DownloadService (no ad server): starts DownloadManager's queued downloads, which run on
 * their own task.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager.getInstance(this).startDownload();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
