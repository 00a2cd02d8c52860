package com.bravevo.txtfl;

import static org.junit.Assert.*;

import com.bravevo.txtflmobile.TxtflDatabase;
import com.bravevo.txtflmobile.TxtflMobileApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Penalties, a saved game resumed by a new Options, and the game-stats file, on the default
 * database through Options as the app drives it (a situation is set up as a saved game, as in
 * GameRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PenaltySaveTest {

	private static final String SAVE = "issue6.txtfl";
	private Options options;

	@Before
	public void open() throws Exception {
		options = newOptions();
	}

	@Test
	public void aPenaltyAcceptedMovesTheBallAndRepeatsTheDownDeclinedThePlayStands() throws Exception {
		// late in the game, team A trailing by one: the defense may be flagged on a snap
		Options.Match m = situation(3, 10, 30);
		m.quarter = 4;
		m.time = 100;
		m.teamB.addScore(4, m.teamA.getScore() + 1 - m.teamB.getScore());
		Penalty p = null;
		for (int i = 0; i < 400 && (p == null || p.isEnd()); i++) {
			restore(m);
			enter(menu().indexOf("rush"));
			enter(0);
			p = name().equals("PENALTY_SELECTION") ? options.lastDrivePlay().getPenalties().get(0) : null;
		}
		assertEquals("defense", p.getSide());
		assertEquals(Arrays.asList("Accept", "Decline"), menu());
		Options.Match flagged = saved();
		int runs = flagged.flagPlay.getPrimPlayStat().getRecipient().getStats().getRunAtt();

		enter(0);
		Options.Match now = saved();
		assertEquals(30 + p.getDistance(), now.ydline);
		assertEquals(3, now.down);
		assertEquals(10 - p.getDistance(), now.toGo);
		assertTrue(options.lastDrivePlay().getPenalties().get(0).isAccepted());
		assertEquals(flagged.teamB.getGameStat().getPenalties() + 1, options.teamB().getGameStat().getPenalties());
		assertEquals(runs, options.lastDrivePlay().getPrimPlayStat().getRecipient().getStats().getRunAtt());

		restore(flagged);
		enter(1);
		now = saved();
		assertEquals(Arrays.asList(flagged.ballA, flagged.ydline, flagged.down, flagged.toGo),
			Arrays.asList(now.ballA, now.ydline, now.down, now.toGo));
		assertEquals(flagged.teamB.getGameStat().getPenalties(), options.teamB().getGameStat().getPenalties());
		assertEquals(runs + 1, options.lastDrivePlay().getPrimPlayStat().getRecipient().getStats().getRunAtt());
	}

	@Test
	public void aGameSavedMidDriveContinuesInANewOptions() throws Exception {
		situation(2, 7, 44);
		int down = 2, toGo = 7, ydline = 44;
		int scoreA = options.teamA().getScore(), scoreB = options.teamB().getScore();
		int time = options.currentTime(), quarter = options.currentQuarter();
		String question = Options.currentState().getQuestion();
		options.saveGame("current.txtfl");

		options = newOptions();
		assertTrue(options.loadGame("current.txtfl"));
		assertEquals("PLAY_CATEGORY_SELECTION", name());
		assertEquals(question, Options.currentState().getQuestion());
		assertEquals(Arrays.asList(time, quarter, scoreA, scoreB),
			Arrays.asList(options.currentTime(), options.currentQuarter(), options.teamA().getScore(), options.teamB().getScore()));
		enter(menu().indexOf("pass"));
		enter(0);
		DrivePlay dp = options.lastDrivePlay();
		assertEquals(Arrays.asList(down, toGo, ydline, time, quarter, scoreA, scoreB),
			Arrays.asList(dp.getDown(), dp.getStartYdsToGo(), dp.getYdline(), dp.getTime(), dp.getQuarter(), dp.getOfScore(), dp.getDfScore()));
	}

	@Test
	public void theStatsFileOfAFinishedGameIsReadBack() throws Exception {
		options.setWriteStatsToFile(true);
		options.setTimePerQuarter(60);
		start();
		while (!Options.currentState().getGameState().equals("END_GAME")) enter(-1);
		String summary = "" + Game.readGameStats("" + options.game().getGameID());
		assertTrue(summary.startsWith(options.teamA().getName() + ": "));
		assertTrue(summary.contains(options.teamA().getName() + " " + options.teamA().getScore() + ", "
			+ options.teamB().getName() + " " + options.teamB().getScore()));
		assertTrue(summary.contains("Play-by-play:"));
		assertTrue(Options.currentState().getResults().contains("Game stats summary saved to "));
	}

	private static Options newOptions() throws Exception {
		TxtflMobileApplication app = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		Options options = new Options(new String[] { "--noauto", "--extdir=" }, new TxtflDatabase(app, app));
		for (int i = 0; i < 600 && !options.isLoaded(); i++) Thread.sleep(50);
		Options.setAppDir(app.getFilesDir());
		options.initialize();
		options.setTimePerQuarter(300);
		return options;
	}

	/** A preseason game of the first two teams, heads at the coin toss. */
	private void start() {
		for (int i = 0; i < 5; i++) enter(0);
		assertEquals("COIN_SELECTION", name());
		enter(0);
	}

	/** Team A's play category menu on the given down, yards to go and yard line (own goal = 0). */
	private Options.Match situation(int down, int toGo, int ydline) throws Exception {
		start();
		String question = options.teamA().getName() + " on offense. Choose a play category:";
		while (!question.equals(Options.currentState().getQuestion())) enter(-1);
		Options.Match m = saved();
		m.down = down;
		m.toGo = toGo;
		m.ydline = ydline;
		restore(m);
		return m;
	}

	private Options.Match saved() throws Exception {
		options.saveGame(SAVE);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(Options.saveDirectory(), SAVE)));
		Options.Match m = (Options.Match) in.readObject();
		in.close();
		return m;
	}

	private void restore(Options.Match m) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Options.saveDirectory(), SAVE)));
		out.writeObject(m);
		out.close();
		assertTrue(options.loadGame(SAVE));
	}

	private void enter(int choice) {
		Options.getInput().enter("" + choice);
		options.processInput();
	}

	private static String name() {
		return Options.currentState().getName();
	}

	private static java.util.List<String> menu() {
		return Arrays.asList(Options.currentState().getChoices());
	}
}
