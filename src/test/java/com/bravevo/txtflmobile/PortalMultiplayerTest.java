package com.bravevo.txtflmobile;

import static com.bravevo.txtflmobile.GamePlayTest.idle;
import static com.bravevo.txtflmobile.GamePlayTest.startGameScreen;
import static com.bravevo.txtflmobile.GamePlayTest.turn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.State;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The Play Games portal: signing in with the portal's own button, a multiplayer quick game for
 * which no room forms, so that the game goes on against the computer, signing out, and a game's
 * scores submitted from signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalMultiplayerTest {

	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void signInQuickGameSignOutThenSubmitScores() throws Exception {
		GameScreen screen = startGameScreen(300);
		View portal = portal(screen);
		ListView items = (ListView) portal.findViewById(R.id.googlegame_list);
		items.performItemClick(null, 0, 0);	// achievements
		assertEquals(screen.getString(R.string.googlegame_pleasesignin), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		portal.findViewById(R.id.sign_in_button).performClick();
		signInScreenComesBack(screen);
		assertEquals(View.VISIBLE, portal.findViewById(R.id.sign_out_button).getVisibility());

		View panel = screen.findViewById(R.id.fragment_container);
		((Spinner) panel.findViewById(R.id.defaults_dialog_spinnerPlayers)).setSelection(1);	// multiplayer
		idle();
		panel.findViewById(R.id.defaults_dialog_btnQuickGame).performClick();
		idle();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.defaults_dialog_textMultiplayerWait).getVisibility());
		assertFalse(panel.findViewById(R.id.defaults_dialog_btnOk).isEnabled());

		// no room forms; after the app's wait it plays as the host against the computer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		GoogleGameFragment2 multiplayer = screen.getGoogleFragment();
		assertTrue(multiplayer.isInMultiplayer() && multiplayer.isServer());
		assertEquals(screen.getString(R.string.googlegame_server), ShadowToast.getTextOfLatestToast());
		panel.findViewById(R.id.defaults_dialog_btnOk).performClick();
		// the computer picks the opponent after its own pause of up to five seconds
		for (int i = 0; i < 2000 && !Options.currentState().getName().equals("COIN_SELECTION"); i++) idle();
		assertEquals("COIN_SELECTION", Options.currentState().getName());
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// heads
		turn(screen);

		// the user calls the plays of one team, the computer those of the other
		int computerTurns = 0;
		while (computerTurns < 2) {
			State state = Options.currentState();
			if (state.getResponder() == 1) {
				screen.findViewById(R.id.btngo).performClick();
				turn(screen);
			} else {
				for (int i = 0; i < 2000 && Options.currentState() == state; i++) idle();
				assertNotSame(state, Options.currentState());
				computerTurns++;
			}
		}
		assertEquals("PLAY_GAME", Options.currentState().getGameState());

		shadowOf(screen).clickMenuItem(R.id.menu_disconnect);
		idle();
		assertFalse(multiplayer.isInMultiplayer());
		assertTrue(screen.getDefaultsDialog().isVisible());
		assertEquals("START_GAME", Options.currentState().getGameState());
		// the multiplayer panel, as after Cancel, not the quick game's wait
		assertEquals(View.GONE, panel.findViewById(R.id.defaults_dialog_textMultiplayerWait).getVisibility());
		assertTrue(panel.findViewById(R.id.defaults_dialog_btnQuickGame).isShown());
		// the quick game's request is given up, so the screen may sleep again
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// a computer turn already under way (it waits up to five seconds) ends here, not in a later test
		Thread.sleep(5500);
		turn(screen);
		// a pause keeps the panel, with the engine back at the league menu; back leaves it running
		GamePlayTest.controller.pause().resume();
		idle();
		assertTrue(screen.getDefaultsDialog().isVisible());
		assertEquals("LEAGUE_SELECTION", Options.currentState().getName());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();

		portal = portal(screen);
		portal.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, portal.findViewById(R.id.sign_in_button).getVisibility());

		// a game ended early; "Submit scores" signs in and posts them
		((Spinner) panel.findViewById(R.id.defaults_dialog_spinnerPlayers)).setSelection(0);
		idle();
		panel.findViewById(R.id.defaults_dialog_btnOk).performClick();
		// the setup task hands the coin toss over to the screen
		for (int i = 0; i < 400 && multiplayer.getQuickGameTask().getStatus() != AsyncTask.Status.FINISHED; i++) idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// heads
		turn(screen);
		shadowOf(screen).clickMenuItem(R.id.menu_endgame);
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// yes
		turn(screen);
		screen.findViewById(R.id.btngo).performClick();	// continue
		turn(screen);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		signInScreenComesBack(screen);
		assertEquals(screen.getString(R.string.googlegame_submitted), ShadowToast.getTextOfLatestToast());
		portal(screen).findViewById(R.id.sign_out_button).performClick();	// nobody stays signed in
	}

	private static View portal(GameScreen screen) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.googlegame);
		idle();
		return screen.getGameMenuFragment().getView();
	}

	/** No app shows the sign-in screen: it comes back cancelled, as the host here hands it back. */
	private static void signInScreenComesBack(GameScreen screen) throws Exception {
		idle();
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		idle();
	}
}
