/** Stand-in for Google Play services' GoogleSignInAccount: never made, as nobody signs in. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private GoogleSignInAccount() {
	}
}
