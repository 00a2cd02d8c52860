package com.bravevo.txtflmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The stats screen: the league leaders of a season with a played game, and downloading a league
 * from the league server stand-in (stubs/leagues), served here from the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsScreenTest {

	static final String LEAGUE = "Default League";

	/** The database and game as the splash sets them up (the default database is copied). */
	static TxtflDatabase openDatabase() throws Exception {
		TxtflMobileApplication app = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TxtflDatabase host = new TxtflDatabase(app, app);
		Options options = new Options(new String[] { "--noauto", "--extdir=" + MobileUtils.getStorageDir(app) }, host);
		app.setGame(options);
		waitFor(options::isLoaded);
		return host;
	}

	/** Runs the main looper and the app's background tasks until the condition holds. */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps the row of the stats list whose first column reads text. */
	static void tapRow(ListView list, String text) {
		for (int i = 1; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (text.equals(item instanceof Cursor ? ((Cursor) item).getString(1) : item)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + text);
	}

	/** The stats screen drilled down to the league's groupings (no franchise). */
	static StatsScreen openGroupings(String league) {
		StatsScreen screen = Robolectric.buildActivity(StatsScreen.class).setup().get();
		ListView list = screen.findViewById(R.id.stats_list);
		tapRow(list, league);
		tapRow(list, league + " " + screen.getString(R.string.stats_screen_franchiseNone));
		return screen;
	}

	static Dialog openDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A two-week season opened as "Start new season" opens it, with its first game played. */
	static Team[] seasonGame(TxtflDatabase host) {
		return seasonGame(host, Season.openSeason(LEAGUE, -1, host, 2030, 2, null));
	}

	/**
	 * The first game of the season's first week stored as a finished game stores its players'
	 * stats (the league's players, as Options loads them for the game): both quarterbacks passed.
	 * Returns the game's two teams, visitor first, with their rosters.
	 */
	static Team[] seasonGame(TxtflDatabase host, Season season) {
		Game game = host.getGames(season.getId(), 0, 0)[0];
		Team[] teams = { host.getTeam(game.getTeamVisitorID()), host.getTeam(game.getTeamHostID()) };
		Season pool = new Season();
		pool.setId(1);
		for (int t = 0; t < 2; t++) {
			host.getRoster(teams[t], pool, 0);
			Player qb = teams[t].getRoster().get("qb").get(0);
			qb.getStats().setPassAtt(20);
			qb.getStats().setPassCmp(t == 0 ? 10 : 15);
			qb.getStats().setPassYds(t == 0 ? 120 : 260);
			qb.getStats().setPassTD(t);
			host.savePlayerGameStats(new Player[] { qb }, game.getGameID());
		}
		game.setDone(1);
		host.saveGame(game);
		return teams;
	}

	@Test
	public void leadersOfASeasonRankItsPassers() throws Exception {
		TxtflDatabase host = openDatabase();
		Team[] teams = seasonGame(host);
		Player[] qbs = { teams[0].getRoster().get("qb").get(0), teams[1].getRoster().get("qb").get(0) };

		StatsScreen screen = openGroupings(LEAGUE);
		ListView list = screen.findViewById(R.id.stats_list);
		tapRow(list, "League leaders");
		tapRow(list, "2030 Season");
		tapRow(list, "Passing");
		waitFor(() -> list.getItemAtPosition(1) instanceof Cursor);
		Cursor first = (Cursor) list.getItemAtPosition(1);
		assertEquals(qbs[1].getName(), first.getString(1));
		assertEquals("260", first.getString(2));
		Cursor second = (Cursor) list.getItemAtPosition(2);
		assertEquals(qbs[0].getName(), second.getString(1));
		assertEquals("120", second.getString(2));

		// the leader opens the player dialog
		tapRow(list, qbs[1].getName());
		assertTrue(openDialog() instanceof PlayerStatDialog);
		assertEquals(qbs[1].getName(), ((EditText) openDialog().findViewById(R.id.player_stat_name_tv)).getText().toString());
	}

	@Test
	public void importAddsTheSampleLeagueAndASecondImportOffersAnUpdate() throws Exception {
		TxtflDatabase host = openDatabase();
		// the league server stand-in's folder, served from here
		Path root = Files.createTempDirectory("leagues");
		for (File f : new File("stubs/leagues").listFiles())
			if (f.isFile()) Files.copy(f.toPath(), root.resolve(f.getName()));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.prefs_league_server),
						"http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
		try {
			// as the setup panel's download button opens it
			Intent intent = new Intent().putExtra("sel_text", "league_import");
			StatsScreen screen = Robolectric.buildActivity(StatsScreen.class, intent).setup().get();
			Dialog dialog = importFromList(screen, screen.getString(R.string.stats_screen_leaguesAvail));
			assertTrue(dialog.findViewById(R.id.import_dialog_import_btn).isEnabled());
			dialog.findViewById(R.id.import_dialog_import_btn).performClick();
			waitFor(() -> !dialog.isShowing());
			assertEquals(4, host.getTeams("Sample League").length);
			Season pool = new Season();
			pool.setId(1);
			assertEquals(26, host.getRoster(host.getTeam("Sample League", "Hawks"), pool, 0).length);
			screen.finish();
			assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
			assertEquals("Sample League", shadowOf(screen).getResultIntent().getStringExtra("league_import"));

			// the server gets a newer version: the list and the dialog offer an update
			for (String name : new String[] { "names2.csv", "Sample_League-description.csv" })
				Files.write(root.resolve(name), new String(Files.readAllBytes(root.resolve(name))).replace("1.0", "1.1").getBytes());
			// and a second-string running back of the Owls
			Files.write(root.resolve("Sample_League-players.csv"), "Zed Newman,Sample League,Owls,RB2,0.9,1.3,1.0,0.8,1,100\n".getBytes(), StandardOpenOption.APPEND);
			StatsScreen again = Robolectric.buildActivity(StatsScreen.class, intent).setup().get();
			Dialog update = importFromList(again, again.getString(R.string.stats_screen_leaguesUpdate));
			Button button = update.findViewById(R.id.import_dialog_import_btn);
			assertEquals(again.getString(R.string.import_dialog_importUpdate), button.getText().toString());
			button.performClick();
			waitFor(() -> !update.isShowing());
			assertEquals("1.1", host.getLeague("Sample League").getVersion());
			assertEquals(4, host.getTeams("Sample League").length);
			// the added player is on his team's roster; the one already there has one depth row
			Team owls = host.getTeam("Sample League", "Owls");
			host.getRoster(owls, pool, 0);
			assertEquals(Arrays.asList("Dan Zane", "Zed Newman"), owls.getRoster().get("rb").stream().map(Player::getName).collect(Collectors.toList()));
		} finally {
			server.stop(0);
		}
	}

	/** Waits for the downloaded league list, checks the sample league's status and opens it. */
	private static Dialog importFromList(StatsScreen screen, String status) throws Exception {
		ListView list = screen.findViewById(R.id.stats_list);
		waitFor(() -> list.getItemAtPosition(1) instanceof Cursor);
		assertEquals(status, ((Cursor) list.getItemAtPosition(1)).getString(2));
		tapRow(list, "Sample League");
		Dialog dialog = openDialog();
		assertTrue(dialog instanceof ImportDialog);
		waitFor(() -> ((android.widget.TextView) dialog.findViewById(R.id.import_dialog_version_tv)).length() > 0);
		return dialog;
	}
}
