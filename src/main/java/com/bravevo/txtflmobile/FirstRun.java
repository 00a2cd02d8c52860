package com.bravevo.txtflmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Tells whether the app runs for the first time; the flag is cleared by the first ask.
 */
public class FirstRun {

	private static final String PREF_FIRST_RUN = "first_run";

	public static boolean isFirstRun(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean firstRun = prefs.getBoolean(PREF_FIRST_RUN, true);
		if (firstRun) {
			prefs.edit().putBoolean(PREF_FIRST_RUN, false).apply();
		}
		return firstRun;
	}
}
