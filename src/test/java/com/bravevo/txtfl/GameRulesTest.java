/*
 * Each test drives a single Options whose state is read back statically through
 * Options.currentState(), so every step is a choice pushed by enter followed by processInput. A
 * situation is made by saving the game, deserializing the Options.Match that saveGame wrote,
 * changing its fields and writing it back for loadGame to restore. Random outcomes are found by
 * retry loops that restore the same Match before every attempt, with a fixed cap on attempts.
 * situation needs a running game and calls start on its own when the game is still at league
 * selection.
 */
package com.bravevo.txtfl;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.bravevo.txtflmobile.GamePlayTest;
import com.bravevo.txtflmobile.GameScreen;
import com.bravevo.txtflmobile.R;
import com.bravevo.txtflmobile.TxtflDatabase;
import com.bravevo.txtflmobile.TxtflMobileApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The rules of a game, played through Options as the app drives it (a choice index, -1 = the
 * computer chooses, -2 = back) on the default database: downs, scores, clock and overtime;
 * penalties, a saved game resumed by a new Options, and the game-stats file. A situation is set
 * up as a saved game that loadGame restores; a random outcome is retried from the same situation.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * saved and restore share this one file in the save directory, so each call overwrites the
	 * previous snapshot.
	 */
	private static final String SAVE = "rules.txtfl";
	private Options options;

	@Before
	public void open() throws Exception {
		// A fresh Options before every test, so no game state carries over between tests.
		options = newOptions();
	}

	@Test
	public void backReturnsToThePreviousMenu() {
		enter(0);	// the league
		enter(0);	// one player
		enter(0);	// "Preseason game"
		// Kept so that the team menu shown after going back can be compared with the one first
		// offered.
		List<String> teams = menu();
		enter(1);
		assertEquals("Select your opponent:", Options.currentState().getQuestion());
		// -2 from opponent selection goes back one step, to team selection with the same choices.
		enter(-2);
		assertEquals("TEAM_SELECTION", name());
		assertEquals(teams, menu());
		enter(-2);
		assertEquals("GAME_TYPE_SELECTION", name());

		enter(0);
		enter(0);
		enter(0);
		enter(0);	// heads
		offense();
		List<String> categories = menu();
		enter(categories.indexOf("pass"));
		assertEquals("PLAY_SELECTION", name());
		enter(-2);
		assertEquals("PLAY_CATEGORY_SELECTION", name());
		assertEquals(categories, menu());
	}

	@Test
	public void touchdownGivesSixThenATry() throws Exception {
		Options.Match m = situation(1, 1, 99);
		// The i == 0 guard forces at least one attempt, since the drive play left by setup could
		// already hold a score change of 6.
		for (int i = 0; i < 100 && (i == 0 || options.lastDrivePlay().getScoreChange() != 6); i++) {
			restore(m);
			call("rush");
		}
		// The touchdown should add exactly one entry to the scoring plays already in the restored
		// game.
		int scores = m.scoringPlays.size() + 1;
		assertEquals(m.teamA.getScore() + 6, options.teamA().getScore());
		assertEquals(options.lastDrivePlay(), options.getScoringPlays().get(scores - 1));
		assertEquals(Arrays.asList("pat", "two-point-pass", "two-point-rush"), menu());
		call("pat");
		DrivePlay pat = options.lastDrivePlay();
		assertEquals("pat", pat.getPrimPlayStat().getPlayType());
		assertEquals(m.teamA.getScore() + 6 + pat.getScoreChange(), options.teamA().getScore());
		// The try adds no new scoring-play entry, whatever it scored.
		assertEquals(scores, options.getScoringPlays().size());
		// then team A kicks off
		assertTrue(menu().contains("Kickoff"));
		assertFalse(saved().ballA);
	}

	@Test
	public void failedFourthDownTurnsTheBallOver() throws Exception {
		Options.Match m = situation(4, 10, 30);
		int gain = 10;
		// Retries until the run fell short of the 10 yards needed and left a single play stat.
		for (int i = 0; i < 100 && (gain >= 10 || options.lastDrivePlay().copyStats().length > 1); i++) {
			restore(m);
			call("rush");
			gain = options.lastDrivePlay().getPrimPlayStat().getRecipientDist();
		}
		assertTrue(Options.currentState().getResults().contains("hold on downs"));
		m = saved();
		assertFalse(m.ballA);
		assertEquals(1, m.down);
		// The new offense counts from its own goal, so the spot flips: a gain of 3 from the 30
		// gives 100 - 33 = 67.
		assertEquals(100 - 30 - gain, m.ydline);
		assertEquals(options.teamA().getName() + " on defense. Choose a defensive play:", Options.currentState().getQuestion());
	}

	@Test
	public void anInterceptedThirdOrFourthDownCountsAsAnAttempt() throws Exception {
		Options.Match m = situation(3, 10, 30);
		// The same Match is reused and only its down is changed, so both downs start from one
		// snapshot.
		for (int down = 3; down <= 4; down++) {
			m.down = down;
			// Up to 500 attempts, as an interception needs many retries.
			for (int i = 0; i < 500 && (i == 0 || !options.lastDrivePlay().getResult().equals("int")); i++) {
				restore(m);
				call("pass");
			}
			assertEquals("int", options.lastDrivePlay().getResult());
			assertTrue(options.lastDrivePlay().describeResult(false).contains(" intercepted by "));
			TeamGameStat before = m.teamA.getGameStat(), after = options.teamA().getGameStat();
			// On 3rd down third-down attempts rise by 1 and fourth-down tries by 0; on 4th down
			// the reverse; conversions never change.
			assertEquals(before.getThirdDown() + 4 - down, after.getThirdDown());
			assertEquals(before.getFourthDownTry() + down - 3, after.getFourthDownTry());
			assertEquals(before.getFourthDownConversion(), after.getFourthDownConversion());
		}
	}

	@Test
	public void safetyGivesTwoAndAFreeKick() throws Exception {
		// From its own 1 a run stopped in the end zone is a safety, seen as -2 from the offense's
		// side.
		Options.Match m = situation(1, 10, 1);
		for (int i = 0; i < 200 && (i == 0 || options.lastDrivePlay().getScoreChange() != -2); i++) {
			restore(m);
			call("rush");
		}
		assertTrue(options.lastDrivePlay().getResultList().contains("safety"));
		assertEquals(m.teamB.getScore() + 2, options.teamB().getScore());
		// team A kicks from its 20
		assertTrue(menu().contains("Safety Kick"));
		// The saved line is 80, which is 100 - 20.
		assertEquals(80, saved().ydline);
	}

	@Test
	public void clockAndQuartersAdvance() throws Exception {
		start();
		// 300 matches the seconds per quarter set by newOptions.
		int quarter = 1, time = 300;
		boolean openingKickA = saved().openingKickA;
		while (!Options.currentState().getGameState().equals("END_GAME")) {
			// The computer makes every choice until the game ends.
			enter(-1);
			if (options.currentQuarter() == quarter) {
				// Within a quarter the clock never runs backwards.
				assertTrue(options.currentTime() <= time);
			} else if (quarter < 4) {
				assertEquals(quarter + 1, options.currentQuarter());
				assertEquals(300, options.currentTime());
				// the second half opens with a kickoff to the team that kicked the first
				if (++quarter == 3) assertEquals(openingKickA, saved().ballA);
			}
			time = options.currentTime();
		}
		// The last quarter seen in the loop is the 4th, and the game ended either in overtime or
		// with the clock at 0.
		assertTrue(quarter == 4 && (options.currentQuarter() == 5 || options.currentTime() == 0));
	}

	@Test
	public void tieAtTheEndOfRegulationGoesToOvertime() throws Exception {
		Options.Match m = situation(1, 10, 20);
		m.quarter = 4;
		m.time = 3;
		// Both teams are lifted to 7 above the higher score: A 3 and B 10 give 17, so A gains 14
		// and B gains 7.
		int tied = Math.max(m.teamA.getScore(), m.teamB.getScore()) + 7;
		m.teamA.addScore(4, tied - m.teamA.getScore());
		m.teamB.addScore(4, tied - m.teamB.getScore());
		// With 3 seconds left a rush ends regulation; attempts that broke the tie are retried.
		for (int i = 0; i < 100 && options.currentQuarter() != 5; i++) {
			restore(m);
			call("rush");
		}
		assertEquals(name() + ": " + Options.currentState().getResults(), 5, options.currentQuarter());
		assertEquals(1, options.game().getOt());
		assertTrue(Options.currentState().getResults().contains("overtime"));
		// the next score wins: no try after it
		while (!Options.currentState().getGameState().equals("END_GAME")) enter(-1);
		// When the game ended with a winner, its last play must be a scoring play; a tie skips the
		// check.
		if (options.teamA().getScore() != options.teamB().getScore())
			assertTrue(options.getScoringPlays().contains(options.lastDrivePlay()));
	}

	@Test
	public void aPenaltyAcceptedMovesTheBallAndRepeatsTheDownDeclinedThePlayStands() throws Exception {
		Options.Match m = lateAndClose();
		Penalty p = null;
		// Retries until the snap stops at penalty selection with a flag for which isEnd is false.
		for (int i = 0; i < 400 && (p == null || p.isEnd()); i++) {
			restore(m);
			call("rush");
			p = name().equals("PENALTY_SELECTION") ? options.lastDrivePlay().getPenalties().get(0) : null;
		}
		assertEquals("defense", p.getSide());
		assertEquals(Arrays.asList("Accept", "Decline"), menu());
		Options.Match flagged = saved();
		// The runner's attempts before any choice, to tell whether the flagged run is counted.
		int runs = flagged.flagPlay.getPrimPlayStat().getRecipient().getStats().getRunAtt();

		// Accept: with a distance of 5 the ball goes from the 30 to the 35 and 3rd & 10 becomes
		// 3rd & 5.
		enter(0);
		Options.Match now = saved();
		assertEquals(30 + p.getDistance(), now.ydline);
		assertEquals(3, now.down);
		assertEquals(10 - p.getDistance(), now.toGo);
		assertTrue(options.lastDrivePlay().getPenalties().get(0).isAccepted());
		assertEquals(flagged.teamB.getGameStat().getPenalties() + 1, options.teamB().getGameStat().getPenalties());
		assertEquals(runs, options.lastDrivePlay().getPrimPlayStat().getRecipient().getStats().getRunAtt());

		// The flagged snapshot is restored so that Decline starts from the same point as Accept
		// did.
		restore(flagged);
		enter(1);
		now = saved();
		assertEquals(Arrays.asList(flagged.ballA, flagged.ydline, flagged.down, flagged.toGo),
			Arrays.asList(now.ballA, now.ydline, now.down, now.toGo));
		assertEquals(flagged.teamB.getGameStat().getPenalties(), options.teamB().getGameStat().getPenalties());
		// Declined, the run stands and counts as one attempt, and no penalty is charged.
		assertEquals(runs + 1, options.lastDrivePlay().getPrimPlayStat().getRecipient().getStats().getRunAtt());
	}

	@Test
	public void theScoreboardShowsAnAnsweredFlagAtOnce() throws Exception {
		// Every sound gets a duration of 1000, so sound playback in the screen can finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameScreen screen = GamePlayTest.startGameScreen(300);
		options = TxtflMobileApplication.getGame();
		// Closes the defaults dialog so that the game moves on to the coin toss.
		screen.findViewById(R.id.fragment_container).findViewById(R.id.defaults_dialog_btnOk).performClick();
		GamePlayTest.waitFor("COIN_SELECTION");
		enter(0);	// heads
		Options.Match m = lateAndClose();
		for (int i = 0; i < 400 && !name().equals("PENALTY_SELECTION"); i++) {
			restore(m);
			screen.findViewById(R.id.btngo).performClick();	// the category
			GamePlayTest.turn(screen);
			screen.findViewById(R.id.btngo).performClick();	// the play, and the snap
			GamePlayTest.turn(screen);
		}
		ListView grid = (ListView) screen.findViewById(R.id.listview00);
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// Accept
		GamePlayTest.turn(screen);
		// The expected down and yard line come from the game itself, not from the views.
		Scoreboard now = options.getScoreboard(true);
		assertEquals(now.getDownToGo() + " " + now.getYardline(),
			((TextView) screen.findViewById(R.id.scoreboard_down)).getText() + " "
			+ ((TextView) screen.findViewById(R.id.scoreboard_yardline)).getText());
	}

	@Test
	public void aGameSavedMidDriveContinuesInANewOptions() throws Exception {
		// The game starts here, so the save below holds a live drive.
		situation(2, 7, 44);
		int down = 2, toGo = 7, ydline = 44;
		int scoreA = options.teamA().getScore(), scoreB = options.teamB().getScore();
		int time = options.currentTime(), quarter = options.currentQuarter();
		String question = Options.currentState().getQuestion();
		options.saveGame("current.txtfl");

		// A brand-new Options, so everything that follows comes from the file alone.
		options = newOptions();
		assertTrue(options.loadGame("current.txtfl"));
		assertEquals("PLAY_CATEGORY_SELECTION", name());
		assertEquals(question, Options.currentState().getQuestion());
		assertEquals(Arrays.asList(time, quarter, scoreA, scoreB),
			Arrays.asList(options.currentTime(), options.currentQuarter(), options.teamA().getScore(), options.teamB().getScore()));
		// The first play after loading must start from the down, distance, spot, clock and scores
		// saved.
		call("pass");
		DrivePlay dp = options.lastDrivePlay();
		assertEquals(Arrays.asList(down, toGo, ydline, time, quarter, scoreA, scoreB),
			Arrays.asList(dp.getDown(), dp.getStartYdsToGo(), dp.getYdline(), dp.getTime(), dp.getQuarter(), dp.getOfScore(), dp.getDfScore()));
	}

	@Test
	public void theStatsFileOfAFinishedGameIsReadBack() throws Exception {
		options.setWriteStatsToFile(true);
		// 60 seconds a quarter keeps the computer-played game short.
		options.setTimePerQuarter(60);
		start();
		while (!Options.currentState().getGameState().equals("END_GAME")) enter(-1);
		// Concatenating with an empty string turns a null result into "null", so the assertions
		// fail instead of throwing.
		String summary = "" + Game.readGameStats("" + options.game().getGameID());
		assertTrue(summary.startsWith(options.teamA().getName() + ": "));
		assertTrue(summary.contains(options.teamA().getName() + " " + options.teamA().getScore() + ", "
			+ options.teamB().getName() + " " + options.teamB().getScore()));
		assertTrue(summary.contains("Play-by-play:"));
		assertTrue(Options.currentState().getResults().contains("Game stats summary saved to "));
	}

	/** An Options on the default database, opened as the app opens it. */
	private static Options newOptions() throws Exception {
		TxtflMobileApplication app = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		// The database loads in the background, so the loop waits up to 600 x 50 ms = 30 s for it.
		Options options = new Options(new String[] { "--noauto", "--extdir=" }, new TxtflDatabase(app, app));
		for (int i = 0; i < 600 && !options.isLoaded(); i++) Thread.sleep(50);
		// The app directory is set before initialize, and the quarter length after it.
		Options.setAppDir(app.getFilesDir());
		options.initialize();
		options.setTimePerQuarter(300);
		return options;
	}

	/** A preseason game of the first two teams, set up as GameLoadTask replays the setup panel. */
	private void start() {
		enter(0);	// the league
		enter(0);	// one player
		enter(0);	// "Preseason game"
		enter(0);	// your team
		enter(0);	// the opponent
		assertEquals("COIN_SELECTION", name());
		enter(0);	// heads
	}

	/** Team A's play category menu on the given down, yards to go and yard line (own goal = 0). */
	private Options.Match situation(int down, int toGo, int ydline) throws Exception {
		// Only a game not yet started is set up, so later calls keep the current game.
		if (name().equals("LEAGUE_SELECTION")) start();
		offense();
		Options.Match m = saved();
		m.down = down;
		m.toGo = toGo;
		m.ydline = ydline;
		// Writing the changed Match back through loadGame puts the game on the new down, distance
		// and spot.
		restore(m);
		return m;
	}

	/** Team A's play category menu on 3rd & 10 at its 30 late in the game, a point behind: the defense may be flagged on a snap. */
	private Options.Match lateAndClose() throws Exception {
		Options.Match m = situation(3, 10, 30);
		m.quarter = 4;
		m.time = 100;
		// The score is added in quarter 4 so that B leads by one: A 7 and B 3 means B gains 5.
		m.teamB.addScore(4, m.teamA.getScore() + 1 - m.teamB.getScore());
		return m;
	}

	/** -1 until team A calls a play from scrimmage. */
	private void offense() {
		// Passes with the computer's choices (kickoffs, defense, tries) until team A's category
		// menu offers "rush".
		String question = options.teamA().getName() + " on offense. Choose a play category:";
		while (!question.equals(Options.currentState().getQuestion()) || !menu().contains("rush")) enter(-1);
	}

	/** Team A calls the first play of the category; the computer defends. */
	private void call(String category) {
		// A category missing from the menu gives index -1, which lets the computer choose instead.
		enter(menu().indexOf(category));
		enter(0);
	}

	/** The game as saveGame stores it. */
	private Options.Match saved() throws Exception {
		options.saveGame(SAVE);
		// The file holds just the one Options.Match that saveGame wrote.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(Options.saveDirectory(), SAVE)));
		Options.Match m = (Options.Match) in.readObject();
		in.close();
		return m;
	}

	/** Restores the game through loadGame. */
	private void restore(Options.Match m) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Options.saveDirectory(), SAVE)));
		out.writeObject(m);
		out.close();
		assertTrue(options.loadGame(SAVE));
	}

	private void enter(int choice) {
		// Input is entered as text and takes effect only on the processInput that follows.
		Options.getInput().enter("" + choice);
		options.processInput();
	}

	private static String name() {
		return Options.currentState().getName();
	}

	private static List<String> menu() {
		return Arrays.asList(Options.currentState().getChoices());
	}
}
