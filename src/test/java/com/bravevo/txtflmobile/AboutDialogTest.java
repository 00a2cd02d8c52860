/*
 * A Robolectric test that shows AboutDialog on a plain activity and checks its title and body
 * texts. It then taps the changes, license and tips buttons in turn and checks the body text after
 * each tap.
 */
package com.bravevo.txtflmobile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's resources and assets load: the About dialog shows the version and the asset texts. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	@Test
	public void showsVersionAndSwitchesBetweenAssetTexts() {
		// setup() takes the bare Activity through its lifecycle to resumed, so the dialog has a
		// live context to show in.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AboutDialog dialog = new AboutDialog(activity);
		dialog.show();

		TextView title = (TextView) dialog.findViewById(R.id.helptitletv);
		TextView body = (TextView) dialog.findViewById(R.id.helptv);
		assertEquals(activity.getString(R.string.help_title, "1.0", 2018), title.getText().toString());
		assertEquals(MobileUtils.readAsset(activity, "ABOUT").toString(), body.getText().toString());

		dialog.findViewById(R.id.about_dialog_changes_btn).performClick();
		// Only the prefix "1.0" is checked, the same version string passed to the title format
		// above.
		assertTrue(body.getText().toString().startsWith("1.0"));
		dialog.findViewById(R.id.about_dialog_license_btn).performClick();
		assertEquals(MobileUtils.readAsset(activity, "EULA").toString(), body.getText().toString());
		// Tips comes last so the body is shown to return to the ABOUT text after showing the other
		// texts.
		dialog.findViewById(R.id.about_dialog_tips_btn).performClick();
		assertEquals(MobileUtils.readAsset(activity, "ABOUT").toString(), body.getText().toString());
		dialog.dismiss();
	}
}
