/** Stand-in for Google Play services' GoogleSignIn: a local stand-in player, signed in until the app signs out. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

	/** The signed-in player, or null; set and cleared by GoogleSignInClient. */
	static GoogleSignInAccount account;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return account;
	}
}
