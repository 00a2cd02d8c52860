/*
 * Dialog holding a BoxScoreView and an OK button that dismisses it. onCreate hands the stored
 * callback to the view once, so setCallback must be called before the dialog is first shown; a
 * later call does not reach the view. getBoxScoreView returns null until onCreate has run.
 */
package com.bravevo.txtflmobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class BoxScoreDialog extends Dialog {
  private BoxScoreView boxScoreView = null;
  private Button okButton = null;

  /**
   * Held here only until onCreate passes it to the view.
   */
  private Callback<?> callback = null;

  public BoxScoreDialog(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.box_score_dialog);

    setTitle("Box Score");

    boxScoreView = (BoxScoreView)findViewById(R.id.box_score_dialog_boxscoreview);
    boxScoreView.setBoxScoreCallback(callback);

    okButton = (Button)findViewById(R.id.box_score_ok_btn);
    okButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          BoxScoreDialog.this.dismiss();
        }
      }
    );
  }

  public void setCallback(Callback<?> c) {
    callback = c;
  }

  public BoxScoreView getBoxScoreView() {
    return boxScoreView;
  }
}
