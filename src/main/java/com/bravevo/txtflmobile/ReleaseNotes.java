package com.bravevo.txtflmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shows the CHANGELOG asset once after an upgrade. The version code last seen is kept in the
 * default shared preferences.
 */
public class ReleaseNotes {

	private static final String PREF_VERSION_SEEN = "release_notes_version";

	/**
	 * Stores versionCode as seen, so its notes are not shown.
	 */
	public static void record(Context context, int versionCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putInt(PREF_VERSION_SEEN, versionCode).apply();
	}

	/**
	 * Shows the notes when versionCode is newer than the one last seen, then records it.
	 */
	public static void show(Context context, int versionCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (versionCode <= prefs.getInt(PREF_VERSION_SEEN, 0)) return;

		new AlertDialog.Builder(context)
			.setTitle("What's new")
			.setMessage(MobileUtils.readAsset(context, "CHANGELOG"))
			.setPositiveButton(android.R.string.ok, null)
			.show();
		record(context, versionCode);
	}
}
