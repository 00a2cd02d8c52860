/*
 * Drives the game screen under Robolectric to check that Settings picks and menu actions reach the
 * game engine, reusing GamePlayTest's startGameScreen, turn, waitFor and idle helpers. Most tests
 * start the screen, then either change a preference through settings, which runs the Preferences
 * activity and hands its result back to the game screen, or start a preseason game through
 * startGame and step through turns. Setup and play run on other threads, so the tests poll
 * Options.currentState() between idles of the main looper instead of expecting results right after
 * a tap.
 */
package com.bravevo.txtflmobile;

import static com.bravevo.txtflmobile.GamePlayTest.idle;
import static com.bravevo.txtflmobile.GamePlayTest.startGameScreen;
import static com.bravevo.txtflmobile.GamePlayTest.turn;
import static com.bravevo.txtflmobile.GamePlayTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevo.txtfl.FootballSim;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Season;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Settings screen and the game screen's menu: preferences taking effect, reset and backup of
 * the database, manual and test mode, speech and sounds, release notes.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void sounds() {
		// Gives every media source a 1000 ms duration and no preparation delay, so the media
		// players the screen creates can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void timePerQuarterSetsTheClockOfANewGame() throws Exception {
		// The screen starts with 900 seconds per quarter, so the clock reads "5:00" only if the
		// Settings pick replaces the stored value for the new game.
		GameScreen screen = startGameScreen(900);
		// The ready check is simply true here because the pick takes effect as the dialog entry is
		// tapped.
		settings(screen, "Time per quarter", "5 minutes", () -> true);
		startGame(screen);
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// heads
		turn(screen);
		assertEquals("5:00", ((TextView) screen.findViewById(R.id.scoreboard_time)).getText().toString());
	}

	@Test
	public void numberSettingsAreListsWhosePicksReachTheGame() throws Exception {
		GameScreen screen = startGameScreen(300);
		settings(screen, "Playoff depth", "2 teams per conference", () -> true);
		settings(screen, "Retirement threshold", "20 (late)", () -> true);
		settings(screen, "Draft depth", "5 players per position", () -> true);
		// Each pick is checked where the engine keeps it, in static fields; for example "20
		// (late)" must become a retirementThreshold of 20.
		assertEquals(2, Season.getPlayoffDepth());
		assertEquals(20, (int) ReflectionHelpers.getStaticField(FootballSim.class, "retirementThreshold"));
		assertEquals(5, (int) ReflectionHelpers.getStaticField(Franchise.class, "defaultCount"));
	}

	@Test
	public void resetDatabaseReimportsAndShowsTheSetupPanel() throws Exception {
		GameScreen screen = startGameScreen(300);
		startGame(screen);
		TxtflDatabase host = TxtflMobileApplication.getGameHost();
		String league = host.getLeagues()[0].getName();
		// Deleting the fourth of the league's four teams leaves three, so a count of four
		// afterwards shows that the reset imported the data again.
		host.deleteTeamCompletely(host.getTeams(league)[3]);
		assertEquals(3, host.getTeams(league).length);

		// the database is made again on a thread, which ends by going back to the league menu
		settings(screen, "Reset database", "OK", () -> Options.currentState().getName().equals("LEAGUE_SELECTION"));
		assertEquals(4, TxtflMobileApplication.getGameHost().getTeams(league).length);
		assertEquals("LEAGUE_SELECTION", Options.currentState().getName());
		assertTrue(screen.getDefaultsDialog().isVisible());
	}

	@Test
	public void backupWritesTheCopy() throws Exception {
		GameScreen screen = startGameScreen(300);
		// The copy must be absent first, so a nonzero length afterwards shows the menu item wrote
		// it; no idle runs between the tap and the check, so the backup must finish within the
		// tap.
		File copy = new File(Options.getBackupPath(), "TxtflDB-bak.db");
		assertFalse(copy.exists());
		shadowOf(screen).clickMenuItem(R.id.menu_db_backup);
		assertTrue(copy.length() > 0);
		assertEquals(screen.getString(R.string.gamescreen_dbBackup), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualOpensTheBrowserAndTestModeToggles() throws Exception {
		GameScreen screen = startGameScreen(300);
		shadowOf(screen).clickMenuItem(R.id.manual);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		// Reading the flag first lets the check pass whichever mode the game starts in.
		boolean testMode = TxtflMobileApplication.getGame().isTestMode();
		shadowOf(screen).clickMenuItem(R.id.menu_testing);
		assertEquals(!testMode, TxtflMobileApplication.getGame().isTestMode());
	}

	@Test
	public void speechAndSoundsDuringAGame() throws Exception {
		List<String> sounds = new ArrayList<String>();
		// Replaces the provider set in sounds so that each data source opened by the screen's
		// media players is recorded; the last entry is then the crowd track chosen for the game.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(ReflectionHelpers.getField(source, "dataSource"));
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefs_tts), true).commit();
		GameScreen screen = startGameScreen(300);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine never initialises itself, so reporting SUCCESS is what lets the screen
		// start speaking.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The sound pool is reached by reflection through the screen's soundEffects field so its
		// played resources can be checked.
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(
				ReflectionHelpers.getField(screen, "soundEffects"), "pool"));
		startGame(screen);
		// the screen shows the coin toss once the setup task hands it over
		for (int i = 0; i < 400 && !pool.wasResourcePlayed(R.raw.whistle); i++) idle();
		assertTrue(pool.wasResourcePlayed(R.raw.whistle));	// the kickoff
		// the default league has two divisions
		assertTrue(sounds.get(sounds.size() - 1).endsWith("" + R.raw.crowd_mixed));

		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// heads
		turn(screen);
		while (!Options.currentState().getGameState().equals("END_GAME")) {
			screen.findViewById(R.id.btngo).performClick();
			turn(screen);
			// each play's text, then the question
			List<String> spoken = shadowOf(tts).getSpokenTextList();
			// Comparing the last two spoken texts with the views after each turn also fails if
			// anything is spoken after the question.
			assertEquals(text(screen, R.id.centraltextview), spoken.get(spoken.size() - 2));
			assertEquals(text(screen, R.id.questiontv), spoken.get(spoken.size() - 1));
		}
		// Clearing the played list first means the whistle seen after three seconds of looper time
		// is the final whistle, not the kickoff's.
		pool.clearPlayed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(pool.wasResourcePlayed(R.raw.whistle));	// the final whistle
		assertTrue(pool.wasResourcePlayed(R.raw.cheer));
	}

	@Test
	public void releaseNotesShowOnceAfterAVersionChange() throws Exception {
		GameScreen first = startGameScreen(300);
		// The first screen must show no release notes; raising its versionCode by one makes the
		// next screen see a version change.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		int version = first.getPackageManager().getPackageInfo(first.getPackageName(), 0).versionCode;

		PackageInfo info = shadowOf(first.getPackageManager()).getInternalMutablePackageInfo(first.getPackageName());
		info.versionCode = version + 1;
		Robolectric.buildActivity(GameScreen.class).setup();
		idle();
		Dialog notes = ShadowDialog.getLatestDialog();
		assertTrue(notes instanceof AlertDialog && notes.isShowing());
		assertEquals(MobileUtils.readAsset(first, "CHANGELOG").toString(),
				((TextView) notes.findViewById(android.R.id.message)).getText().toString());
		notes.dismiss();

		Robolectric.buildActivity(GameScreen.class).setup();
		idle();
		// A third screen with the version unchanged leaves the dismissed notes as the latest
		// dialog, so no new dialog was made.
		assertSame(notes, ShadowDialog.getLatestDialog());
	}

	/** Setup panel OK: a preseason game up to the coin toss. */
	private static void startGame(GameScreen screen) throws Exception {
		screen.findViewById(R.id.fragment_container).findViewById(R.id.defaults_dialog_btnOk).performClick();
		waitFor("COIN_SELECTION");
		// the setup task hides the panel as it hands the coin toss over; a tap before that is dropped
		for (int i = 0; i < 400 && screen.getDefaultsDialog().isVisible(); i++) idle();
	}

	private static String text(GameScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Opens Settings from the menu and taps the given preference and then the entry or button of
	 * the dialog it opens; once ready, going back hands the screen's result to the game screen.
	 */
	private static void settings(GameScreen screen, String preference, String choice, BooleanSupplier ready) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.prefs);
		// The game screen only records the Settings start; the helper builds the Preferences
		// activity itself from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class, started.intent).setup();
		Preferences prefs = controller.get();
		ListView list = prefs.getListView();
		// Matches preferences by title and clicks each one whose title equals the given text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference && preference.equals(((android.preference.Preference) item).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
			}
		}
		// Lets the looper run 100 ms so the preference's dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView entries = dialog.getListView();
		// List preferences open a dialog with entries; a dialog without a list, such as Reset
		// database, is confirmed with its positive button.
		if (entries != null) {
			for (int i = 0; i < entries.getCount(); i++) {
				if (choice.equals(entries.getItemAtPosition(i).toString())) entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, 0);
			}
		} else {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Polls up to 400 idles of at least 5 ms each, so work on other threads, such as the
		// database reset, gets about two seconds or more.
		for (int i = 0; i < 400 && !ready.getAsBoolean(); i++) idle();
		prefs.finish();
		controller.pause().stop().destroy();
		// Delivers the Preferences screen's result code and intent to the game screen, matched by
		// the intent it started, as the system would after the screen closes.
		shadowOf(screen).receiveResult(started.intent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
		idle();
	}
}
