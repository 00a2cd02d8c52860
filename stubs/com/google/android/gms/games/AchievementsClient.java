/** Stand-in for Google Play Games' AchievementsClient: only logs. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {

	AchievementsClient() {
	}

	public void unlock(String id) {
		Log.i(Games.TAG, "achievement unlocked: " + id);
	}

	public void increment(String id, int numSteps) {
		Log.i(Games.TAG, "achievement " + id + " incremented by " + numSteps);
	}

	public Task<Intent> getAchievementsIntent() {
		return Games.notSignedIn();
	}
}
