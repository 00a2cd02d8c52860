/*
 * Fragment that holds the Google sign-in session, real-time multiplayer room state and
 * leaderboard, achievement and event reporting for the game screen activity. onResume rebinds it
 * to the current activity and, if the stored preference allows, tries a silent sign-in; explicit
 * sign-in and the multiplayer system screens report back through onActivityResult. A room is
 * created from the player picker or a quick match, or joined from an invitation, and the room
 * listeners keep the participant list current. A peer connection or the waiting-room result then
 * calls beginMultiplayer, which picks the server and starts the version handshake that
 * messageListener completes. After a game, buildSocialPoints computes score tables,
 * setSocialPoints stores them and postScores submits them.
 */
package com.bravevo.txtflmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerYearStat;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.State;
import com.bravevo.txtfl.Team;
import com.bravevo.txtfl.TeamGameStat;
import com.bravevo.txtfl.multiplayer.MultiMsg;
import com.bravevo.txtfl.multiplayer.MultiMsgHandler;
import com.bravevo.txtfl.multiplayer.SocialPoints;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity references are cleared in onDestroyView and re-read in setupActivity, so any method
 * that touches gameScreen, defaultsDialog or gameMenuFragment expects an attached activity.
 */
public class GoogleGameFragment2 extends Fragment {

	/**
	 * Client used to sign in with Google APIs.
	 */
	private GoogleSignInClient signInClient;

	/** Request code used to invoke sign in user interactions. */
	private static int REQUEST_SIGN_IN = 9001;

	// In-progress multiplayer stuff
	private String pendingInvitationId = null;
	/**
	 * Reset to false each time the waiting room is shown; while true, a waiting-room result
	 * (request code 3) is ignored.
	 */
	private boolean waitingRoomDismissed = false;
	/**
	 * A non-null value marks a room being created, joined or in use; leaveRoom treats null as
	 * "already left" and returns early.
	 */
	private RoomConfig roomConfig = null;
	private Room room = null;
	/**
	 * Replaced as a whole by updateParticipants on each room callback and set to null by
	 * leaveRoom; autoStartRunnable and beginMultiplayer treat null or fewer than two entries as
	 * having no opponent.
	 */
	private ArrayList<Participant> participants = null;
	/**
	 * Filled in asynchronously once onConnectedToRoom resolves the current player; used to pick
	 * the server role and to skip this device when broadcasting.
	 */
	private String myParticipantId = null;
	/**
	 * Token IDs of reliable messages whose send task succeeded; markMessagePending adds them and
	 * messageSentListener removes them once delivery is reported.
	 */
	private HashSet<Integer> pendingMessageIds = new HashSet<Integer>();

	private GameScreen gameScreen = null;
	private DefaultsDialog defaultsDialog = null;
	private GoogleGameMenuFragment gameMenuFragment = null;
	private State state = null;
	/**
	 * Static, so it is shared by every instance of this fragment; a successful interactive sign-in
	 * calls postScores while it is true, and postScores clears it.
	 */
	static boolean submitPending;
	/**
	 * Both callbacks are static but are rebuilt in every onCreate, so they point at the most
	 * recently created fragment.
	 */
	private static StatsCallback statsCallback;
	private static QuestsCallback questsCallback;
	private GameLoadTask quickGameTask = null;
	private TxtflRunner runner = null;
	/**
	 * Set by beginMultiplayer and startPseudoMultiplayer, cleared only by resetMultiplayer.
	 */
	private boolean inMultiplayer = false;
	/**
	 * True on the device whose participant ID sorts first, and always true in pseudo multiplayer.
	 */
	private boolean isServer = false;
	/**
	 * Becomes true at the first game message received in multiplayer or at a pseudo start;
	 * onPeerLeft disconnects only when it is set.
	 */
	private boolean gameUnderway = false;
	/**
	 * Set when this device answers a version request with a passing check; cleared by
	 * resetMultiplayer.
	 */
	private boolean versionConfirmed = false;
	private Handler handler = null;
	/**
	 * Set when the quick-match timeout starts a game alone; a later peer connection then
	 * disconnects instead of beginning multiplayer. startQuickGame clears it, resetMultiplayer
	 * does not.
	 */
	private boolean startedWithoutOpponent = false;
	/**
	 * While true, broadcastMessage sends nothing, since there is no peer.
	 */
	private boolean pseudoMultiplayer = false;
	private SocialPoints socialPoints = null;
	/**
	 * Leaderboard, achievement and event IDs are read from string resources in onCreate and used
	 * as keys in the SocialPoints tables and as targets of the Games clients.
	 */
	private String ptMarginLeaderboardId = null;
	private String highestScoreLeaderboardId = null;
	private String highestScoreMultiLeaderboardId = null;
	private String totalOffenseLeaderboardId = null;
	private String totalDefenseLeaderboardId = null;
	private String win5AchievementId = null;
	private String win10AchievementId = null;
	private String qbRatingAchievementId = null;
	private String qbPctAchievementId = null;
	private String rb200AchievementId = null;
	private String bowlAchievementId = null;
	private String bowlWin5AchievementId = null;
	private String bowlWin10AchievementId = null;
	private String bowlWin16AchievementId = null;
	private String bowlWin18AchievementId = null;
	private String hundredRecYdAchievementId = null;
	private String flashWrAchievementId = null;
	private String touchdownEventId = null;
	private String fieldGoalEventId = null;
	private String rushYdEventId = null;
	private String passYdEventId = null;
	private String sacksEventId = null;
	private String interceptionEventId = null;
	/**
	 * Posted by startQuickGame with a delay of about 30 seconds and removed by resetMultiplayer
	 * and leaveRoom; when it runs with no opponent in the participant list, the game starts
	 * without one.
	 */
	private Runnable autoStartRunnable = new Runnable() {
		@Override
		public void run() {
			if (participants == null || participants.size() < 2) {
				startPseudoMultiplayer();
			}
		}
	};
	/**
	 * Forwards quest milestone claim results to onRewardClaimed; built in onCreate.
	 */
	private ResultCallback<Quests.ClaimMilestoneResult> rewardCallback;

	public GoogleGameFragment2() {
		// gameScreen is assigned again in setupActivity, which onCreate and onResume both call;
		// the Handler created here is bound to the Looper of the thread constructing the fragment.
		gameScreen = (GameScreen) getActivity();
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// retain fragment across rotations
		setRetainInstance(true);
		
		// Must run before the client and resource lookups below, since they all read from
		// gameScreen.
		setupActivity();

		// Uses the default games sign-in scopes; the same client serves silent, interactive and
		// sign-out flows.
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();

		signInClient = GoogleSignIn.getClient(
				gameScreen, signInOptions);

		// Callbacks keep a reference to this fragment and show their results through its
		// gameScreen.
		statsCallback = new StatsCallback(this);
		questsCallback = new QuestsCallback(this);
		rewardCallback = new ResultCallback<Quests.ClaimMilestoneResult>() {
			@Override
			public void onResult(Quests.ClaimMilestoneResult result) {
				onRewardClaimed(result);
			}
		};
		// Looked up once per onCreate; buildSocialPoints keys its tables by these values, and
		// postScores compares keys against the win achievement IDs.
		ptMarginLeaderboardId = gameScreen.getString(R.string.googlegame_leader_ptmargin);
		highestScoreLeaderboardId = gameScreen.getString(R.string.googlegame_leader_highestscore);
		highestScoreMultiLeaderboardId = gameScreen.getString(R.string.googlegame_leader_highestscore_multi);
		totalOffenseLeaderboardId = gameScreen.getString(R.string.googlegame_leader_totof);
		totalDefenseLeaderboardId = gameScreen.getString(R.string.googlegame_leader_totdf);
		win5AchievementId = gameScreen.getString(R.string.googlegame_ach_win5);
		win10AchievementId = gameScreen.getString(R.string.googlegame_ach_win10);
		qbRatingAchievementId = gameScreen.getString(R.string.googlegame_ach_qbRating);
		qbPctAchievementId = gameScreen.getString(R.string.googlegame_ach_qbPct);
		rb200AchievementId = gameScreen.getString(R.string.googlegame_ach_rb200);
		bowlAchievementId = gameScreen.getString(R.string.googlegame_ach_bowl);
		bowlWin5AchievementId = gameScreen.getString(R.string.googlegame_ach_bowlwin5);
		bowlWin10AchievementId = gameScreen.getString(R.string.googlegame_ach_bowlwin10);
		bowlWin16AchievementId = gameScreen.getString(R.string.googlegame_ach_bowlwin16);
		bowlWin18AchievementId = gameScreen.getString(R.string.googlegame_ach_bowlwin18);
		hundredRecYdAchievementId = gameScreen.getString(R.string.googlegame_ach_100recyd);
		flashWrAchievementId = gameScreen.getString(R.string.googlegame_ach_flashwr);
		touchdownEventId = gameScreen.getString(R.string.googlegame_event_td);
		fieldGoalEventId = gameScreen.getString(R.string.googlegame_event_fg);
		rushYdEventId = gameScreen.getString(R.string.googlegame_event_rushyd);
		passYdEventId = gameScreen.getString(R.string.googlegame_event_passyd);
		sacksEventId = gameScreen.getString(R.string.googlegame_event_sacks);
		interceptionEventId = gameScreen.getString(R.string.googlegame_event_int);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Refresh references to activity UI and dialogs.
	 */
	private void setupActivity() {
		Log.d("GoogleGameFragment", "setupActivity");
		// The retained fragment outlives activity instances, so the activity, the defaults dialog
		// and the menu fragment are fetched again each time.
		gameScreen = (GameScreen) getActivity();
		defaultsDialog = gameScreen.getDefaultsDialog();
		gameMenuFragment = gameScreen.getGameMenuFragment();
		
		// Re-establish a listener connection after the activity is recreated
		if (runner != null) {
			// The runner survives recreation with this fragment, but its listener must point at
			// the new activity.
			runner.setListener(gameScreen);
		}
		
		// Likewise re-establish the connection to the current AsyncTask, if
		// applicable
		if (quickGameTask != null) {
			// The running load task likewise needs the new activity and dialog instances.
			quickGameTask.setup(gameScreen, defaultsDialog);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		setupActivity();
		
		// The preference is true only after beginUserSignIn and until signOut, so a user who never
		// signed in is not prompted on resume.
		if (getSignInPreference()) {
			// Try to sign in silently
			silentSignIn();
		}
	}
	
	/**
	 * Attempts to silently authenticate the account used with the API.
	 */
	private void silentSignIn() {
		// The listener is scoped to gameScreen, so it is dropped if that activity stops first; on
		// success the sign-in buttons are hidden (false), and on failure nothing changes.
		signInClient.silentSignIn().addOnCompleteListener(gameScreen,
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							// The signed in account is stored in the task's
							// result.
							GoogleSignInAccount signedInAccount = task.getResult();
							defaultsDialog.updateSignInButtons(false);
							gameMenuFragment.updateSignInButtons(false);
						}
					}
				});
	}

	/**
	 * Starts the sign in user flow to prompt the user for sign in.
	 */
	private void startSignInIntent() {
		// The result returns to onActivityResult under REQUEST_SIGN_IN.
		startActivityForResult(signInClient.getSignInIntent(), REQUEST_SIGN_IN);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("GoogleGameFragment", "onDestroyView");
		// Dropping the activity references here keeps the retained fragment from holding a
		// destroyed activity; setupActivity restores them on the next onResume.
		gameScreen = null;
		defaultsDialog = null;
		gameMenuFragment = null;
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Interactive sign-in result from startSignInIntent.
		if (requestCode == REQUEST_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(intent);

			// On success, the sign-in buttons are hidden and any score submission held back while
			// signed out is sent now.
			if (result != null && result.isSuccess()) {
				// Signed in successfully
				GoogleSignInAccount acct = result.getSignInAccount();
				defaultsDialog.updateSignInButtons(false);
				gameMenuFragment.updateSignInButtons(false);
				if (submitPending) {
					postScores();
				}
			} else {
				// Sign in failed or was backed out of (no result), show the error
				String errMsg = result == null ? null : result.getStatus().getStatusMessage();
				if (errMsg == null || errMsg.isEmpty()) {
					errMsg = getString(R.string.googlegame_signinerr);
				}
				showAlert(getString(R.string.googlegame_signinfail), errMsg);
			}
		}

		// Player picker result from showInvitationSelector; it is checked independently of the
		// sign-in branch, since the request codes differ.
		if (requestCode == 2) {
			// we got the result from the "select players" UI -- ready to
			// create the room
			if (resultCode != Activity.RESULT_OK) {
				// A cancelled picker creates no room.
				return;
			}

			// get the invitee list
			Bundle extras = intent.getExtras();
			final ArrayList<String> invitees = intent
					.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

			// get automatch criteria
			Bundle autoMatchCriteria = null;
			// Both extras default to 0 when absent, and auto-match criteria are added only when at
			// least one auto-match slot was requested, for example (1, 1, 0) for one random
			// opponent.
			int minAutoMatchPlayers = intent.getIntExtra(
					Games.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = intent.getIntExtra(
					Games.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers,
						maxAutoMatchPlayers, 0);
			} else {
				autoMatchCriteria = null;
			}
			// The builder already carries the room, status and message listeners, so the created
			// room reports back to this fragment.
			RoomConfig.Builder roomConfigBuilder = newRoomConfigBuilder();
			roomConfigBuilder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			roomConfig = roomConfigBuilder.build();
			// The outcome arrives in roomListener.onRoomCreated.
			Games.getRealTimeMultiplayerClient(gameScreen,
					getSignInAccount()).create(roomConfig);
			// prevent screen from sleeping during handshake
			gameScreen.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Toast.makeText(gameScreen, R.string.googlegame_invited,
					Toast.LENGTH_SHORT).show();
		} else if (requestCode == 3) {
			// Waiting room result from showWaitingRoom.
			if (waitingRoomDismissed) {
				// The user has already dismissed the waiting room, no need
				// to do it again
				return;
			}

			// Both OK and cancel try to begin; beginMultiplayer itself stops when fewer than two
			// participants are present.
			if (resultCode == Activity.RESULT_OK
					|| resultCode == Activity.RESULT_CANCELED) {
				beginMultiplayer();
			} else if (resultCode == 10005) {
				// player wants to leave the room.
				leaveRoom();
			}
		} else if (requestCode == 4) {
			// Incoming invitation
			if (resultCode != Activity.RESULT_OK) {
				// Canceled or some error.
				Log.w("GoogleGameFragment",
						"*** invitation inbox UI cancelled, " + resultCode);
				// Invitation inbox result from showInvitationInbox; nothing is joined unless a
				// selection was made.
				return;
			}

			Log.d("GoogleGameFragment", "Invitation inbox UI succeeded.");
			// The chosen invitation is passed back as a parcelable extra and accepted at once.
			Invitation inv = intent.getExtras().getParcelable(
					Multiplayer.EXTRA_INVITATION);

			// accept invitation
			joinInvitedRoom(inv.getInvitationId());
		}
	}

	/**
	 * Initializes multiplayer game. It does the following:
	 * <ul>
	 * <li>Assigns the server and client roles based on participant ordering</li>
	 * <li>Initiates version handshake if applicable</li>
	 * </ul>
	 */
	void beginMultiplayer() {
		// The accept button is hidden even when the method then stops for lack of players.
		defaultsDialog.setAcceptButtonVisibility(View.GONE);
		if (participants == null || participants.size() < 2) {
			Log.d("GoogleGameFragment",
			"not enough players, aborting multiplayer game");
			return;
		}

		// From here the device is committed to multiplayer until resetMultiplayer runs.
		inMultiplayer = true;
		gameScreen.setControlsEnabled(false);
		
		// Identify server and client based on id lexicographic ordering
		String[] ids = new String[participants.size()];
		int ii = 0;
		for (Participant part : participants) {
			ids[ii++] = part.getParticipantId();
		}
		Arrays.sort(ids);
		
		String msg = null;
		if (ids[0].equals(myParticipantId)) {
			// server
			Options.getInstance().setMultiplayerMode(1);
			isServer = true;
			msg = getString(R.string.googlegame_server);
			// The server opens the version handshake with message code 9; the client's reply (code
			// 8) is handled in messageListener, which then enables the OK button.
			gameScreen.sendMessage(9, 1); // version request
			Log.d("GoogleGameFragment", "...version request sent");
		} else {
			// client
			Options.getInstance().setMultiplayerMode(2);
			isServer = false;
			msg = getString(R.string.googlegame_client);
			
			// The client prepares its options, shows the defaults dialog and waits for the server
			// to drive the game.
			gameScreen.getOptions().prepareClient();
			gameScreen.showFragment(defaultsDialog, false);
			gameScreen.showClientWait();
		}

		// Show toast with status
		Toast.makeText(gameScreen, msg, Toast.LENGTH_SHORT).show();
		// Rebuilds the options menu so it reflects the new multiplayer role.
		gameScreen.supportInvalidateOptionsMenu();
		
		trackMultiplayerEvent(true, false);
	}

	/**
	 * Starts a multiplayer game as the server without a connected opponent.
	 */
	void startPseudoMultiplayer() {
		// Acts as the server with no peer: the version handshake is skipped, the game counts as
		// underway at once and OK is enabled directly.
		startedWithoutOpponent = true;
		pseudoMultiplayer = true;
		inMultiplayer = true;
		Options.getInstance().setMultiplayerMode(1);
		isServer = true;
		String msg = getString(R.string.googlegame_server);

		// Show toast with status
		Toast.makeText(gameScreen, msg, Toast.LENGTH_SHORT).show();
		gameScreen.supportInvalidateOptionsMenu();
		gameUnderway = true;
		gameScreen.setControlsEnabled(false);
		defaultsDialog.setOkEnabled(true);
		trackMultiplayerEvent(true, true);
	}

	/**
	 * Resets multiplayer parameters.
	 */
	void resetMultiplayer() {
		// Clears the role flags and cancels a pending auto-start; room fields are left to
		// leaveRoom.
		Log.d("GoogleGameFragment", "resetting multiplayer game");
		
		inMultiplayer = false;
		isServer = false;
		gameUnderway = false;
		pseudoMultiplayer = false;
		versionConfirmed = false;
		
		// Mode 0 is restored here, next to mode 1 for the server and mode 2 for the client set
		// above.
		Options.getInstance().setMultiplayerMode(0);
		
		// Cancel any pending automatic start
		handler.removeCallbacks(autoStartRunnable);
	}
	
	/**
	 * Logs multiplayer status to analytics.
	 * @param isStart True if tracking game start, false if tracking game end
	 * @param isPseudo True if tracking pseudo multiplayer, false otherwise
	 */
	void trackMultiplayerEvent(boolean isStart, boolean isPseudo) {
		// Picks one of four analytics labels from start or end and from real or pseudo
		// multiplayer.
		String label;
		if (isStart) {
			if (isPseudo) {
				label = getString(R.string.traction_lbl_start_pseudomultiplayer);
			} else {
				label = getString(R.string.traction_lbl_start_multiplayer);
			}
		} else {
			if (isPseudo) {
				label = getString(R.string.traction_lbl_end_pseudomultiplayer);
			} else {
				label = getString(R.string.traction_lbl_end_multiplayer);
			}
		}
		MobileUtils.sendAnalyticsEvent(
				(TxtflMobileApplication) gameScreen.getApplication(),
				getString(R.string.game_screen), getString(R.string.tracker_cat_play),
				getString(R.string.tracer_action_multiplayer), label);
	}

	/**
	 * Returns the last signed-in account or null; isSignedIn builds on this, and every Games
	 * client call passes it.
	 */
	protected GoogleSignInAccount getSignInAccount() {
		return GoogleSignIn.getLastSignedInAccount(gameScreen);
	}

	private RoomConfig.Builder newRoomConfigBuilder() {
		// Every created or joined room uses the same three listeners, so all room callbacks land
		// in this fragment.
		return RoomConfig.builder(roomListener)
				.setOnMessageReceivedListener(messageListener)
				.setRoomStatusUpdateCallback(roomStatusListener);
	}

	protected boolean isSignedIn() {
		return (getSignInAccount() != null);
	}

	/**
	 * Gets the user's sign in preference from shared preferences.
	 * @return Whether the user wants to sign in or not
	 */
	private boolean getSignInPreference() {
		// Get sign in preference
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(gameScreen.getBaseContext());
		// Defaults to false, so silent sign-in is not attempted until the user has signed in at
		// least once.
		return sharedPreferences.getBoolean(
				getString(R.string.prefs_gg_signin), false);
	}

	/**
	 * Records the user's sign in preference to shared preferences.
	 * @param result Whether the user wants to sign in or not
	 */
	private void setSignInPreference(boolean result) {
		// Store results in shared preferences
		PreferenceManager
				.getDefaultSharedPreferences(gameScreen.getBaseContext())
				.edit()
				.putBoolean(
						gameScreen
								.getString(R.string.prefs_gg_signin),
						result).apply();
	}

	/**
	 * Displays the sign in prompt to the user.
	 */
	void showSignInPrompt() {
		// login prompt
		String message = gameScreen
				.getString(R.string.googlegame_pleasesignin);
		// Shown when room creation fails.
		Toast.makeText(gameScreen, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Users should call this to begin the process of user-initiated sign-in.
	 * It should only be invoked in response to user action.
	 */
	protected void beginUserSignIn() {
		// Stores the preference first, so later resumes try silent sign-in.
		Log.d("GoogleGameFragment", "beginUserInitiatedSignIn");
		setSignInPreference(true);

		// start the asynchronous sign in flow
		startSignInIntent();
	}

	/**
	 * Signs the user out of Google Play Game Services.
	 */
	protected void signOut() {
		// Cleared before sign-out, so the next onResume does not sign the user back in silently.
		setSignInPreference(false);
		signInClient.signOut().addOnCompleteListener(gameScreen,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						// at this point, the user is signed out.
					}
				});

		// update button visibility
		defaultsDialog.updateSignInButtons(true);
		// The buttons are updated right away rather than in the completion listener, which does
		// nothing.
		gameMenuFragment.updateSignInButtons(true);
		gameMenuFragment.setActionEnabled(false);
		Log.d("GoogleGameFragment", "signed out");
	}

	/**
	 * Shows connection error to the user.
	 */
	void showConnectionError() {
		showAlert("Error", "Error in Google Play Game Services");
	}

	/**
	 * Leaves the multiplayer room. Called when an in-room error occurs or the
	 * player backs out of the waiting room.
	 */
	void leaveRoom() {
		// Cancelled first, so a pending auto-start cannot begin a game after the room is gone,
		// even when there is no room config.
		handler.removeCallbacks(autoStartRunnable);
		// Returning here also skips clearing the keep-screen-on flag.
		if (roomConfig == null) {
			return; // Room is already unset
		}
		Log.d("GoogleGameFragment", "leaving room");
		// The room may still be null if its created or joined callback has not arrived; then only
		// local state is cleared.
		if (room != null) {
			Games.getRealTimeMultiplayerClient(gameScreen,
					getSignInAccount()).leave(roomConfig, room.getRoomId());
		}
		room = null;
		roomConfig = null;
		participants = null;
		// Undoes the flag set while the room handshake was running.
		gameScreen.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Called to bring up the GMS waiting room to wait for pending invitations.
	 */
	void showWaitingRoom(Room room) {
		Log.d("GoogleGameFragment", "Showing waiting room...");
		// The 2 passed below is the number of participants needed before the waiting room can
		// finish on its own; its result arrives as request code 3.
		waitingRoomDismissed = false;
		// 2 participants are needed to start
		Games.getRealTimeMultiplayerClient(gameScreen,
				getSignInAccount())
				.getWaitingRoomIntent(room, 2)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, 3);
					}
				});
	}

	/**
	 * Called to bring up the GMS invitation inbox to show pending invitations.
	 */
	void showInvitationInbox() {
		// The selected invitation comes back as request code 4.
		Log.d("GoogleGameFragment", "Showing invitation inbox...");
		Games.getInvitationsClient(gameScreen, getSignInAccount())
		.getInvitationInboxIntent()
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				startActivityForResult(intent, 4);
			}
		});
	}
	
	/**
	 * Called to bring up the GMS invitation selector to invite players.
	 */
	void showInvitationSelector() {
		Log.d("GoogleGameFragment", "Showing invitation selector...");
		// The picker allows exactly one opponent; its result comes back as request code 2.
		final int MIN_PLAYERS = 1;
		final int MAX_PLAYERS = 1;
		Games.getRealTimeMultiplayerClient(gameScreen,
				getSignInAccount())
		.getSelectOpponentsIntent(MIN_PLAYERS, MAX_PLAYERS)
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Joins a room to which the user on this device has been invited.
	 */
	void acceptPendingInvitation() {
		// Uses the ID stored by invitationCallback and then clears it, so the same invitation is
		// not accepted twice.
		joinInvitedRoom(pendingInvitationId);
		pendingInvitationId = null;
		defaultsDialog.showMultiplayerWait();
	}
	
	/**
	 * Joins a room to which the user on this device has been invited.
	 * @param inviteId Identifier for invitation
	 */
	private void joinInvitedRoom(String inviteId) {
		// The outcome arrives in roomListener.onJoinedRoom, which opens the waiting room on
		// success.
		RoomConfig.Builder roomConfigBuilder = newRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(inviteId);
		roomConfig = roomConfigBuilder.build();
		Games.getRealTimeMultiplayerClient(gameScreen,
				getSignInAccount()).join(roomConfig);

		// prevent screen from sleeping during handshake
		gameScreen.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Starts an automatch game.
	 */
	void startQuickGame() {
		// auto-match criteria to invite one random automatch opponent.
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
		// Asks for exactly one auto-matched opponent, with variant 0.
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
		RoomConfig.Builder roomConfigBuilder = newRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		roomConfig = roomConfigBuilder.build();

		// Cleared so that a peer connection for this room begins multiplayer instead of
		// disconnecting.
		startedWithoutOpponent = false;
		// create room
		Games.getRealTimeMultiplayerClient(gameScreen,
				getSignInAccount()).create(roomConfig);

		// prevent screen from sleeping during handshake
		gameScreen.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shows the waiting state until an opponent connects or the timer below fires.
		defaultsDialog.showMultiplayerWait();

		// Start without an opponent if none has joined after the delay
		int delay = 30000 + (int) (15.0 * Math.random());
		// The delay is 30000 ms plus 0 to 14 ms (the random part is 15.0 times a value below 1,
		// truncated); autoStartRunnable starts a game alone if no opponent is listed by then.
		handler.postDelayed(autoStartRunnable, delay);
		
		// Track quick starts
		MobileUtils.sendAnalyticsEvent(
				(TxtflMobileApplication) gameScreen.getApplication(),
				getString(R.string.game_screen),
				getString(R.string.tracker_cat_play),
				getString(R.string.tracer_action_multiplayer),
				getString(R.string.traction_lbl_quickgame));
	}

	/**
	 * Updates participant list.
	 * @param room Room containing current participants
	 */
	void updateParticipants(Room room) {
		// The list is taken from the room passed to the callback, so it reflects the latest
		// snapshot.
		participants = room.getParticipants();
		for (Participant p : participants) {
		}
	}

	/**
	 * Counts connected participants for leaving game purposes.
	 * @return Number of connected participants
	 */
	int countConnectedPeers() {
		// Counts entries with joined status; the room's list includes this device, so a count of 1
		// means no joined opponent is left.
		int peers = 0;
		for (Participant p : participants) {
			if (p.getStatus() == Participant.STATUS_JOINED) {
				peers++;
			}
		}
		return peers;
	}

	/**
	 * Track message send.
	 * @param msgid Message id
	 */
	synchronized void markMessagePending(int msgid) {
		// Synchronized on the fragment because send completions may arrive from other callbacks.
		pendingMessageIds.add(msgid);
	}

	// Broadcast multiplayer messages
	void broadcastMessage(byte[] msg) {
		// With no room, or in pseudo multiplayer, the message is dropped silently.
		if (room == null || pseudoMultiplayer) {
			return;
		}
		// Send to every other participant
		for (Participant p : participants) {
			// Each participant other than this device gets its own reliable send.
			if (p.getParticipantId().equals(myParticipantId)) {
				continue;
			}
			
			msg.toString();
			
			// Reliable message approach
			Games.getRealTimeMultiplayerClient(gameScreen,
					getSignInAccount())
					.sendReliableMessage(msg, room.getRoomId(), p.getParticipantId(), messageSentListener)
					.addOnCompleteListener(new OnCompleteListener<Integer>() {
						@Override
						public void onComplete(Task<Integer> task) {
							if (task.isSuccessful()) {
								markMessagePending(task.getResult());
							}
						}
					});
		}
	}

	/**
	 * Ends the multiplayer game and shows the disconnect message.
	 */
	private void handleDisconnect(String msg) {
		// The game screen is disconnected first, then the reason is shown.
		gameScreen.disconnect();
		showAlert(getString(R.string.gamescreen_disconnectTitle), msg);
	}

	/** Shows an alert dialog with the given text in the title and message areas.
	 * 
	 * @param title
	 *            Dialog box title text
	 * @param message
	 *            Message that gives details of the alert
	 * @return The AlertDialog object
	 */

	protected AlertDialog showAlert(String title, String message) {
		// The OK button has no listener, so pressing it just dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(gameScreen).setMessage(
				message).setTitle(title).setNeutralButton(android.R.string.ok,
						null).create();
		alertDialog.show();
		return alertDialog;
	}
	
	public boolean isInMultiplayer() {
		
		return inMultiplayer;
	}
	
	public boolean isServer() {
		
		return isServer;
	}
	
	public boolean isPseudoMultiplayer() {
		return pseudoMultiplayer;
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	public State getState() {
		return state;
	}
	
	// Handles a claimed quest reward
	public void onRewardClaimed(Quests.ClaimMilestoneResult rewardClaimResult) {
		try {
			// On success, the milestone's reward data is read as UTF-8 text and parsed as JSON; on
			// failure a toast is shown.
			if (rewardClaimResult.getStatus().isSuccess()) {
				// Claim successful
				Quest quest = rewardClaimResult
						.getQuest();
				byte[] rewardData = quest.getCurrentMilestone().getCompletionRewardData();
				String rewardStr = new String(rewardData, "UTF-8");
	
				// Create json object
				JSONObject jsonReward = new JSONObject(rewardStr);
	
				// A missing or non-integer boost key is caught here, apart from a parse failure of
				// the whole payload, which the outer catch handles.
				try {
					// Each type
					String boostKey = gameScreen
							.getString(R.string.googlegame_reward_player_boost);
					int points = jsonReward.getInt(boostKey);
					String message = String.format(
							gameScreen.getString(R.string.googlegame_rewardmsg_playerboost),
							points);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			} else {
				// Claim failed
				Log.e("GoogleGameFragment",
						"Reward was not claimed due to error.");
				Toast.makeText(gameScreen,
						"Reward was not claimed due to error.",
						Toast.LENGTH_LONG).show();
	
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	public SocialPoints buildSocialPoints(Season season, Game game,
			Team team, Team opTeam, double prestige) {
		SocialPoints result = new SocialPoints();

		// Create tables
		Hashtable<String, Integer> leaders =
				new Hashtable<String, Integer>();
		Hashtable<String, Integer> achievements = 
				new Hashtable<String, Integer>();

		// Determine result
		int teamID = team.getTeamID();
		// Scores are read for this team's ID; margin is this team's score minus the opponent's, so
		// a positive margin means a win.
		int pts = game.getTeamScore(teamID);
		int margin = pts - game.getOpponentScore(teamID);

		// Apply prestige after result applied
		pts *= prestige;
		// Compound assignment casts the product back to int, truncating: a 21 to 14 win at
		// prestige 1.5 gives pts 31 (from 31.5) and margin 10 (from 10.5).
		margin *= prestige;

		// Include in leaders
		if (margin > 0) {
			// Only wins post to the point-margin board.
			leaders.put(ptMarginLeaderboardId, margin);
		}
		// Chooses the multiplayer or single-player highest-score board from the fragment's
		// multiplayer flag.
		if (gameScreen.getGoogleFragment().isInMultiplayer()) {
			leaders.put(highestScoreMultiLeaderboardId, pts);
		} else {
			leaders.put(highestScoreLeaderboardId, pts);
		}

		// Total offense 
		TeamGameStat.sumPlayerStats(team);
		// Player stats are summed into the team game stat before its yards are read; 180 pass plus
		// 95 rush yards at prestige 1.2 gives 330.
		TeamGameStat teamStat = team.getGameStat();
		int totalOffense = (int) ((teamStat.getYdsPass() + teamStat.getYdsRush()) * prestige);
		leaders.put(totalOffenseLeaderboardId, totalOffense);

		// Total defense
		TeamGameStat.sumPlayerStats(opTeam);
		TeamGameStat opponentStat = opTeam.getGameStat();
		// Total defense is the opponent's combined yardage, scaled and truncated the same way.
		int totalDefense = (int) ((opponentStat.getYdsPass()
				+ opponentStat.getYdsRush()) * prestige);
		leaders.put(totalDefenseLeaderboardId, totalDefense);

		// Achievements
		if (margin > 0) {
			// Both win achievements get value 1, which postScores sends as an increment rather
			// than an unlock.
			achievements.put(win5AchievementId, 1);
			achievements.put(win10AchievementId, 1);
		}
		// Iterate over team players
		Player[] players = team.getPlayers();
		int size = players.length;
		int tds = 0;
		int fgs = 0;
		int sacks = 0;
		// The loop stops at the first null entry, so players after it are not counted.
		for (int ii = 0; ii < size; ++ii) {
			if (players[ii] == null) {
				break;
			}
			PlayerYearStat stats = players[ii].getStats();
			int att = stats.getPassAtt();
			// Passer achievements need enough attempts: a rating of at least 125 on 10 or more
			// attempts, and at least 70 percent completions on 15 or more.
			if (att > 0) {
				double rating = stats.passerRating();
				if (att >= 10 && rating >= 125) {
					achievements.put(qbRatingAchievementId, 1);
				}
				double pct = stats.passCompPct();
				if (att >= 15 && pct >= 70) {
					achievements.put(qbPctAchievementId, 1);
				}
			}
			if (stats.getRunYds() >= 200) {
				achievements.put(rb200AchievementId, 1);
			}
			if (stats.getReceiveYds() >= 100) {
				achievements.put(hundredRecYdAchievementId, 1);
				// This achievement needs both 100 receiving yards and at least one receiving
				// touchdown.
				if (stats.getReceiveTD() >= 1) {
					achievements.put(flashWrAchievementId, 1);
				}
			}
			// Touchdown totals count receiving and rushing scores only.
			tds += stats.getReceiveTD() + stats.getRunTD();
			fgs += stats.getKickFG();
			sacks += stats.getDefSack();
		}
		if (game.getGameType().equals("tXtFL Bowl")) {
			achievements.put(bowlAchievementId, 1);

			// Win achievements
			if (margin > 0) {
				// Bowl wins map to an achievement by season length; any length other than 5, 10,
				// 16 or 18 weeks falls back to the 5-week one.
				switch (season.getWeeks()) {
				case 5:
					achievements.put(bowlWin5AchievementId, 1);
					break;
				case 10:
					achievements.put(bowlWin10AchievementId, 1);
					break;
				case 16:
					achievements.put(bowlWin16AchievementId, 1);
					break;
				case 18:
					achievements.put(bowlWin18AchievementId, 1);
					break;
				default:
					achievements.put(bowlWin5AchievementId, 1);
					break;
				}
			}
		}

		// Events
		incrementEvent(touchdownEventId, tds);
		// Events are sent right away rather than deferred to postScores; zero counts are skipped
		// inside incrementEvent.
		incrementEvent(fieldGoalEventId, fgs);
		incrementEvent(rushYdEventId, teamStat.getYdsRush());
		incrementEvent(passYdEventId, teamStat.getYdsPass());
		incrementEvent(sacksEventId, sacks);
		incrementEvent(interceptionEventId, teamStat.getInterceptions());

		// The tables are returned for the caller to store through setSocialPoints or send on.
		result.leadersTable = leaders;
		result.achievementsTable = achievements;
		return result;
	}
	
	public void postScores() {
		// Nothing is posted until setSocialPoints has supplied tables.
		if (socialPoints == null) {
			Log.d("GoogleGameFragment", "Leader and achievements tables not set");
			return;
		}
		
		// Leaderboards
		for (Map.Entry<String, Integer> entry : socialPoints.leadersTable
				.entrySet()) {
			// Each leaderboard entry is submitted, or only logged when signed out.
			postLeaderboardScore(entry.getKey(), entry.getValue(), 
					"Error posting leaderboard ");
		}
		
		// Achievements
		for (Map.Entry<String, Integer> entry : socialPoints.achievementsTable
				.entrySet()) {
			String key = entry.getKey();
			// The two win achievements are incremental and take the table value as a step; every
			// other achievement is unlocked outright.
			if (key.equals(win5AchievementId) 
					|| key.equals(win10AchievementId)) {
				postAchievementProgress(key, entry.getValue(), 
						"Error posting achievement ");
			} else {
				unlockAchievement(key, "Error posting achievement ");
			}
		}
		// Cleared even if nothing was sent because the user was signed out.
		submitPending = false;
		Toast.makeText(gameScreen, gameScreen.getString(R.string.googlegame_submitted), Toast.LENGTH_SHORT).show();
	}
	
	public void postLeaderboardScore(String leaderboardId, int score, 
			String errStr) {
		// When signed out, the score is only logged.
		if (isSignedIn()) {
			Games.getLeaderboardsClient(gameScreen,
					getSignInAccount()).submitScore(leaderboardId, score);
		} else {
			MobileUtils.ignore("GoogleGameFragment", errStr + ": " + leaderboardId);
		}
	}
	
	public void unlockAchievement(String achievementId, String errStr) {
		if (isSignedIn()) {
			Games.getAchievementsClient(gameScreen,
					getSignInAccount()).unlock(achievementId);
		} else {
			MobileUtils.ignore("GoogleGameFragment", errStr + ": " + achievementId);
		}
	}
	
	public void postAchievementProgress(String achievementId, int increment, 
			String errStr) {
		// Ignore non-positive increments
		if (increment <= 0) {
			// Zero or negative increments are logged and skipped, since only positive steps are
			// sent.
			MobileUtils.ignore("GoogleGameFragment", "ignoring " + increment + 
					" for achievement " + achievementId);
			return;
		}
		
		if (isSignedIn()) {
			Games.getAchievementsClient(gameScreen,
					getSignInAccount()).increment(achievementId, increment);
		} else {
			MobileUtils.ignore("GoogleGameFragment", errStr + ": " + achievementId);
		}
	}
	
	public void incrementEvent(String eventId, int amount) {
		// Ignore non-positive increments
		if (amount <= 0) {
			// A zero count, such as a game without sacks, is skipped here.
			MobileUtils.ignore("GoogleGameFragment", "ignoring " + amount + 
					" for event " + eventId);
			return;
		}
		
		if (isSignedIn()) {
			Games.getEventsClient(gameScreen,
					getSignInAccount()).increment(eventId, amount);
			// The log follows the increment request and does not confirm it was stored.
			MobileUtils.ignore("GoogleGameFragment", "Incremented " + 
					amount + " events for " + eventId);
		} else {
			MobileUtils.ignore("GoogleGameFragment", "Not signed in to increment "
					+ amount + " events for " + eventId);
		}
	}
	
	public void startQuickGameTask() {
		// The task is kept in a field so setupActivity can rebind it after the activity is
		// recreated.
		quickGameTask = new GameLoadTask(gameScreen, defaultsDialog);
		quickGameTask.execute(new Void[0]);
	}
	
	public void setSocialPoints(SocialPoints points) {
		// Stored for postScores; messageListener also sets it from a code 11 message.
		socialPoints = points;
	}
	
	public void setRunner(TxtflRunner runner) {
		this.runner = runner;
	}
	
	public TxtflRunner getRunner() {
		return runner;
	}
	
	public GameLoadTask getQuickGameTask() {
		return quickGameTask;
	}

	/**
	 * Builds a text line with each event's name, ID and value and shows it as a long toast on the
	 * enclosing fragment's activity.
	 */
	class StatsCallback implements
	ResultCallback<Events.LoadEventsResult> {

		GoogleGameFragment2 outer = null;

		public StatsCallback(GoogleGameFragment2 outer) {
			this.outer = outer;
		}

		@Override
		public void onResult(Events.LoadEventsResult statsResult) {
			EventBuffer statsBuffer = statsResult.getEvents();
			String str = "Current stats: \n";
			Log.i("GoogleGameFragment", "number of events: " + statsBuffer.getCount());
			for (int ii = 0; ii < statsBuffer.getCount(); ii++) {
				str += "event: " + statsBuffer.get(ii).getName() + " " + statsBuffer
						.get(ii).getEventId() + " " + statsBuffer.get(ii).getValue() + "\n";
			}
			// Released after all values have been copied into the string, since buffer entries
			// must not be read afterwards.
			statsBuffer.release();
			Toast.makeText(gameScreen, str, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lists each loaded quest's name and ID in a long toast, like StatsCallback.
	 */
	class QuestsCallback implements
	ResultCallback<Quests.LoadQuestsResult> {

		GoogleGameFragment2 outer = null;

		public QuestsCallback(GoogleGameFragment2 outer) {
			this.outer = outer;
		}

		@Override
		public void onResult(Quests.LoadQuestsResult questsResult) {
			QuestBuffer quests = questsResult.getQuests();

			String str = "Current quest details: \n";
			Log.i("GoogleGameFragment", "Number of quests: " + quests.getCount());
			for (int jj = 0; jj < quests.getCount(); jj++) {
				str += "Quest: " + quests.get(jj).getName() +
				" id: " + quests.get(jj).getQuestId();
			}
			// Released only after the loop has read every entry.
			quests.release();
			Toast.makeText(gameScreen, str, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Listener for incoming invitations.
	 */
	private InvitationCallback invitationCallback = new InvitationCallback() {
		@Override
		public void onInvitationReceived(Invitation invitation) {
			// Each new invitation replaces the stored one, so only the latest can be accepted.
			pendingInvitationId = invitation.getInvitationId();
		}

		@Override
		public void onInvitationRemoved(String invitationId) {
			// Cleared only when the removed invitation is the stored one.
			if (invitationId.equals(pendingInvitationId)) {
				pendingInvitationId = null;
			}
		}
	};
	
	/**
	 * Listener for room changes.
	 */
	private RoomStatusUpdateCallback roomStatusListener = new RoomStatusUpdateCallback() {
		@Override
		public void onRoomConnecting(Room room) {
			Log.d("GoogleGameFragment", "onRoomConnecting...");
			// Every status callback refreshes the participant list so checks such as
			// countConnectedPeers see the latest room.
			updateParticipants(room);
		}

		@Override
		public void onRoomAutoMatching(Room room) {
			Log.d("GoogleGameFragment", "onRoomAutoMatching...");
			updateParticipants(room);
		}

		@Override
		public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
			Log.d("GoogleGameFragment", "onPeerInvitedToRoom...");
			updateParticipants(room);
		}

		@Override
		public void onPeerDeclined(Room room, List<String> participantIds) {
			Log.d("GoogleGameFragment", "onPeerDeclined...");
			updateParticipants(room);
			// A declined invitation leaves the room.
			leaveRoom();
		}

		@Override
		public void onPeerJoined(Room room, List<String> participantIds) {
			Log.d("GoogleGameFragment", "onPeerJoined...");
			updateParticipants(room);
		}

		@Override
		public void onPeerLeft(Room room, List<String> participantIds) {
			Log.d("GoogleGameFragment", "onPeerLeft...");
			updateParticipants(room);
			
			// Disconnect once no opponent remains in a started game
			if (countConnectedPeers() <= 1 && gameUnderway == true) { 
				// In a two-player room, once the opponent leaves, the count drops to 1 and a game
				// already underway ends with a disconnect; before that, only the list is updated.
				handleDisconnect(getString(R.string.gamescreen_disconnected));
			}
		}

		@Override
		public void onConnectedToRoom(Room room) {
			Log.d("GoogleGameFragment", "onConnectedToRoom.");
			// The room is stored before looking up the current player, since that lookup resolves
			// against this field.
			GoogleGameFragment2.this.room = room;
			if (GoogleGameFragment2.this.room == null ) {
				// Possible that room has already been torn down
				return;
			}
			participants = room.getParticipants();

			// identify our player id
			Games.getPlayersClient(gameScreen,
					getSignInAccount())
					.getCurrentPlayerId().addOnSuccessListener(
							new OnSuccessListener<String>() {
								@Override
								public void onSuccess(String playerId) {
									// Checked again when the lookup returns, because leaveRoom may
									// have cleared the room in the meantime.
									if (GoogleGameFragment2.this.room == null) {

										// Possible that the room has already been torn down.
										return;
									}
									// Maps the account's player ID to this room's participant ID,
									// which beginMultiplayer and broadcastMessage compare against.
									myParticipantId = GoogleGameFragment2.this.room
											.getParticipantId(playerId);
								}
							});
		}

		@Override
		public void onDisconnectedFromRoom(Room room) {
			Log.d("GoogleGameFragment", "onDisconnectedFromRoom...");
			// Losing the room connection leaves the room and shows the generic error.
			leaveRoom();
			showConnectionError();
		}

		@Override
		public void onPeersConnected(Room room, List<String> peers) {
			Log.d("GoogleGameFragment", "onPeersConnected...");
			updateParticipants(room);
		}

		@Override
		public void onPeersDisconnected(Room room, List<String> peers) {
			Log.d("GoogleGameFragment", "onPeersDisconnected...");
			updateParticipants(room);
			// Any peer disconnect also leaves the room.
			leaveRoom();
		}

		@Override
		public void onP2PConnected(String peerId) {
			Log.d("GoogleGameFragment", "onP2PConnected...");
			// If a game was already started alone after the quick-match timeout, the late peer
			// connection disconnects; otherwise the peer connection starts the multiplayer game.
			if (startedWithoutOpponent) {
				// A game without the opponent is already running
				gameScreen.disconnect();
			} else {
				beginMultiplayer();
			}
		}

		@Override
		public void onP2PDisconnected(String peerId) {
			Log.d("GoogleGameFragment", "onP2PDisconnected...");
		}
	};
	
	/**
	 * Listener for the room itself.
	 */
	private RoomUpdateCallback roomListener = new RoomUpdateCallback() {
		@Override
		public void onRoomCreated(int statusCode, Room room) {
			Log.d("GoogleGameFragment", "Room created...");
			// A created room is stored and its participants recorded; on failure, the
			// keep-screen-on flag is cleared and the sign-in prompt is shown.
			if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
				GoogleGameFragment2.this.room = room;
				updateParticipants(room);
				
			} else {
				gameScreen.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showSignInPrompt();
			}
	
		}
	
		@Override
		public void onJoinedRoom(int statusCode, Room room) {
			// A joined room is stored and the waiting room opened; its result then drives
			// beginMultiplayer.
			if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
				Log.d("GoogleGameFragment", "Room joined: " + room.getRoomId());
				GoogleGameFragment2.this.room = room;
				showWaitingRoom(room);
			} else {
				Log.d("GoogleGameFragment",
						"Error joining room, status code: " + statusCode);
				gameScreen.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showConnectionError();
			}
		}
	
		@Override
		public void onLeftRoom(int statusCode, String roomId) {
			Log.d("GoogleGameFragment", "onLeftRoom with code: " + statusCode);
		}
	
		@Override
		public void onRoomConnected(int statusCode, Room room) {
			// Success is only logged; starting the game happens through onP2PConnected or the
			// waiting room.
			if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
				Log.d("GoogleGameFragment", "Room connected with status code " 
						+ statusCode);
			} else {
				Log.d("GoogleGameFragment",
						"Error connecting to room, status code " + statusCode);
				gameScreen.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showConnectionError();
			}
		}
	};
	
	/**
	 * Listener for
	 * receiving messages.
	 */
	private OnRealTimeMessageReceivedListener messageListener = new OnRealTimeMessageReceivedListener() {
		@Override
		public void onRealTimeMessageReceived(RealTimeMessage rtm) {
			// Each payload is deserialized into a MultiMsg and routed by its code; the handshake
			// codes are checked first, and every other code is game traffic.
			byte[] buf = rtm.getMessageData();
			try {
				MultiMsg msg = (MultiMsg) MultiMsgHandler.deserialize(buf);
				MobileUtils.ignore("GoogleGameFragment", 
						msg.toString() + " received");
				
				// The payload is checked with MultiMsgHandler.isAtLeastOne; on failure this side
				// sends code 10 with the message text and disconnects, and on success it replies
				// with code 8.
				if (msg.getMsgCode() == 9) {
					// Version request: reply with the version check result
					if (!MultiMsgHandler.isAtLeastOne((int) msg.getMsg())) {
						String mismatchMessage = getString(R.string.googlegame_verincompat);

						// Send game version mismatch message
						gameScreen.sendMessage(10, mismatchMessage);
						handleDisconnect(mismatchMessage);
					} else {
						gameScreen.sendMessage(8, 1);
						versionConfirmed = true;
						MobileUtils.ignore("GoogleGameFragment", 
								"version submitted");
					}
				} else if (msg.getMsgCode() == 8) {
					// Server handles
					if (!MultiMsgHandler.isAtLeastOne((int) msg.getMsg())) {
						String mismatchMessage = getString(R.string.googlegame_verincompat);

						// Send game version mismatch message
						gameScreen.sendMessage(10, mismatchMessage);
						handleDisconnect(mismatchMessage);
					} else {
						// The server enables OK only after the client's reply passes the same
						// check.
						defaultsDialog.setOkEnabled(true);
					}
				} else if (msg.getMsgCode() == 10) {
					// Version mismatch reported by the other side
					handleDisconnect((String) msg.getMsg());
				} else if (msg.getMsgCode() == 11) {
					// Code 11 carries the other side's social points, which are stored and then
					// submitted through the game screen.
					setSocialPoints((SocialPoints) msg.getMsg());
					gameScreen.submitScores();
				} else {
					// Any game message means an opponent is taking part
					if (inMultiplayer) {
						// Marked only while in multiplayer, so stray messages outside a game do
						// not arm the disconnect in onPeerLeft.
						gameUnderway = true;
					}
					
					// The server answers requests, the client applies them
					if (isServer) {
						// The server builds replies to game messages and sends them under the same
						// code; the client applies them to its screen.
						Object resp = MultiMsgHandler.buildResponse(msg, 
								gameScreen, gameScreen.getOptions());
	
						// A null response means nothing is sent back
						if (resp != null) {
							gameScreen.sendMessage(msg.getMsgCode(), resp);
						}
					} else {
						MultiMsgHandler.applyMessage(gameScreen, msg);
					}
				}
			} catch (IOException e) {
				// Malformed payloads are only printed and the message is dropped.
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Listener that confirms delivery of sent messages.
	 * */
	private RealTimeMultiplayerClient.ReliableMessageSentCallback messageSentListener = 
			new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
		@Override
		public void onRealTimeMessageSent(int statusCode, int tokenId, String recipient) {
			// Remove confirmed id from pending set
			synchronized(this) {
				// The token is removed whatever the status code, so a failed delivery also leaves
				// the pending set.
				pendingMessageIds.remove(tokenId);
				MobileUtils.ignore("GoogleGameFragment", tokenId + " sent with code " + 
						statusCode);
			}
		}
	};
}
