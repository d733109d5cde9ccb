// Stand-in for the analytics library's EasyTracker (the calls the app makes; nothing is sent anywhere).
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Holds one shared Tracker. setContext and activityStop have nothing to start or stop here.
 */
public class EasyTracker {
	private static EasyTracker sInstance;
	private static Tracker sTracker;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public static synchronized Tracker getTracker() {
		if (sTracker == null) {
			sTracker = new Tracker();
		}
		return sTracker;
	}

	/**
	 * Empty here, while the library's setContext loads its tracking settings from the app's
	 * resources.
	 */
	public void setContext(Context context) {
	}

	public void activityStop(Activity activity) {
	}
}
