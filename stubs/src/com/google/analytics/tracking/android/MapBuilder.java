// Stand-in for Google Analytics v3 (not served by any registry): sends nothing.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of a hit; only the app-view hit is used.
 */
public class MapBuilder {

	private final Map<String, String> params = new HashMap<String, String>();

	private MapBuilder() {
	}

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.params.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(params);
	}
}
