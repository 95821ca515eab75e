/*
 * Keeps open activities in a lazily created single instance, in the order they were added.
 * Activities add and remove themselves, and both finish methods walk a copy of the list so
 * removals during the loop do not disturb it.
 */
package com.obnerio.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 已打开的Activity栈
 */
public class ActivityManager {
	private static ActivityManager instance;
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void finishActivityByClass(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Only an exact class match is finished; subclasses of cls stay open.
			if (activity.getClass() == cls) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
