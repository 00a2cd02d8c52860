package com.bravevo.txtflmobile;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;

import com.bravevo.txtfl.DataImporter;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * First start of an install whose package has no default database: TxtflDatabase cannot copy the
 * asset TxtflDB.db and imports the CSV league from the external files folder instead. The league
 * comes without penalties.csv, which the import skips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CsvImportTest.NoDefaultDatabaseApp.class)
public class CsvImportTest {

	/** The app without assets of its own (the system's only), so the asset copy fails. */
	public static class NoDefaultDatabaseApp extends TxtflMobileApplication {
		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void csvLeagueBecomesLeaguesTeamsPlayersAndDepthCharts() throws Exception {
		TxtflMobileApplication app = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ext = app.getExternalFilesDir(null);
		for (String name : new String[] { "leagues.csv", "teams.csv", "players.csv" })
			Files.copy(new File("data", name).toPath(), new File(ext, name).toPath());

		TxtflDatabase host = new TxtflDatabase(app, app);
		Options options = new Options(new String[] { "--noauto", "--extdir=" + ext }, host);
		for (int i = 0; i < 600 && !options.isLoaded(); i++) Thread.sleep(50);
		assertTrue(options.isLoaded());
		assertEquals(100, host.getProgress());

		League[] leagues = host.getLeagues();
		assertEquals(1, leagues.length);
		String league = leagues[0].getName();
		Team[] teams = host.getTeams(league);
		assertEquals(4, teams.length);
		Season season = new Season();
		season.setId(1);
		for (Team team : teams) {
			Player[] roster = host.getRoster(team, season, 0);
			assertTrue(team.getName() + " has a roster", roster.length >= 20);
			assertFalse(team.getName() + " has a quarterback", team.getRoster().get("qb").isEmpty());
		}
		assertTrue("no penalties.csv: none imported", host.getPenalties().isEmpty());
		// a player's stats of a game are stored and read back with his forced fumbles
		Player player = host.getRoster(teams[0], season, 0)[0];
		player.getStats().setFumblesForced(2);
		host.savePlayerGameStats(new Player[] { player }, 2);
		assertEquals(2, host.getPlayerGameStat(player.getId(), 2).getFumblesForced());
		// a plays file naming a team the league lacks: that play is left out, the others are saved
		int plays = host.getPlays(-1, true).length;
		DataImporter.readPlays(new BufferedReader(new StringReader("Name,Side,Category,Players,LeagueName,Team\n"
				+ "Trick,offense,pass,qb|wr," + league + ",Nobody\nDraw,offense,rush,qb|rb,,\n")), host);
		assertEquals(plays + 1, host.getPlays(-1, true).length);
		// each season of a schedule file gets its own weeks, with Week before SeasonName and a
		// season that starts under the week number the last one ended with
		String rows = "League,Week,SeasonName,TeamVisitor,TeamHost\n";
		for (String week : new String[] { "1,A", "2,A", "1,B", "1,C" }) rows += league + "," + week + ",BRO,CLE\n";
		String seasons = "";
		for (Season s : DataImporter.readSeasons(new BufferedReader(new StringReader(rows)), host)) seasons += s.getName() + s.getWeeks() + " ";
		assertEquals("A2 B1 C1 ", seasons);
		host.close();
	}
}
