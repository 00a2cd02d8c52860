/** Stand-in for Google Play services' GoogleSignInClient: sign-in always fails or is cancelled. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

	/** An action that no installed app handles. */
	private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

	GoogleSignInClient() {
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		return Tasks.forException(new IllegalStateException("Google sign-in is not available"));
	}

	/**
	 * A chooser over an action that nothing handles: it offers no app, so starting it for a result
	 * comes back cancelled (and does not throw as an unresolvable intent would).
	 */
	public Intent getSignInIntent() {
		return Intent.createChooser(new Intent(ACTION_SIGN_IN), null);
	}

	public Task<Void> signOut() {
		return Tasks.forResult(null);
	}
}
