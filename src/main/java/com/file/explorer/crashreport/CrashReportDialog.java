package com.file.explorer.crashreport;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Tells the user the app crashed and offers to send the report by email.
 */
public class CrashReportDialog extends Activity {
    private String mReportFileName;
    private String mReportEmail;
    private Bundle mCrashResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReportFileName = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_FILE_NAME);
        mReportEmail = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_EMAIL);
        // The application class must extend CrashReportingApplication, or this cast throws.
        mCrashResources = ((CrashReportingApplication) getApplication()).getCrashResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Bundle.getInt gives 0 when RES_DIALOG_ICON is missing.
        builder.setIcon(mCrashResources.getInt("RES_DIALOG_ICON"));
        builder.setTitle(mCrashResources.getString("RES_DIALOG_TITLE"));
        builder.setMessage(mCrashResources.getString("RES_DIALOG_TEXT"));
        builder.setPositiveButton(mCrashResources.getString("RES_BUTTON_REPORT"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport();
                        // The activity has no content of its own, so every way out of the dialog
                        // finishes it.
                        finish();
                    }
                });
        builder.setNegativeButton(mCrashResources.getString("RES_BUTTON_CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // The restart button is optional: a null or empty RES_BUTTON_RESTART leaves it out.
        String restart = mCrashResources.getString("RES_BUTTON_RESTART");
        if (!TextUtils.isEmpty(restart)) {
            builder.setNeutralButton(restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This is null when the package has no launcher activity; then the dialog just
                    // closes.
                    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (launch != null) {
                        startActivity(launch);
                    }
                    finish();
                }
            });
        }
        // Back or an outside touch cancels instead of clicking, so finish is needed here too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    private void sendReport() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array, even for a single address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mReportEmail });
        intent.putExtra(Intent.EXTRA_SUBJECT, mCrashResources.getString("RES_EMAIL_SUBJECT"));
        intent.putExtra(Intent.EXTRA_TEXT, mCrashResources.getString("RES_EMAIL_TEXT"));
        // Without a report file name the mail is sent with no attachment.
        if (mReportFileName != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mReportFileName)));
        }
        startActivity(Intent.createChooser(intent, mCrashResources.getString("RES_BUTTON_REPORT")));
    }
}
