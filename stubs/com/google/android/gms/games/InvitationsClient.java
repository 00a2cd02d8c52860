/** Stand-in for Google Play Games' InvitationsClient: no invitation inbox. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class InvitationsClient {

	InvitationsClient() {
	}

	public Task<Intent> getInvitationInboxIntent() {
		return Games.notSignedIn();
	}
}
