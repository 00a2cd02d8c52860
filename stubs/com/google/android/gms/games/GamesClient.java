/** Stand-in for Google Play Games' GamesClient: the settings screen comes back cancelled. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

	GamesClient() {
	}

	/** A screen that no app shows: started for a result, it comes back cancelled. */
	public Task<Intent> getSettingsIntent() {
		return Tasks.forResult(Intent.createChooser(new Intent("com.google.android.gms.games.SHOW_SETTINGS"), null));
	}
}
