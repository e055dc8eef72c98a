package com.dalvevan.beluga.hotapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import android.content.Intent;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.service.AdServicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotAppsActivityTest {

    @Test
    public void unknownRequestTypeReportsOnlyTheFailureAndFinishes() {
        AdServicesTest.Recorder recorder = new AdServicesTest.Recorder();
        // The listener is set before the activity is built, so callbacks from its start-up are
        // recorded.
        AdManager.setAdListener(recorder);
        // The empty intent carries no request type. The activity must finish and report exactly
        // one failure, for type 4.
        HotAppsActivity activity = Robolectric.buildActivity(HotAppsActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("showAdsFailed 4"), recorder.calls);
    }
}
