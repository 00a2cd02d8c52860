/** Stand-in for Google Play services' SignInButton: a plain labelled button for layouts. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The label only shows the state; clicks go to this view, which carries the id.
		Button label = new Button(context);
		label.setText("Sign in");
		label.setClickable(false);
		label.setFocusable(false);
		label.setDuplicateParentStateEnabled(true);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setClickable(true);
	}
}
