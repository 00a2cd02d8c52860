/** Stand-in for Google Play services' GoogleSignInAccount: the local stand-in player, with no Google account behind it. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	GoogleSignInAccount() {
	}
}
