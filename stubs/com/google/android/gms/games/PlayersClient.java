/** Stand-in for Google Play Games' PlayersClient: there is no current player. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

	PlayersClient() {
	}

	public Task<String> getCurrentPlayerId() {
		return Games.notSignedIn();
	}
}
