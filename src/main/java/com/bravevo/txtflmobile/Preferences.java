/*
 * Shows the settings screen built from the preferences XML and reports each visit as a screen view
 * to Google Analytics. On finish it returns result 1 if the database reset dialog was confirmed,
 * otherwise 0.
 */
package com.bravevo.txtflmobile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.analytics.Tracker;

public class Preferences extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    addPreferencesFromResource(R.xml.preferences);
  }

  /** Report this screen to Google Analytics */
  @Override
  public void onStart() {
    super.onStart();
    Tracker tracker = ((TxtflMobileApplication) this
        .getApplication()).getTracker(TxtflMobileApplication.TrackerName.APP_TRACKER);
    tracker.setScreenName(getString(R.string.game_screen));
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /** Return database reset preference result to calling activity */
  @Override
  public void finish() {
    Intent data = new Intent();
    setResult(PrefResetDB.isResetRequested() ? 1 : 0, data);
    // Clearing the static flag makes a later visit return 0 unless the reset is confirmed again.
    PrefResetDB.setResetRequested(false); // reset to false
    super.finish();
  }
}
