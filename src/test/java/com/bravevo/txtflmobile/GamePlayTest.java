package com.bravevo.txtflmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravevo.txtfl.DrivePlay;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Play;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerYearStat;
import com.bravevo.txtfl.State;
import com.bravevo.txtfl.Team;
import com.bravevo.txtfl.multiplayer.MultiMsgHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * A whole preseason game as a person plays it: the setup panel's OK, heads at the coin toss, then
 * Go (the computer calls every play) until the final whistle, and the box score.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	/** The game screen that startGameScreen started. */
	static ActivityController<GameScreen> controller;

	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void setupPanelOkThenGoUntilTheFinalWhistle() throws Exception {
		GameScreen screen = startGameScreen(300);
		View panel = screen.findViewById(R.id.fragment_container);
		((Spinner) panel.findViewById(R.id.defaults_dialog_spinnerYourTeam)).setSelection(2);
		((Spinner) panel.findViewById(R.id.defaults_dialog_spinnerOppTeam)).setSelection(0);
		panel.findViewById(R.id.defaults_dialog_btnOk).performClick();
		waitFor("COIN_SELECTION");
		Options options = TxtflMobileApplication.getGame();
		Team a = options.teamA(), b = options.teamB();
		assertEquals(Arrays.asList(2, 0), Arrays.asList(indexOf(a), indexOf(b)));	// visitor, host

		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// heads
		turn(screen);
		ArrayList<Integer> quarters = new ArrayList<Integer>();
		while (!Options.currentState().getGameState().equals("END_GAME")) {
			screen.findViewById(R.id.btngo).performClick();
			turn(screen);
			int q = options.currentQuarter();
			if (quarters.isEmpty() || quarters.get(quarters.size() - 1) != q) quarters.add(q);
		}
		assertEquals("END_GAME_SELECTION", Options.currentState().getName());
		assertEquals(Arrays.asList(1, 2, 3, 4), quarters.subList(0, 4));
		assertTrue(quarters.size() == 4 || quarters.size() == 5);	// overtime after a tie

		// the final score is the sum of the scoring plays and their tries
		int[] sum = new int[2];
		int scoring = 0;
		for (DrivePlay[] drive : options.getDrivePlays()) {
			for (int i = 0; drive != null && drive[i] != null; i++) {
				DrivePlay dp = drive[i];
				String scorer = dp.getScoreChange() > 0 ? dp.getOffense() : dp.getDefense();
				sum[scorer.equals(a.getName()) ? 0 : 1] += Math.abs(dp.getScoreChange());
				if (options.getScoringPlays().contains(dp)) scoring++;
			}
		}
		assertEquals(options.getScoringPlays().size(), scoring);
		assertArrayEquals(new int[] { a.getScore(), b.getScore() }, sum);
		TextView scoreA = (TextView) screen.findViewById(R.id.scoreboard_team_a_score);
		assertEquals("" + a.getScore(), scoreA.getText().toString());

		// stored with the players' stats, which add up to the team totals of the box score
		int gameID = options.game().getGameID();
		TxtflDatabase host = (TxtflDatabase) TxtflMobileApplication.getGameHost();
		assertEquals(a.getScore(), host.getGame(gameID).getVisitorTotal());
		assertEquals(b.getScore(), host.getGame(gameID).getHostTotal());
		ArrayList<String[]> teamStats = MultiMsgHandler.buildGameStats(options).stats;
		for (int side = 0; side < 2; side++) {
			Team team = side == 0 ? a : b, other = side == 0 ? b : a;
			int pass = 0, received = 0, rush = 0, intercepted = 0, lost = 0;
			for (Player p : team.getPlayers()) {
				PlayerYearStat s = host.getPlayerGameStat(p.getId(), gameID);
				pass += s.getPassYds();
				received += s.getReceiveYds();
				rush += s.getRunYds();
			}
			for (Player p : other.getPlayers()) {
				PlayerYearStat s = host.getPlayerGameStat(p.getId(), gameID);
				intercepted += s.getDefInt();
				lost += s.getFumblesRecovered();
			}
			assertEquals(pass, received);
			assertEquals("" + pass, row(teamStats, "Passing Yards")[side + 1]);
			assertEquals("" + rush, row(teamStats, "Rushing Yards")[side + 1]);
			assertEquals("" + intercepted, row(teamStats, "-Interceptions")[side + 1]);
			assertEquals("" + lost, row(teamStats, "-Fumbles Lost")[side + 1]);
		}

		// the box score from the scoreboard: quarter scores, scoring plays, drives
		screen.findViewById(R.id.scoreboard_layout).performClick();
		idle();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof BoxScoreDialog && box.isShowing());
		View quarterRows = box.findViewById(R.id.box_score_qtrscore_layout);
		assertEquals(3, ((android.view.ViewGroup) quarterRows).getChildCount());
		box.findViewById(R.id.box_score_scoring_btn).performClick();
		idle();
		android.view.ViewGroup scoringRows = (android.view.ViewGroup) box.findViewById(R.id.box_score_scoringview).findViewById(R.id.stats_central_layout);
		assertEquals(options.getScoringPlays().size() + 1, scoringRows.getChildCount());
		box.findViewById(R.id.box_score_drives_btn).performClick();
		idle();
		Spinner drives = (Spinner) box.findViewById(R.id.drivesspinner);
		assertTrue(drives.getCount() > 4);
		box.dismiss();

		// "Continue" after the final whistle
		screen.findViewById(R.id.btngo).performClick();
		waitFor("EXIT_GAME_SELECTION");
	}

	@Test
	public void startOverAfterThePausedScreenResumesShowsTheSetupPanel() throws Exception {
		GameScreen screen = kickoffChoice(true);
		controller.pause().resume();	// e.g. Settings opened and closed
		shadowOf(screen).clickMenuItem(R.id.menu_startover);
		idle();
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// Yes
		turn(screen);
		assertEquals("LEAGUE_SELECTION", Options.currentState().getName());
		assertTrue(screen.getDefaultsDialog().isVisible());
	}

	@Test
	public void playsAreLaidOutOnTheField() throws Exception {
		GameScreen screen = kickoffChoice(true);
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// Kickoff Return
		turn(screen);
		View field = screen.findViewById(R.id.main_field_view);
		Sprite[] sprites = ReflectionHelpers.getField(field, "sprites");
		assertNotNull(sprites[1]);	// players besides the ball
		for (int i = 0; sprites[i] != null; i++) {
			assertTrue(sprites[i].x > 0 && sprites[i].x < field.getWidth());
			assertTrue(sprites[i].y > 0 && sprites[i].y < field.getHeight());
		}

		// a pass defended by the middle linebacker, with no recipient: all 23 are laid out
		Play pass = null, cover = null;
		for (Play p : TxtflMobileApplication.getGameHost().getPlays(-1, false)) {
			if (p.getName().equals("Quick Slant")) pass = p;
			if (p.getName().equals("Man Cover")) cover = p;
		}
		DrivePlay dp = new DrivePlay("A", "B", 1, 10, "", 30, 1, 900, 0, 0);
		dp.setPlays(new Play[] { pass, cover });
		dp.setResult("incomplete");
		Player mlb = new Player();
		mlb.setPosition("mlb");
		dp.getPrimPlayStat().setDefender(mlb);
		((FieldView) field).setDrivePlay(dp);
		((FieldView) field).layoutPlay();
		assertNotNull(((Sprite[]) ReflectionHelpers.getField(field, "sprites"))[22]);

		// a sprite that ran one path runs all of the next
		Sprite s = new Sprite(sprites[0].bitmap);
		for (int leg = 0; leg < 2; leg++) {
			s.addWaypoint(0, s.y + 20);
			s.buildPath(false, leg);
			s.addSegment(Sprite.createSegment(false, 0, 20));
			while (s.currentSegment != null) {
				s.y += s.currentSegment.dy;
				s.advanceSegment();
			}
		}
		assertEquals(80, s.y, 10);
	}

	@Test
	public void aLongPressOnAPlayPreviewsItWithFieldAnimationOff() throws Exception {
		GameScreen screen = kickoffChoice(false);
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0));
		Sprite[] sprites = ReflectionHelpers.getField(screen.findViewById(R.id.main_field_view), "sprites");
		assertNotNull(sprites[0]);
	}

	/** The game screen after heads at the coin toss, with Field animation on or off. */
	private static GameScreen kickoffChoice(boolean animation) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefs_animation), animation).commit();
		GameScreen screen = startGameScreen(300);
		screen.findViewById(R.id.fragment_container).findViewById(R.id.defaults_dialog_btnOk).performClick();
		waitFor("COIN_SELECTION");
		// the setup task hides the panel as it hands the coin toss over
		for (int i = 0; i < 400 && screen.getDefaultsDialog().isVisible(); i++) idle();
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// heads
		turn(screen);
		return screen;
	}

	private static int indexOf(Team t) {
		Team[] teams = TxtflMobileApplication.getGameHost().getTeams(TxtflMobileApplication.getGame().league().getName());
		for (int i = 0; i < teams.length; i++) if (teams[i].getName().equals(t.getName())) return i;
		return -1;
	}

	private static String[] row(ArrayList<String[]> rows, String label) {
		for (String[] r : rows) if (r[0].equals(label)) return r;
		return null;
	}

	/**
	 * The launcher's splash, then the game screen with the given time per quarter (seconds), set as
	 * the Settings screen stores it.
	 */
	public static GameScreen startGameScreen(int timePerQuarter) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.prefs_time_per_quarter), "" + timePerQuarter).commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bravevo.txtflmobile");
		ActivityController<TxtflMobile> splash = Robolectric.buildActivity(TxtflMobile.class, launch).setup();
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		splash.pause().stop().destroy();
		controller = Robolectric.buildActivity(GameScreen.class, next).setup();
		idle();
		return controller.get();
	}

	/** Runs the main looper until the state has the name (GameLoadTask and TxtflRunner run on threads). */
	public static State waitFor(String name) throws Exception {
		for (int i = 0; i < 400 && !Options.currentState().getName().equals(name); i++) idle();
		assertEquals(name, Options.currentState().getName());
		return Options.currentState();
	}

	/** Waits for the turn that TxtflRunner plays on its thread, then lets the screen show it. */
	public static void turn(GameScreen screen) throws Exception {
		TxtflRunner runner = ((GoogleGameFragment2) screen.getSupportFragmentManager().findFragmentByTag("ggFrag")).getRunner();
		// the tap's thread may not have started yet: its latch ends with it
		CountDownLatch latch = ReflectionHelpers.getField(screen, "latch");
		if (latch != null) latch.await(60, TimeUnit.SECONDS);
		do idle(); while (!runner.isFinished());
		idle();
	}

	static void idle() throws Exception {
		Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
