/** Stand-in for Google Play Games' GamesCallbackStatusCodes. */
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {

	public static final int OK = 0;

	private GamesCallbackStatusCodes() {
	}
}
