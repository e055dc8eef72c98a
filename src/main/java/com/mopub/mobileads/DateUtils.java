package com.mopub.mobileads;

import java.util.Calendar;

/**
 * Date helpers for the ad show counters.
 */
public class DateUtils {

    /**
     * The current week of the year (Calendar.WEEK_OF_YEAR, 1 to 53, by the default locale's rules).
     */
    public static int getWeek() {
        // Calendar.getInstance reads the current time in the default time zone.
        return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
    }
}
