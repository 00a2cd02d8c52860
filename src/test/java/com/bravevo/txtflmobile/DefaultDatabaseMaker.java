package com.bravevo.txtflmobile;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.bravevo.txtfl.Options;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A tool, not a test: remakes src/main/assets/TxtflDB.db from the default league in data/ by the
 * app's own first start. Runs only when asked:
 *
 *   mvn -B -q test -Dtest=DefaultDatabaseMaker -Dmake.db=true
 *
 * It puts data/{leagues,teams,players,penalties}.csv into the app's external files folder and
 * builds TxtflDatabase and Options as the splash screen does. The app sees no bundled database, so
 * the first start takes its CSV import (plays from res/raw/plays); the file it makes is copied to
 * the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultDatabaseMaker {

	static final String[] CSV_FILES = { "leagues.csv", "teams.csv", "players.csv", "penalties.csv" };

	/** The app without its assets, as an install without the bundled database. */
	static class AppWithoutAssets extends TxtflMobileApplication {
		AppWithoutAssets(Context base) {
			attachBaseContext(base);
		}

		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void makeDefaultDatabase() throws Exception {
		Assume.assumeTrue("remakes the default database only with -Dmake.db=true", Boolean.getBoolean("make.db"));
		File project = new File(System.getProperty("user.dir"));
		TxtflMobileApplication real = (TxtflMobileApplication) RuntimeEnvironment.getApplication();
		TxtflMobileApplication app = new AppWithoutAssets(real);

		// the CSV files where the first start looks for them (the host's storage is mounted, as on a phone)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String extDir = MobileUtils.getStorageDir(app);
		assertFalse("no external files folder", extDir.equals(""));
		for (String name : CSV_FILES) {
			copy(new File(project, "data/" + name), new File(extDir, name));
		}

		// the first start, as TxtflMobile.onCreate makes it
		String[] args = { "--noauto", "--extdir=" + extDir };
		TxtflDatabase gameHost = new TxtflDatabase(app, app);
		Options game = new Options(args, gameHost);
		app.setGame(game);
		for (int i = 0; i < 1200 && !game.isLoaded(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the first start did not finish", game.isLoaded());
		gameHost.close();

		File made = new File(real.getFilesDir().getParent(), "databases/TxtflDB.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(made.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			assertTrue("user_version " + db.getVersion(), db.getVersion() >= 17);
			for (String table : new String[] { "Leagues", "Conferences", "Divisions", "Teams", "Players",
					"DepthCharts", "PlayerSeasons", "Plays", "Penalties" }) {
				long n = count(db, "SELECT COUNT(*) FROM " + table);
				System.out.println(table + ": " + n);
				assertTrue(table + " is empty", n > 0);
			}
			assertEquals("every team in a conference and a division", 0,
					count(db, "SELECT COUNT(*) FROM Teams WHERE LeagueName IS NOT NULL AND (IFNULL(ConferenceID, -1) = -1 OR IFNULL(DivisionID, -1) = -1)"));
		} finally {
			db.close();
		}
		copy(made, new File(project, "src/main/assets/TxtflDB.db"));
	}

	static long count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
