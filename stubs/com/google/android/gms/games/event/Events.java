/** Stand-in for Google Play Games' Events: only the result type the app reads. */
package com.google.android.gms.games.event;

public interface Events {

	interface LoadEventsResult {
		EventBuffer getEvents();
	}
}
