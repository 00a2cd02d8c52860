/*
 * Crash notice dialog offering to report by e-mail or to cancel. Report builds a plain-text send
 * intent with preset recipient, subject and body from string resources and opens an app chooser.
 * Cancel cancels the dialog.
 */
package com.bravevo.txtflmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CrashDialog extends Dialog {
  private TextView messageView = null;
  private Button cancelButton = null;
  private Button reportButton = null;

  public CrashDialog(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.crash_dialog);

    setTitle(R.string.crash_dialog_title);

    messageView = (TextView)findViewById(R.id.crash_dialog_tv);
    messageView.setText(R.string.crash_dialog_msg);

    reportButton = (Button)findViewById(R.id.crash_dialog_report_btn);
    reportButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          // The dialog's context supplies the strings and starts the chooser.
          Context context = getContext();

          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.setType("text/plain");
          // EXTRA_EMAIL expects an array of addresses; here it holds the single contact string.
          emailIntent.putExtra(Intent.EXTRA_EMAIL,
                               new String[]{context.getString(R.string.contact)});
          emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                               context.getString(R.string.crash_dialog_eml_subject));
          emailIntent.putExtra(Intent.EXTRA_TEXT, 
                               context.getString(R.string.crash_dialog_eml_body));
          // createChooser makes the system offer a list of apps instead of going straight to a
          // default one. The dialog stays open after the chooser starts.
          context.startActivity(
                        Intent.createChooser(emailIntent,
                                             context.getString(R.string.crash_dialog_report_chooser)));
        }
      }
    );

    cancelButton = (Button)findViewById(R.id.crash_dialog_cancel_btn);
    cancelButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          // cancel() also fires any cancel listener, which dismiss() alone would not.
          CrashDialog.this.cancel();
        }
      }
    );
  }

  /**
   * Adds nothing beyond Dialog.show().
   */
  @Override
  public void show() {
    super.show();

  }
}
