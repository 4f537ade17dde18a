package com.renrira;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets the real ActivityGroup run (its LocalActivityManager starts the tab pages). */
@Implements(ActivityGroup.class)
public class shadow_real_activity_group extends shadow_real_activity {
}
