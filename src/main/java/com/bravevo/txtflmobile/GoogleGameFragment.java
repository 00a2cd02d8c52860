/*
 * Base fragment for the Google Play Games screens, which switches between a sign-in button and a
 * sign-out button. On view creation it reads the sign-in state from the host GameScreen's Google
 * fragment, and SignInClickListener sends clicks back to that fragment to sign in or out.
 * Subclasses inflate a layout with both button ids and attach the listener. Any later change in
 * sign-in state is shown by calling updateSignInButtons again.
 */
package com.bravevo.txtflmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.SignInButton;

/**
 * <p>Description: Screen to show Google Games Services controlling actions. </p>
 */
public class GoogleGameFragment extends Fragment {
	
	
	@Override
	public void onCreate( Bundle state ) {
		super.onCreate( state );
	}
	
	@Override
	public void onViewCreated( View view, Bundle state ) {
		
		super.onViewCreated( view, state );
		
		FragmentActivity activity = getActivity();
		
		// Only a GameScreen host is asked for state. Under any other host the buttons keep their
		// inflated visibility. The sign-in button is shown exactly when the user is not signed in.
		if( activity instanceof GameScreen )  		
			updateSignInButtons( !  ((GameScreen) activity).getGoogleFragment().isSignedIn() );
	}
	
	/**
	 * Updates UI of the appropriate button depending on the current sign-in state.
	 * @param showSignIn True to show the sign-in button, false to show the sign-out button.
	 */
	public void updateSignInButtons( boolean showSignIn ) {
		
		// This may be called before the view exists or after it is gone, so a missing view or a
		// layout without both buttons makes it do nothing.
		if( getView() ==  null )
			return;
		
		SignInButton signInButton = (SignInButton) getView().findViewById( R.id.sign_in_button );
		Button signOutButton = (Button) getView().findViewById( R.id.sign_out_button );

		if( signInButton ==  null || signOutButton == null )
			return;
		
		if( showSignIn ) {
			Log.d( "GoogleGameDialog", "showing sign-in button" );
			signInButton.setVisibility( View.VISIBLE );
			signOutButton.setVisibility( View.GONE );
		}
		else {
			signInButton.setVisibility( View.GONE );
			signOutButton.setVisibility( View.VISIBLE );
		}
	}	

	
	/**
	 * An inner class, so it can reach the enclosing fragment's getActivity(). It requires the host
	 * activity to be a GameScreen, since the cast fails otherwise.
	 */
	class SignInClickListener implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			
			GameScreen activity = (GameScreen) getActivity();
	
			// One listener instance serves both buttons and tells them apart by view id. Clicks
			// from any other view are ignored.
			if( v.getId() == R.id.sign_in_button ) {

				Log.d( "GoogleGameDialog", "logging in..." );
				activity.getGoogleFragment().beginUserSignIn();				
			}
			else if( v.getId() == R.id.sign_out_button ) {

				Log.d( "GoogleGameDialog", "logging out..." );
				activity.getGoogleFragment().signOut();				
			}
		}
	}
}
