/** Stand-in for Google Play Games' Quest. */
package com.google.android.gms.games.quest;

public interface Quest {
	Milestone getCurrentMilestone();

	String getName();

	String getQuestId();
}
