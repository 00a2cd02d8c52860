/** Stand-in for Google Play Games' GamesClient: no settings screen. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GamesClient {

	GamesClient() {
	}

	public Task<Intent> getSettingsIntent() {
		return Games.notSignedIn();
	}
}
