/** Stand-in for Crashlytics: reported exceptions are only logged. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "non-fatal exception", throwable);
	}
}
