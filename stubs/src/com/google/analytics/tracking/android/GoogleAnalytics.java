// Stand-in for Google Analytics v3 (not served by any registry): sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Accepts the opt-out and dry-run settings and tells the opt-out; nothing is ever sent either way.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private boolean appOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
		// Nothing is sent, opted out or not.
		appOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return appOptOut;
	}

	public void setDryRun(boolean dryRun) {
		// Nothing is sent, dry run or not.
	}
}
