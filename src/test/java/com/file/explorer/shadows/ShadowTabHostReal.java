package com.file.explorer.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host quirk: replaces Robolectric's fake TabHost so the real one starts the tab activities. */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}
