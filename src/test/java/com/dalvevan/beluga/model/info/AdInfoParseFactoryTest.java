package com.dalvevan.beluga.model.info;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInfoParseFactoryTest {

    @Test
    public void aListWithANonObjectElementGivesTheAdsBeforeIt() {
        // Parsing stops at the string element "b". The ad after it is not returned either.
        ArrayList ads = new AdInfoParseFactory(1, "[{\"id\":\"a\"},\"b\",{\"id\":\"c\"}]").parseAdInfoList();
        assertEquals(1, ads.size());
        assertEquals("a", ((AdInfo) ads.get(0)).getId());
    }
}
