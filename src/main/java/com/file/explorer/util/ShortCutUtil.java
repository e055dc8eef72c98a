package com.file.explorer.util;

import android.app.Activity;
import android.content.Intent;

import com.mopub.mobileads.R;

/**
 * Puts a launcher shortcut to an activity on the home screen.
 */
public class ShortCutUtil {
    /**
     * The launcher listens for this broadcast action; no permission check or result is visible
     * from here.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void createShortCut(Activity activity, Class<?> target, String name) {
        Intent launch = new Intent(activity, target);
        // ACTION_MAIN makes the shortcut start the activity the same way the launcher does.
        launch.setAction(Intent.ACTION_MAIN);
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
        // sendBroadcast returns nothing, so the caller never learns whether a shortcut was added.
        activity.sendBroadcast(shortcut);
    }
}
