/** Stand-in for Google Play Games' Participant. */
package com.google.android.gms.games.multiplayer;

public interface Participant {
	int STATUS_JOINED = 2;

	String getParticipantId();

	int getStatus();
}
