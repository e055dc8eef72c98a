/*
 * Sets up the process-wide helpers when the application starts and supplies the text and icon for
 * the crash-reporting dialog and email. The base class setup runs first, then logging, settings,
 * file icons, the database tables and the Dropbox client are initialized in that order.
 */
package com.file.explorer.application;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.dropbox.client2.android.DropboxApp;
import com.file.explorer.crashreport.CrashReportingApplication;
import com.file.explorer.database.TableManager;
import com.file.explorer.ui.views.FileIconManager;
import com.file.explorer.util.Log;
import com.mopub.mobileads.R;

public class FileExplorerApplication extends CrashReportingApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.init(this, false);
        // Config.getInstance throws unless this init has run first.
        Config.init(this);
        FileIconManager.init(this);
        TableManager.init(this);
        DropboxApp.init(this);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application's flags.
     */
    private boolean debuggable() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public String getReportEmail() {
        // The address comes from a string resource, so it can be changed without touching code.
        return getResources().getText(R.string.crash_report_email).toString();
    }

    @Override
    public Bundle getCrashResources() {
        // Every label is read from a resource under a fixed key. The restart button label is left
        // empty, and the icon is passed as a drawable resource id rather than as text.
        Bundle result = new Bundle();
        result.putString("RES_EMAIL_SUBJECT", getResources().getText(R.string.mobosquare_email_subject).toString());
        result.putString("RES_EMAIL_TEXT", getResources().getText(R.string.mobosquare_email_text).toString());
        result.putString("RES_DIALOG_TITLE", getResources().getText(R.string.mobosquare_dialog_title).toString());
        result.putString("RES_DIALOG_TEXT", getResources().getText(R.string.mobosquare_dialog_text).toString());
        result.putString("RES_BUTTON_REPORT", getResources().getText(R.string.mobosquare_report).toString());
        result.putString("RES_BUTTON_CANCEL", getResources().getText(R.string.mobosquare_exit).toString());
        result.putString("RES_BUTTON_RESTART", "");

        result.putInt("RES_DIALOG_ICON", R.drawable.ic_launcher);
        return result;
    }

}
