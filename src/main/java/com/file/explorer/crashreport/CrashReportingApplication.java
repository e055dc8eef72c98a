package com.file.explorer.crashreport;

import java.io.File;

import android.app.Application;
import android.os.Bundle;

/**
 * Application base that arms the ErrorReporter and supplies what the crash dialog shows.
 */
public abstract class CrashReportingApplication extends Application {
    private static final String CRASH_REPORT_FILE = "crash/crash_report.txt";

    @Override
    public void onCreate() {
        super.onCreate();
        // The reporter is armed first thing in onCreate, so a subclass that overrides onCreate
        // must call super to be covered.
        ErrorReporter.getInstance().init(this);
        ErrorReporter.getInstance().setReportEmail(getReportEmail());
    }

    /**
     * The address crash reports are sent to.
     */
    public abstract String getReportEmail();

    /**
     * The crash dialog's texts and icon, under the RES_* keys.
     */
    public abstract Bundle getCrashResources();

    /**
     * Called first on an uncaught exception, before the report is written.
     */
    void onCrashed(Thread thread, Throwable throwable) {
    }

    /**
     * The report file, in the app's own storage.
     */
    File getCrashReportFile() {
        // The path is relative to getFilesDir, so it sits under a crash subfolder there.
        return new File(getFilesDir(), CRASH_REPORT_FILE);
    }
}
