package com.renrira;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Lets the real TabActivity run, so getTabHost is the TabHost of its layout. */
@Implements(TabActivity.class)
public class shadow_real_tab_activity extends ShadowActivityGroup {
}
