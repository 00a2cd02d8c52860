package com.bravevo.txtflmobile;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Spinner;

import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.FootballSim;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.LeagueConference;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.SeasonStandings;
import com.bravevo.txtfl.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Seasons and franchises on the default database, set up as GameLoadTask replays the setup panel
 * and played with -1 (the computer chooses) at every prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonTest {

	private TxtflDatabase host;
	private Options options;
	private String league;
	private Team[] teams;

	@Before
	public void open() throws Exception {
		TxtflMobileApplication app = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		host = new TxtflDatabase(app, app);
		options = new Options(new String[] { "--noauto", "--extdir=" }, host);
		for (int i = 0; i < 600 && !options.isLoaded(); i++) Thread.sleep(50);
		options.initialize();
		options.setTimePerQuarter(120);
		league = host.getLeagues()[0].getName();
		teams = host.getTeams(league);
	}

	@Test
	public void shortSeasonPlaysEveryWeekThenPlayoffsAndBowl() throws Exception {
		Season.setPlayoffDepth(2);
		String team = teams[0].getName();
		boolean more = replay(1, team, 0);	// "Start new season", 5 weeks
		Season[] seasons = host.getSeasons(league);
		int pick = seasons.length - 1;
		while (more) {
			play();
			more = replay(2, team, pick);	// "Continue season"
		}
		Season season = host.getSeason(host.getSeasons(league)[pick].getId());
		assertEquals(5, season.getWeeks());
		assertEquals(1, season.getDoneStatus());

		// every regular week: both games stored done, with their scores
		HashMap<Integer, Integer> played = new HashMap<Integer, Integer>();
		int points = 0;
		for (int week = 0; week < 5; week++) {
			assertEquals(0, host.getGames(season.getId(), week, 0).length);
			Game[] games = host.getGames(season.getId(), week, 1);
			assertEquals(2, games.length);
			for (Game g : games) {
				assertEquals("regular", g.getGameType());
				points += g.getVisitorTotal() + g.getHostTotal();
				for (int id : new int[] { g.getTeamVisitorID(), g.getTeamHostID() }) {
					played.put(id, played.containsKey(id) ? played.get(id) + 1 : 1);
				}
			}
		}
		assertTrue(points > 0);
		assertEquals(2, host.getGamesForWeek(3).length);

		// the standings count every game played, and their points add up to the scores
		League lg = host.getLeague(league);
		lg.load(host);
		lg.seasonReport(host, season);
		int pointsFor = 0;
		for (LeagueConference conf : lg.getConferences()) {
			SeasonStandings standings = SeasonStandings.forConference(conf);
			for (Team t : conf.getTeams()) {
				int id = t.getTeamID();
				assertEquals(t.getName(), (int) played.get(id),
					standings.getWins(id) + standings.getLosses(id) + standings.getTies(id));
				pointsFor += standings.getPointsFor(id);
			}
		}
		assertEquals(points, pointsFor);
		// a category that only the second of two standings has is kept when they merge
		SeasonStandings sub = new SeasonStandings(), withConf = new SeasonStandings();
		sub.recordWin(7);
		withConf.putSubStandings("Conf", sub);
		assertEquals(1, SeasonStandings.merge(new SeasonStandings(), withConf).getSubStandingsByName("Conf").getWins(7));

		// playoffs: in each conference its two best teams, the better one hosting
		Game[] playoffs = host.getGames(season.getId(), 5, 1);
		assertEquals(2, playoffs.length);
		HashSet<Integer> winners = new HashSet<Integer>();
		for (Game g : playoffs) {
			assertEquals("playoffs", g.getGameType());
			LeagueConference conf = lg.conferenceFor(g.getTeamHostID());
			assertTrue(conf.containsTeam(g.getTeamVisitorID()));
			SeasonStandings standings = SeasonStandings.forConference(conf);
			assertTrue(standings.getPct(g.getTeamHostID()) >= standings.getPct(g.getTeamVisitorID()));
			winners.add(g.getVisitorTotal() > g.getHostTotal() ? g.getTeamVisitorID() : g.getTeamHostID());
		}
		// the bowl pairs the two finalists; nothing comes after it
		Game[] bowl = host.getGames(season.getId(), 6, 1);
		assertEquals(1, bowl.length);
		assertEquals("tXtFL Bowl", bowl[0].getGameType());
		assertEquals(winners, new HashSet<Integer>(Arrays.asList(bowl[0].getTeamVisitorID(), bowl[0].getTeamHostID())));
		assertEquals(6, host.getLastWeek(season.getId(), -1));

		// "Continue season" on the setup panel: the season is finished, and the panel stays
		// through the screen's own pause and resume
		((TxtflMobileApplication) RuntimeEnvironment.getApplication()).setGame(options);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameScreen screen = GamePlayTest.startGameScreen(120);
		View panel = screen.getDefaultsDialog().getView();
		((Spinner) panel.findViewById(R.id.defaults_dialog_spinnerGameType)).setSelection(2);
		GamePlayTest.idle();
		((Spinner) panel.findViewById(R.id.defaults_dialog_spinnerSeason)).setSelection(pick);
		panel.findViewById(R.id.defaults_dialog_btnOk).performClick();
		StatsScreenTest.waitFor(() -> screen.getGoogleFragment().getQuickGameTask().getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(screen.getString(R.string.defaults_dialog_errSeasonDone), ShadowToast.getTextOfLatestToast());
		GamePlayTest.controller.pause().resume();
		GamePlayTest.idle();
		assertTrue(screen.getDefaultsDialog().isVisible());
		GamePlayTest.controller.pause().stop().destroy();
	}

	@Test
	public void theStatsFileOfAWeekTwoGameShowsTheRecordsBeforeIt() throws Exception {
		Options.setAppDir(RuntimeEnvironment.getApplication().getFilesDir());
		options.setWriteStatsToFile(true);
		String team = teams[0].getName();
		replay(1, team, 0);	// "Start new season", 5 weeks
		play();
		replay(2, team, host.getSeasons(league).length - 1);	// "Continue season": week 2
		play();
		// each team has played one game: "Name: 1-0-0 -> 1"
		String[] header = ("" + Game.readGameStats("" + options.game().getGameID())).split("\\R");
		for (int i = 0; i < 2; i++) assertTrue(header[i], header[i].matches(".*: (1-0-0|0-1-0|0-0-1) -> [1-4]"));
	}

	@Test
	public void franchiseOffseasonRetiresVeteransAndDraftsIntoEmptySlots() throws Exception {
		Season.setPlayoffDepth(1);
		FootballSim.setRetirementThreshold(0);	// any season played is past it
		Franchise.setDefaultCount(3);
		String team = teams[1].getName();
		replay(3, team, 0);	// "Start new franchise", 5 weeks
		int franchise = host.getFranchises(league).size() - 1;
		Season first = options.season();
		while (!Options.currentState().getName().equals("OFFSEASON_SELECTION")) {
			play();
			replay(4, team, franchise, 0);	// "Continue franchise", its first season
		}
		// the veterans of the first season (a year or more in the league) and the opening draft
		HashSet<Integer> veterans = new HashSet<Integer>();
		HashSet<Integer> before = new HashSet<Integer>();
		for (Team t : teams) {
			for (Player p : host.getRoster(t, first, 0)) {
				before.add(p.getId());
				if (p.getYear() > 0) veterans.add(p.getId());
			}
		}
		assertFalse(veterans.isEmpty());

		enter(-1);	// "Continue": the offseason
		Season next = options.season();
		assertEquals(first.getYear() + 1, next.getYear());
		assertEquals(first.getFranchiseID(), next.getFranchiseID());
		assertEquals(Arrays.asList(team), menu());
		HashSet<Integer> retired = new HashSet<Integer>();
		for (Team t : teams) {
			for (Player p : host.getRoster(t, first, 1)) retired.add(p.getId());
		}
		assertTrue(retired.containsAll(veterans));
		int drafted = 0;
		for (Team t : teams) {
			for (Player p : host.getRoster(t, next, 0)) {
				assertFalse(p.getName(), retired.contains(p.getId()));
				if (!before.contains(p.getId())) drafted++;
			}
			// every position keeps its three depth slots filled
			for (String pos : t.getRoster().keySet()) {
				List<Player> depth = t.getRoster().get(pos);
				assertEquals(t.getName() + " " + pos, 3, depth.size());
			}
		}
		assertTrue(drafted > 0);

		enter(0);	// the franchise's team: the first week of its second season
		assertEquals("COIN_SELECTION", Options.currentState().getName());
		assertEquals(next.getId(), options.game().getSeasonID());
	}

	/**
	 * GameLoadTask.loadGame's replay: the league, one player, the game type, a new franchise's
	 * team, the season picks, then your team, or loadSeason when the menu has no team. False when
	 * loadSeason says that the season is finished.
	 */
	private boolean replay(int gameType, String team, int... picks) {
		options.reset();
		enter(0);
		enter(0);
		enter(gameType);
		if (gameType == 3) enter(menu().indexOf(team));
		for (int pick : picks) enter(pick);
		if (menu().contains(team)) {
			enter(menu().indexOf(team));
			return true;
		}
		try {
			options.loadSeason(null);
			return true;
		} catch (AbortException e) {
			return false;
		}
	}

	/** -1 at every prompt until the week ends. */
	private void play() {
		while (!Options.currentState().getGameState().equals("END_GAME")) enter(-1);
	}

	private void enter(int choice) {
		Options.getInput().enter("" + choice);
		options.processInput();
	}

	private static List<String> menu() {
		return new ArrayList<String>(Arrays.asList(Options.currentState().getChoices()));
	}
}
