/*
 * Replaces the process's default uncaught-exception handler and turns a crash into a report. On a
 * crash it tells the application, collects package and device properties along with custom
 * key/value data, and builds the full stack trace including its causes. It writes all of this to
 * the file the application names, runs logcat against that file name, and starts a dialog activity
 * that receives the file name and the report email. init must be called before any crash, because
 * the handling path relies on the stored application, and the process is always killed at the end.
 */
package com.file.explorer.crashreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.file.explorer.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static ErrorReporter getInstance() {
        // Created lazily on first use. Later calls return the same object.
        if (mInstanceSingleton == null) {
            mInstanceSingleton = new ErrorReporter();
        }
        return mInstanceSingleton;
    }

    /** The m crash properties. */
    private final Properties mCrashProperties = new Properties();

    /** The m custom parameters. */
    Map<String, String> mCustomParameters = new HashMap<String, String>();

    /** The m dflt exception handler. */
    private Thread.UncaughtExceptionHandler mDfltExceptionHandler;

    /** The m application. */
    private CrashReportingApplication mApplication;

    private static final String TOTAL_MEM_SIZE_KEY = "TotalMem";

    static final String EXTRA_REPORT_FILE_NAME = "REPORT_FILE_NAME";

    private static final String LOG_TAG = "ACRA";

    private static final String TYPE_KEY = "Type";

    private static final String SDK_VERSION_KEY = "SDKVersion";

    private static final String PHONE_MODEL_KEY = "PhoneModel";

    private static final String TAGS_KEY = "Tags";

    /**
     * "-d" dumps the current log and exits, "-v time" adds timestamps, and "-f %s" writes the
     * output to the file whose name is filled in.
     */
    private static final String LOG_COMMAND_TEMP = "logcat -d -v time -f %s\n";

    private static final String ID_KEY = "Id";

    private static final String MODEL_KEY = "Model";

    private static final String BRAND_KEY = "Brand";

    private static final String PRODUCT_KEY = "Product";

    private static final String FINGERPRINT_KEY = "FingerPrint";

    private static final String USER_KEY = "User";

    private static final String DISPLAY_KEY = "Display";

    private static final String VERSION_CODE_KEY = "VersionCode";

    private static final String HOST_KEY = "Host";

    private static final String AVAILABLE_MEM_SIZE_KEY = "AvailableMem";

    private static final String STACK_TRACE_KEY = "StackTrace";

    private static final String BOARD_KEY = "Board";

    private static final String TIME_KEY = "Time";

    private static final String CUSTOM_DATA_KEY = "CustomData";

    private static final String VERSION_NAME_KEY = "VersionName";

    private static final String LOCAL_KEY = "Local";

    private static final String ANDROID_VERSION_KEY = "AndroidVersion";

    private static final String DEVICE_KEY = "Device";

    private static final String PACKAGE_NAME_KEY = "PackageName";

    static final String EXTRA_REPORT_EMAIL = "REPORT_EMAIL";

    /** The m stack string. */
    private String mStackString;

    private String mReportEmail;

    private static ErrorReporter mInstanceSingleton = null;

    /**
     * Adds the custom data.
     *
     * @param key the key
     * @param value the value
     */
    public void addCustomData(String key, String value) {
        // Putting an existing key again replaces its earlier value.
        mCustomParameters.put(key, value);
    }

    /**
     * Creates the custom info string.
     *
     * @return the string
     */
    private String createCustomInfoString() {
        // Writes one "key = value" line per entry, in the HashMap's iteration order. For example,
        // {"user" -> "42"} gives "user = 42\n", and an empty map gives "".
        String CurrentKey = "";
        String CurrentVal = "";
        StringBuffer CustomInfo = new StringBuffer("");
        Iterator<String> iterator = mCustomParameters.keySet().iterator();

        while (iterator.hasNext()) {
            CurrentKey = iterator.next();

            CurrentVal = mCustomParameters.get(CurrentKey);
            CustomInfo = CustomInfo.append(CurrentKey + " = " + CurrentVal
                    + "\n");
        }
        return CustomInfo.toString();
    }

    /**
     * The current default handler is saved before this one replaces it, so disable can restore it.
     * Storing the application lets crash handling read package data, get the report file and start
     * the dialog.
     */
    public void init(CrashReportingApplication context) {
        mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.mApplication = context;
    }

    /**
     * Free blocks times block size on the data partition, multiplied as longs. For example, 1,000
     * free blocks of 4,096 bytes gives 4,096,000 bytes.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Retrieve crash data.
     *
     * @param context the context
     */
    private void retrieveCrashData(Context context) {
        // Any exception stops collecting at that point and is only logged. Properties stored
        // before the failure stay in the report.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                mCrashProperties.put(VERSION_NAME_KEY, pi.versionName != null ? pi.versionName
                        : "not set");
                mCrashProperties.put(VERSION_CODE_KEY,
                        Integer.toString(pi.versionCode));
            } else {
                mCrashProperties.put(PACKAGE_NAME_KEY,
                        "Package info unavailable");
            }
            mCrashProperties.put(PACKAGE_NAME_KEY, context.getPackageName());
            mCrashProperties.put(PHONE_MODEL_KEY, android.os.Build.MODEL);
            mCrashProperties.put(ANDROID_VERSION_KEY,
                    android.os.Build.VERSION.RELEASE);
            mCrashProperties.put(SDK_VERSION_KEY, android.os.Build.VERSION.SDK);
            mCrashProperties.put(BOARD_KEY, android.os.Build.BOARD);
            mCrashProperties.put(BRAND_KEY, android.os.Build.BRAND);
            mCrashProperties.put(DEVICE_KEY, android.os.Build.DEVICE);
            mCrashProperties.put(DISPLAY_KEY, android.os.Build.DISPLAY);
            mCrashProperties.put(FINGERPRINT_KEY, android.os.Build.FINGERPRINT);
            mCrashProperties.put(HOST_KEY, android.os.Build.HOST);
            mCrashProperties.put(ID_KEY, android.os.Build.ID);
            mCrashProperties.put(MODEL_KEY, android.os.Build.MODEL);
            mCrashProperties.put(PRODUCT_KEY, android.os.Build.PRODUCT);
            mCrashProperties.put(TAGS_KEY, android.os.Build.TAGS);
            // The firmware build time, given in milliseconds, is turned into a GMT date string.
            mCrashProperties.put(TIME_KEY, new Date(android.os.Build.TIME)
                    .toGMTString());
            mCrashProperties.put(TYPE_KEY, android.os.Build.TYPE);
            mCrashProperties.put(USER_KEY, android.os.Build.USER);
            mCrashProperties.put(LOCAL_KEY, Locale.getDefault().toString());
            // Both memory sizes are stored as readable strings, such as "1.2 GB", not as raw byte
            // counts.
            mCrashProperties.put(TOTAL_MEM_SIZE_KEY,
                    Formatter.formatFileSize(context,
                            getTotalInternalMemorySize()));
            mCrashProperties
                    .put(AVAILABLE_MEM_SIZE_KEY,
                            Formatter.formatFileSize(context,
                                    getAvailableInternalMemorySize()));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while retrieving crash data", e);
        }
    }

    public void uncaughtException(Thread t, Throwable e) {

        // Whatever happens, the finally block kills the process and then exits with code 10. A
        // failure in onCrashed or during report handling is only printed.
        try {
            mApplication.onCrashed(t, e);

            handleException(e);
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    void handleException(Throwable e) {
        // A null throwable is replaced by a placeholder exception, so a report can still be built
        // when no real error is passed in.
        if (e == null) {
            e = new Exception("Report requested by developer");
        }

        retrieveCrashData(mApplication);

        mCrashProperties.put(CUSTOM_DATA_KEY, createCustomInfoString());

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();

        // Walks the cause chain until getCause returns null and prints each cause's trace into the
        // same writer.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktrace = result.toString();
        // Kept in a field because saveCrashReportFile appends it after the properties block.
        mStackString = stacktrace;

        mCrashProperties.put(STACK_TRACE_KEY, "");
        printWriter.close();
        Log.e("AndroidRuntime", stacktrace);

        // The steps must run in this order: first the report file is written (this returns null if
        // writing failed), then logcat is pointed at that file name, and only then does the dialog
        // receive the name.
        String reportFileName = saveCrashReportFile();

        saveLogToFile(reportFileName);

        showCrashDialog(reportFileName);

    }

    private void showCrashDialog(String reportFileName) {
        Intent intent = new Intent(mApplication, CrashReportDialog.class);
        intent.putExtra(EXTRA_REPORT_FILE_NAME, reportFileName);
        intent.putExtra(EXTRA_REPORT_EMAIL, mReportEmail);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mApplication.startActivity(intent);
    }

    private String saveCrashReportFile() {
        String filePath = null;
        try {
            Log.d("ACRA", "Writing crash report file.");
            // Missing parent folders are created first, so the FileOutputStream can open the file.
            // The file gets the properties, then the stack trace and two newlines.
            File reportFile = mApplication.getCrashReportFile();
            File reportFileDir = reportFile.getParentFile();
            if (!reportFileDir.exists()) {
                reportFileDir.mkdirs();
            }
            FileOutputStream trace = new FileOutputStream(reportFile);
            mCrashProperties.store(trace, "");
            trace.write(mStackString.getBytes());
            trace.write("\n\n".getBytes());
            trace.flush();
            trace.close();
            filePath = reportFile.getPath();
        } catch (Exception e) {
            Log.e("ACRA", "An error occured while writing the report file...",
                    e);
        }
        // Returns the report file path, or null if any step threw.
        return filePath;
    }

    /**
     * Disable.
     */
    public void disable() {
        // If no handler was installed before init, this handler stays in place.
        if (mDfltExceptionHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(mDfltExceptionHandler);
        }
    }

    public void setReportEmail(String reportEmail) {
        this.mReportEmail = reportEmail;
    }

    /**
     * Blocks until logcat exits and logs its exit code. Any failure to start it or to wait for it
     * is logged and not thrown.
     */
    private static void saveLogToFile(String reportFileName) {
        String command = String.format(LOG_COMMAND_TEMP, reportFileName);
        Process p;
        try {

            p = Runtime.getRuntime().exec(command);
            p.waitFor();
            int exitCode = p.exitValue();
            Log.i(LOG_TAG, "saveLogToFile finished.exitCode = " + exitCode);
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveLogToFile failed", e);
        }
    }
}
