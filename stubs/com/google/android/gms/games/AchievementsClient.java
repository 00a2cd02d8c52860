/** Stand-in for Google Play Games' AchievementsClient: only logs; the achievements screen comes back cancelled. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

	AchievementsClient() {
	}

	public void unlock(String id) {
		Log.i(Games.TAG, "achievement unlocked: " + id);
	}

	public void increment(String id, int numSteps) {
		Log.i(Games.TAG, "achievement " + id + " incremented by " + numSteps);
	}

	/** A screen that no app shows: started for a result, it comes back cancelled. */
	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(Intent.createChooser(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null));
	}
}
