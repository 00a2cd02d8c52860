/*
 * Builds the pre-game setup screen, where the player picks league, game type, teams, a season or
 * franchise, and single or multiplayer mode. The spinners cascade: a league choice refills both
 * team spinners and clears the seasons, and a game-type choice shows or hides the opponent fields
 * before updateGameSetup fills the season or franchise spinner. Selected positions are written to
 * the default SharedPreferences by saveDefaults. They are read back by restoreSelections and the
 * getSaved methods whenever the view is restored or unhidden. Position 1 of the players spinner
 * swaps the setup fields for a multiplayer panel that drives the activity's GoogleGameFragment2.
 */
package com.bravevo.txtflmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * This handles the UI for choosing the default game options.
 */
public class DefaultsDialog extends GoogleGameFragment {

	/**
	 * Both bars are shown and hidden together by setProgressVisibility, and stay null until
	 * onCreateView finds them.
	 */
	private ProgressBar progressBar = null;
	private ProgressBar progressDetBar = null;

	/**
	 * Each spinner is assigned in onCreateView, and saveDefaults stores their selected positions,
	 * so those positions must stay stable between runs.
	 */
	private Spinner spinnerLeague = null;
	private Spinner spinnerYourTeam  = null;
	private Spinner spinnerOppTeam  = null;
	private Spinner spinnerGameType  = null;
	/**
	 * Position 1 of this spinner means multiplayer to the modeSelected listener; position 0 is
	 * where it falls back when the player is not signed in.
	 */
	Spinner spinnerPlayers = null;
	private Spinner spinnerFranchise  = null;
	private Spinner spinnerSeason  = null;

	/** instructions at top of dialog */
	private TextView textInstr = null;

	/** Label for opponent team selection spinner */
	private TextView textOppTeam = null;

	private ImageButton btnGames = null;
	private Button btnDownload = null;

	private Button btnOk = null;
	private ImageButton btnSettings = null;

	/**
	 * Holds the quick game, invite, show-invitation and accept buttons; showMultiplayerPanel makes
	 * it visible and the wait and hide paths set it to GONE.
	 */
	private LinearLayout layoutMultiplayer = null;
	private Button btnQuickGame = null;
	private Button btnInvitePlayers = null;
	private Button btnShowInvitation = null;
	private Button btnAcceptInvitation = null;
	/**
	 * This text and btnQuickGameCancel are made visible together while a room is forming, and
	 * hidden together when the panel returns or multiplayer is left.
	 */
	private TextView textMultiplayerWait = null;
	private Button btnQuickGameCancel = null;

	/** Franchises of the selected league */
	private ArrayList<Franchise> franchises = null;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    /**
     * This creates the UI part of the view
     */
    @SuppressWarnings("ConstantConditions")  // false alarm in getActivity
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate our UI from its XML layout description.
        final View rootView = inflater.inflate(R.layout.defaults_dialog, container, false);
        // The fragment relies on its host being a GameScreen; any other activity makes this cast
        // throw a ClassCastException.
        final GameScreen activity = (GameScreen) getActivity();
		// Load other values of GUI elements from the preferences
    	final SharedPreferences prefs =
    			PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
    	// These strings fill spinnerPlayers in resource order, so the listener's position checks
    	// refer to this array's order.
    	final String[] multiplayerModes = getResources().
    			getStringArray(R.array.defaults_dialog_playerModes);
    	
    	progressBar = (ProgressBar) rootView.findViewById(R.id.defaults_dialog_progress);
    	progressDetBar = (ProgressBar) rootView.findViewById(R.id.defaults_dialog_progressDet);
		// Locate dialog elements
		spinnerLeague = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerLeague);
        spinnerYourTeam = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerYourTeam);
        spinnerFranchise = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerFranchise);
        spinnerGameType = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerGameType);
        spinnerPlayers = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerPlayers);
        spinnerOppTeam  = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerOppTeam);
        spinnerSeason = (Spinner) rootView.findViewById(R.id.defaults_dialog_spinnerSeason);
        textInstr = (TextView) rootView.findViewById(R.id.defaults_dialog_textInstr);
        textOppTeam = (TextView) rootView.findViewById(R.id.defaults_dialog_textOppTeam);
        textMultiplayerWait = (TextView) rootView.findViewById(R.id.defaults_dialog_textMultiplayerWait);

		// Configure dialog spinners and buttons
		OnItemSelectedListener onLeagueSelect = new OnItemSelectedListener() {
		    // A new league invalidates everything below it, so both team lists are rebuilt with no
		    // team name, which falls back to the saved positions. The season list is emptied
		    // before updateGameSetup refills it for the current game type.
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	Log.d("DefaultsDialog", "selected league " + spinnerLeague.getSelectedItem());
		    	populateTeams(spinnerYourTeam, null, prefs);
		    	populateTeams(spinnerOppTeam, null, prefs);
		    	clearSpinner(spinnerSeason);
		    	updateGameSetup(prefs);
		    }
		    public void onNothingSelected(AdapterView<?> parent) { /* Do nothing */ }
		};
    	spinnerLeague.setOnItemSelectedListener(onLeagueSelect);

        // We have to take away the option for restoring a saved game
		ArrayList<String> modes = new ArrayList<String>(
				Arrays.asList(Options.gameModes));
        // Game-type positions saved in preferences and passed to setSelection index this reduced
        // list, not Options.gameModes itself.
        modes.remove("Resume saved game");
        ArrayAdapter<String> gameTypeAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, modes);
        
        gameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(gameTypeAdapter);
        	    
	    OnItemSelectedListener onGameTypeSelect = new OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	onGameTypeChanged(prefs);
			}

		    public void onNothingSelected(AdapterView<?> parent) { /* Do nothing */ }
		};
	    spinnerGameType.setOnItemSelectedListener(onGameTypeSelect);

	    // Sign-in buttons; when signed out, fall back to the first player mode
		final GoogleGameFragment2 multiplayer = activity.getGoogleFragment();

	    // After the base sign-in or sign-out handling, a signed-out player is moved back to
	    // position 0. If that changes the position, modeSelected hides the multiplayer panel.
	    GoogleGameFragment.SignInClickListener signInListener = new GoogleGameFragment.SignInClickListener() {

			@Override
			public void onClick(View view) {
				super.onClick(view);
				// The count check keeps setSelection away from an empty players adapter.
				if (!multiplayer.isSignedIn() && spinnerPlayers.getCount() > 0)
					spinnerPlayers.setSelection(0);
			}
		};
	    rootView.findViewById(R.id.sign_in_button).setOnClickListener(signInListener);
		rootView.findViewById(R.id.sign_out_button).setOnClickListener(signInListener);

	    

		ArrayAdapter<String> playersAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, new ArrayList<String>(Arrays.asList(multiplayerModes)));
        
		playersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPlayers.setAdapter(playersAdapter);

		OnItemSelectedListener modeSelected = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Choosing multiplayer while signed out prompts for sign-in and reverts to
				// position 0. That makes this listener run again with the else branch, which
				// leaves any room and restores the single-game fields.
				if (pos == 1) {
					// multiplayer selected
					if (multiplayer.isSignedIn())
						showMultiplayerPanel();
					else {
						multiplayer.showSignInPrompt();
						spinnerPlayers.setSelection(0);
					}
				} else {
					hideMultiplayerPanel(prefs);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		spinnerPlayers.setOnItemSelectedListener(modeSelected);

		layoutMultiplayer = (LinearLayout) rootView.findViewById(R.id.defaults_dialog_layoutMultiplayer);

		btnQuickGame = (Button) rootView.findViewById(R.id.defaults_dialog_btnQuickGame);
		// Matching starts first; the panel is then replaced by the wait text and cancel button,
		// the same state showMultiplayerWait produces.
		btnQuickGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getGoogleFragment().startQuickGame();

				// hide the multiplayer choices, but keep the game mode spinner hidden
				layoutMultiplayer.setVisibility(View.GONE);
				textMultiplayerWait.setVisibility(View.VISIBLE);
				btnQuickGameCancel.setVisibility(View.VISIBLE);
			}
		});

		// The quick game listener above already uses this field, which works because it only runs
		// on a click, after onCreateView has assigned it.
		btnQuickGameCancel = (Button) rootView.findViewById(R.id.defaults_dialog_btnQuickGameCancel);
		btnQuickGameCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// After leaving the room the full multiplayer panel comes back, which also keeps
				// the OK button disabled.
				activity.getGoogleFragment().leaveRoom();
				showMultiplayerPanel();
			}
		});

		btnInvitePlayers = (Button) rootView.findViewById(R.id.defaults_dialog_btnInvitePlayers);
		btnInvitePlayers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.getGoogleFragment().showInvitationSelector();
			}
		});

		btnShowInvitation = (Button) rootView.findViewById(R.id.defaults_dialog_btnShowInvitation);
		btnShowInvitation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.getGoogleFragment().showInvitationInbox();
			}
		});

		btnAcceptInvitation = (Button) rootView.findViewById(R.id.defaults_dialog_btnAcceptInvitation);
		btnAcceptInvitation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.getGoogleFragment().acceptPendingInvitation();
			}
		});


		// games button
	    btnGames = (ImageButton) rootView.findViewById(R.id.defaults_dialog_btnGames);
	    btnGames.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	activity.showGgPortal();
	        }
	    });
	    
	    // import a league through the stats screen
	    btnDownload = (Button) rootView.findViewById(R.id.defaults_dialog_btnDownlo);
	    // The intent names StatsScreen explicitly and asks it for the league import view. It is
	    // started through the activity, so the result with request code 1 reaches the activity's
	    // onActivityResult, not this fragment.
	    btnDownload.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
				Intent importIntent = new Intent();
	            importIntent.setClassName("com.bravevo.txtflmobile", "com.bravevo.txtflmobile.StatsScreen");
	            importIntent.putExtra("sel_text", "league_import");
            	activity.startActivityForResult(importIntent,1);
	        }
	    });
	
		// show the team instructions when the team spinner is touched
		spinnerYourTeam.setOnTouchListener(new OnTouchListener() {
	        // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown
	        // after the instructions change.
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	
	        	textInstr.setText(R.string.defaults_dialog_instrTeam);
	        	return false;
	        }
	    });
		
		OnItemSelectedListener onFranchiseSelect = new OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	// The position indexes franchises directly because populateFranchises builds the
		    	// name list from that same list in the same order.
		    	Franchise selectedFranchise = franchises.get(pos);
		    	// Seasons are filtered to the chosen franchise. The team spinner is then replaced
		    	// by a one-item list holding only the franchise's team. When the team lookup
		    	// returns null, the seasons are already refilled but the team spinner keeps its
		    	// old contents.
		    	populateSeasons(selectedFranchise.getId(), prefs);
		    	Team yourTeam = TxtflMobileApplication.getGameHost().getTeam(selectedFranchise.getTeamID());
		    	if (yourTeam == null) return;  // catch errors
		    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
	                    android.R.layout.simple_spinner_item,
	                    Collections.singletonList(yourTeam.getName()));
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinnerYourTeam.setAdapter(adapter);
		    }
		    public void onNothingSelected(AdapterView<?> parent) { /* Do nothing */ }
		};
	    spinnerFranchise.setOnItemSelectedListener(onFranchiseSelect);	
		
		
	    btnSettings = (ImageButton) rootView.findViewById(R.id.defaults_dialog_btnSettings);
	    btnSettings.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	activity.openPreferences();
	        }
	    });
	
	    btnOk = (Button) rootView.findViewById(R.id.defaults_dialog_btnOk);
	    btnOk.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	String gameType = spinnerGameType.getSelectedItem().toString();
	    		// Team positions can be compared instead of names because populateTeams fills both
	    		// spinners from the same league team list in the same order. For example,
	    		// positions 2 and 2 are the same team, and the game does not start.
	    		if (gameType.equals("Preseason game") && (spinnerYourTeam.getSelectedItemPosition() ==
	    				spinnerOppTeam.getSelectedItemPosition())) {
	    			Toast.makeText(activity, R.string.defaults_dialog_sameteam,
	    			        Toast.LENGTH_SHORT).show();
	    		}
	    		else activity.resetQuickGame();
	        }
	    });


		Log.d("DefaultsDialog", "created view for DefaultsDialog");
		
		return rootView;
    }


	/**
	 * Hides every single-game choice and disables OK, so a normal game cannot be started while
	 * multiplayer is selected; the buttons in layoutMultiplayer take over.
	 */
	void showMultiplayerPanel() {
		layoutMultiplayer.setVisibility(View.VISIBLE);
		hideSeasonSpinner();
		hideOpponentFields();
		hideGameTypeSpinner();  // TODO maybe hide others too?
		textMultiplayerWait.setVisibility(View.GONE);
		btnQuickGameCancel.setVisibility(View.GONE);
		textInstr.setText(R.string.defaults_dialog_instrMulti);
		setOkEnabled(false);
	}

	/**
	 * Undoes showMultiplayerPanel: it leaves any room set up earlier, shows the game-type spinner
	 * again and re-enables OK. onGameTypeChanged then decides which opponent, season and franchise
	 * fields reappear.
	 */
	private void hideMultiplayerPanel(SharedPreferences prefs) {
		layoutMultiplayer.setVisibility(View.GONE);
		textMultiplayerWait.setVisibility(View.GONE);

		// make sure to terminate multiplayer match if it was set up earlier
		FragmentActivity parent = getActivity();
		// instanceof is false for a null activity, so a detached fragment skips the room cleanup
		// instead of failing.
		if (parent instanceof GameScreen) {
			GoogleGameFragment2 multiplayer = ((GameScreen) parent).getGoogleFragment();
			if (multiplayer != null)
				multiplayer.leaveRoom();
		}

		showGameTypeSpinner();
		onGameTypeChanged(prefs);  // activate spinners appropriate for game type


		textMultiplayerWait.setVisibility(View.GONE);
		btnQuickGameCancel.setVisibility(View.GONE);
		textInstr.setText(R.string.defaults_dialog_instr);
		setOkEnabled(true);
	}

	/**
	 * Hiding clears the loading state, which also re-enables OK; showing again rereads the saved
	 * defaults so changes made elsewhere appear.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("DefaultsDialog", "onHiddenChanged DefaultsDialog to " + hidden);
		if (hidden) {
			setLoading(false);
		}
		else {
			refreshDefaults();
		}
	}

	/**
	 * Restores the selections from preferences, then registers this fragment with the GameScreen
	 * host so the activity can reach it.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d("DefaultsDialog", "onViewStateRestored");
		refreshDefaults();

		FragmentActivity parent = getActivity();
		if (parent != null && parent instanceof GameScreen)
			((GameScreen) parent).setDefaultsDialog(this, true);
	}

	/**
	 * The leagues must be loaded before restoreSelections, because it clamps the saved league
	 * index against the spinner's item count. The selection it sets then cascades through the
	 * league and game-type listeners.
	 */
	private void refreshDefaults() {
		// restore whatever the last settings were
		populateLeagues();  // reloads the league spinner
		// set the default options in the pre-game screen
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		restoreSelections(prefs);
	}

	/**
	 * Swaps the multiplayer choices for the wait text and its cancel button while a room forms.
	 */
	void showMultiplayerWait() {
		layoutMultiplayer.setVisibility(View.GONE);
		textMultiplayerWait.setVisibility(View.VISIBLE);
		btnQuickGameCancel.setVisibility(View.VISIBLE);
	}

	void setAcceptButtonVisibility(int visibility) {
		btnAcceptInvitation.setVisibility(visibility);
	}

	/**
	 * Calls that arrive before onCreateView are ignored; progressDetBar is found together with
	 * progressBar, so one null check covers both.
	 */
	public void setProgressVisibility(int visibility) {
		if (progressBar == null) return;
		progressBar.setVisibility(visibility);
		progressDetBar.setVisibility(visibility);
	}

    /**
     * A new adapter is built from the host's current leagues each time, so leagues added by an
     * import appear on the next refresh.
     */
    public void populateLeagues() {
    	// populate the leagues dropdown
    	ArrayList<String> leagueNames = getLeagueNames();
        ArrayAdapter<String> leagueAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, leagueNames);
        leagueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLeague.setAdapter(leagueAdapter);
    }
    
    /**
     * Names follow the order of getLeagues(), and the saved league index refers to that order.
     */
    private ArrayList<String> getLeagueNames() {
        League[] leagues = TxtflMobileApplication.getGameHost().getLeagues();
        ArrayList<String> leagueNames = new ArrayList<String>();
		for (League league : leagues) {leagueNames.add(league.getName());}
        return leagueNames;
    }

	@SuppressLint("ApplySharedPref")
    public void saveLeagueIndex(String leagueName, Activity activity) {
    	ArrayList<String> leagueNames = getLeagueNames();
    	int i;
    	boolean didFind = false;
    	for (i = 0; i < leagueNames.size(); i++)
        	if (leagueNames.get(i).equals(leagueName)) {
        		didFind = true;
        		break;
        	}
    	if (didFind) {
    		SharedPreferences prefs =
    				PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
    		// Only the index is stored here; the league name preference is written only by
    		// saveDefaults.
    		prefs.edit().putInt(activity.getString(R.string.prefs_defaults_league), i)
    			.commit();  // use synchronous commit to avoid problems
    	}
	}



	@SuppressWarnings("ConstantConditions")
    private void onGameTypeChanged(SharedPreferences prefs) {
		String gameType = spinnerGameType.getSelectedItem().toString();
		if (gameType.equals("Preseason game")) {
			showOpponentFields();
		} else {
			hideOpponentFields();
		}
		if (!gameType.equals("Continue franchise")) {
			populateTeams(spinnerYourTeam, null, prefs);
		}
		updateGameSetup(prefs);
	}

	/**
	 * Fill the Teams lists
	 * @param spinner  Holds either the your team or opponent spinner
	 * @param teamName  Team to select; if null, the saved default is selected
	 */
	private void populateTeams(Spinner spinner, String teamName, SharedPreferences prefs) {
        // Teams are looked up by the selected league's name, so the league spinner must already
        // have a selection.
        Team[] leagueTeams = TxtflMobileApplication.getGameHost().getTeams(spinnerLeague.getSelectedItem().toString());
        ArrayList<String> teamNames = new ArrayList<String>();
        // selPos stays -1 unless teamName matches a team, and i ends as the number of teams.
        int selPos = -1, i = 0;
        for (Team team : leagueTeams) {
        	String name = team.getName();
        	teamNames.add(name);
        	if (teamName != null && name.equals(teamName))
        		selPos = i;
        	i++;
        }
		Context context = getContext();
		// Without a context (fragment detached) no adapter can be built; the spinner keeps its
		// previous items and the failure is only logged.
		if (context == null) {
			Crashlytics.logException(new AbortException("unable to get context"));
			return;
		}
		ArrayAdapter<String> teamAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, teamNames);
        teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(teamAdapter);
        // Fallbacks: the saved position for your team, the saved position or 1 for the opponent
        // (so it differs from a first-team default), and 0 for any other spinner.
        if (selPos == -1) {
        	// didn't find.  Select default
        	if (spinner == spinnerYourTeam)
        		selPos = getSavedYourTeam(prefs);
        	else if (spinner == spinnerOppTeam) {
        		selPos = getSavedOppTeam(prefs);
        		if (selPos == -1)
        			selPos = 1;  // default opponent team
        	} else
        		selPos = 0;
        }
        // ensure that it is not out of range
        if (selPos >= i) selPos = 0;
        spinner.setSelection(selPos, true);
	}

	/**
	 * Routes on the game-type text. New seasons and new franchises both list season lengths.
	 * Continue season lists every season of the league. Continue franchise fills only the
	 * franchise spinner, whose listener then fills the seasons. Every other type hides both
	 * spinners.
	 */
	private void updateGameSetup(SharedPreferences prefs) {
		String gameType = spinnerGameType.getSelectedItem().toString();

		if (gameType.equals("Start new season")) {
			// let the user select which type of season to start
			populateNewSeasons(prefs);
			hideFranchiseSpinner();
		} else if (gameType.equals("Continue season")) {
			// show all seasons for the selected league in its order
			populateSeasons(-1, prefs);
			hideFranchiseSpinner();
		} else if (gameType.equals("Start new franchise")) {
			hideFranchiseSpinner();
			populateNewSeasons(prefs);
		} else if (gameType.equals("Continue franchise")) {
			populateFranchises(prefs);
		} else {
			hideFranchiseSpinner();
			hideSeasonSpinner();
		}
	}

	/**
	 * Season lengths come from Options. The saved length position is applied only when it is below
	 * the item count, and the spinner is shown even without a restored selection.
	 */
	private void populateNewSeasons(SharedPreferences prefs) {
		ArrayList<String> seasons =
				new ArrayList<String>(Arrays.asList(Options.getSeasonLengths()));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, seasons);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSeason.setAdapter(adapter);
        int pref = getSavedSeasonLength(prefs);
        if (pref < adapter.getCount())
        	spinnerSeason.setSelection(pref, true);
        showSeasonSpinner();
	}

	/**
	 * Populate the Seasons spinner using all seasons in a league
	 * @param franchiseID  Set to -1 to have no filter
	 */
	private void populateSeasons(int franchiseID, SharedPreferences prefs) {
        // A franchiseID of -1 keeps every season of the selected league.
        ArrayList<Season> leagueSeasons =
        		Season.filterByFranchise(
        		new ArrayList<Season>(Arrays.asList(TxtflMobileApplication.getGameHost().getSeasons(spinnerLeague.getSelectedItem().toString()))),
        	    franchiseID);
		// With no seasons, the game type moves to position 1 of the reduced list, which triggers
		// onGameTypeChanged again; the empty list is still installed below.
		if (leagueSeasons.size() == 0) {
            Toast.makeText(getContext(), "No seasons exist yet. Create one?",
                    Toast.LENGTH_LONG).show();
            spinnerGameType.setSelection(1);
		}
        
        ArrayList<String> seasons =
        		Season.getNames(leagueSeasons);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, seasons);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSeason.setAdapter(adapter);
        // The saved position is applied only if it fits the new list; otherwise the spinner keeps
        // the adapter's default selection.
        int i = getSavedSeason(prefs);
        Log.d("DefaultsDialog", "prefSeasoni: " + i);
        if (i < adapter.getCount()) {
        	spinnerSeason.setSelection(i, true);
        }
        showSeasonSpinner();
	}
	
	/**
	 * @return  true if successful
	 */
	private boolean populateFranchises(SharedPreferences prefs) {
		// TODO check for validity of the saved franchise
		
        franchises =
        		TxtflMobileApplication.getGameHost().getFranchises(spinnerLeague.getSelectedItem().toString());
        ArrayList<String> franchiseNames = new ArrayList<String>();
        if (franchises.size() == 0) {
            Toast.makeText(getContext(),
            		R.string.defaults_dialog_franchiseNew, Toast.LENGTH_LONG).show();
            spinnerGameType.setSelection(3);
            hideFranchiseSpinner();
            return false;
        }
        else {
        	for (Franchise franchise : franchises)
        		franchiseNames.add(franchise.getName());
        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, franchiseNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFranchise.setAdapter(adapter);
            // restore the preferences
            int i = getSavedFranchise(prefs);
            if (i < adapter.getCount())
            	spinnerFranchise.setSelection(i, true);
            showFranchiseSpinner();
        }
        return true;
	}

	private void showFranchiseSpinner() {
        spinnerFranchise.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter is emptied as well as hidden, so names from a previous league cannot remain
	 * selectable.
	 */
	private void hideFranchiseSpinner() {
        spinnerFranchise.setVisibility(View.GONE);
        clearSpinner(spinnerFranchise);
	}

	private void showSeasonSpinner() {
    	spinnerSeason.setVisibility(View.VISIBLE);
	}

	private void hideSeasonSpinner() {
		spinnerSeason.setVisibility(View.GONE);	// shouldn't have to clear here
	}

	private void showOpponentFields() {
		textOppTeam.setVisibility(View.VISIBLE);
        spinnerOppTeam.setVisibility(View.VISIBLE);
	}

	private void hideOpponentFields() {
		textOppTeam.setVisibility(View.GONE);
        spinnerOppTeam.setVisibility(View.GONE);
	}

	private void showGameTypeSpinner() {
    	spinnerGameType.setVisibility(View.VISIBLE);
	}

	private void hideGameTypeSpinner() {
		spinnerGameType.setVisibility(View.GONE);  // shouldn't have to clear here
	}

	/**
	 * The null check allows calls before onCreateView has found the button.
	 */
	public void setOkEnabled(boolean enabled) {
		if (btnOk != null) btnOk.setEnabled(enabled);
	}

	/**
	 * Shows or hides the progress bars and toggles the OK button
	 * @param loading  True to show the progress bars and disable OK
	 */
	void setLoading(boolean loading) {
		if (loading) {
			setProgressVisibility(View.VISIBLE);
			setOkEnabled(false);
		}
        else {
        	setProgressVisibility(View.GONE);
			setOkEnabled(true);
		}
	}

	/**
	 * Only league and game type are set here, each clamped to 0 when beyond the item count; their
	 * listeners rebuild the teams, seasons and franchise from the other saved values.
	 */
	public void restoreSelections(SharedPreferences prefs) {
	    // Sets only the necessary fields needed to restore the spinners
		int i = getSavedLeague(prefs);
		if (i >= spinnerLeague.getCount()) i = 0;
		spinnerLeague.setSelection(i, true);
		i = getSavedGameType(prefs);
		if (i >= spinnerGameType.getCount()) i = 0;
		spinnerGameType.setSelection(i, true);
	}
	
	@SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
	public void saveDefaults() {
		if (!isAdded()) return;
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		prefs.edit().putInt(getString(R.string.prefs_defaults_league),
				spinnerLeague.getSelectedItemPosition()).commit();
		prefs.edit().putString(getString(R.string.prefs_defaults_league_name),
				spinnerLeague.getSelectedItem().toString()).commit();

		// multiplayer choice
		prefs.edit().putInt(getString(R.string.prefs_defaults_players),
				spinnerPlayers.getSelectedItemPosition()).commit();

		prefs.edit().putInt(getString(R.string.prefs_defaults_yourteam),
				spinnerYourTeam.getSelectedItemPosition())
			.commit();
		prefs.edit().putString(getString(R.string.prefs_defaults_yourteamname),
				spinnerYourTeam.getSelectedItem().toString()).commit();
		prefs.edit().putInt(getString(R.string.prefs_defaults_oppteam),
				spinnerOppTeam.getSelectedItemPosition())
			.commit();
		prefs.edit().putString(getString(R.string.prefs_defaults_oppteamname),
				spinnerOppTeam.getSelectedItem().toString()).commit();

		prefs.edit().putInt(getString(R.string.prefs_defaults_gametype),
				spinnerGameType.getSelectedItemPosition())
			.commit();
        String gameType = spinnerGameType.getSelectedItem().toString();
        // In the two new-game types the season spinner holds season lengths, not seasons, so its
        // position goes under the season-length key to keep the saved season position intact.
        if (gameType.equals("Start new season") || gameType.equals("Start new franchise")) {
			prefs.edit().putInt(getString(R.string.prefs_defaults_seasonlength),
					spinnerSeason.getSelectedItemPosition())
				.commit();
        } else {
			prefs.edit().putInt(getString(R.string.prefs_defaults_season),
					spinnerSeason.getSelectedItemPosition())
				.commit();
        }
		prefs.edit().putInt(getString(R.string.prefs_defaults_franchise),
				spinnerFranchise.getSelectedItemPosition())
			.commit();
	}


	/**
	 * Resolves keys through the given context rather than the fragment, and writes asynchronously
	 * with apply(). It selects game type position 2 and the last season of the saved league: with
	 * 3 seasons it stores 2, and with none it stores -1.
	 */
	public void setSeasonDefaults(SharedPreferences prefs, Context context) {
		if (context == null) return;
		prefs.edit().putInt(context.getString(R.string.prefs_defaults_gametype),
				2
		).apply();

		// select the final season in the list
		ArrayList<Season> leagueSeasons =
				Season.filterByFranchise(
						new ArrayList<Season>(Arrays.asList(TxtflMobileApplication.getGameHost().getSeasons(getSavedLeagueName(prefs, context)))),
						-1);
		prefs.edit().putInt(context.getString(R.string.prefs_defaults_season),
				leagueSeasons.size() - 1
		).apply();
	}

	/**
	 * This updates the preferences to select the newest franchise
	 * @param prefs  This should be the default preferences
	 * @param context  Context of the Activity or Fragment that is calling
	 */
	public void setFranchiseDefaults(SharedPreferences prefs, Context context) {
		// Works like setSeasonDefaults but selects game type position 4 and the last franchise of
		// the saved league; with 5 franchises it stores 4.
		if (context == null) return;
		Log.d("DefaultsDialog", "updating prefs for new franchise");
		prefs.edit().putInt(context.getString(R.string.prefs_defaults_gametype),
				4
		).apply();

		// select the final franchise in the list
		ArrayList<Franchise> leagueFranchises =
				TxtflMobileApplication.getGameHost().getFranchises(getSavedLeagueName(prefs, context));
		prefs.edit().putInt(context.getString(R.string.prefs_defaults_franchise),
				leagueFranchises.size() - 1
		).apply();
	}


    /**
     * This clears out all items from a spinner
     */
    private void clearSpinner(Spinner spinner) {
        // The unchecked cast relies on this class installing only ArrayAdapter<String> on its
        // spinners; a spinner with no adapter is left alone.
        ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>)spinner.getAdapter();
        if (arrayAdapter != null) {
            arrayAdapter.clear();
            arrayAdapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Each getter returns -1, or "" for the name getters, when nothing has been saved yet. Callers
	 * clamp or range-check these values against the spinner counts.
	 */
	public int getSavedLeague(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_league), -1);
	}

	public String getSavedLeagueName(SharedPreferences prefs, Context context) {
		return prefs.getString(context.getString(R.string.prefs_defaults_league_name), "");
	}

	public int getSavedPlayers(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_players), -1);
	}

	public int getSavedYourTeam(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_yourteam), -1);
	}

	public String getSavedYourTeamName(SharedPreferences prefs) {
		return prefs.getString(getString(R.string.prefs_defaults_yourteamname), "");
	}

	public int getSavedOppTeam(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_oppteam), -1);
	}

	public String getSavedOppTeamName(SharedPreferences prefs) {
		return prefs.getString(getString(R.string.prefs_defaults_oppteamname), "");
	}

	public int getSavedGameType(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_gametype), -1);
	}

	public int getSavedFranchise(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_franchise), -1);
	}

	public int getSavedSeason(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_season), -1);
	}

	public int getSavedSeasonLength(SharedPreferences prefs) {
		return prefs.getInt(getString(R.string.prefs_defaults_seasonlength), -1);
	}

	/**
	 * Returns progressDetBar, not progressBar, so the caller works with that bar.
	 */
	public ProgressBar getProgressBar() {
		return progressDetBar;
	}
}
