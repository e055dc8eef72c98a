package com.file.explorer.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times for the details dialogs.
 */
public class TimeFormateUtil {

    public static String formatTime(long millis) {
        // Each call builds a new format, so calls from different threads do not share one. The
        // time zone and locale are the defaults.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
