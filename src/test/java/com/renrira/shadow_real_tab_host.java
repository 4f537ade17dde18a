package com.renrira;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run, so Intent tab content starts its activity. */
@Implements(TabHost.class)
public class shadow_real_tab_host extends ShadowViewGroup {
}
