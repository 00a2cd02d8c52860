/** Stand-in for Google Play services' GoogleSignIn: nobody is ever signed in. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/** No sign-in can succeed, so there is never a last signed-in account. */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return null;
	}
}
