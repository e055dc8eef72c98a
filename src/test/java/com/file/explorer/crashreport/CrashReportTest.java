package com.file.explorer.crashreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashWritesReportShowsDialogAndReportSendsItByEmail() throws Exception {
        CrashReportingApplication app = (CrashReportingApplication) RuntimeEnvironment.getApplication();
        // Calls the handler directly with a nested cause, so the test checks that the report holds
        // both the exception and its cause.
        ErrorReporter.getInstance().handleException(
                new IllegalStateException("boom", new RuntimeException("root cause")));

        // The report dialog is started from the application, not from an activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), started.getComponent().getClassName());
        // The report's path travels in the REPORT_FILE_NAME extra.
        String reportPath = started.getStringExtra("REPORT_FILE_NAME");
        String report = new String(Files.readAllBytes(new File(reportPath).toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("PackageName=" + app.getPackageName()));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(report.contains("root cause"));

        // Built from the same intent, so the dialog gets the report path.
        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, started).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Only Report and the negative button are offered; the neutral button is hidden.
        assertEquals(android.view.View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] { app.getString(R.string.crash_report_email) },
                send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.mobosquare_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is the same file the crash wrote, as a file URI.
        assertEquals(Uri.fromFile(new File(reportPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // After sending, the dialog closes.
        assertTrue(dialog.isFinishing());
    }
}
