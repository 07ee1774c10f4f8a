/*
 * Stand-in for Google Analytics v3's Tracker: keeps the values set on it and logs each hit, with
 * them, under the tag GoogleAnalytics instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final Map<String, String> values = new TreeMap<String, String>();

	Tracker(String trackingId) {
		values.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new TreeMap<String, String>(values);
		sent.putAll(hit);
		Log.i("GoogleAnalytics", "hit " + sent);
	}
}
