package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad show-count rules: a cap on shows a week and a delay in runs. */
@RunWith(RobolectricTestRunner.class)
public class MoPubControlerTest {

    @Test
    public void showsOnRunsThatAreMultiplesOfTheDelayUnderTheWeeklyCapAndANewWeekZeroesTheCounts() {
        Context context = RuntimeEnvironment.getApplication();
        // By the expected result, 2 is the weekly cap and 3 the delay. Runs 0 to 6: runs 0 and 3
        // show; run 6 is a multiple of 3 but 2 shows are already counted.
        MoPubControler.setAdsShowTime(context, 2, 3);
        StringBuilder shows = new StringBuilder();
        for (int run = 0; run <= 6; run++) {
            MoPubControler.setApkRunCount(context, run);
            boolean show = MoPubControler.isShowAds(context);
            if (show) {
                // The test counts each show itself; the cap check depends on this count.
                MoPubControler.setAdsShowCount(context, MoPubControler.getAdsShowCount(context) + 1);
            }
            shows.append(show ? 'Y' : '-');
        }
        assertEquals("Y--Y---", shows.toString());

        // Within the same week the counts are kept: run count 6, show count 2.
        MoPubControler.setAdsShowTime(context, 2, 3);
        assertEquals(6, MoPubControler.getApkRunCount(context));
        assertEquals(2, MoPubControler.getAdsShowCount(context));

        // The counters were last reset in another week.
        context.getSharedPreferences("mopub_control_file", Context.MODE_PRIVATE).edit()
                .putInt("KEY_SHOW_DATA", DateUtils.getWeek() + 1).commit();
        // A stored week other than the current one zeroes both the run count and the show count.
        MoPubControler.setAdsShowTime(context, 2, 3);
        assertEquals(0, MoPubControler.getApkRunCount(context));
        assertEquals(0, MoPubControler.getAdsShowCount(context));
    }
}
