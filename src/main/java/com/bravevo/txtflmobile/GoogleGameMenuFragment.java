/*
 * Shows the Google Play Games menu: a list of achievements, leaderboards and settings, plus the
 * inherited sign-in and sign-out buttons. Picking an entry while signed in asks the matching Games
 * client for an intent, which arrives asynchronously, and launches it from the host GameScreen.
 * When signed out, it shows the sign-in prompt instead. The parent's onViewCreated sets button
 * visibility once the view built here exists.
 */
package com.bravevo.txtflmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * <p>Description: Screen to show Google Games services menu. </p>
 */
public class GoogleGameMenuFragment extends GoogleGameFragment {
	
	
	/**
	 * Order matters: positions 0, 1 and 2 select the cases of the item click switch.
	 */
	public static final String[] menuItems = { "Achievements", "Leaderboards", "Settings" };	
	
	private ListView listView = null;
	private Button actionButton = null;
	
	@Override
	public void onCreate( Bundle state ) {
		super.onCreate( state );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle state ) {
	
		View view = inflater.inflate( R.layout.googlegame, container, false );

		// Kept final so the anonymous listeners can use it. The cast requires a GameScreen host.
		final GameScreen screen = (GameScreen) getActivity();
		
		// An anonymous subclass is used because SignInClickListener is an inner class of the
		// fragment. Creating it here binds it to this instance.
		SignInClickListener listener = new SignInClickListener() {
		};
		
		view.findViewById( R.id.sign_in_button ).setOnClickListener( listener );
		view.findViewById( R.id.sign_out_button ).setOnClickListener( listener );

		listView = (ListView) view.findViewById( R.id.googlegame_list );
        MobileUtils.setListAdapter( screen, menuItems, listView );
        
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> items, View view, int index, long arg ) {
				
				// The account is read before the sign-in check but is only used on the signed-in
				// branch.
				GoogleSignInAccount account = screen.getGoogleFragment().getSignInAccount();
				if( screen.getGoogleFragment().isSignedIn() ) {				
						
					switch( index ) {
						
						default:
							break;
							
						case 0:
							
							// The intent comes from a task. Only the success listener is attached,
							// so if the task fails, nothing opens.
							Games.getAchievementsClient( screen, account ).getAchievementsIntent()
							.addOnSuccessListener( new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess( Intent intent ) {
									// All three entries use request code 2000, so the result
									// cannot tell which screen returned.
									screen.startActivityForResult( intent, 2000 );
								}
							});	
							break;
														
						case 1:

							Games.getLeaderboardsClient( screen, account ).getAllLeaderboardsIntent()
							.addOnSuccessListener( new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess( Intent intent ) {
									screen.startActivityForResult( intent, 2000 );
								}
							});				
							break;
							
						case 2:

							Games.getGamesClient( screen, account ).getSettingsIntent()
							.addOnSuccessListener( new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess( Intent intent ) {
									screen.startActivityForResult( intent, 2000 );
								}
							});				
							break;
					}
				}
				else {
					screen.getGoogleFragment().showSignInPrompt();
				}
			}        	
		});
		
		return view;
	}

    /**
     * Enable / disable the action button.
     * @param enabled True if the button should be enabled.
     */
    public void setActionEnabled( boolean enabled ) {
    	    	
    	// Does nothing while actionButton is null.
    	if( actionButton != null )
    		actionButton.setEnabled( enabled );
    }    	
}
