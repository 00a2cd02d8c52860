/** Stand-in for Google Play services' Auth: its sign-in API gives the player that the sign-in intent signed in. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

	private Auth() {
	}

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		/** Nothing answers the sign-in intent (data is null); the result is the player signed in, if any. */
		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
			return new GoogleSignInResult(account, account != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
		}
	};
}
