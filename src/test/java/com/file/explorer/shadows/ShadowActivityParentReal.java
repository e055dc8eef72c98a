package com.file.explorer.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host quirk: Robolectric's ShadowActivity answers getParent() with null; a tab's activity needs its tab host. */
@Implements(Activity.class)
public class ShadowActivityParentReal extends ShadowActivity {
    @RealObject
    private Activity mRealActivity;

    @Implementation
    protected Activity getParent() {
        // Returns Activity's own mParent field, so a tab's activity gets its tab host and a
        // top-level activity gets null.
        return ReflectionHelpers.getField(mRealActivity, "mParent");
    }
}
