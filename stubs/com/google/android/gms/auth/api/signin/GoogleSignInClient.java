/** Stand-in for Google Play services' GoogleSignInClient: signs the local stand-in player in and out. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

	/** An action that no installed app handles. */
	private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

	GoogleSignInClient() {
	}

	/** The app asks only while its own preference says that the player signed in and did not sign out. */
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignIn.account = new GoogleSignInAccount();
		return Tasks.forResult(GoogleSignIn.account);
	}

	/**
	 * Asking for the sign-in screen signs the player in. The intent is a chooser over an action that
	 * nothing handles: it offers no app, so starting it for a result comes back cancelled (and does
	 * not throw as an unresolvable intent would).
	 */
	public Intent getSignInIntent() {
		GoogleSignIn.account = new GoogleSignInAccount();
		return Intent.createChooser(new Intent(ACTION_SIGN_IN), null);
	}

	public Task<Void> signOut() {
		GoogleSignIn.account = null;
		return Tasks.forResult(null);
	}
}
