package com.file.explorer.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host quirk: lets the real TabActivity run. */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivity {
}
