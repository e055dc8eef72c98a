package com.file.explorer.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks for and opens the store page of the app the daily prompt recommends.
 */
public class ApplicationUtil {
    private static final String EASY_DOWNLOADER_PACKAGE = "com.et.easy.download";

    public static boolean isEasyDownloaderInstalled(Activity activity) {
        try {
            // Only presence is asked for; NameNotFoundException is the not-installed answer.
            activity.getPackageManager().getPackageInfo(EASY_DOWNLOADER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens market://details?id= followed by the given id (and its referrer).
     */
    public static void doRating(Activity activity, String id) {
        // The id is appended as given, with no encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
