/** Stand-in for Google Play services' GoogleApiAvailability: the stand-ins are always there. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	private GoogleApiAvailability() {
	}

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error that the stand-ins could report is one the user can fix. */
	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	/** Shows nothing; returns whether a dialog was shown. */
	public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
		Log.w("GoogleApiAvailability", "no error dialog for code " + errorCode);
		return false;
	}
}
