/** Stand-in for Google Play services' Tracker: only logs. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "Analytics";

	private final String name;
	private String screenName;

	Tracker(String name) {
		this.name = name;
	}

	/** The screen that later hits belong to; null clears it. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, name + " screen=" + screenName + " " + hit);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		Log.d(TAG, name + " advertising id collection " + enabled);
	}
}
