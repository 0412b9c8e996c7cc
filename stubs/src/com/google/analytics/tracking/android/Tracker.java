// Stand-in for Google Analytics v3 (not served by any registry): sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Takes the fields and hits the app gives it and drops them.
 */
public class Tracker {

	public void set(String key, String value) {
		// Nothing is kept or sent.
	}

	public void send(Map<String, String> params) {
		// Nothing is sent.
	}
}
