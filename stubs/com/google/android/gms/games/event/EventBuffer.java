/** Stand-in for Google Play Games' EventBuffer: a list of events. */
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.List;

public class EventBuffer {

	private final List<Event> events;

	public EventBuffer(List<Event> events) {
		this.events = new ArrayList<Event>(events);
	}

	public int getCount() {
		return events.size();
	}

	public Event get(int position) {
		return events.get(position);
	}

	public void release() {
		events.clear();
	}
}
