package com.dalvevan.beluga.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad SDK's stored counters. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

    @Test
    public void showCountAndLastShowTimeOfOneAdTypeKeepTheirOwnValues() {
        Context context = RuntimeEnvironment.getApplication();
        // Both values are stored for the same ad type, so the two keys must not overwrite each
        // other.
        PreferencesHelper.saveShowTimes(context, 2, 3);
        PreferencesHelper.saveLastShowTime(context, 2, 1700000000000L);

        assertEquals(3, PreferencesHelper.getShowTimes(context, 2));
        assertEquals(1700000000000L, PreferencesHelper.getLastShowTime(context, 2));
    }
}
