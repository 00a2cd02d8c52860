/** Stand-in for Google Play Games' LeaderboardsClient: only logs. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

	LeaderboardsClient() {
	}

	public void submitScore(String leaderboardId, long score) {
		Log.i(Games.TAG, "leaderboard " + leaderboardId + " score " + score);
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Games.notSignedIn();
	}
}
