package com.bravevo.txtflmobile;

import static com.bravevo.txtflmobile.StatsScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravevo.txtfl.DataImporter;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The team dialog opened from the stats screen's teams list: the stats tab lists the season's
 * players, the manager tab saves the team, the roster tab swaps two players' depths, and a roster
 * row opens the player dialog, which saves the player's skills within the sum rule of
 * Player.adjustSkills.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamDialogTest {

	private TxtflDatabase host;

	/** Opens the team's dialog from the teams list. */
	private Dialog openTeam(String name) throws Exception {
		return openTeam(LEAGUE, name);
	}

	private Dialog openTeam(String league, String name) throws Exception {
		if (host == null) host = openDatabase();
		StatsScreen screen = openGroupings(league);
		ListView list = screen.findViewById(R.id.stats_list);
		tapRow(list, "Teams");
		tapRow(list, name);
		Dialog dialog = openDialog();
		assertTrue(dialog instanceof TeamDialog);
		return dialog;
	}

	/** The roster tab's rows (after the header), each a player's row with its check box. */
	private static ArrayList<View> rosterRows(Dialog dialog) {
		dialog.findViewById(R.id.team_roster_btn).performClick();
		ViewGroup table = dialog.findViewById(R.id.roster_central_layout);
		ArrayList<View> rows = new ArrayList<View>();
		for (int i = 1; i < table.getChildCount(); i++) rows.add(table.getChildAt(i));
		return rows;
	}

	private static View row(ArrayList<View> rows, String name) {
		for (View row : rows)
			if (((TextView) row.findViewById(R.id.roster_row_00_tv)).getText().toString().equals(name)) return row;
		throw new AssertionError("no row " + name);
	}

	/** Drags a skill or coaching bar to the value (in tenths) as a finger does. */
	private static void drag(Dialog dialog, int barId, int tenths) {
		SeekBar bar = dialog.findViewById(barId);
		bar.setProgress(tenths);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private Team readTeam(String name) {
		return host.getTeam(StatsScreenTest.LEAGUE, name);
	}

	@Test
	public void editedTeamIsSaved() throws Exception {
		host = openDatabase();
		host.getDatabase().execSQL("INSERT INTO Conferences (ConferenceName, LeagueName) VALUES ('North', ?)", new Object[] { LEAGUE });
		Dialog dialog = openTeam("Comets");
		int id = readTeam("Comets").getTeamID();
		// a conference without divisions hides the division spinner; the team's own shows it again
		Spinner conference = dialog.findViewById(R.id.team_stat_conference_spinner);
		View division = dialog.findViewById(R.id.team_stat_division_spinner);
		int own = conference.getSelectedItemPosition();
		conference.setSelection(((ArrayAdapter<String>) conference.getAdapter()).getPosition("North"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, division.getVisibility());
		conference.setSelection(own);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, division.getVisibility());
		((EditText) dialog.findViewById(R.id.team_stat_name_tv)).setText("Meteors");
		((EditText) dialog.findViewById(R.id.team_stat_city_tv)).setText("Lake City");
		drag(dialog, R.id.teamStat_seekBar_pass, 15);
		drag(dialog, R.id.teamStat_seekBar_run, 5);
		clickOk(dialog);
		Team saved = host.getTeam(id);
		assertEquals("Meteors", saved.getName());
		assertEquals("Lake City", saved.getHometown());
		assertEquals(1.5, saved.getPassCoaching(), 1e-9);
		assertEquals(0.5, saved.getRunCoaching(), 1e-9);

		// a device locale with a decimal comma
		Locale.setDefault(Locale.GERMANY);
		try {
			dialog = openTeam("Meteors");
			drag(dialog, R.id.teamStat_seekBar_pass, 12);
			clickOk(dialog);
		} finally {
			Locale.setDefault(Locale.US);
		}
		assertEquals(1.2, host.getTeam(id).getPassCoaching(), 1e-9);
	}

	@Test
	public void statsTabListsThePlayersOfTheSeasonsGames() throws Exception {
		host = openDatabase();
		statsTabListsTheGames(LEAGUE, seasonGame(host)[1]);
		// a downloaded league's own season, which the import stores before the players
		String sample = "stubs/leagues/Sample_League-";
		DataImporter.readLeagues(Files.newBufferedReader(Paths.get(sample + "leagues.csv")), host);
		DataImporter.readTeams(Files.newBufferedReader(Paths.get(sample + "teams.csv")), host);
		DataImporter.readSeasons(Files.newBufferedReader(Paths.get(sample + "seasons.csv")), host);
		DataImporter.readPlayers(Files.newBufferedReader(Paths.get(sample + "players.csv")), host);
		statsTabListsTheGames("Sample League", seasonGame(host, host.getSeasons("Sample League")[0])[1]);
	}

	/**
	 * The team's kicker makes field goals of 32 and 34 yards in its games of the league's season's
	 * first two weeks; its dialog, on that season, lists the quarterback on the roster tab, and on
	 * the stats tab his passing yards and the kicker's longest field goal.
	 */
	private void statsTabListsTheGames(String league, Team team) throws Exception {
		Player qb = team.getRoster().get("qb").get(0), kicker = team.getRoster().get("k").get(0);
		for (int week = 0; week < 2; week++)
			for (Game game : host.getGames(host.getSeasons(league)[0].getId(), week, -1))
				if (game.getTeamHostID() == team.getTeamID() || game.getTeamVisitorID() == team.getTeamID()) {
					kicker.getStats().setKickFGAtt(1);
					kicker.getStats().setKickFG(1);
					kicker.getStats().setKickFGLg(32 + 2 * week);
					host.savePlayerGameStats(new Player[] { kicker }, game.getGameID());
				}
		Dialog dialog = openTeam(league, team.getName());
		row(rosterRows(dialog), qb.getName());
		dialog.findViewById(R.id.team_stats_btn).performClick();
		// the team's name, the passing header, then the quarterback's row
		ViewGroup table = dialog.findViewById(R.id.stats_central_layout);
		View row = table.getChildAt(2);
		assertEquals(qb.getName(), ((TextView) row.findViewById(R.id.box_player_stat_row_00_tv)).getText().toString());
		assertEquals("260", ((TextView) row.findViewById(R.id.box_player_stat_row_03_tv)).getText().toString());
		// the kicking row: name, made/attempted, percentage, Long
		for (int i = table.getChildCount() - 1; ; i--) {
			row = table.getChildAt(i);
			if (((TextView) row.findViewById(R.id.box_player_stat_row_00_tv)).getText().toString().equals(kicker.getName())) break;
		}
		assertEquals("2/2", ((TextView) row.findViewById(R.id.box_player_stat_row_01_tv)).getText().toString());
		assertEquals("34", ((TextView) row.findViewById(R.id.box_player_stat_row_03_tv)).getText().toString());
	}

	@Test
	public void swappedPlayersChangeDepthsInTheDatabase() throws Exception {
		Dialog dialog = openTeam("Comets");
		Season pool = new Season();
		pool.setId(1);
		Team team = readTeam("Comets");
		host.getRoster(team, pool, 0);
		Player first = team.getRoster().get("qb").get(0), second = team.getRoster().get("qb").get(1);

		ArrayList<View> rows = rosterRows(dialog);
		row(rows, first.getName()).findViewById(R.id.roster_row_check).performClick();
		row(rows, second.getName()).findViewById(R.id.roster_row_check).performClick();
		dialog.findViewById(R.id.roster_swap_btn).performClick();

		host.getRoster(team, pool, 0);
		assertEquals(second.getName(), team.getRoster().get("qb").get(0).getName());
		assertEquals(first.getName(), team.getRoster().get("qb").get(1).getName());

		// in a franchise, a row left at 'temp' by an earlier swap fails the first try; the retry swaps
		host.getDatabase().execSQL("UPDATE DepthCharts SET FranchiseID = 1 WHERE TeamID = ?", new Object[] { team.getTeamID() });
		host.getDatabase().execSQL("INSERT INTO DepthCharts (TeamID, Depth, Pos, PlayerID, FranchiseID) VALUES (?, 2, 'temp', 0, 1)", new Object[] { team.getTeamID() });
		Franchise franchise = new Franchise();
		franchise.setId(1);
		((RosterView) dialog.findViewById(R.id.team_rosterview)).setFranchise(franchise);
		rows = rosterRows(dialog);
		row(rows, second.getName()).findViewById(R.id.roster_row_check).performClick();
		row(rows, first.getName()).findViewById(R.id.roster_row_check).performClick();
		dialog.findViewById(R.id.roster_swap_btn).performClick();
		pool.setFranchiseID(1);
		host.getRoster(team, pool, 0);
		assertEquals(first.getName(), team.getRoster().get("qb").get(0).getName());
		assertEquals(second.getName(), team.getRoster().get("qb").get(1).getName());
	}

	@Test
	public void playerSkillsAreSavedWithinTheirLimit() throws Exception {
		Dialog teamDialog = openTeam("Comets");
		View row = rosterRows(teamDialog).get(0);
		int id = Integer.parseInt(((TextView) row.findViewById(R.id.roster_row_id_tv)).getText().toString());

		host.getDatabase().execSQL("UPDATE PlayerGameStats SET sack = 2, defInt = 1 WHERE PlayerID = ?", new Object[] { id });
		row.performClick();
		Dialog dialog = openDialog();
		assertTrue(dialog instanceof PlayerStatDialog);
		// the defense tab's totals
		dialog.findViewById(R.id.player_stat_def_btn).performClick();
		ListView list = dialog.findViewById(R.id.player_stat_list);
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("2.0", ((TextView) footer.findViewById(R.id.player_stat_row_02_tv)).getText().toString());
		assertEquals("1", ((TextView) footer.findViewById(R.id.player_stat_row_03_tv)).getText().toString());
		drag(dialog, R.id.playerStat_seekBar_hands, 12);
		drag(dialog, R.id.playerStat_seekBar_feet, 8);
		drag(dialog, R.id.playerStat_seekBar_build, 11);
		drag(dialog, R.id.playerStat_seekBar_smarts, 9);
		clickOk(dialog);
		Player saved = host.getPlayer(id);
		assertArrayEquals(new double[] { 1.2, 0.8, 1.1, 0.9 },
				new double[] { saved.getHands(), saved.getFeet(), saved.getBuild(), saved.getSmarts() }, 1e-9);

		// more skill points than the limit: the error text, and the skills are not stored as given
		row = rosterRows(teamDialog).get(0);
		assertEquals("" + id, ((TextView) row.findViewById(R.id.roster_row_id_tv)).getText().toString());
		row.performClick();
		Dialog again = openDialog();
		for (int bar : new int[] { R.id.playerStat_seekBar_hands, R.id.playerStat_seekBar_feet,
				R.id.playerStat_seekBar_build, R.id.playerStat_seekBar_smarts })
			drag(again, bar, 20);
		clickOk(again);
		assertEquals(again.getContext().getString(R.string.player_stat_err_skills), ShadowToast.getTextOfLatestToast());
		saved = host.getPlayer(id);
		assertTrue(saved.getHands() + saved.getFeet() + saved.getBuild() + saved.getSmarts() < 4.01);

		// a device locale with a decimal comma
		Locale.setDefault(Locale.GERMANY);
		try {
			rosterRows(teamDialog).get(0).performClick();
			dialog = openDialog();
			drag(dialog, R.id.playerStat_seekBar_hands, 7);
			clickOk(dialog);
		} finally {
			Locale.setDefault(Locale.US);
		}
		assertEquals(0.7, host.getPlayer(id).getHands(), 1e-9);
	}

	private static void clickOk(Dialog dialog) {
		View ok = dialog instanceof PlayerStatDialog ? dialog.findViewById(R.id.player_dialog_btnOk) : null;
		if (ok == null) {
			// the team dialog's button row: Cancel, OK
			ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			ViewGroup buttons = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
			ok = buttons.getChildAt(1);
		}
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
