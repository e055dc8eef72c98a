package com.file.explorer.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host quirk: Robolectric's activity shadow answers getParent() from a field only tests set, so a
 * tab's activity could not reach its tab host; this falls back to the parent the framework gave. */
@Implements(Activity.class)
public class ShadowActivityParentReal extends ShadowActivity {

    @RealObject
    private Activity mRealActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(mRealActivity, "mParent");
    }
}
