package com.renrira;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's list of its open activities; exit() finishes every one of them.
 */
public class app_hmy {
	private static app_hmy instance = null;
	private List<Activity> activity_list = new LinkedList<Activity>();

	public static app_hmy getInstance() {
		if (instance == null) instance = new app_hmy();
		return instance;
	}

	public void addActivity(Activity activity) {
		activity_list.add(activity);
	}

	public void exit() {
		for (Activity activity : activity_list) activity.finish();
		activity_list.clear();
	}
}
