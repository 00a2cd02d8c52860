package com.bravevo.txtflmobile;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Asks whether to recreate the database; the answer is kept in a static flag for the calling
 * screen.
 */
public class PrefResetDB extends DialogPreference {

  /**
   * This flag is shared by all instances and read by Preferences.finish.
   */
  private static boolean resetRequested;

  private TxtflMobileApplication app = null;

  public PrefResetDB(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.app = (TxtflMobileApplication) getContext().getApplicationContext();
  }

  /**
   * This method is called when the dialog is closed.
   *
   * @param okPressed true if user pressed OK, false otherwise
   */
  @Override
  protected void onDialogClosed(boolean okPressed) {
    super.onDialogClosed(okPressed);

    // If the OK button was pressed, record true, meaning we should
    // return a reset result code to the calling activity. Otherwise
    // return false.
    setResetRequested(okPressed);

    // The database is recreated only when OK is pressed.
    if (okPressed) {
      TxtflDatabase.recreate(app);
    }
  }

  public static boolean isResetRequested() {
    return resetRequested;
  }

  public static void setResetRequested(boolean resetRequested) {
    PrefResetDB.resetRequested = resetRequested;
  }
}
