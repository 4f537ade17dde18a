package com.renrira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a TabHost's Intent content as Robolectric starts activities, as a child of the group's
 * activity, and hands its window to the real TabHost (the real one would go through parts of
 * ActivityThread that Robolectric leaves out).
 */
@Implements(LocalActivityManager.class)
public class shadow_local_activity_manager {
	@RealObject LocalActivityManager real;
	final Map<String, Activity> started = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		Activity child = started.get(id);
		if (child == null) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			child = c.create().start().postCreate(null).resume().get();
			started.put(id, child);
		}
		return child.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.get(id);
	}
}
