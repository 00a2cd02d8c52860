/** Stand-in for Google Play Games' LeaderboardsClient: only logs; the leaderboards screen comes back cancelled. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

	LeaderboardsClient() {
	}

	public void submitScore(String leaderboardId, long score) {
		Log.i(Games.TAG, "leaderboard " + leaderboardId + " score " + score);
	}

	/** A screen that no app shows: started for a result, it comes back cancelled. */
	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(Intent.createChooser(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null));
	}
}
