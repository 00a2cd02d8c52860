/** Stand-in for Google Play Games' Quests: only the result types the app reads. */
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.Status;

public interface Quests {

	interface ClaimMilestoneResult {
		Status getStatus();

		Quest getQuest();
	}

	interface LoadQuestsResult {
		QuestBuffer getQuests();
	}
}
