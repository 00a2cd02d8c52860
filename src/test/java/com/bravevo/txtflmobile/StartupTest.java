/*
 * Robolectric tests of app startup and of opening an old database. The first test takes the
 * package's launch intent to the splash activity. A splash destroyed right after create must start
 * nothing once its loading thread ends. A splash that is fully set up is polled until it starts
 * GameScreen and finishes. The game screen is then checked for its fragments and setup-panel
 * spinners and destroyed, and its drawing thread must stop with it. The second test builds a
 * schema-version-3 database file by hand and opens it through TxtflDatabase. It then checks the
 * new version and that the depth chart still finds the same player ID.
 */
package com.bravevo.txtflmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Spinner;

import com.bravevo.txtfl.League;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Team;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher starts the splash, which creates the database from the default one and opens
 * GameScreen; its setup panel lists the default league, the game types and the league's teams.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void launcherEndsOnGameScreenWithSetupPanel() throws Exception {
		// the raw sounds play as one-second clips
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The intent comes from the package manager's launcher entry, so the test checks which
		// activity the package really opens.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bravevo.txtflmobile");
		assertEquals(TxtflMobile.class.getName(), launch.getComponent().getClassName());
		// a splash that goes while it loads (rotated, or left) opens no game screen
		ActivityController<TxtflMobile> gone = Robolectric.buildActivity(TxtflMobile.class, launch).create().destroy();
		// The thread is read by reflection so the loop can wait for it to end. That takes at most
		// 600 polls of 50 ms, or 30 seconds, idling the main looper each time so anything it posts
		// runs before the check.
		Thread loading = ReflectionHelpers.getField(gone.get(), "loadingThread");
		for (int i = 0; i < 600 && loading.isAlive(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(gone.get()).getNextStartedActivity());
		ActivityController<TxtflMobile> splash = Robolectric.buildActivity(TxtflMobile.class, launch).setup();
		Intent next = null;
		// The same 30-second budget, which ends as soon as a started intent is captured;
		// getNextStartedActivity takes the intent off the queue, so it is read once here and
		// reused below.
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash starts the game screen", next);
		assertEquals(GameScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();

		// Built from the captured intent, so the game screen receives exactly the extras the
		// splash put on it.
		ActivityController<GameScreen> game = Robolectric.buildActivity(GameScreen.class, next).setup();
		// Idling lets posted fragment transactions commit before the fragment manager is searched.
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = game.get().getSupportFragmentManager();
		// the headless multiplayer fragment, added by its tag
		assertTrue(fm.findFragmentByTag("ggFrag") instanceof GoogleGameFragment2);
		assertEquals("LEAGUE_SELECTION", Options.currentState().getName());

		// the setup panel, added to the back stack under "defaultsDialog"
		assertEquals("defaultsDialog", fm.getBackStackEntryAt(0).getName());
		Fragment panel = fm.findFragmentById(R.id.fragment_container);
		assertTrue(panel instanceof DefaultsDialog && panel.isVisible());
		League[] leagues = TxtflMobileApplication.getGameHost().getLeagues();
		String league = leagues[0].getName();
		assertEquals(Arrays.asList(league), items(panel.getView(), R.id.defaults_dialog_spinnerLeague));
		// The game-type spinner shows only the first five entries of Options.gameModes.
		assertEquals(Arrays.asList(Options.gameModes).subList(0, 5), items(panel.getView(), R.id.defaults_dialog_spinnerGameType));
		Team[] teams = TxtflMobileApplication.getGameHost().getTeams(league);
		// With four teams, the loop below compares both team spinners against those four names in
		// order.
		assertEquals(4, teams.length);
		for (int id : new int[] { R.id.defaults_dialog_spinnerYourTeam, R.id.defaults_dialog_spinnerOppTeam })
			assertEquals(Arrays.asList(teams[0].getName(), teams[1].getName(), teams[2].getName(), teams[3].getName()),
					items(panel.getView(), id));
		// the scoreboard is empty
		assertEquals("0", ((android.widget.TextView) game.get().findViewById(R.id.scoreboard_team_a_score)).getText().toString());
		// the field's drawing thread ends with the screen
		Thread drawing = ReflectionHelpers.getField(game.get().findViewById(R.id.main_field_view), "renderThread");
		game.pause().stop().destroy();
		// The join waits up to five seconds; the isAlive check then tells a thread that ended
		// apart from a join that timed out.
		drawing.join(5000);
		assertFalse(drawing.isAlive());
	}

	/** The app opens a database of schema version 3 by upgrading it; its players keep their IDs. */
	@Test
	public void versionThreeDatabaseIsUpgradedOnOpen() throws Exception {
		TxtflMobileApplication app = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		// The file goes into the databases folder beside the app's files folder, under the name
		// the opened database is expected to use.
		File file = new File(app.getFilesDir().getParent(), "databases/TxtflDB.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The trailing comma and space let the next column name follow directly; the other columns
		// have no type and rely on SQLite's dynamic typing.
		String id = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		for (String sql : new String[] { "About (TxtflVersion PRIMARY KEY, DBCreationDate)",
				"RuleSets (RuleSetID" + id + "FieldLength, FieldWidth, MaxPlayers, MaxDowns, FairCatch, TwoMinWarning, PlayClock, Singles, Punts)",
				"Leagues (LeagueName, Level, RuleSetID)", "Conferences (ConferenceID" + id + "ConferenceName, LeagueName)",
				"Divisions (DivisionID" + id + "DivisionName, ConferenceID)",
				"Teams (TeamID" + id + "Name, Hometown, PassCoaching, RunCoaching, PassRushCoaching, DefensiveBacksCoaching, "
						+ "SpecialTeamsCoaching, LeagueName, ConferenceID, DivisionID)",
				"Players (PlayerID" + id + "Name, Year, Pay, Hands, Feet, Build, Smarts)", "DepthCharts (Name, Depth, Pos, PlayerID)",
				"Seasons (SeasonID" + id + "SeasonYear, LeagueName, Weeks)", "SeasonWeeks (SeasonID, Week, TeamVisitor, TeamHost, GameID)",
				"Plays (PlaysID" + id + "Name)", "PlayerGameStats (_id" + id + "PlayerID, GameID, passAtt)" })
			old.execSQL("CREATE TABLE " + sql);
		old.execSQL("INSERT INTO RuleSets VALUES (1, 100, 53, 11, 4, 1, 1, 40, 0, 1)");
		old.execSQL("INSERT INTO Leagues VALUES ('Old League', 1, 1)");
		old.execSQL("INSERT INTO Teams (Name, LeagueName) VALUES ('Owls', 'Old League')");
		// PlayerID 7 is given explicitly so the check after opening can prove the ID survived the
		// upgrade.
		old.execSQL("INSERT INTO Players (PlayerID, Name, Year, Pay) VALUES (7, 'Al Kick', 3, 500)");
		// This version-3 depth chart names its team by text ('Owls'). The query below joins on
		// De.TeamID, so it matches only if the upgrade ties the row to the team's numeric ID.
		old.execSQL("INSERT INTO DepthCharts VALUES ('Owls', 1, 'k', 7)");
		// The stored user version of 3 is what the opening code compares against its own version
		// to decide on an upgrade.
		old.setVersion(3);
		// Closed so that this connection releases the file before TxtflDatabase opens it.
		old.close();

		TxtflDatabase host = new TxtflDatabase(app, app);
		// The callback is empty and the assertions follow at once, so the test relies on the
		// upgrade being done when open returns.
		host.open(() -> {});
		assertEquals(17, host.getDatabase().getVersion());
		// the team's depth chart still names its player
		Cursor c = host.getDatabase().rawQuery("SELECT Pl.PlayerID, Pl.Name FROM DepthCharts AS De, Players AS Pl "
				+ "WHERE De.PlayerID = Pl.PlayerID AND De.TeamID = ?", new String[] { "" + host.getTeam("Old League", "Owls").getTeamID() });
		// A false result would mean no depth row joined to a player for the team's ID.
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0));
		assertEquals("Al Kick", c.getString(1));
		c.close();
		host.close();
	}

	/**
	 * Reads every position of the spinner's adapter through toString, so the result can be
	 * compared with a list of names; an empty spinner gives an empty list.
	 */
	private static java.util.List<String> items(View root, int spinnerId) {
		Spinner spinner = (Spinner) root.findViewById(spinnerId);
		String[] items = new String[spinner.getCount()];
		for (int i = 0; i < items.length; i++) items[i] = spinner.getItemAtPosition(i).toString();
		return Arrays.asList(items);
	}
}
