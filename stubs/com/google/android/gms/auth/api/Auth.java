/** Stand-in for Google Play services' Auth: its sign-in API never has an account to give. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

	private Auth() {
	}

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		/** Nothing answers the sign-in intent, so the result is always a cancelled sign-in. */
		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			return new GoogleSignInResult(null, Status.RESULT_CANCELED);
		}
	};
}
