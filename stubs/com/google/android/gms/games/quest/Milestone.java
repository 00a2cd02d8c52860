/** Stand-in for Google Play Games' Milestone. */
package com.google.android.gms.games.quest;

public interface Milestone {
	byte[] getCompletionRewardData();
}
