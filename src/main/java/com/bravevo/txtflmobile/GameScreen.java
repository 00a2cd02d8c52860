/*
 * Runs one text football game screen and routes every user choice through a single cycle. A grid
 * tap, go, back, auto-watch or AI turn becomes a choice number that chooseOption passes to
 * onMessage. A multiplayer client sends that choice to the server; otherwise it is set on the
 * current State and the TxtflRunner kept by googleFragment runs on a new thread. advanceState then
 * posts stateRunnable to the UI thread, which reacts to the new state (animation, scoreboard,
 * sounds, saving, score posting), broadcasts it when serving, and draws it through onState. The
 * inputBusy and waitDone flags are shared by the UI thread, the runner, the watch thread and the
 * AI task, and they keep a single choice in flight. onStop saves an unfinished game to
 * current.txtfl and onCreate restores it.
 */
package com.bravevo.txtflmobile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravevo.txtfl.DrivePlay;
import com.bravevo.txtfl.FootballSim;
import com.bravevo.txtfl.FootballUtils;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.GameListener;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Play;
import com.bravevo.txtfl.Scoreboard;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.State;
import com.bravevo.txtfl.Team;
import com.bravevo.txtfl.TextFormatter;
import com.bravevo.txtfl.multiplayer.GameStats;
import com.bravevo.txtfl.multiplayer.MultiMsg;
import com.bravevo.txtfl.multiplayer.MultiMsgHandler;
import com.bravevo.txtfl.multiplayer.PlayerStatHashtables;
import com.bravevo.txtfl.multiplayer.ScoringDrives;
import com.bravevo.txtfl.multiplayer.SocialPoints;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class GameScreen extends android.support.v4.app.FragmentActivity implements TextToSpeech.OnInitListener, GameListener {

	private static final String TAG = "GameScreen";

	private TxtflMobileApplication app = null;
	private Options options = null;
	private ScrollView scrollView = null;
	private TextView centralText = null;
	private TextView questionText = null;
	private Button goButton = null;
	private Button backButton = null;
	private Button watchButton = null;
	private ImageButton teamButton = null;
	/**
	 * Three columns that show the choices row by row; position p in column c is choice p * 3 + c.
	 */
	private ListView[] listViews = null;
	private BoxScoreDialog boxScoreDialog = null;
	private BoxScoreView boxScoreView = null;
	private FieldView fieldView = null;
	private CrashDialog crashDialog = null;
	private DefaultsDialog defaultsDialog = null;
	private DisplayMetrics metrics = null;
	/**
	 * Added by showGgPortal and removed in onPause; whether it was visible is kept in ggPortal so
	 * onResumeFragments can show it again.
	 */
	private GoogleGameMenuFragment gameMenuFragment = null;
	
	private View decorView = null;
	private android.support.v4.view.GestureDetectorCompat gestureDetector = null;
	/**
	 * Schedules hideUiRunnable five seconds after the system bars appear.
	 */
	private Handler uiHandler = null;
	
	/**
	 * Found by the tag "ggFrag", so an instance kept by the fragment manager after recreation is
	 * reused together with its runner, quick game task and multiplayer state.
	 */
	private GoogleGameFragment2 googleFragment = null;
	
	// scoreboard views
	private TextView teamANameText = null;
    private TextView teamBNameText = null;
	private TextView timeText = null;
	private TextView quarterText = null;
	private TextView teamAScoreText = null;
    private TextView teamBScoreText = null;
	private TextView downText = null;
	private TextView yardlineText = null;
	private ImageView teamABall = null;
	private ImageView teamBBall = null;
	
	// text-to-speech vars
	private TextToSpeech tts = null;
	private boolean ttsEnabled = false;
	private boolean soundsEnabled = true;
	private MusicPlayer musicPlayer = null;
	private SoundEffects soundEffects = null;
	
	/**
	 * Created in onCreate on the UI thread; background threads post to it so that view work runs
	 * on the UI thread.
	 */
	private Handler handler;
	private boolean animationsEnabled = true;
	/**
	 * Read from R.integer.panes. With 1 the field is shown over the text and hidden after each
	 * play, with 2 or more it stays visible, and with 3 or more the box score is part of the
	 * layout instead of a dialog.
	 */
	private int panes = 1;
	/**
	 * Whether the game menu fragment was visible when the screen paused; saved in the instance
	 * state and read again on restore.
	 */
	private boolean ggPortal = false;
	private boolean uiVisible = false;
	/**
	 * When true, chooseOption and advance ignore input. chooseOption sets it. advanceState,
	 * setWaitDone, setControlsEnabled, a client's onMessage, and onState clear it when this side
	 * may answer.
	 */
	private boolean inputBusy = false;
	/**
	 * Set once the runner's work is done. It stops the busy-dialog polling thread and keeps a
	 * delayed busyDialogRunnable from opening a dialog after the result is already in.
	 */
	private boolean waitDone = false;
	private ProgressDialog progressDialog = null;
	/**
	 * A new latch with count 1 is made for each choice and handed to the runner.
	 */
	private CountDownLatch latch = null;
	/**
	 * Toggled by the global layout listener so that the layout pass caused by its own
	 * requestLayout does not change the height again.
	 */
	private boolean layoutAdjusted = false;
	private boolean showBusyDialog = true;
	/**
	 * The field hint toast appears at most once per screen; on layouts with two or more panes it
	 * is dropped without being shown.
	 */
	private boolean showFieldHint = true;
	/**
	 * Read by the watch thread on each pass; toggleWatch flips it and onPause clears it, which
	 * ends the loop after the current wait.
	 */
	private boolean autoWatching = false;
	
	/**
	 * onPlay sets this when an animation starts and chooseOption clears it, so the watch loop can
	 * tell whether the last choice produced a play to wait for.
	 */
	boolean fieldAnimating = false;
	
	// Firebase Analytics
	private FirebaseAnalytics analytics;

	// runnables
	private Runnable hideUiRunnable = new Runnable() {
		@Override
		public void run() {
			setUiVisibility(false);
		}
	};

	/**
	 * Posted by reportError so the dialog opens on the UI thread, whatever thread reported the
	 * error.
	 */
	private Runnable showCrashRunnable = new Runnable() {
		@Override
		public void run() {
			crashDialog.show();
		}
	};

	/**
	 * Handles each new engine state on the UI thread. It chooses the side effects from the state
	 * type and from the state handled before it, then draws the state.
	 */
	private Runnable stateRunnable = new Runnable() {
		
		// Name of the state handled on the previous run; it starts empty so the first run is never
		// treated as a premature selection.
		String previousState = "";
		
		@Override
		public void run() {
			final State state = Options.currentState();
			String stateType = state.getGameState();
			String stateName = state.getName();
			
			if(stateType.equals("PLAY_GAME")) {
				// After one of the menus isPremature lists, no new play was run, so the old play
				// is not animated again; setDone(true) frees a waiting watch loop.
				if(isPremature(previousState)) {
					fieldView.setDone(true);
					// the answer to a flag moves the ball without a new play
					if(previousState.equals("PENALTY_SELECTION")) updateScoreboard();
				} else {
					// A new play: animate it and, when serving, send it to clients with tag 6
					// (null before the first snap).
					final DrivePlay drivePlay = options.lastDrivePlay();
					onPlay(drivePlay);
					if(googleFragment.isServer()) sendMessage(6, drivePlay );
					// With animations on, the scoreboard is refreshed from the field's idle
					// callback instead, so the result is not shown before the animation ends (no
					// play, as before the opening kickoff, means no animation).
					if(!animationsEnabled || drivePlay == null) updateScoreboard();
					// A result list with "TD" plays effect 0 after 2000 ms; otherwise one with
					// "good" plays effect 1 after 1000 ms.
					if(soundsEnabled && drivePlay != null) {
						ArrayList<String> result = drivePlay.getResultList();
						MobileUtils.ignore(TAG, "result: " + result);
						if(result != null && result.size() > 0) {
							if(result.contains("TD")) {
								soundEffects.playDelayed(0, 2000);
							} else if(result.contains("good")) {
								soundEffects.playDelayed(1, 1000);
							}
						}
					}
				}
			} else if(stateType.equals("START_GAME")) {
				// Each setup step refreshes its own part of the screen: league selection shows the
				// setup dialog, team selection clears the scoreboard and sets the team names, and
				// coin selection also rescales the field bitmaps.
				if(stateName.equals("LEAGUE_SELECTION")) {
					resetInitialView();
				} else if(stateName.equals("TEAM_SELECTION")) {
					resetScoreboard();
					onScoreboardUpdate(options.getScoreboard(true));
				} else if(stateName.equals("COIN_SELECTION")) {
					onScoreboardUpdate(options.getScoreboard(true));
					fieldView.scaleBitmaps();
					if(options.season() != null) {
						showSeasonDialog();
					}
					if(soundsEnabled) {
						// The crowd loop is rebuilt for the chosen league, since crowdSound picks
						// the recording from its division count.
						musicPlayer.release();
						musicPlayer = new MusicPlayer(GameScreen.this, crowdSound());
						soundEffects.playDelayed(2, 0);
					}
				}
				// Setup states run no animation, so the watch loop must not keep waiting on the
				// field.
				fieldView.setDone(true);
			} else if(stateType.equals("END_GAME")) {
				Scoreboard scoreboard = options.getScoreboard(true);
				// The final scoreboard is drawn unless the previous state was one of the two
				// season-week selections named here.
				if(!previousState.equals("AUTO_SEASON_WEEK_SELECTION") && !previousState.equals("BYE_SEASON_WEEK_SELECTION")) {
					onScoreboard(scoreboard);
				}
				if(googleFragment.isServer()) sendMessage(1, scoreboard);
				
				// Auto-watch is turned off at every end of game, so the watch thread stops at its
				// next check.
				if(autoWatching) toggleWatch();				

				MobileUtils.ignore(TAG, "state name: " + stateName);
				if(stateName.equals("END_GAME_SELECTION")) {
					// The game is complete, so the save is deleted and a later launch does not
					// resume it.
					deleteSavedGame();
					if(soundsEnabled) {
						soundEffects.playDelayed(2, 1000);
						soundEffects.playDelayed(0, 2000);
					}
				} else if(stateName.equals("EXIT_GAME_SELECTION") || stateName.equals("AUTO_SEASON_WEEK_SELECTION")) {
					// postSocialPoints returns false when the game or either team is missing;
					// scores are submitted only when points were built.
					if(postSocialPoints()) {
						submitScores();
					}
					if(googleFragment.isInMultiplayer()) {
						googleFragment.trackMultiplayerEvent(false, googleFragment.isPseudoMultiplayer());
					}
					if(soundsEnabled) {
						musicPlayer.release();
						musicPlayer = new MusicPlayer(GameScreen.this, R.raw.crowd_mixed);
					}
				} else if(stateName.equals("EXIT")) {
			        finishGame();
				}
			}

			// Clients get the state with tag 0 before it is drawn here; onState also stores it on
			// googleFragment.
			if(googleFragment.isServer()) sendMessage(0, state);
			onState(state);
			// With speech on, loadPreferences has already created tts.
			if(ttsEnabled) speakText();
			previousState = stateName;
			// Target type 2 is the side for which a type-1 node shows AWAITING_CLIENT. When
			// that side has the turn during a started game, the server plays it automatically.
			if(googleFragment.isServer() && googleFragment.isPseudoMultiplayer() && state.getResponder() == 2) {
				startAiTurn();
			}
		}
	};

	/**
	 * Posted by the field's idle callback, so with animations on the scoreboard changes only after
	 * the play animation ends.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateScoreboard();
		}
	};

	/**
	 * Each post toggles the busy dialog. onMessage posts it 500 ms after a choice, and
	 * advanceState posts it again when the result is in. If the runner takes 2 s, the dialog opens
	 * at 500 ms and the second post closes it at 2 s. If the runner takes 200 ms, waitDone is
	 * already true at both posts, so no dialog opens.
	 */
	private Runnable busyDialogRunnable = new Runnable() {
		@Override
		public void run() {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else if (!waitDone) {
				progressDialog = ProgressDialog
						.show(GameScreen.this,
								"Please wait",
								"Taking a brief commercial break for setup - please wait...");
				
				// Polls every 500 ms so the dialog shows the engine's current progress text; it
				// ends once waitDone is set.
				new Thread(new Runnable() {
					public void run() {
						while (!waitDone) {
							handler.post(busyMessageRunnable);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Runs on the UI thread because dialog text may only change there; it does nothing once the
	 * dialog is gone.
	 */
	private Runnable busyMessageRunnable = new Runnable() {

		@Override
		public void run() {
			if (GameScreen.this.progressDialog != null
					&& GameScreen.this.progressDialog.isShowing()) {
				GameScreen.this.progressDialog.setMessage(Options
						.progressMessage());
			}
		}
	};
	
	/**
	 * The auto-watch loop runs on its own thread started by toggleWatch. Each pass makes a go
	 * choice, waits in one-second steps until the field reports done, then pauses for the
	 * announcer and speech before the next play.
	 */
	private Runnable watchRunnable = new Runnable() {

		@Override
		public void run() {
			do {
				// audible and wait while we do plays and audio
				fieldView.setDone(false);
				advance();
				Log.d(TAG, "audibled");
				// Also exits when auto-watch is turned off, so stopping does not hang on an
				// animation.
				while(autoWatching && !fieldView.getDone()) {
					Log.d(TAG, "waiting for animation/speaking to finish");
					FootballUtils.sleepMillis(1000);
				}
				
				if(fieldAnimating) {
					// Hiding the field touches views, so it is posted to the UI thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							Log.d(TAG, "stopping drawing");
							if(panes == 1) hideField();
						}
						
					});
					
					// pause between plays
					Log.d(TAG, "showing announcer");
					// Gives two seconds to read the play text before the next snap.
					FootballUtils.sleepMillis(2000);
					
					while(tts != null && tts.isSpeaking()) {
						FootballUtils.sleepMillis(500);
					}
				} else {
					// No play was animated, such as a menu step, so only speech is waited for.
					while(tts != null && tts.isSpeaking()) {
						Log.d(TAG, "showing next selection");
						FootballUtils.sleepMillis(1000);
					}
				}

			} while(autoWatching);
		}
		
	};

	// implementations

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Read before anything else, because the box score, field and scoreboard setup below all
		// branch on it.
		panes = getResources().getInteger(R.integer.panes);

		try {
			app = (TxtflMobileApplication) getApplication();
			options = app.getGame();
			
			// Without a game held by the application this screen has nothing to show, so it opens
			// the TxtflMobile activity and finishes; the return skips the rest of setup.
			if(options == null) {
				Intent intent = new Intent();
				intent.setClassName("com.bravevo.txtflmobile", "com.bravevo.txtflmobile.TxtflMobile");
				startActivity(intent);
				finish();
				return;
			}
			
			// get device metrics
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);	

			uiHandler = new Handler();
			decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							Log.d(TAG, "onSystemUiVisibilityChange, visibility: " + visibility);

							// Note that system bars will only be "visible" if
							// none of the
							// LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags
							// are set.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								setUiVisibility(true);
								uiHandler.postDelayed(hideUiRunnable, 5000);
							}
						}
					});
			
			// setup gesture detector
			gestureDetector = new android.support.v4.view.GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener(){
				
				@Override
				public boolean onSingleTapUp(MotionEvent motionEvent) {
				    Log.d(TAG, "onSingleTapUp: " + motionEvent.toString());
				    // A single tap hides the system bars if they are showing; returning false
				    // leaves the tap unconsumed.
				    if(uiVisible) {
						setUiVisibility(false);
					}
				    return false;
				}
				
				@Override
				public boolean onDown(MotionEvent event) {
				    // Returning true from onDown is required for the detector to receive the rest
				    // of the gesture, including the single tap.
				    return true;
				}
				
			});
			
			// define box score callback
			Callback<Object> callback = new Callback<Object>() {
				
				@Override
				public void onResult(Object result) {
					MobileUtils.ignore(TAG, "updating box score view...");
					refreshBoxScore();
				}
			};
			
			// box score view
			if(panes >= 3) {
				boxScoreView = (BoxScoreView)findViewById(R.id.main_box_score_view);
				boxScoreView.setBoxScoreCallback(callback);
			} else {
				// box score dialog
				boxScoreDialog = new BoxScoreDialog(this);
				boxScoreDialog.setCallback(callback);
			}

			// grab scoreboard layout root to set on-click behavior
			final LinearLayout scoreboardLayout = (LinearLayout) findViewById(R.id.scoreboard_layout);
			
			// scoreboard views
			teamAScoreText = (TextView) findViewById(R.id.scoreboard_team_a_score);
			teamBScoreText = (TextView) findViewById(R.id.scoreboard_team_b_score);
		    teamANameText = (TextView) findViewById(R.id.scoreboard_team_a_name);
	        teamBNameText = (TextView) findViewById(R.id.scoreboard_team_b_name);
			timeText = (TextView) findViewById(R.id.scoreboard_time);
			quarterText = (TextView) findViewById(R.id.scoreboard_quarter);
			downText = (TextView) findViewById(R.id.scoreboard_down);
			yardlineText = (TextView) findViewById(R.id.scoreboard_yardline);
			teamABall = (ImageView) findViewById(R.id.scoreboard_team_a_ball);
			teamBBall = (ImageView) findViewById(R.id.scoreboard_team_b_ball);
			
			scoreboardLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the box score already in the layout, the scoreboard click does nothing.
					if (panes < 3) {
						showBoxScore();
					}
				}
			});

			// core screen views
			questionText = (TextView) findViewById(R.id.questiontv);
			scrollView = (ScrollView) findViewById(R.id.main_scrollview);
			centralText = (TextView) findViewById(R.id.centraltextview);
			centralText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the text replays the last play. A client cannot read the plays
					// locally, so it asks the server with tag 6 and no payload.
					if (googleFragment.isInMultiplayer() && !googleFragment.isServer()) {
						sendMessage(6, null);
					} else {
						onPlay(options.lastDrivePlay());
					}
					Toast.makeText(GameScreen.this, R.string.gamescreen_replay,
							Toast.LENGTH_SHORT).show();
				}
			});

			// display grid
			listViews = new ListView[3];

			int[] listViewIds = new int[] {
					R.id.listview00, R.id.listview01, R.id.listview02 };

			for (int i = 0; i < listViewIds.length; i++) {
				listViews[i] = (ListView) findViewById(listViewIds[i]);

				final int column = i;
				
				listViews[i]
						.setOnItemClickListener(new ListView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								// Example: the third row (position 2) in the middle column (1)
								// gives 2 * 3 + 1 = 7.
								int selection = (position)
										* 3 + column;
								chooseOption(selection);

							}
						});
				
				listViews[i]
						.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
							
							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								int selection = (position)
										* 3 + column;
								// A long press previews the play at that index; it returns false,
								// leaving the press unconsumed, when no play is there.
								return previewPlay(selection);
								
							}
				});
			}

			// small buttons
			teamButton = (ImageButton) findViewById(R.id.main_btnTeam);
			teamButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Team team = options.teamA();
					// The button shows the user's team: teamA, unless its ID differs from
					// options.teamId(), in which case teamB.
					if(team != null && team.getTeamID() != options.teamId()) team = options.teamB();
					if(team != null) {
						// The franchise is the one the current season belongs to, if any.
						Franchise franchise = null;
						Season season = options.season();
						if(season != null) {
							for(Franchise f : TxtflMobileApplication.getGameHost().getFranchises(season.getLeagueName())) {
								if(f.getId() == season.getFranchiseID()) franchise = f;
							}
						}
						TeamDialog teamDialog = new TeamDialog(GameScreen.this, team,  franchise, 2);
						teamDialog.show();
					}
				}
			});
			
			// back button
			backButton = (Button) findViewById(R.id.btnback);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			
			watchButton = (Button) findViewById(R.id.btnwatch);
			watchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleWatch();
				}
			});
			
			// go button
			goButton = (Button) findViewById(R.id.btngo);
			goButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					advance();
				}
			});

			crashDialog = new CrashDialog(this);

			// set scrollview height
			ViewTreeObserver vto = scrollView.getViewTreeObserver();
			// Caps the text scroll view at half the screen height left after the go button and
			// scoreboard. Example: 1920 px screen, 150 px button and 250 px scoreboard give (1920
			// - 400) / 2 = 760, so 900 px of text is shown in 760 px. When the result is zero or
			// less, a third of the screen is used.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					boolean needsLayout;
					if(!layoutAdjusted) {
						int textViewHeight = centralText.getHeight();
						int requiredHeight = goButton != null ? goButton.getHeight() + scoreboardLayout.getHeight() : 500;
						int desiredHeight = (metrics.heightPixels - requiredHeight) / 2;
						ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
						
						if(desiredHeight <= 0) {
							desiredHeight = metrics.heightPixels / 3;
						}
						
						if(textViewHeight > desiredHeight) {
							layoutParams.height = desiredHeight;
							needsLayout = true;
						} else if(layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
							needsLayout = false;
						} else {
							layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							needsLayout = true;
						}
					} else {
						needsLayout = false;
					}

					if(needsLayout) {
						// The requestLayout below fires this listener again; layoutAdjusted makes
						// that pass skip and reset the flag, which prevents a loop.
						layoutAdjusted = true;
						scrollView.requestLayout();
					} else {
						layoutAdjusted = false;
					}
				}
			});

			// get fragment manager and find any existing instance
			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
			
			googleFragment = (GoogleGameFragment2) fm.findFragmentByTag("ggFrag");
			MobileUtils.ignore(TAG, "Creating a new ggFrag");
			if (googleFragment == null) {
				// instantiate new fragment
				googleFragment = new GoogleGameFragment2();

				// commit fragment
				ft.add(googleFragment,"ggFrag").commit();
			}

			defaultsDialog = new DefaultsDialog();
			gameMenuFragment = new GoogleGameMenuFragment();

			handler = new Handler();

			// set up game runner
			if (googleFragment.getRunner() == null) {
				Log.d(TAG, "could not find txtflRunner");
				TxtflRunner runner = new TxtflRunner();
				googleFragment.setRunner(runner);
				runner.setListener(this);

				// proceed with main game logic
				options.initialize();

				boolean restored = false;
				try {
					restored = options.loadGame("current.txtfl");
				} catch(OutOfMemoryError e) {
					// delete saved game if error is caused by low memory
					File file = new File(Options.saveDirectory(), "current.txtfl");
					// A save too large to load is deleted so the next start does not fail the same
					// way; the failure is reported as fatal to the analytics tracker.
					if (file.exists()) file.delete();
					com.google.android.gms.analytics.Tracker tracker = app.getTracker(TxtflMobileApplication.TrackerName.APP_TRACKER);
					tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
		            .setDescription("Loading saved game")
		            .setFatal(true)
		            .build());
					Log.d(TAG, "out of memory!");
					Toast.makeText(this, "Unable to load prior game...please restart tXtFL", Toast.LENGTH_SHORT).show();
					finishGame();
				}
				
				if (restored) {
					// load game if previous save found
					MobileUtils.ignore(TAG, "restoring unfinished game...");
				} else if (options.isLeagueLoaded() && Options.currentState().getGameState().equals("START_GAME")) {
					// show defaults dialog if league loaded
					addFragment(defaultsDialog, "defaultsDialog");
				}
			}
			
			// initialize scoreboard and box score (after any possible restoration)
			Scoreboard scoreboard = options.getScoreboard(true);
			onScoreboardUpdate(scoreboard);
			onScoreboard(scoreboard);

			// refresh box score
			if(panes >= 3) {
				refreshBoxScore();
			}

			// With net type 2 the screen draws the last state kept on googleFragment rather than
			// the local one; nothing is drawn if it has none.
			if(Options.currentState().getNetType() == 2) {
				State state = googleFragment.getState();
				if (state != null) onState(state);
			} else {
				onState(Options.currentState());
			}

			MobileUtils.ignore(TAG, "finished GameScreen main setup");
			
			// Needs options initialized above, because it writes game settings into it and builds
			// the crowd sound from its league.
			loadPreferences();
			
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = pInfo.versionCode;
			
			// record or show the release notes depending on first run
			if(FirstRun.isFirstRun(this)) {
				ReleaseNotes.record(this, versionCode);
			} else {
				ReleaseNotes.show(this, versionCode);
			}
			
			// get field view
			fieldView = (FieldView) findViewById(R.id.main_field_view);
			fieldView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(panes == 1) hideField(); 
				}
				
			 });
			
			fieldView.setCallback(new FieldView.IdleListener() {
				
				@Override
				public void onIdle() {
					// Only with animations on, since otherwise stateRunnable has already refreshed
					// the scoreboard.
					if(animationsEnabled) handler.post(refreshRunnable);
				}
				
			});

			
			// Obtain the FirebaseAnalytics instance.
			analytics = FirebaseAnalytics.getInstance(this);
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, such as after a dialog closes, returns to full screen.
		if(hasFocus) setUiVisibility(false);
	}
	
	@Override
	public boolean onTouchEvent ( MotionEvent event ) {
		if(gestureDetector != null) {
			// Touches go to the gesture detector while it exists; before onCreate sets it, they go
			// to the default handling.
			return gestureDetector.onTouchEvent(event);
		} else {	
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Builds the system UI flags from scratch. Hiding adds HIDE_NAVIGATION, FULLSCREEN on API 16+
	 * and IMMERSIVE on 19+, and cancels a pending hide. The layout flags are set on 16+ in both
	 * cases so the content does not resize as the bars come and go.
	 */
	private void setUiVisibility(boolean uiVisible) {
		MobileUtils.ignore(TAG, "setting visibility to " + uiVisible);
		
		int newUiOptions = 0;
		
		if(!uiVisible) {
			// hide system UI
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;		
			if(Build.VERSION.SDK_INT >= 16) newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;		
			if(Build.VERSION.SDK_INT >= 19) newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			uiHandler.removeCallbacks(hideUiRunnable);
		}

		if(Build.VERSION.SDK_INT >= 16) newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decorView.setSystemUiVisibility(newUiOptions);
		this.uiVisible = uiVisible;
	}

	private void addFragment(Fragment frag, String tag) {
		// A fragment already added is left as is. The back stack entry is named after the tag so
		// onBackPressed can pop to it by name.
		if (frag.isAdded()) return;
		MobileUtils.ignore(TAG, "attempting to add frag: " + frag.toString());
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, frag);
		// a fragment hidden before onPause removed it keeps that flag when added again
		ft.show(frag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	private void removeFragment(Fragment frag) {
		// Removal is not put on the back stack, so back does not bring the fragment back.
		if (!frag.isAdded()) return;
		MobileUtils.ignore(TAG, "attempting to remove frag: " + frag.toString());
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(frag);
		ft.commit();
	}

	void showFragment(Fragment frag, boolean show) {
		if (!frag.isAdded())
			return;
		// A fragment already in the asked-for state, or not added, gets no transaction.
		if ((frag.isVisible() && show) || (!frag.isVisible() && !show)) {
			MobileUtils.ignore(TAG, "frag already in specified visibility state");
			return;
		}
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (show) {
			MobileUtils.ignore(TAG, "attempting to show frag: " + frag.toString());
			ft.show(frag);
		} else {
			ft.hide(frag);
		}
		ft.commit();
	}

	void showClientWait() {
		centralText.setText("");
		questionText.setText(getString(R.string.googlegame_clientWait));
		MobileUtils.clearListAdapters(listViews);
	}

	void sendMessage(int tag, Object object) {
		// In pseudo multiplayer there are no peers, so nothing is sent. Otherwise the tag and
		// object are serialized as a MultiMsg and broadcast; on an IOException the trace is
		// printed and the message is not sent.
		if (googleFragment.isPseudoMultiplayer())
			return;

		MobileUtils.ignore(TAG, "sending object: " + object);
		
		MultiMsg newMsg = new MultiMsg(tag, object);
		try {
			byte[] outData = MultiMsgHandler.serialize(newMsg);
			googleFragment.broadcastMessage(outData);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	void resetQuickGame() {
		// The current defaults are saved before the quick game task starts.
		defaultsDialog.saveDefaults();		
		googleFragment.startQuickGameTask();
	}

	private void showBoxScore() {
		// Only the dialog layout has a box score to open here; with three panes it is always on
		// screen.
		if (boxScoreDialog == null) return;
		boxScoreDialog.show();
		boxScoreView = boxScoreDialog.getBoxScoreView();
		refreshBoxScore();
	}

	private void refreshBoxScore() {
		
		// A client has no local game data, so onFinished asks the server for it. Otherwise the
		// score table and the data of the visible tab are built from options: 0 player stats, 1
		// scoring drives, 2 drive plays, 3 game stats.
		if (googleFragment.isInMultiplayer() && !googleFragment.isServer()) {
			
			// update tables/controls and clear stats
			onFinished();
			
		} else {
			
			// show tables
			String[][] tableRows = MultiMsgHandler.buildScoreTable(options);
			onTable(tableRows);

			switch(boxScoreView.getVisibleIndex()) {
			case 0:
				PlayerStatHashtables playerStats = MultiMsgHandler.buildPlayerStats(options);
				onPlayerStats(playerStats);
				break;
			case 1:
				ScoringDrives scoringDrives = MultiMsgHandler.buildScoringDrives(options);
				onScoringDrives(scoringDrives);
				break;
			case 2:
				DrivePlay[][] drives = MultiMsgHandler.getDrives(options);
				onDrivePlays(drives);
				break;
			case 3:
				GameStats stats = MultiMsgHandler.buildGameStats(options);
				onGameStats(stats, false);
				break;
			}
		}
	}

	public void showSeasonDialog() {
		League league = options.league();
		Season season = options.season();
		if (league != null && season != null) {
			SeasonDialog seasonDialog = new SeasonDialog(this, league, season);
			seasonDialog.show();
			Game currentGame = options.game();
			String type = currentGame != null ? currentGame.getGameType() : "";
			// Standings open first only when the current game's type is "playoffs" or "tXtFL
			// Bowl".
			boolean showStandings = currentGame != null && (type.equals("playoffs") || type.equals("tXtFL Bowl"));
			seasonDialog.showStandings(showStandings);
		}
	}

	/**
	 * Called by the speech engine once it is ready. It sets US English and speaks the text on
	 * screen unless the language data is missing.
	 */
	@Override
	public void onInit(int status) {
		if(status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			if(result == TextToSpeech.LANG_MISSING_DATA) {
				Log.e(TAG, "Language not available.");
			} else {
				speakText();
			}
		} else {
			Log.e(TAG, "Could not initialize TextToSpeech module");
		}
	}

	public void speakText() {
		// QUEUE_FLUSH cuts off earlier speech. The question is queued after it, except while
		// auto-watching, where the menu is answered automatically.
		tts.speak( centralText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null );
		if(!autoWatching) tts.speak( questionText.getText().toString(), TextToSpeech.QUEUE_ADD, null );
	}

	private int crowdSound() {
		if(options == null) return R.raw.crowd;
		League league = options.league();
		if(league == null) return R.raw.crowd;
		
		// Two divisions give the mixed crowd and more than two the large one. Any other count, or
		// no options or league, gives the default crowd.
		int divisions = league.getDivisionCount();
		
		if(divisions == 2) {
			return R.raw.crowd_mixed;
		} else if(divisions > 2) {
			return R.raw.crowd_large;
		}
		
		return R.raw.crowd;
	}
	
	// lifecycle
	public void finishGame() {
		// Clearing the application's game makes a new GameScreen send the user to the start screen
		// instead of showing a finished game.
		app.setGame(null);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			MobileUtils.ignore(TAG, "showGGPortalOnRestore: " + ggPortal);
			outState.putBoolean("ggPortal", ggPortal);
			super.onSaveInstanceState(outState);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ggPortal = savedInstanceState.getBoolean("ggPortal");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stops the watch thread at its next check, so it does not play on in the background.
		autoWatching = false;
		
		if(fieldView != null) {
			hideField();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if(musicPlayer != null) {
			musicPlayer.pause();
		}

		if (defaultsDialog != null) {
			// Both fragments are removed while paused; the game menu's visibility is kept so it
			// can be shown again on resume.
			ggPortal = gameMenuFragment.isVisible();
			removeFragment(defaultsDialog);
		}

		if (gameMenuFragment != null) {
			removeFragment(gameMenuFragment);
		}

		MobileUtils.ignore(TAG, "paused...");
	}

	@Override
	public void onStart() {
		// Sends a screen view hit to both the app tracker and the global tracker.
		super.onStart();
		
		// Get tracker.
	    com.google.android.gms.analytics.Tracker tracker = app.getTracker(TxtflMobileApplication.TrackerName.APP_TRACKER);
	    // Set screen name.
	    tracker.setScreenName(getString(R.string.game_screen));

	    // Send a screen view.
	    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	    
	    // Get global tracker.
	    com.google.android.gms.analytics.Tracker gTracker = app.getTracker(TxtflMobileApplication.TrackerName.GLOBAL_TRACKER);
	    // Set screen name.
	    gTracker.setScreenName(getString(R.string.game_screen));

	    // Send a screen view.
	    gTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		
		MobileUtils.ignore(TAG, "onStop...");
		final State current = Options.currentState();
		// A game in progress is saved on a background task; in any other state the save is deleted
		// so that it is not restored.
		if (current.getGameState().equals("PLAY_GAME")) {
			SaveGameTask saveTask = new SaveGameTask();
			saveTask.execute();
		} else {
			deleteSavedGame();
		}
	}

	private void deleteSavedGame() {
		File file = new File(Options.saveDirectory(), "current.txtfl");
		if (file.exists()) {
			file.delete();
			MobileUtils.ignore(TAG, "previously saved game removed");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Each player and the field's bitmaps are released only if they were made, since onCreate
		// may have ended early.
		if(tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if(musicPlayer != null) {
			musicPlayer.release();
		}
		if(soundEffects != null) {
			soundEffects.release();
		}
		if(fieldView != null) {
			fieldView.stop();
			fieldView.recycleGrassBitmap();
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();		

		// show Google API error dialog if present
		com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
		// When Google Play services are missing or out of date, a dialog is shown only for errors
		// the user can resolve; the request code -1 is passed to it.
		int status = apiAvailability.isGooglePlayServicesAvailable(this);
		
		switch(status) {
		case com.google.android.gms.common.ConnectionResult.SUCCESS:
			// all is well
			break;
		default:
			if(apiAvailability.isUserResolvableError(status)) {
				MobileUtils.ignore(TAG, "showing google api error");
				apiAvailability.showErrorDialogFragment(this, status, -1);
			}
		}

		State state = Options.currentState();
		if (state.getGameState().equals(
				"START_GAME")
				&& state.getName().equals("LEAGUE_SELECTION")) {
			resetInitialView();
		}


		MobileUtils.ignore(TAG, "showGGPortalOnRestore: " + ggPortal);
		if (ggPortal) {
			showGgPortal();
		}

		// With two or more panes the field always stays visible; it may have been hidden in
		// onPause.
		if (fieldView != null && panes >= 2) {
			fieldView.setVisibility(View.VISIBLE);
		}

		TxtflRunner runner = googleFragment.getRunner();
		// The runner is still working, as after leaving and coming back during a long step, so
		// waitDone is reset and the busy dialog shown again.
		if (runner != null && !runner.isFinished()) {
			// re-display delayed dialog if we switch away before it is up
			MobileUtils.ignore(TAG, "Restoring ongoing tXtFL task and re-showing delayed dialog");
			waitDone = false;
			handler.post(busyDialogRunnable);
		}

		GameLoadTask loadTask = googleFragment.getQuickGameTask();
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING
				&& showBusyDialog) {
			handler.post(busyDialogRunnable);
		}

		if(musicPlayer != null) {
			musicPlayer.start();
		}
	}

	// handling user input
	@TargetApi(5)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API 5 onBackPressed is not called by the system, so the back key is routed to it
		// here.
		if (Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back first sends choice -2 to the game. Then, if the defaults dialog is added, the back
		// stack pops to its entry and keeps it (flags 0); otherwise only the top entry is popped.
		goBack();
		if(defaultsDialog.isAdded()) {
			getSupportFragmentManager().popBackStack("defaultsDialog", 0);
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	// menu functions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.googlegame:
			showGgPortal();
			return true;
		case R.id.prefs:
			openPreferences();
			return true;
		case R.id.box_score:
			showBoxScore();
			return true;
		case R.id.menu_disconnect:
			// Peers get tag 10 with the disconnect text before this side leaves the room.
			sendMessage(10, getString(R.string.gamescreen_disconnect));
			disconnect();
			return true;
		case R.id.manual:
			openManual();
			return true;
		case R.id.about:
			showAbout();
			return true;
		case R.id.stats_screen:
			openStats();
			return true;
		case R.id.menu_testing:
			options.setTestMode(!options.isTestMode());
			return true;
		case R.id.menu_endgame:
			// Ending or restarting changes the state directly, with no runner, so stateRunnable is
			// posted to draw the result.
			options.endGame();
			handler.post(stateRunnable);
			return true;
		case R.id.menu_startover:
			options.startOver();
			handler.post(stateRunnable);
			return true;
		case R.id.menu_db_backup:
			TxtflMobileApplication.getGameHost().backupDatabase();
			Toast.makeText(this, R.string.gamescreen_dbBackup, Toast.LENGTH_SHORT).show();
			// The backup item breaks instead of returning, so it also falls through to the
			// superclass.
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MobileUtils.ignore(TAG, "updating menu");
		
		// update menu as appropriate
		if (googleFragment != null && googleFragment.isInMultiplayer()) {
			// Items are added only when missing, since this runs each time the menu is prepared.
			if (menu.findItem(R.id.menu_disconnect) == null) {
				menu.add(0, R.id.menu_disconnect, 0,
						R.string.menu_disconnect);
			}
		} else if (Options.currentState().getGameState().equals("PLAY_GAME")) {
			if (menu.findItem(R.id.menu_endgame) == null) {
				MobileUtils.ignore(TAG, "updating menu with play state items");
				menu.add(0, R.id.menu_endgame, 0, R.string.menu_endgame);
				menu.add(0, R.id.menu_startover, 0,
						R.string.menu_startover);
			}
		} else {
			// Outside a game the end and restart items are removed again.
			if (menu.findItem(R.id.menu_endgame) != null) {
				MobileUtils.ignore(TAG, "removing menu items");
				menu.removeItem(R.id.menu_endgame);
				menu.removeItem(R.id.menu_startover);
			}
		}
		
		return true;
	}
	
	public void openStats() {
		Intent i = new Intent();
		i.setClassName("com.bravevo.txtflmobile",
				"com.bravevo.txtflmobile.StatsScreen");
		// Request code 1 is read in onActivityResult to pick up an imported league.
		startActivityForResult(i, 1);
	}

	public void openPreferences() {
		Intent i = new Intent();
		i.setClassName("com.bravevo.txtflmobile",
				"com.bravevo.txtflmobile.Preferences");
		// Request code 0 makes onActivityResult reload the settings when the user returns.
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		MobileUtils.ignore(TAG, "requestCode: " + requestCode);
		// After preferences, settings are reloaded and the state is drawn again; result code 1
		// also resets the screen to setup.
		if (requestCode == 0) {
			loadPreferences();

			if (resultCode == 1) {
				resetInitialView();
			}

			onState(Options.currentState());
		} else if (requestCode == 1) {

			// act on results only if a league was selected
			if (resultCode == 1
					|| Options.currentState().getGameState().equals("START_GAME")) {
				if (intent == null)
					return;
				String leagueName = intent.getStringExtra("league_import");
				if (leagueName != null && defaultsDialog != null) {
					MobileUtils.ignore(TAG, "found league: " + leagueName);
					defaultsDialog.saveLeagueIndex(leagueName, this);
				}

				if (options.isLeagueLoaded()) {
					resetInitialView();
					onState(Options.currentState());
				}
			}

		} else if (requestCode != 2000) {
			googleFragment.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Copies the saved settings into the screen and the game engine. It runs in onCreate and after
	 * the preferences screen. Numbers are stored as strings and parsed with Integer.valueOf or
	 * Float.valueOf. Difficulty maps the stored level to 0.2 * level + 0.6, so "1" gives 0.8 and
	 * "2" gives 1.0. Time per quarter defaults to "900".
	 */
	public void loadPreferences() {
		// read settings from the default shared preferences
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		ttsEnabled = prefs.getBoolean(
				getString(R.string.prefs_tts), false);
		
		// Each time preferences are loaded with speech on, a new engine replaces the old one, which
		// is shut down. onInit speaks the current text once it is ready.
		if(ttsEnabled) {
			if(tts != null) {
				tts.shutdown();
			}
			tts = new TextToSpeech(this, this);
		} else if(tts != null) {
			tts.stop();
		}

		soundsEnabled = prefs.getBoolean(
				getString(R.string.prefs_sounds), true);

		// The crowd loop is rebuilt on every load to match the current league; sound effects are
		// made once and kept.
		if(soundsEnabled) {
			if(musicPlayer != null) {
				musicPlayer.release();
			}
			musicPlayer = new MusicPlayer(GameScreen.this, crowdSound());
			if(soundEffects == null) {
				soundEffects = new SoundEffects(this);
			}
		} else {
			if(musicPlayer != null) {
				musicPlayer.release();
			}
		}
		options.setRetroMode(prefs.getBoolean(getString(R.string.prefs_retro), false));
		options.setTimePerQuarter(Integer.valueOf(prefs.getString(getString(R.string.prefs_time_per_quarter), "900")));
		animationsEnabled = prefs.getBoolean(getString(R.string.prefs_animation), true);
		Sprite.scale = Float.valueOf(prefs.getString(getString(R.string.prefs_animation_speed), "2f"));
		options.setWriteStatsToFile(prefs.getBoolean(getString(R.string.prefs_writestatstofile), false));
		options.setDifficulty(0.2 * Integer.valueOf(prefs.getString(getString(R.string.prefs_difficulty), "1")) + 0.6);
		Season.setPlayoffDepth(Integer.valueOf(prefs.getString(getString(R.string.prefs_playoffs_depth), getString(R.string.prefs_playoffs_depth_default))));
		options.setPenaltiesEnabled(prefs.getBoolean(getString(R.string.prefs_penalties), true));
		FootballSim.setRetirementThreshold(Integer.valueOf(prefs.getString(getString(R.string.prefs_franchises_retirement), getString(R.string.prefs_franchises_retirement_default))));
		Franchise.setDefaultCount(Integer.valueOf(prefs.getString(getString(R.string.prefs_franchises_draftDepth), getString(R.string.prefs_franchises_draftDepth_default))));
	}

	public void showAbout() {
		AboutDialog aboutDialog = new AboutDialog(this);
		aboutDialog.show();
	}

	void openManual() {
		// launch browser
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/manual/index.html"));
		// A negative request code means no result comes back to onActivityResult.
		startActivityForResult(i, -1);
	}

	public void showGgPortal() {
		addFragment(gameMenuFragment, "ggPortal");
	}

	void disconnect() {
		// Leaves the room and resets multiplayer, then returns this screen to a local game in
		// setup, with input unlocked and watch enabled.
		googleFragment.leaveRoom();
		googleFragment.resetMultiplayer();
		inputBusy = false;
		options.reset();
		resetInitialView();
		// A panel whose view is made anew starts without the quick game's wait.
		if (defaultsDialog.getView() != null) defaultsDialog.showMultiplayerPanel();
		supportInvalidateOptionsMenu();
		Options.currentState().setGameState("START_GAME");
		boolean loaded = options.isLeagueLoaded();
		setWatchEnabled(true);
	}

	// game logic
	public void goBack() {
		// -2 is the back choice.
		chooseOption(-2);
	}
	private void advance() {
		if(inputBusy) return;
		// -1 is the go choice, also used by the watch loop and the AI turn.
		chooseOption(-1);
	}
	/**
	 * Turns a choice into a game step. Grid choices are 0 and up, go is -1 and back is -2. A
	 * choice made while another is running is dropped. waitDone and fieldAnimating are reset for
	 * the new step.
	 */
	public void chooseOption(int i) {

		if(inputBusy) return;
		inputBusy = true;
		waitDone = false;
		fieldAnimating = false;
		onMessage("" + i);
	}
	void setWaitDone(boolean waitDone) {
		// Input stays locked exactly while the wait is not done.
		this.inputBusy = !waitDone;
		this.waitDone = waitDone;
	}

	/**
	 * A client only forwards the choice with tag 7 and unlocks at once, then waits for the
	 * server's state. Otherwise the choice is set on the current State and the shared runner runs
	 * on a new thread, with the busy dialog scheduled 500 ms later.
	 */
	@Override
	public void onMessage(String msg) {
		
		// in multiplayer in client mode, just send a message and toggle UI settings
		if(googleFragment.isInMultiplayer() && !googleFragment.isServer()) {
			sendMessage(7, msg);
			waitDone = true;
			inputBusy = false;
		} else {
			Options.currentState().setChoice(msg);
			if (showBusyDialog) handler.postDelayed(busyDialogRunnable, 500);
			setLatch(new CountDownLatch(1));
			TxtflRunner gameRunner = googleFragment.getRunner();
			gameRunner.setLatch(getLatch());
			new Thread(gameRunner).start();
		}

		// Each step starts its text at the top.
		centralText.scrollTo(0, 0);
	}

	/**
	 * Ends a game step: the new state is drawn on the UI thread, waitDone stops the progress
	 * polling, the second busyDialogRunnable post closes any open dialog, and input is unlocked.
	 */
	public void advanceState() {
		handler.post(stateRunnable);
		waitDone = true;
		if (showBusyDialog)
			handler.post(busyDialogRunnable);

		inputBusy = false;
	}
	
	/**
	 * The exception is sent as non-fatal and the crash dialog is opened on the UI thread.
	 */
	public void reportError(Exception e) {

		// Post a custom error notification to Google Analytics
	    MobileUtils.sendException(app, e, false);
	    
		handler.post(showCrashRunnable);
	}

	/**
	 * These states are menus answered during play without a new snap, so stateRunnable does not
	 * animate a play after them.
	 */
	private boolean isPremature(String stateName) {
		return (stateName.equals("END_GAME_PREMATURELY_SELECTION")
				|| stateName.equals("START_OVER_PREMATURELY_SELECTION")
				|| stateName.equals("TIMEOUT_GAME_ENDING_SELECTION")
				|| stateName.equals("PLAY_CATEGORY_SELECTION") || stateName
					.equals("PENALTY_SELECTION"));
	}

	// - field and scoreboard controls
	private void updateScoreboard() {
		// Draws the scoreboard, sends it with tag 1 when serving, and with three panes also
		// refreshes the box score.
		Scoreboard scoreboard = options.getScoreboard(true);
		if(googleFragment.isServer()) sendMessage(1, scoreboard);
		onScoreboard(scoreboard);
		if(panes >= 3) refreshBoxScore();
	}

	/**
	 * Animates the play when animations are on. On one pane the field is made visible over the
	 * text; with more panes it is already visible, so no hint is needed. Without animation, or
	 * with no play, the field is marked done at once so the watch loop does not wait.
	 */
	@Override
	public void onPlay(DrivePlay drivePlay) {
		if (animationsEnabled && drivePlay != null) {
			fieldView.setDrivePlay(drivePlay);
			fieldView.setPreview(false);
			fieldView.animatePlay();
			
			if(panes < 2) { 
				fieldView.setVisibility(View.VISIBLE);
			} else {
				showFieldHint = false;
			}
			
			fieldView.resume();
			
			if(showFieldHint) {
				Toast.makeText(this, R.string.gamescreen_fieldMsg, Toast.LENGTH_SHORT).show();
				showFieldHint = false;
			}
			
			fieldAnimating = true;
		} else {
			fieldView.setDone(true);
		}
	}
	
	// hides field view for panes < 3
	public void hideField() {
		// Pausing stops the drawing; with three panes the field stays in the layout.
		fieldView.pause();
		if(panes < 3) fieldView.setVisibility(View.GONE);
	}

	// - multi-thread/task/runnable helpers/listeners
	private class SaveGameTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			options.saveGame("current.txtfl");
			return null;
		}

		@Override
		protected void onPreExecute() {
			MobileUtils.ignore(TAG,"saving unfinished game...");
		}

		@Override
		protected void onPostExecute(final Void result) {
			MobileUtils.ignore(TAG,"...game saved");
		}
	}

	/**
	 * Plays the AI side in pseudo multiplayer. It waits a random 1000 to 5000 ms (1000 + random *
	 * 4000, so 0.5 gives 3000 ms), then makes the go choice. onState has locked input while
	 * waiting for that side, so the lock is cleared before chooseOption.
	 */
	private class AiTurnTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			long duration = (long) (1000 + Math.random() * 4000);
			try {
				Thread.sleep(duration);
				// A game disconnected meanwhile is not moved on.
				if (!googleFragment.isPseudoMultiplayer()) return null;
				inputBusy = false;
				chooseOption(-1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			MobileUtils.ignore(TAG,"starting AI task...");
		}

		@Override
		protected void onPostExecute(final Void result) {
			MobileUtils.ignore(TAG,"...finished AI task");
		}

	}

	public void setWatchEnabled(boolean watchEnabled) {
		watchButton.setEnabled(watchEnabled);
	}

	/**
	 * Blocks or frees the choices and the go and back buttons through inputBusy, which
	 * advanceState and onState clear again.
	 */
	void setControlsEnabled(boolean enabled) {
		// Clearing it frees the grid choices and the go and back buttons at once.
		inputBusy = !enabled;
	}
	
	/**
	 * Turning watch on locks go and back, keeps the screen on and starts the watch thread. Turning
	 * it off only clears the flag; the thread ends once its current wait is over.
	 */
	private void toggleWatch() {
		
		if(autoWatching) {
			// button clicked while auto-watching -> disabling
			autoWatching = false;
			watchButton.setText(R.string.btn_watch);
			goButton.setEnabled(true);
			backButton.setEnabled(true);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		} else {
			// button clicked while not auto-watching - > enabling
			autoWatching = true;
			watchButton.setText(R.string.btn_stop);
			goButton.setEnabled(false);
			backButton.setEnabled(false);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			new Thread(watchRunnable).start();
		}
		
	}
	
	void startAiTurn() {
		MobileUtils.ignore(TAG,"Running AI...");
		new AiTurnTask().execute();
	}

	void resetInitialView() {
		MobileUtils.ignore(TAG,"resetting initial view");
		resetScoreboard();
		supportInvalidateOptionsMenu();
		// The defaults dialog is added if it is missing, or shown if it is added but hidden.
		if(!defaultsDialog.isVisible()) {
			if(!defaultsDialog.isAdded()) {
				addFragment(defaultsDialog, "defaultsDialog");
			} else {
				showFragment(defaultsDialog, true);
			}				
		}
	}

	/**
	 * Clears both teams, scores, down and yard line, but shows the clock and quarter that options
	 * currently holds.
	 */
	private void resetScoreboard() {
		if(boxScoreView != null) boxScoreView.clear();
		teamABall.setVisibility(View.INVISIBLE);
		teamBBall.setVisibility(View.INVISIBLE);
	    teamANameText.setText("");
        teamBNameText.setText("");
		teamAScoreText.setText("0");
	    teamBScoreText.setText("0");
		downText.setText("");
		yardlineText.setText("");
		timeText.setText(TextFormatter.formatClock(options.currentTime()));
		quarterText.setText(String.format(getString(R.string.box_score_qtr),
				options.currentQuarter()));
	}

	// - score update management
	@Override
	public void onTable(String[][] tableRows) {
		if (tableRows != null)
			boxScoreView.setQuarterScores(tableRows);
	}

	@Override
	public void onScoringDrives(ScoringDrives scoringDrives) {
		if (scoringDrives != null)
			boxScoreView.setScoringDrives(scoringDrives);
	}

	@Override
	public void onDrivePlays(DrivePlay[][] drives) {
		// Drives are shown only when the first drive has at least one play.
		if (drives != null && drives[0] != null && drives[0][0] != null) {
			boxScoreView.setDrives(drives);
		}
	}

	@Override
	public void onGameStats(GameStats stats, boolean isClient) {
		if (stats != null)
			boxScoreView.setGameStats(stats);
	}

	@Override
	public void onPlayerStats(PlayerStatHashtables playerStats) {
		if (playerStats == null)
			return;

		boxScoreView.setPlayerStats(playerStats);
	}


	/**
	 * A null scoreboard shows both ball markers and zeros in every field.
	 */
	@Override
	public void onScoreboard(Scoreboard scoreboard) {
		
		if(scoreboard != null) {
			if(scoreboard.isBallA()) {
				teamABall.setVisibility(View.VISIBLE);
				teamBBall.setVisibility(View.INVISIBLE);
			} else {
				teamABall.setVisibility(View.INVISIBLE);
				teamBBall.setVisibility(View.VISIBLE);
			}
			
			teamAScoreText.setText("" + scoreboard.getScoreA());
			teamBScoreText.setText("" + scoreboard.getScoreB());
			downText.setText(scoreboard.getDownToGo());
			yardlineText.setText(scoreboard.getYardline());
			timeText.setText(scoreboard.getTime());
			quarterText.setText(scoreboard.getQtr());
		} else {
			teamABall.setVisibility(View.VISIBLE);
			teamBBall.setVisibility(View.VISIBLE);
			teamAScoreText.setText("0");
			teamBScoreText.setText("0");
			downText.setText("0");
			yardlineText.setText("0");
			timeText.setText("0");
			quarterText.setText("0");
		}
	}

	@Override
	public void onFinished() {
		
		// Nothing is requested while no box score is on screen. A client first sends tag 12, then
		// a tag for the visible tab: 0 sends 2, 1 sends 3, 2 sends 5 and 3 sends 4.
		if(boxScoreView == null) return;
		if(!(panes >= 3 || boxScoreDialog.isShowing())) return;
		int view = boxScoreView.getVisibleIndex();
		
		if (googleFragment.isInMultiplayer() && !googleFragment.isServer()) {
			sendMessage(12, null);
			switch(view) {
			case 1:
				sendMessage(3, null);
				break;
			case 3:
				sendMessage(4, null);
				break;
			case 2:
				sendMessage(5, null);
				break;
				
			case 0:
				sendMessage(2, null);
				break;
			}
		}
		
	}
	
	@Override
	public void onScoreboardUpdate(Scoreboard scoreboard) {
		// Names are updated only once the scoreboard has team abbreviations.
		if(scoreboard != null && scoreboard.getAbbrA() != null) {
		
			String abbrA = scoreboard.getAbbrA();
			String teamAName = scoreboard.getNameA();
			String abbrB = scoreboard.getAbbrB();
			String teamBName = scoreboard.getNameB();
					
			teamANameText.setText(abbrA + " " + teamAName);
			teamBNameText.setText(abbrB + " " + teamBName);
		}
	}

	/**
	 * If signed in, scores are posted at once. Otherwise the user sees the score summary and is
	 * asked first; if they say yes while still signed out, submitPending is set and sign-in
	 * starts.
	 */
	void submitScores() {
		if (googleFragment.isSignedIn()) {
			googleFragment.postScores();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = scoreSummary() + "\n"
					+ getString(R.string.googlegame_submit);

			builder.setMessage(text);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (googleFragment.isSignedIn()) {
						googleFragment.postScores();
					} else {
						GoogleGameFragment2.submitPending = true;
						googleFragment.beginUserSignIn();
					}
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.show();
		}
	}

	String scoreSummary() {
		Team teamA = options.teamA();
		Team teamB = options.teamB();
		String summary = "";
		// Empty when either team is missing.
		if (teamA != null && teamB != null) {
			summary = teamA.getName() + ": " + teamA.getScore() + ", "
					+ teamB.getName() + ": " + teamB.getScore();
		}
		return summary;
	}
	
	/**
	 * Builds the user's social points and sets them on googleFragment. In multiplayer it also
	 * builds the opponent's points and sends them with tag 11. The teams are first swapped when
	 * teamA is not the user's team (options.teamId()), so the first team passed is always the
	 * user's.
	 */
	private boolean postSocialPoints() {
		Season season = options.season();
		Game game = options.game();
		Team teamA = options.teamA();
		Team teamB = options.teamB();
		
		if(game == null || teamA == null || teamB == null) {
			return false;
		}
		if(teamA.getTeamID() != options.teamId()) {
			teamA = teamB;
			teamB = options.teamA();
		}
		
		double prestige = options.socialFactor();
		SocialPoints socialA = googleFragment.buildSocialPoints(season, game, teamA, teamB, prestige);
		googleFragment.setSocialPoints(socialA);
		
		if (googleFragment != null && googleFragment.isInMultiplayer()) {
			SocialPoints socialB = googleFragment.buildSocialPoints(season, game, teamB, teamA, prestige);
			sendMessage(11, socialB);
		}
		
		return true;
	}

	public boolean previewPlay(int index) {
		// Shows a single play in preview mode over the text without changing the game state.
		Play play = options.playAt(index);
		if(play != null) {
			fieldView.setPlays(new Play[] { play });
			fieldView.setPreview(true);
			fieldView.animatePlay();
			fieldView.setVisibility(View.VISIBLE);
			fieldView.resume();
			return true;
		}
		return false;
	}
	
	/**
	 * Draws a state's text and question, and the choice grid when this side may answer. A server
	 * (node type 1) waiting on responder 2, or a client (node type 2) waiting on responder 1,
	 * shows a waiting question, one empty choice and locked input. In every other case the state's
	 * choices are shown and input is unlocked. The state is then stored on googleFragment.
	 */
	@Override
	public void onState(State state) {
		MobileUtils.applyStyling(state, centralText);
		questionText.setText(state.getQuestion());
		String[] choices = new String[] { "" };
		int thisNodeType = Options.currentState().getNetType();
		int targetNetType = state.getResponder();

		if (thisNodeType == 1
				&& targetNetType == 2) {
			questionText.setText(State.AWAITING_CLIENT);
			inputBusy = true;
			
		} else if (thisNodeType == 2
				&& targetNetType == 1) {
			questionText.setText(State.AWAITING_SERVER);
			inputBusy = true;
		} else {
			choices = state.getChoices();	
			inputBusy = false;
		}
		
		MobileUtils.setListAdapters(this, choices, listViews);
		googleFragment.setState(state);
	}

	public Options getOptions() {
		return options;
	}

	private CountDownLatch getLatch() {
		return latch;
	}

	private void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}

	public DefaultsDialog getDefaultsDialog() {
		return defaultsDialog;
	}

	/**
	 * Called by the setup fragment that the fragment manager restored after a recreation, which
	 * replaces the one made in onCreate.
	 */
	void setDefaultsDialog(DefaultsDialog defaultsDialog, boolean restored) {
		this.defaultsDialog = defaultsDialog;
	}

	/**
	 * The choices of the current menu; empty while the state has none.
	 */
	List<String> getMenu() {
		String[] choices = Options.currentState().getChoices();
		return Arrays.asList(choices == null ? new String[0] : choices);
	}

	public GoogleGameMenuFragment getGameMenuFragment() {
		return gameMenuFragment;
	}

	public GoogleGameFragment2 getGoogleFragment() {
		return googleFragment;
	}

}
