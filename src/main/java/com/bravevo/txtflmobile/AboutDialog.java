/*
 * Shows an About dialog whose title carries the app's version name and whose body switches between
 * the bundled ABOUT, CHANGELOG and EULA text assets. onCreate inflates the layout, fills the title
 * and body and wires the four buttons. show() then makes links in both text views clickable.
 * show() calls super.show() first because Dialog runs onCreate on first display, and that is where
 * the views it uses are assigned.
 */
package com.bravevo.txtflmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog {
  private TextView titleView = null;
  private TextView bodyView = null;

  private Button tipsButton = null;
  private Button changesButton = null;
  private Button licenseButton = null;
  private Button okButton = null;

  public AboutDialog(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.about_dialog);
    setTitle("About tXtFL Mobile");

    titleView = (TextView)findViewById(R.id.helptitletv);

    // rcLoc holds the position of "rc" in the version name, or -1 when there is none.
    int rcLoc = 0;
    String version = "";
    try {
      version = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0)
                      .versionName;

      // Only an "rc" after the first character trims the name, so "1.2rc3" becomes "1.2". An "rc"
      // at index 0, or none at all (-1), keeps the name whole.
      if ((rcLoc = version.indexOf("rc")) > 0) {
        version = version.substring(0, rcLoc);
      }
      // help_title is a format string that receives the trimmed version; web URLs in the formatted
      // text become links.
      SpannableString ss =
        new SpannableString(
                      String.format(getContext().getString(R.string.help_title),
                                    version, 2018));
      Linkify.addLinks(ss, Linkify.WEB_URLS);
      titleView.setText(ss);
    } catch (PackageManager.NameNotFoundException nnfe) {
      nnfe.printStackTrace();
    }

    bodyView = (TextView)findViewById(R.id.helptv);
    // The body starts on the ABOUT text, which the tips button restores.
    showAbout();

    tipsButton = (Button)findViewById(R.id.about_dialog_tips_btn);
    tipsButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          showAbout();
        }
      }
    );

    changesButton = (Button)findViewById(R.id.about_dialog_changes_btn);
    changesButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          // The changelog is set as plain text, without the link detection that showAbout applies.
          bodyView.setText(MobileUtils.readAsset(AboutDialog.this.getContext(),
                                                 "CHANGELOG"));
        }
      }
    );

    licenseButton = (Button)findViewById(R.id.about_dialog_license_btn);
    licenseButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          bodyView.setText(MobileUtils.readAsset(AboutDialog.this.getContext(),
                                                 "EULA"));
        }
      }
    );

    okButton = (Button)findViewById(R.id.about_dialog_ok_btn);
    okButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          AboutDialog.this.dismiss();
        }
      }
    );
  }

  @Override
  public void show() {
    super.show();

    // This must come after super.show(), because the first show runs onCreate and assigns these
    // views; before that they are null.
    titleView.setMovementMethod(LinkMovementMethod.getInstance());
    bodyView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Reads the ABOUT asset, links every kind Linkify.ALL detects (web, email, phone, map) and
   * replaces the body text. It needs bodyView, so it works only after onCreate.
   */
  public void showAbout() {
    SpannableString ss =
      new SpannableString(MobileUtils.readAsset(getContext(), "ABOUT"));
    Linkify.addLinks(ss, Linkify.ALL);

    bodyView.setText(ss);
  }
}
