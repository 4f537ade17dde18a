package com.renrira;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's activity shadow, except that getParent is the parent that the real
 * LocalActivityManager gave the activity (act_sub inflates from its act_main2).
 */
@Implements(Activity.class)
public class shadow_real_activity extends ShadowActivity {
	@RealObject Activity real;

	@Implementation
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
