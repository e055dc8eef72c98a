package com.file.explorer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.file.explorer.AppDriver;
import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The daily prompt for the companion downloader, shown by the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EasyDownloadPromptTest {

    private static AlertDialog launchAndGetPrompt() throws Exception {
        // Clearing first means null really means this launch showed no prompt, not that an older
        // dialog was found.
        ShadowAlertDialog.reset();
        AppDriver.relaunch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void promptOpensTheStorePageAndShowsAtMostDaily() throws Exception {
        AppDriver.storage();
        AlertDialog prompt = launchAndGetPrompt();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.easy_dl_msg),
                shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the prefix is checked, up to the referrer value.
        assertTrue(store.getDataString().startsWith("market://details?id=com.et.easy.download&referrer="));

        // A second launch on the same day shows nothing.
        assertNull(launchAndGetPrompt());
    }

    /** Moves the prompt's last showing two days back, as if two days had passed. */
    private static void twoDaysPass() {
        // commit() writes at once, so the next launch reads the moved time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("last_launch", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS).commit();
    }

    @Test
    public void anInstalledDownloaderGetsNoPromptAndNeverStopsItForGood() throws Exception {
        AppDriver.storage();
        PackageInfo downloader = new PackageInfo();
        downloader.packageName = "com.et.easy.download";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloader);
        // With the downloader installed there is no prompt, even on the first launch.
        assertNull(launchAndGetPrompt());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.et.easy.download");
        // Once uninstalled the prompt is back. The neutral button turns it off for good, so even
        // two days later no prompt comes.
        launchAndGetPrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        twoDaysPass();
        assertNull(launchAndGetPrompt());
    }
}
