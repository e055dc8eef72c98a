package com.file.explorer.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host quirk: lets the real TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}
