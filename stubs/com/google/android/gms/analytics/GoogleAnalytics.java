/** Stand-in for Google Play services' GoogleAnalytics: makes trackers that only log. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** A tracker configured by an XML resource; the stand-in only names it by the resource id. */
	public Tracker newTracker(int configResId) {
		return new Tracker("xml:" + configResId);
	}
}
