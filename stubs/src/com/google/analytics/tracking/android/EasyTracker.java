// Stand-in for Google Analytics v3 (not served by any registry): sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * One tracker for the app; activity start and stop are not reported anywhere.
 */
public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		// Nothing is sent.
	}

	public void activityStop(Activity activity) {
		// Nothing is sent.
	}
}
