/** Stand-in for Google Play Games' EventsClient: only logs. */
package com.google.android.gms.games;

import android.util.Log;

public class EventsClient {

	EventsClient() {
	}

	public void increment(String eventId, int incrementAmount) {
		Log.i(Games.TAG, "event " + eventId + " incremented by " + incrementAmount);
	}
}
