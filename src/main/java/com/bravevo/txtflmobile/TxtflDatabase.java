/*
 * Stores and reads all game data for the app in one SQLite file, implementing DataStore on top of
 * it. open locates the file through DatabaseHelper; when there is none, an ImportTask thread
 * copies the bundled asset database or, failing that, rebuilds the tables from CSV through
 * DataImporter, which calls back into the save and insert methods here. An existing file is
 * checked with DatabaseSchema and upgraded in place after a backup, and the caller's callback
 * fires once the data is usable. Every query and write after that goes through the shared database
 * field, and the progress and status fields report how far the import or upgrade has got.
 */
package com.bravevo.txtflmobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.DataImporter;
import com.bravevo.txtfl.DataStore;
import com.bravevo.txtfl.DottedKey;
import com.bravevo.txtfl.DriveStats;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.GameSituation;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.LeagueConference;
import com.bravevo.txtfl.LeagueDivision;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Penalty;
import com.bravevo.txtfl.Play;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerDepth;
import com.bravevo.txtfl.PlayerYearStat;
import com.bravevo.txtfl.RuleSet;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;
import com.bravevo.txtfl.TeamRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance owns one open SQLiteDatabase at a time. The import thread writes progress and
 * status while other code may read them through getProgress and getStatus.
 */
public class TxtflDatabase implements DataStore {

	/**
	 * Every column list is built for the current schema version, DatabaseHelper.DATABASE_VERSION.
	 */
	private static String leagueColumns = DatabaseSchema.getColumnsFor(
			"Leagues", DatabaseHelper.DATABASE_VERSION);
	private static String ruleSetColumns = DatabaseSchema.getColumnsFor(
			"RuleSets", DatabaseHelper.DATABASE_VERSION);
	/**
	 * conferenceFromCursor reads this list by position, so it must name the conference name, its
	 * ID, the league name and the skill, in that order.
	 */
	private static String conferenceColumns = DatabaseSchema.getColumnsFor(
			"Conferences", DatabaseHelper.DATABASE_VERSION);
	/**
	 * divisionFromCursor reads by position, so the order must be division name, division ID,
	 * conference ID, skill.
	 */
	private static String divisionColumns = DatabaseSchema.getColumnsFor(
			"Divisions", DatabaseHelper.DATABASE_VERSION);
	private static String playerColumns = DatabaseSchema.getColumnsFor(
			"Players", DatabaseHelper.DATABASE_VERSION);
	private static String teamColumns = DatabaseSchema.getColumnsFor("Teams",
			DatabaseHelper.DATABASE_VERSION);
	/**
	 * Used as is for single-game stat reads and passed to sumColumns for the totals queries.
	 * statFromCursor looks these columns up by name, so every key written in toStatValues must
	 * appear here.
	 */
	private static String playerGameStatColumns = DatabaseSchema.getColumnsFor(
			"PlayerGameStats", DatabaseHelper.DATABASE_VERSION);
	/**
	 * getRoster reads column 0 of this list as the player ID, and playerFromCursor looks for _id,
	 * PlayerID, depthPos, Depth and playerPos by name, so the list must start with the player ID
	 * and carry those aliases.
	 */
	private static final String depthChartColumns = DatabaseSchema
			.getDepthChartSelectColumns(DatabaseHelper.DATABASE_VERSION);
	/**
	 * gameFromCursor reads by position: game ID, date, week, weather, city, attendance, visitor,
	 * host, game type, season, five visitor scores, five host scores, overtime flag and done flag.
	 */
	private static final String gameColumns = DatabaseSchema.getColumnsFor(
			"Games", DatabaseHelper.DATABASE_VERSION);
	/**
	 * penaltyFromCursor reads by position: type, side, distance, spot, league, active, dead.
	 */
	private static final String penaltyColumns = DatabaseSchema.getColumnsFor(
			"Penalties", DatabaseHelper.DATABASE_VERSION);
	/**
	 * Read by name in weekFromCursor, so the order of this list does not matter.
	 */
	private static final String seasonWeekColumns = DatabaseSchema
			.getColumnsFor("SeasonWeeks", DatabaseHelper.DATABASE_VERSION);
	/**
	 * playerSeasonFromCursor reads by position: player ID, season ID, year, pay, health, injuries,
	 * status and finally the PlayerSeasons row ID that savePlayer updates by.
	 */
	private static final String playerSeasonColumns = DatabaseSchema
			.getColumnsFor("PlayerSeasons", DatabaseHelper.DATABASE_VERSION);
	/**
	 * getFranchises reads by position: franchise ID, name, league name, team ID.
	 */
	private static final String franchiseColumns = DatabaseSchema.getColumnsFor(
			"Franchises", DatabaseHelper.DATABASE_VERSION);
	/**
	 * seasonFromCursor reads by position: season ID, year, league name, weeks, name, franchise ID,
	 * done status.
	 */
	private static final String seasonColumns = DatabaseSchema.getColumnsFor(
			"Seasons", DatabaseHelper.DATABASE_VERSION);

	/**
	 * Static fields initialize in text order, so playerGameStatColumns must stay declared above
	 * this line; otherwise sumColumns would receive null. With a list of "passAtt, FGLG" the
	 * result is "SUM(passAtt) AS passAtt, MAX(FGLG) AS FGLG".
	 */
	private static String playerStatSumColumns = sumColumns(TxtflDatabase.playerGameStatColumns);

	/**
	 * Filled on the first statFromCursor call and reused for every later cursor, across all
	 * instances. Every query whose cursor goes to statFromCursor must therefore put each stat
	 * column at the same position as that first one.
	 */
	private static HashMap<String, Integer> columnIndexCache;
	/**
	 * When set, open() deletes the existing database and a fresh import is
	 * backed up.
	 */
	private boolean needsBackup = false;
	/**
	 * Directory holding the live file. DatabaseHelper builds its file path from it, and
	 * upgradeIfNeeded writes its pre-upgrade backup here.
	 */
	private String databasesPath = "";
	private TxtflMobileApplication application = null;
	private Context context = null;
	private TxtflDatabase.DatabaseHelper helper = null;
	private SQLiteDatabase database = null;
	/**
	 * Appended to DatabaseHelper.DATABASE_NAME both in the name given to SQLiteOpenHelper and in
	 * the path that openDatabase and backupTo use.
	 */
	private String databaseNameSuffix = "";
	/**
	 * Percent complete for the UI. importDatabase and copyDefaultDatabase set fixed milestones,
	 * savePlayerGameStats adds one per call, and notifyReady sets it to 100.
	 */
	private int progress = 0;
	/**
	 * Human-readable step text that the import and upgrade paths set before each phase, returned
	 * by getStatus.
	 */
	private String status = "";
	private boolean autoUpgrade = true;
	private boolean autoImport = true;
	private boolean deferredImport = false;

	/**
	 * Only stores references and derives the directory path. Nothing opens the database until open
	 * is called.
	 */
	public TxtflDatabase(TxtflMobileApplication applicationIn,
			Context contextIn) {
		super();
		application = applicationIn;
		context = contextIn;
		// The databases directory is taken as a sibling of the app's files directory, the same
		// place SQLiteOpenHelper keeps its files.
		databasesPath = context.getFilesDir().getParent() + "/databases";
	}

	/**
	 * Wraps every column of a list in SUM(), but the longest field goal FGLG in MAX(), and aliases
	 * it back to its own name. The list must separate names with exactly a comma and a space. A
	 * list with one name yields a single SUM with no trailing separator.
	 */
	private static String sumColumns(String playerGameStatColumns2) {
		// Splitting needs the exact two-character separator. A list joined as "a,b" stays one
		// token and gets wrapped whole.
		String[] columns = playerGameStatColumns2.split(", ");
		StringBuilder sb = new StringBuilder();
		for (int i = 0, n = columns.length; i < n; i++) {
			// Summing the longest field goal over games would add distances, so FGLG takes the
			// largest value instead. Two games with FGLG 40 and 52 total 52, not 92.
			sb.append(columns[i].equals("FGLG") ? "MAX(" : "SUM(")
					.append(columns[i])
					.append(") AS ")
					.append(columns[i]);
			// The separator goes only between entries. For three columns, i = 0 and 1 append it
			// and i = 2 does not.
			if (i < n - 1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	/**
	 * Load data from CSV data files into database tables.
	 */
	public void importDatabase() {
		status = "Initializing new database import...";
		// copyDefaultDatabase calls getReadableDatabase before it tries the asset, which creates
		// an empty file at this path. When ImportTask falls back to this import, the open
		// therefore finds a file even though the copy failed.
		database = helper.openDatabase();
		// All tables must exist before the first insert below. The order of the later steps
		// matters too, because several of them look up rows written by earlier ones.
		DatabaseSchema.createAllTables(database);
		progress = 15;
		// Stamps the About table with DATABASE_VERSION so the new file records the schema it was
		// built with.
		insertVersionRecord();

		// Only a missing CSV file is skipped step by step. Any other exception ends the whole
		// sequence at that point. It is logged and not rethrown, so ImportTask still reports ready
		// with progress left at the last milestone.
		try {
			status = "Inserting leagues...";
			try {
				// saveLeagues creates the Conferences and Divisions rows that insertTeam later
				// resolves by name, so leagues must load before teams.
				DataImporter.readLeagues(application.getLeaguesReader(), this);
			} catch (FileNotFoundException e) {
				MobileUtils.ignore("TxtflSQL", "could not find leagues CSV file");
			}
			progress = 25;
			// insert default season
			database.execSQL("INSERT INTO Seasons (SeasonYear) VALUES(2018)");
			progress = 30;

			/*
			 * Default summary team and summary game.
			 */
			database.execSQL("INSERT INTO Teams(Name) VALUES('summary')");
			// The summary game uses ID 1 for both teams and for its season. insertPlayerGameStat
			// and savePlayerTotals treat game ID 1 as the summary row that holds each player's total
			// stats.
			Game summary = new Game();
			summary.setWeek(0);
			summary.setTeamHostID(1);
			summary.setTeamVisitorID(1);
			summary.setSeasonID(1);
			summary.setDate(new Date(new java.util.Date().getTime()));
			// insertGame writes the new row ID back into summary through last_insert_rowid.
			insertGame(summary);

			progress = 35;

			status = "Inserting teams...";
			try {
				// Teams must exist before the plays import, because savePlays resolves team names
				// with getTeam and drops plays whose team is not found.
				DataImporter.readTeams(application.getTeamsReader(), this);
			} catch (FileNotFoundException e) {
				MobileUtils.ignore("TxtflSQL", "could not find teams CSV file");
			}
			progress = 40;

			status = "Inserting players (this may take awhile)...";
			try {
				DataImporter
						.readPlayers(application.getPlayersReader(), this);
			} catch (FileNotFoundException e) {
				MobileUtils.ignore("TxtflSQL", "could not find players CSV file");
			}
			progress = 75;

			status = "Inserting plays...";
			try {
				DataImporter.readPlays(application.getPlaysReader(), this);
			} catch (FileNotFoundException e) {
				MobileUtils.ignore("TxtflSQL", "could not find plays CSV file");
			}

			progress = 90;

			// Penalties come last. They depend on nothing imported earlier in this sequence.
			importPenalties();

			progress = 95;
		} catch (Exception e) {
			Log.w("TxtflSQL", "Exception during database creation.");
			e.printStackTrace();
		}
	}

	/**
	 * Shared by importDatabase and the upgrade path for files older than version 12. A missing
	 * file is only logged, while any other IOException goes to the caller.
	 */
	private void importPenalties() throws IOException {
		status = "...inserting penalties...";
		try {
			DataImporter.readPenalties(application.getPenaltiesReader(), this);
		} catch (FileNotFoundException e) {
			MobileUtils.ignore("TxtflSQL", "could not find penalties CSV file");
		}
	}

	/**
	 * Called only from upgradeIfNeeded. importDatabase reads plays through DataImporter itself.
	 * Plays whose team cannot be resolved are dropped by savePlays.
	 */
	private void importPlays() throws IOException {
		status = "...inserting plays...";
		try {
			DataImporter.readPlays(application.getPlaysReader(), this);
		} catch (FileNotFoundException e) {
			MobileUtils.ignore("TxtflSQL", "could not find plays CSV file");
		}
	}

	/**
	 * Works on the instance returned by getGameHost, not on the argument. After the delete, open
	 * finds no file and starts an ImportTask. When that task finishes, its callback runs
	 * importDatabase on the object that getGame returns.
	 */
	public static void recreate(final TxtflMobileApplication application) {
		TxtflDatabase store = TxtflMobileApplication.getGameHost();
		store.close();
		store.deleteDatabase();
		store.open(new DataStore.Callback() {
			@Override
			public void execute() {
				TxtflMobileApplication.getGame().importDatabase();
			}
		});
	}

	@Override
	public void open(Callback callback) {
		// Reset so a reopen starts the progress bar from zero. A fresh helper is built each time
		// so it picks up the current databaseNameSuffix.
		progress = 0;
		helper = new DatabaseHelper();

		if (needsBackup) {
			// The file must be removed before the open below, so that the null result sends
			// control into the import branch.
			deleteDatabase();
		}

		// open db and run import or upgrade if needed
		database = helper.openDatabase();

		// if no database exists, initialize database
		if (database == null) {
			// The callback then fires on the import thread. In the else branch it fires on the
			// calling thread, possibly after a synchronous upgrade.
			new Thread(new ImportTask(callback, true)).start();
		} else {
			upgradeIfNeeded(callback);
		}
	}

	private void upgradeIfNeeded(Callback callback) {

		// check if schema current version vs. database version
		if (!DatabaseSchema.isSchemaCurrent(database)) {
			status = context.getString(R.string.db_upgrade_start);
			/*
			 * Backup current db before upgrading it.
			 */
			boolean success = false;
			// Copies the file into databasesPath as TxtflDB-bak.db before any schema change.
			// backupTo only logs its own failures, so the upgrade continues even if no backup was
			// written.
			helper.backupTo(databasesPath, "");
			// Read before upgradeSchema runs, so the thresholds below compare the version the file
			// had before the upgrade.
			int currentDbVersion = database.getVersion();
			MobileUtils.ignore("TxtflSQL", "current DB version: " + currentDbVersion);

			success = DatabaseSchema.upgradeSchema(database);

			if (success) {
				// A new About row records the version the file has now reached.
				insertVersionRecord();
				try {
					// The data steps depend on the old version. From version 11 both penalties and
					// plays are imported, from 13 only plays (plus Season.upgradeWeeks), and from
					// 15 or later neither.
					if (currentDbVersion < 12) {
						importPenalties();
					}
					if (currentDbVersion < 15) {
						importPlays();
						Season.upgradeWeeks(this);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				status = context.getString(R.string.db_upgrade_end);
				notifyReady(callback);
			} else {
				// fall back to the default database or an import
				status = context.getString(R.string.db_upgrade_err);
				// Passing false makes the task report ready right after the copy or import. The
				// result is not run through the schema check again.
				new Thread(new ImportTask(callback, false)).start();
			}
		} else {
			notifyReady(callback);
		}
	}

	/**
	 * Runs off the calling thread and owns the path from no usable file to a ready callback. It
	 * tries the bundled asset first and imports the CSV data only when the copy throws.
	 */
	private class ImportTask implements Runnable {
		private Callback callback;
		/**
		 * True when open found no file, so a copied asset database still goes through the schema
		 * check. False when started after a failed upgrade.
		 */
		private boolean upgrade = false;

		public ImportTask(Callback callback, boolean upgrade) {
			super();
			this.callback = callback;
			this.upgrade = upgrade;
		}

		@Override
		public void run() {
			try {
				Log.i("TxtflSQL", "Copying in default database.");
				helper.copyDefaultDatabase();
				// The copy replaces the file on disk, so the field must be reopened to point at
				// the copied data.
				database = helper.openDatabase();
			} catch (IOException e) {
				Log.i("TxtflSQL", "Importing default data.");
				importDatabase();
				if (needsBackup) {
					// With needsBackup set, the freshly imported file is copied to the user backup
					// path from Options instead of to databasesPath.
					helper.backupTo(Options.getBackupPath(), "");
				}
			}
			if (upgrade) {
				upgradeIfNeeded(callback);
			} else {
				notifyReady(callback);
			}
		}
	}

	/**
	 * Runs the callback on whatever thread reached this point, either the caller of open or the
	 * import thread.
	 */
	private void notifyReady(Callback callback) {
		progress = 100;
		callback.execute();
	}

	/*
	 * Backup database to the backup path.
	 */
	void backupDatabase() {
		String path = Options.getBackupPath();
		Log.d("TxtflSQL", "backing up database to " + path);
		helper.backupTo(path, "");
	}

	/**
	 * Both handles are closed. open must run again before any other method touches the database.
	 */
	public void close() {
		database.close();
		helper.close();
	}

	/**
	 * Goes through Context.deleteDatabase. recreate closes the store first, so no open handle
	 * still points at the file.
	 */
	public void deleteDatabase() {
		application.deleteDatabase(DatabaseHelper.DATABASE_NAME);
	}

	/**
	 * last_insert_rowid belongs to the connection, so this must run right after the insert it
	 * reports on and before any other insert. Each caller closes the returned cursor.
	 */
	private Cursor queryLastInsertCursor() {
		Cursor lastInsertCursor = database.rawQuery(
				"SELECT last_insert_rowid()", null);
		lastInsertCursor.moveToFirst();
		return lastInsertCursor;
	}

	/**
	 * Adds an About row stamped with today's date and DB version DATABASE_VERSION. The label is
	 * the installed app's version name. When that cannot be read,
	 * "4.3.1-" followed by today's date is used.
	 */
	private int insertVersionRecord() {
		Date today = new Date(new java.util.Date().getTime());
		DottedKey versionInfo = new DottedKey();
		String label = null;
		// Without an application there is no PackageManager to ask, so the label goes straight to
		// the fallback below.
		if (application != null) {
			try {
				label = application.getPackageManager().getPackageInfo(
						application.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (label == null) {
			label = "4.3.1-";
			label += today;
		}
		versionInfo.setLabel(label);
		versionInfo.setDate(today);
		versionInfo.setNumber(DatabaseHelper.DATABASE_VERSION);
		return saveVersionInfo(versionInfo);
	}

	/**
	 * Returns the new About row ID, or -1 when the rowid cursor is empty. The date goes in as
	 * java.sql.Date.toString, which is the yyyy-mm-dd form.
	 */
	private int saveVersionInfo(DottedKey versionInfo) {
		int aboutID = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues aboutValues = new ContentValues();
			aboutValues.put("TxtflVersion", versionInfo.getLabel());
			aboutValues.put("DBCreationDate", versionInfo.getDate().toString());
			aboutValues.put("DBVersion", versionInfo.getNumber());
			database.insert("About", null, aboutValues);
			Cursor lastInsertCursor = queryLastInsertCursor();

			if (lastInsertCursor.moveToFirst()) {
				aboutID = lastInsertCursor.getInt(0);
			}
			lastInsertCursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return aboutID;
	}

	/**
	 * Copies every rule into one RuleSets row. The generated ID is both written back into rs and
	 * returned, so saveLeagues can link the league to it.
	 */
	public int insertRuleSet(RuleSet rs) {
		int ruleSetID = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues values = new ContentValues();
			values.put("FieldLength", rs.getFieldLength());
			values.put("FieldWidth", rs.getFieldWidth());
			values.put("MaxPlayers", rs.getMaxPlayers());
			values.put("MaxDowns", rs.getMaxDowns());
			values.put("FairCatch", rs.getFairCatch());
			values.put("TwoMinWarning", rs.getTwoMinWarning());
			values.put("PlayClock", rs.getPlayClock());
			values.put("Singles", rs.getSingles());
			values.put("Punts", rs.getPunts());
			values.put("KickoffYdline", rs.getKickoffYdline());
			values.put("TouchbackYdline", rs.getTouchbackYdline());
			values.put("StopClock1", rs.getStopClock1());
			values.put("StopClock2", rs.getStopClock2());
			values.put("StopClockTurnover", rs.getStopClockTurnover());
			values.put("GoalPostsWidth", rs.getGoalPostsWidth());
			values.put("MissedFGYdline", rs.getMissedFGYdline());
			values.put("EndZoneLength", rs.getEndZoneLength());
			values.put("GoalPostPosition", rs.getGoalPostPosition());
			values.put("PATYdline", rs.getPatYdline());

			database.insert("RuleSets", null, values);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				ruleSetID = c.getInt(0);
				rs.setId(ruleSetID);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ruleSetID;
	}

	@Override
	public void saveLeagues(League[] leagues) {
		// One transaction covers every league with its rule set, conferences and divisions. A
		// runtime exception from any insert skips setTransactionSuccessful, and endTransaction
		// then rolls back the whole batch.
		database.beginTransaction();
		try {
			for (League league : leagues) {
				ContentValues leagueValues = new ContentValues();

				// The rule set row is inserted first because the league row stores its ID.
				int ruleSetID = insertRuleSet(league.getRuleSet());

				leagueValues.put("LeagueName", league.getName());
				leagueValues.put("Version", league.getVersion());
				leagueValues.put("Level", league.getLevel());
				leagueValues.put("RuleSetID", ruleSetID);
				leagueValues.put("Changed", league.getChanged());
				leagueValues.put("Skill", league.getSkill());
				database.insert("Leagues", null, leagueValues);

				for (LeagueConference conference : MobileUtils.castAll(
						LeagueConference.class, league.getConferences())) {
					// Conferences are keyed to their league by name, so the name is copied onto
					// each one before the insert.
					conference.setLeagueName(league.getName());
					int cID = insertConference(conference);
					for (LeagueDivision division : MobileUtils.castAll(
							LeagueDivision.class, conference.getDivisions())) {
						// Divisions need the conference row ID that insertConference just
						// returned, which is why conferences are inserted one at a time inside the
						// loop.
						division.setConferenceID(cID);
						insertDivision(division);
					}
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns the new row ID and also stores it in the conference object, or -1 when the rowid
	 * cursor is empty.
	 */
	public int insertConference(LeagueConference conference) {
		int cID = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues cValues = new ContentValues();
			cValues.put("ConferenceName", conference.getName());
			cValues.put("LeagueName", conference.getLeagueName());
			cValues.put("Skill", conference.getSkill());
			database.insert("Conferences", null, cValues);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				cID = c.getInt(0);
				conference.setId(cID);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cID;
	}

	/**
	 * Same pattern as insertConference. The caller must set the conference ID beforehand, because
	 * it is stored as given.
	 */
	public int insertDivision(LeagueDivision division) {
		int dID = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues divisionValues = new ContentValues();
			divisionValues.put("DivisionName", division.getName());
			divisionValues.put("ConferenceID", division.getConferenceID());
			divisionValues.put("Skill", division.getSkill());
			database.insert("Divisions", null, divisionValues);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				dID = c.getInt(0);
				division.setId(dID);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dID;
	}

	/**
	 * A team that fails with AbortException is collected and skipped, and the other teams still
	 * commit in the shared transaction. changed is passed through to insertTeam: 1 updates an
	 * existing row, any other value inserts.
	 */
	public ArrayList<Team> insertTeams(Team[] teams, int changed) {
		ArrayList<Team> rejects = new ArrayList<Team>();
		database.beginTransaction();
		try {
			for (Team team : teams) {
				try {
					insertTeam(team, changed);
				} catch (AbortException e) {
					Log.d("TxtflSQL", e.getMessage());
					e.printStackTrace();
					rejects.add(team);
					continue;
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return rejects;
	}

	@Override
	public void saveTeamList(Team[] teams) {
		// With changed 0 every team is inserted as a new row, and the list of rejects is dropped.
		insertTeams(teams, 0);
	}

	public void insertTeam(Team team, int changed) throws AbortException {
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			// An ID of -1 means only names are known. The conference is then looked up by league
			// and conference name, and stays -1 when no row matches.
			int conferenceID = team.getConferenceId();
			if (conferenceID == -1) {
				LeagueConference conference = getConference(team.getLeagueName(),
						team.getConferenceName());
				if (conference != null) {
					conferenceID = conference.getId();
				}
			}

			int divisionID = team.getDivisionId();
			if (divisionID == -1) {
				// The division lookup uses the conference ID resolved just above, so a team whose
				// conference was not found can only match a division stored under conference -1.
				LeagueDivision division = getDivision(conferenceID,
						team.getDivisionName());
				if (division != null) {
					divisionID = division.getId();
				}
			}

			ContentValues tValues = new ContentValues();

			tValues.put("Name", team.getName());
			tValues.put("Hometown", team.getHometown());
			tValues.put("Abbr", team.getAbbr());
			tValues.put("PassCoaching",
					team.getPassCoaching());
			tValues.put("RunCoaching", team.getRunCoaching());
			tValues.put("PassRushCoaching",
					team.getPassRushCoaching());
			tValues.put("DefensiveBacksCoaching",
					team.getDefensiveBacksCoaching());
			tValues.put("SpecialTeamsCoaching",
					team.getSpecialTeamsCoaching());
			tValues.put("LeagueName", team.getLeagueName());
			tValues.put("ConferenceID", conferenceID);
			tValues.put("DivisionID", divisionID);
			tValues.put("HomeAdvantage",
					team.getHomeAdvantage());
			// In update mode, Changed becomes 1 unless the team is already marked 2, which is
			// kept. A team read with Changed 0 or 1 is saved as 1, one read with 2 stays 2.
			if (changed == 1) {
				Log.d("TxtflSQL", "updating team: " + team.getTeamID());
				tValues.put("Changed",
						(team.getChanged() != 2 ? 1 : 2));
				int id = team.getTeamID();
				int result = database.update("Teams", tValues, "TeamID= ?",
						new String[] { "" + id });
				// Zero affected rows means no team with that ID exists. The AbortException lets
				// insertTeams list the team as a reject.
				if (result <= 0) {
					throw new AbortException("No entry for team ID " + id
							+ " found to update.");
				}
			} else {
				tValues.put("Changed", changed);
				// insertOrThrow raises SQLiteConstraintException on a constraint violation instead
				// of returning -1. The handler below turns it into an AbortException, so such a
				// team also ends up among the rejects.
				database.insertOrThrow("Teams", null, tValues);
				Cursor c = queryLastInsertCursor();
				if (c.moveToFirst()) {
					team.setTeamID(c.getInt(0));
				}
				c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			throw new AbortException(e.getMessage());
		}
	}

	@Override
	public void savePlayer(Player player, int seasonID) {
		DriveStats playerSeason = findPlayerSeason(player, seasonID);
		if (playerSeason == null) {
			return;
		}

		ContentValues values = new ContentValues();

		values.put("Pay", player.getPay());
		values.put("Year", player.getYear());
		values.put("Health", player.getHealth());
		values.put("Injuries", player.getInjuries());
		int playerStatus = player.getStatus();
		values.put("Status", playerStatus);
		// Updates by the PlayerSeasons row ID that findPlayerSeason read, so exactly one row is
		// affected.
		int affected = database.update("PlayerSeasons", values,
				"PlayerSeasonsID=?",
				new String[] { playerSeason.getId() + "" });
		if (affected > 0) {
			if (playerStatus > 0) {
				Log.d("TxtflSQL", "updated player " + player.getId()
						+ " status " + playerStatus);
			}
		}
	}

	/**
	 * Writes the name, position and ratings into Players. The season fields live in PlayerSeasons
	 * through savePlayerRoster. Returns true on a successful insert or update.
	 */
	public boolean insertPlayer(Player player, int changed)
			throws AbortException {
		boolean success = false;
		ContentValues pValues = new ContentValues();
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			pValues.put("Name", player.getName());
			pValues.put("Pos", player.getPosition());
			pValues.put("Health", player.getHealth());
			pValues.put("Hands", player.getHands());
			pValues.put("Feet", player.getFeet());
			pValues.put("Build", player.getBuild());
			pValues.put("Smarts", player.getSmarts());
			if (changed == 1) {
				Log.d("TxtflSQL", "updating player: " + player.getId());
				// Same Changed rule as insertTeam: 2 is kept, anything else becomes 1.
				pValues.put("Changed",
						(player.getChanged() != 2 ? 1 : 2));
				int id = player.getId();
				int affected = database.update("Players", pValues,
						"PlayerID=?",
						new String[] { id + "" });
				success = (affected > 0);
				if (!success) {
					throw new AbortException("No entry for player ID " + id
							+ " found to update.");
				}
			} else {
				pValues.put("Changed", changed);
				// A constraint failure here is printed and yields false rather than an
				// AbortException, so insertPlayers does not count that player among its rejects.
				database.insertOrThrow("Players", null, pValues);
				Cursor c = queryLastInsertCursor();
				if (c.moveToFirst()) {
					player.setId(c.getInt(0));
				}
				c.close();
				success = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * One transaction for the whole batch. Only update misses, which insertPlayer reports as
	 * AbortException, end up in the returned list.
	 */
	public ArrayList<Player> insertPlayers(Player[] players, int changed) {
		ArrayList<Player> rejects = new ArrayList<Player>();
		database.beginTransaction();
		try {
			for (Player player : players) {
				try {
					insertPlayer(player, changed);
				} catch (AbortException e) {
					rejects.add(player);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return rejects;
	}

	@Override
	public void savePlayers(Player[] players) {
		insertPlayers(players, 0);
	}

	@Override
	public void saveGame(Game game) {
		String query = "SELECT * FROM Games AS Ga WHERE Ga.GameID = ?";
		try {

			Cursor results = database.rawQuery(query, new String[] { ""
					+ game.getGameID() });
			if (results.moveToFirst()) {
				updateGame(game, results);
			} else {
				insertGame(game);
			}
			results.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges rather than overwrites. For each column a stored non-zero or non-null value wins, and
	 * the game's value only fills a gap. A stored ScoreQ1Host of 7 stays 7 whatever the game
	 * holds, while a stored 0 takes the game's 3. A stored value can therefore never be reset to
	 * zero here, except the date, which is always replaced when the game has one.
	 */
	public void updateGame(Game game, Cursor c) {
		System.out.println("Updating game " + game.getGameID());
		ContentValues values = new ContentValues();

		Date date = game.getDate();
		if (date != null) {
			// Same pattern that insertGame writes and gameFromCursor parses, with Locale.US so
			// digits are not localized.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
			values.put("GameDate", sdf.format((date)));
		}

		int week = c.getInt(c.getColumnIndex("Week"));
		values.put("Week", week == 0 ? game
				.getWeek() : week);

		String weather = c.getString(c
				.getColumnIndex("Weather"));
		values.put("Weather", (weather == null ? game.getWeather() : weather));

		String city = c.getString(c.getColumnIndex("City"));
		values.put("City", (city == null ? game.getCity() : city));

		int attendance = c.getInt(c
				.getColumnIndex("Attendance"));
		values.put("Attendance", (attendance == 0 ? game.getAttendance() : attendance));

		int visitor = c.getInt(c.getColumnIndex("TeamVisitor"));
		values.put("TeamVisitor", (visitor == 0 ? game.getTeamVisitorID() : visitor));

		int host = c.getInt(c.getColumnIndex("TeamHost"));
		values.put("TeamHost", (host == 0 ? game.getTeamHostID() : host));

		String type = c.getString(c.getColumnIndex("GameType"));
		values.put("GameType", (type == null ? game.getGameType() : type));

		int season = c.getInt(c.getColumnIndex("SeasonID"));
		values.put("SeasonID", season == 0 ? game.getSeasonID() : season);

		int q1Visitor = c.getInt(c.getColumnIndex("ScoreQ1Visitor"));
		values.put("ScoreQ1Visitor", (q1Visitor == 0 ? game.getVisitorQuarterScore(1) : q1Visitor));

		int q2Visitor = c.getInt(c.getColumnIndex("ScoreQ2Visitor"));
		values.put("ScoreQ2Visitor", q2Visitor == 0 ? game.getVisitorQuarterScore(2) : q2Visitor);
		
		int q3Visitor = c.getInt(c.getColumnIndex("ScoreQ3Visitor"));
		values.put("ScoreQ3Visitor", q3Visitor == 0 ? game.getVisitorQuarterScore(3) : q3Visitor);
		
		int q4Visitor = c.getInt(c.getColumnIndex("ScoreQ4Visitor"));
		values.put("ScoreQ4Visitor", q4Visitor == 0 ? game.getVisitorQuarterScore(4) : q4Visitor);
		
		int otVisitor = c.getInt(c.getColumnIndex("ScoreOTVisitor"));
		values.put("ScoreOTVisitor", otVisitor == 0 ? game.getVisitorQuarterScore(5) : otVisitor);
		
		int q1Host = c.getInt(c.getColumnIndex("ScoreQ1Host"));
		values.put("ScoreQ1Host", q1Host == 0 ? game.getHostQuarterScore(1) : q1Host);

		int q2Host = c.getInt(c.getColumnIndex("ScoreQ2Host"));
		values.put("ScoreQ2Host", q2Host == 0 ? game.getHostQuarterScore(2) : q2Host);
		
		int q3Host = c.getInt(c.getColumnIndex("ScoreQ3Host"));
		values.put("ScoreQ3Host", q3Host == 0 ? game.getHostQuarterScore(3) : q3Host);
		
		int q4Host = c.getInt(c.getColumnIndex("ScoreQ4Host"));
		values.put("ScoreQ4Host", q4Host == 0 ? game.getHostQuarterScore(4) : q4Host);
		
		int otHost = c.getInt(c.getColumnIndex("ScoreOTHost"));
		values.put("ScoreOTHost", otHost == 0 ? game.getHostQuarterScore(5) : otHost);

		int ot = c.getInt(c
				.getColumnIndex("GameOT"));
		values.put("GameOT",
				ot == 0 ? game.getOt() : ot);

		int done = c.getInt(c
				.getColumnIndex("GameDone"));
		values.put("GameDone",
				done == 0 ? game.getDone() : done);
		// The update targets the ID taken from the cursor row, which saveGame selected by the
		// game's own ID.
		int gameID = c
				.getInt(c.getColumnIndex("GameID"));
		database.update("Games", values, "GameID=?",
				new String[] { gameID + "" });
	}

	@Override
	public int insertGame(Game game) {
		int gameID = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues values = new ContentValues();

			Date date = game.getDate();
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				values.put("GameDate", sdf.format(date));
			}

			values.put("Week", game.getWeek());
			values.put("Weather", game.getWeather());
			values.put("City", game.getCity());
			values.put("Attendance", game.getAttendance());
			values.put("TeamVisitor", game.getTeamVisitorID());
			values.put("TeamHost", game.getTeamHostID());
			values.put("GameType", game.getGameType());
			values.put("SeasonID", game.getSeasonID());
			// Quarter indexes run 1 to 4, with 5 holding overtime, in the order gameFromCursor
			// reads the score columns back.
			values.put("ScoreQ1Visitor", game.getVisitorQuarterScore(1));
			values.put("ScoreQ2Visitor", game.getVisitorQuarterScore(2));
			values.put("ScoreQ3Visitor", game.getVisitorQuarterScore(3));
			values.put("ScoreQ4Visitor", game.getVisitorQuarterScore(4));
			values.put("ScoreOTVisitor", game.getVisitorQuarterScore(5));
			values.put("ScoreQ1Host", game.getHostQuarterScore(1));
			values.put("ScoreQ2Host", game.getHostQuarterScore(2));
			values.put("ScoreQ3Host", game.getHostQuarterScore(3));
			values.put("ScoreQ4Host", game.getHostQuarterScore(4));
			values.put("ScoreOTHost", game.getHostQuarterScore(5));
			values.put("GameOT", game.getOt());
			values.put("GameDone", game.getDone());

			database.insert("Games", null, values);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				gameID = c.getInt(0);
				game.setGameID(gameID);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gameID;
	}

	@Override
	public void savePlayerGameStats(Player[] players, int gameID) {
		database.beginTransaction();
		try {
			for (Player player : players) {
				insertPlayerGameStat(player, gameID);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			System.out.println("Added " + players.length + " players");
			progress++;
		}
	}

	@Override
	public void savePlayerTotals(Player[] players) {
		// Game ID 1 is the summary game, so insertPlayerGameStat takes each player's total stats
		// here instead of the per-game ones.
		savePlayerGameStats(players, 1);
	}

	private void insertPlayerGameStat(Player player, int gameID) {
		int playerID = player.getId();
		PlayerYearStat stats = gameID == 1 ? player.getTotStats() : player
				.getStats();
		// PlayerID and GameID come from the arguments, not from the stat object, and are added
		// after the stat columns.
		ContentValues values = toStatValues(stats);
		values.put("PlayerID", playerID);
		values.put("GameID", gameID);
		database.insert("PlayerGameStats", null, values);
	}

	/**
	 * The keys must equal the stat column names that statFromCursor looks up. The tackle column is
	 * written in lower case here, while statFromCursor also accepts a capitalized name.
	 */
	private ContentValues toStatValues(PlayerYearStat stats) {
		ContentValues values = new ContentValues();
		values.put("passAtt", stats.getPassAtt());
		values.put("passCmp", stats.getPassCmp());
		values.put("passYds", stats.getPassYds());
		values.put("passTDs", stats.getPassTD());
		values.put("passInt", stats.getPassInt());
		values.put("recTarget", stats.getReceiveTarget());
		values.put("recRec", stats.getReceptions());
		values.put("recYds", stats.getReceiveYds());
		values.put("recTDs", stats.getReceiveTD());
		values.put("rushAtt", stats.getRunAtt());
		values.put("rushYds", stats.getRunYds());
		values.put("rushTDs", stats.getRunTD());
		values.put("tackle", stats.getDefTk());
		values.put("kickoffAtt", stats.getKickAtt());
		values.put("kickoffYds", stats.getKickYds());
		values.put("FGA", stats.getKickFGAtt());
		values.put("FGM", stats.getKickFG());
		values.put("FGBlk", stats.getKickFGBlk());
		values.put("FGLG", stats.getKickFGLg());
		values.put("puntAtt", stats.getPuntAtt());
		values.put("puntYds", stats.getPuntYds());
		values.put("punt20", stats.getPunt20());
		values.put("G", stats.getGames());
		values.put("sacked", stats.getSacked());
		values.put("sackedYds", stats.getSackedYds());
		values.put("sack", stats.getDefSack());
		values.put("defInt", stats.getDefInt());
		values.put("defIntYds", stats.getDefIntYds());
		values.put("defIntTD", stats.getDefIntTD());
		values.put("fbl", stats.getFumbles());
		values.put("FL", stats.getFumblesLost());
		values.put("FR", stats.getFumblesRecovered());
		values.put("FF", stats.getFumblesForced());
		values.put("kickRetAtt", stats.getKickRetAtt());
		values.put("kickRetYds", stats.getKickRetYds());
		values.put("kickRetTD", stats.getKickRetTD());
		values.put("puntRetAtt", stats.getPuntRetAtt());
		values.put("puntRetYds", stats.getPuntRetYds());
		values.put("puntRetTD", stats.getPuntRetTD());
		values.put("XPA", stats.getXpa());
		values.put("XPM", stats.getXpm());
		return values;
	}

	@Override
	public void saveDepthCharts(Player[] players, int fID)
			throws AbortException {
		database.beginTransaction();
		try {
			// A player with team ID -1 is resolved by league and team name, and the ID is cached
			// on the player. An unknown team throws before setTransactionSuccessful, so every
			// depth row from this call is rolled back.
			for (int i = 0; i < players.length; i++) {
				int teamID = players[i].getTeamID();
				if (teamID == -1) {
					Team team = getTeam(players[i].getLeague(),
							players[i].getTeam());
					if (team == null) {
						throw new AbortException();
					}
					players[i].setTeamID(team.getTeamID());
					teamID = team.getTeamID();
				}
				insertDepthChart(teamID, players[i], fID);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Puts every player under the given team without any name lookup, all in one transaction.
	 */
	void insertDepthCharts(int teamID, Player[] players, int fID) {
		database.beginTransaction();
		try {
			for (Player player : players) {
				insertDepthChart(teamID, player, fID);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Writes one row per depth entry of the player. A franchise ID of -1 is stored as NULL, which
	 * the readers match with IS NULL.
	 */
	private void insertDepthChart(int teamID, Player player, int fID) {
		for (PlayerDepth depth : player.getPlayerDepths()) {
			ContentValues depthValues = new ContentValues();
			depthValues.put("TeamID", teamID);
			depthValues.put("Depth", depth.getDepth());
			depthValues.put("Pos", depth.getPosition());
			depthValues.put("PlayerID", player.getId());
			if (fID == -1) {
				depthValues.putNull("FranchiseID");
			} else {
				depthValues.put("FranchiseID", fID);
			}
			database.insert("DepthCharts", null, depthValues);
		}
	}

	@Override
	public void setPlayerDepth(int id, String origPos, int newDepth, int fID) {
		ContentValues values = new ContentValues();
		values.put("Depth", newDepth);
		String where = "PlayerID = " + id + " AND Pos = ?" + " AND "
				+ "FranchiseID"
				+ (fID == -1 ? " IS NULL" : " = " + fID);
		database.update("DepthCharts", values, where,
				new String[] { String.valueOf(origPos) });
	}

	/**
	 * No position filter, so the values land on every depth row the player has in that franchise.
	 */
	void updateDepthChart(ContentValues values, int id, int fID) {
		String where = "PlayerID = " + id
				+ " AND "
				+ "FranchiseID"
				+ (fID == -1 ? " IS NULL" : " = " + fID);
		database.update("DepthCharts", values, where, null);
	}

	@Override
	public void savePlayerRoster(Player[] players, int seasonID) {
		database.beginTransaction();
		try {
			for (Player player : players) {
				int id = player.getId();
				if (id < 0) {
					System.out.println("could not add player "
							+ player.getName() + " with ID " + id);
				} else {
					ContentValues values = new ContentValues();
					values.put("PlayerID", id);
					values.put("SeasonID", seasonID);
					values.put("Year", player.getYear());
					values.put("Pay", player.getPay());
					values.put("Health", player.getHealth());
					values.put("Injuries", player
							.getInjuries());
					values.put("Status", player.getStatus());
					database.insert("PlayerSeasons", null, values);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * A play without a team ID is resolved by league and team name when both are non-empty; a
	 * play whose league and team have no Teams row is skipped. A remaining -1 is stored as NULL,
	 * which getPlays includes through its IS NULL clause. Only the first deliverer and the first
	 * recipient are stored.
	 */
	@Override
	public void savePlays(Play[] plays) {
		database.beginTransaction();
		try {
			for (Play play : plays) {
				ContentValues values = new ContentValues();

				int teamID = play.getTeamID();
				String league = play.getLeagueName();
				String team = play.getTeamName();
				// A lookup happens only when the ID is missing and both names are non-empty.
				// Otherwise the play keeps -1, which becomes NULL below.
				if (teamID == -1 && league != null && !league.equals("")
						&& team != null && !team.equals("")) {
					Team row = getTeam(league, team);
					if (row == null) {
						continue;
					}
					teamID = row.getTeamID();
				}

				values.put("Name", play.getName());
				values.put("Side", play.getSide());
				values.put("Category", play.getCategory());
				values.put("Distance", play.getDist());
				values.put("Deliverer", play.getNames()[0]);
				values.put("Recipient", play.getNames()[1]);
				values.put("Width", play.getWidth());
				values.put("Players", play.getPositions());
				values.put("Routes", play.getRoutesStr());
				values.put("Coverage", play.getCoverageStr());
				if(teamID == -1) {
					values.putNull("TeamID");
				} else {
					values.put("TeamID", teamID);
				}
				database.insert("Plays", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public int insertSeason(Season season) {
		int contentID = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues seasonValues = new ContentValues();

			seasonValues.put("SeasonYear", season.getYear());
			seasonValues.put("LeagueName", season.getLeagueName());
			seasonValues.put("Weeks", season.getWeeks());
			seasonValues.put("SeasonName", season.getName());
			int fID = season.getFranchiseID();
			if (fID == -1) {
				seasonValues.putNull("FranchiseID");
			} else {
				seasonValues.put("FranchiseID", fID);
			}
			seasonValues.put("SeasonDone", season.getDoneStatus());
			database.insert("Seasons", null, seasonValues);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				contentID = c.getInt(0);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contentID;
	}

	@Override
	public void setSeasonDone(int id, int doneStatus) {
		ContentValues seasonValues = new ContentValues();
		seasonValues.put("SeasonDone", doneStatus);
		database.update("Seasons", seasonValues, "SeasonID"
				+ "=?", new String[] { id + "" });
	}

	@Override
	public void scheduleWeekGames(int seasonID, int week, List<?> teams) {
		database.beginTransaction();
		try {
			// Pairs neighbours: 0 against 1, 2 against 3, with the first of each pair as visitor.
			// With 5 teams the loop stops at i = 4 because 4 < 4 fails, so the last team has no
			// game that week.
			for (int i = 0; i < teams.size() - 1; i += 2) {
				int teamA = ((Team) teams.get(i)).getTeamID();
				int teamB = ((Team) teams.get(i + 1)).getTeamID();

				Game game = new Game();
				game.setWeek(week);
				game.setTeamVisitorID(teamA);
				game.setTeamHostID(teamB);
				game.setSeasonID(seasonID);
				insertGame(game);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Pairs from the outside in, seeding style: entry i meets entry size-1-i. With 4 entries that
	 * gives 0 against 3 and 1 against 2, and with 5 the middle entry sits out. The list must hold
	 * Map.Entry values with a TeamRecord, or the cast throws.
	 */
	public void insertScheduledGames(int seasonID, int week, List<?> teams,
			String gameType) {
		database.beginTransaction();
		try {
			for (int i = 0; i < teams.size() / 2; i++) {
				Map.Entry<String, TeamRecord> entryA = (Map.Entry<String, TeamRecord>) teams
						.get(i);
				Map.Entry<String, TeamRecord> entryB = (Map.Entry<String, TeamRecord>) teams
						.get(teams.size() - i - 1);

				TeamRecord
						teamA = entryA.getValue();
				TeamRecord teamB = entryB.getValue();
				int teamAID = teamA.getTeamID();
				int teamBID = teamB.getTeamID();

				Game game = new Game();
				game.setWeek(week);
				game.setTeamVisitorID(teamAID);
				game.setTeamHostID(teamBID);
				game.setSeasonID(seasonID);
				game.setGameType(gameType);
				insertGame(game);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void schedulePlayoffGames(int seasonID, int week, List<?> teams) {
		// Same pairing as a bowl game. Only the stored GameType label differs.
		insertScheduledGames(seasonID, week, teams, "playoffs");
	}

	@Override
	public void scheduleBowlGame(int seasonID, int week, List<?> teams) {
		insertScheduledGames(seasonID, week, teams, "tXtFL Bowl");
	}

	@Override
	public int insertPenalty(Penalty p) {
		int index = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues values = new ContentValues();
			values.put("Type", p.getType());
			values.put("Side", p.getSide());
			values.put("Distance", p.getDistance());
			values.put("Spot", p.getSpot());
			values.put("League", p.getLeagueName());
			values.put("Active", p.getActive());
			values.put("Dead", p.getDead());
			database.insert("Penalties", null, values);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				index = c.getInt(0);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return index;
	}

	@Override
	public int insertFranchise(Franchise f) {
		int index = -1;
		try {
			// never taken; keeps the checked SQLException handler valid
			if (false) {
				throw (SQLException) null;
			}
			ContentValues values = new ContentValues();
			values.put("FranchiseName", f.getName());
			values.put("LeagueName", f.getLeagueName());
			values.put("TeamID", f.getTeamID());
			database.insert("Franchises", null, values);
			Cursor c = queryLastInsertCursor();
			if (c.moveToFirst()) {
				index = c.getInt(0);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return index;
	}

	@Override
	public League[] getLeagues() {
		Cursor c = database
				.rawQuery("SELECT " + leagueColumns + " FROM Leagues", null);
		ArrayList<League> leagues = new ArrayList<League>();
		if (c.moveToFirst()) {
			do {
				League league = leagueFromCursor(c);
				leagues.add(league);
			} while (c.moveToNext());
		}
		c.close();
		return leagues.toArray(new League[leagues.size()]);
	}

	/**
	 * Returns the first row whose name matches exactly, or null.
	 */
	public League getLeague(String name) {
		String query = "SELECT " + leagueColumns + " FROM Leagues WHERE "
				+ "LeagueName" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { name });
		League retVal = null;
		if (c.moveToFirst()) {
			retVal = leagueFromCursor(c);
		}
		c.close();
		return retVal;
	}

	/**
	 * Reads by name, so a column absent from leagueColumns leaves the League default. getRuleSet
	 * returns a default RuleSet when no row has that ID, so the league never ends up with a null
	 * rule set.
	 */
	private League leagueFromCursor(Cursor c) {
		League league = new League();
		int columnIndex = c.getColumnIndex("LeagueName");
		if (columnIndex != -1) {
			league.setName(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("Version");
		if (columnIndex != -1) {
			league.setVersion(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("Level");
		if (columnIndex != -1) {
			league.setLevel(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("RuleSetID");
		if (columnIndex != -1) {
			int ruleID = c.getInt(columnIndex);
			league.setRuleSetID(ruleID);
			RuleSet ruleSet = getRuleSet(ruleID);
			league.setRuleSet(ruleSet);
		}
		columnIndex = c.getColumnIndex("Changed");
		if (columnIndex != -1) {
			league.setChanged(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Skill");
		if (columnIndex != -1) {
			league.setSkill(c.getDouble(columnIndex));
		}
		return league;
	}

	@Override
	public ArrayList<LeagueConference> getConferences(String leagueName) {
		String query = "SELECT " + conferenceColumns + " FROM "
				+ "Conferences AS Co WHERE Co." + "LeagueName"
				+ " = ? ORDER BY " + "ConferenceName";
		Cursor c = database.rawQuery(query, new String[] { leagueName });
		ArrayList<LeagueConference> conferences = new ArrayList<LeagueConference>();
		if (c.moveToFirst()) {
			do {
				LeagueConference conference = conferenceFromCursor(c);
				conferences.add(conference);
			} while (c.moveToNext());
		}
		c.close();
		return conferences;
	}

	/**
	 * insertTeam relies on this lookup. A null return leaves the team's conference ID at -1.
	 */
	public LeagueConference getConference(String league, String confName) {
		String query = "SELECT " + conferenceColumns + " FROM "
				+ "Conferences AS Co WHERE Co." + "LeagueName"
				+ " = ? AND Co." + "ConferenceName" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { league, confName });
		LeagueConference conference = null;
		if (c.moveToFirst()) {
			conference = conferenceFromCursor(c);
		}
		c.close();
		return conference;
	}

	public LeagueConference conferenceFromCursor(Cursor c) {
		LeagueConference conference = new LeagueConference();
		int index = 0;
		conference.setName(c.getString(index++)); // name
		conference.setId(c.getInt(index++)); // id
		conference.setLeagueName(c.getString(index++)); // league
		conference.setSkill(c.getDouble(index++)); // skill
		return conference;
	}

	@Override
	public ArrayList<LeagueDivision> getDivisions(int conferenceID) {
		String query = "SELECT " + divisionColumns + " FROM "
				+ "Divisions AS Di WHERE Di." + "ConferenceID"
				+ " = ? ORDER BY " + "DivisionName";
		Cursor c = database.rawQuery(query, new String[] { conferenceID + "" });
		ArrayList<LeagueDivision> divisions = new ArrayList<LeagueDivision>();
		if (c.moveToFirst()) {
			do {
				LeagueDivision division = divisionFromCursor(c);
				divisions.add(division);
			} while (c.moveToNext());
		}
		c.close();
		return divisions;
	}

	/**
	 * Matches conference ID and division name exactly, or returns null.
	 */
	public LeagueDivision getDivision(int conferenceID, String divName) {
		String query = "SELECT " + divisionColumns + " FROM "
				+ "Divisions AS Di WHERE Di."
				+ "ConferenceID" + " = ? AND Di."
				+ "DivisionName" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { "" + conferenceID,
				divName });
		LeagueDivision division = null;
		if (c.moveToFirst()) {
			division = divisionFromCursor(c);
		}
		c.close();
		return division;
	}

	public LeagueDivision divisionFromCursor(Cursor c) {
		LeagueDivision division = new LeagueDivision();
		int index = 0;
		division.setName(c.getString(index++)); // name
		division.setId(c.getInt(index++)); // id
		division.setConferenceID(c.getInt(index++)); // conference id
		division.setSkill(c.getDouble(index++)); // skill
		return division;
	}

	/**
	 * Always returns a RuleSet. When no row matches, the object keeps its defaults and its ID is
	 * not set.
	 */
	public RuleSet getRuleSet(int ruleSetID) {
		String query = "SELECT " + ruleSetColumns + " FROM RuleSets AS Rs"
				+ " WHERE " + "Rs.RuleSetID = ?";
		Cursor c = database.rawQuery(query, new String[] { "" + ruleSetID });
		RuleSet rs = new RuleSet();
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex("RuleSetID");
			if (columnIndex != -1) {
				int rsID = c.getInt(columnIndex);
				rs.setId(rsID);
			}
			columnIndex = c.getColumnIndex("FieldLength");
			if (columnIndex != -1) {
				int length = c.getInt(columnIndex);
				rs.setFieldLength(length);
			}
			columnIndex = c.getColumnIndex("FieldWidth");
			if (columnIndex != -1) {
				int width = c.getInt(columnIndex);
				rs.setFieldWidth(width);
			}
			columnIndex = c.getColumnIndex("MaxPlayers");
			if (columnIndex != -1) {
				int players = c.getInt(columnIndex);
				rs.setMaxPlayers(players);
			}
			columnIndex = c.getColumnIndex("MaxDowns");
			if (columnIndex != -1) {
				int downs = c.getInt(columnIndex);
				rs.setMaxDowns(downs);
			}
			columnIndex = c.getColumnIndex("FairCatch");
			if (columnIndex != -1) {
				int fc = c.getInt(columnIndex);
				rs.setFairCatch(fc);
			}
			columnIndex = c
					.getColumnIndex("TwoMinWarning");
			if (columnIndex != -1) {
				int mw = c.getInt(columnIndex);
				rs.setTwoMinWarning(mw);
			}
			columnIndex = c.getColumnIndex("PlayClock");
			if (columnIndex != -1) {
				int clock = c.getInt(columnIndex);
				rs.setPlayClock(clock);
			}
			columnIndex = c.getColumnIndex("Singles");
			if (columnIndex != -1) {
				int singles = c.getInt(columnIndex);
				rs.setSingles(singles);
			}
			columnIndex = c.getColumnIndex("Punts");
			if (columnIndex != -1) {
				int punts = c.getInt(columnIndex);
				rs.setPunts(punts);
			}
			columnIndex = c.getColumnIndex("KickoffYdline");
			if (columnIndex != -1) {
				int ko = c.getInt(columnIndex);
				rs.setKickoffYdline(ko);
			}
			columnIndex = c.getColumnIndex("TouchbackYdline");
			if (columnIndex != -1) {
				int tb = c.getInt(columnIndex);
				rs.setTouchbackYdline(tb);
			}
			columnIndex = c.getColumnIndex("StopClock1");
			if (columnIndex != -1) {
				int clock1 = c.getInt(columnIndex);
				rs.setStopClock1(clock1);
			}
			columnIndex = c.getColumnIndex("StopClock2");
			if (columnIndex != -1) {
				int clock2 = c.getInt(columnIndex);
				rs.setStopClock2(clock2);
			}
			columnIndex = c.getColumnIndex("StopClockTurnover");
			if (columnIndex != -1) {
				int clockTO = c.getInt(columnIndex);
				rs.setStopClockTurnover(clockTO);
			}

			columnIndex = c.getColumnIndex("GoalPostsWidth");
			if (columnIndex != -1) {
				// The goal post width is the only rule read as a double. All the others are
				// integers.
				double goalPostWidth = c.getDouble(columnIndex);
				rs.setGoalPostsWidth(goalPostWidth);
			}

			columnIndex = c.getColumnIndex("MissedFGYdline");
			if (columnIndex != -1) {
				int missedFG = c.getInt(columnIndex);
				rs.setMissedFGYdline(missedFG);
			}

			columnIndex = c.getColumnIndex("EndZoneLength");
			if (columnIndex != -1) {
				int endZoneLength = c.getInt(columnIndex);
				rs.setEndZoneLength(endZoneLength);
			}

			columnIndex = c.getColumnIndex("GoalPostPosition");
			if (columnIndex != -1) {
				int goalPostPosition = c.getInt(columnIndex);
				rs.setGoalPostPosition(goalPostPosition);
			}

			columnIndex = c.getColumnIndex("PATYdline");
			if (columnIndex != -1) {
				int patYdline = c.getInt(columnIndex);
				rs.setPatYdline(patYdline);
			}
		}
		c.close();
		return rs;
	}

	@Override
	public Team[] getTeams(String league) {
		ArrayList<Team> teams = getTeamsForLeague(league);
		return teams.toArray(new Team[teams.size()]);
	}

	public ArrayList<Team> getTeamsForLeague(String leagueName) {
		String query = "SELECT " + teamColumns + " FROM Teams AS Te" + " WHERE "
				+ "Te." + "LeagueName" + " = ? ORDER BY "
				+ "Name";
		Cursor c = database.rawQuery(query, new String[] { leagueName });
		ArrayList<Team> teams = new ArrayList<Team>();
		if (c.moveToFirst()) {
			do {
				Team team = teamFromCursor(c);
				teams.add(team);
			} while (c.moveToNext());
		}
		c.close();

		return teams;
	}

	@Override
	public Team getTeam(int teamID) {
		String query = "SELECT " + teamColumns + " FROM Teams AS Te" + " WHERE "
				+ "Te." + "TeamID" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { "" + teamID });

		Team team = null;
		if (c.moveToFirst()) {
			team = teamFromCursor(c);
		}
		c.close();
		return team;
	}

	/**
	 * insertTeam, saveDepthCharts and savePlays resolve names through this lookup. It returns the
	 * first row matching league and name exactly, or null.
	 */
	public Team getTeam(String league, String teamName) {
		String query = "SELECT " + teamColumns + " FROM Teams AS Te" + " WHERE "
				+ "Te." + "LeagueName" + " = ? AND Te."
				+ "Name" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { league, teamName });
		Team team = null;
		if (c.moveToFirst()) {
			team = teamFromCursor(c);
		}
		c.close();
		return team;
	}

	/**
	 * Reads by name, so a column absent from teamColumns leaves the Team default.
	 */
	private Team teamFromCursor(Cursor c) {
		Team team = new Team();
		int columnIndex = c.getColumnIndex("TeamID");
		if (columnIndex != -1) {
			team.setTeamID(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Name");
		if (columnIndex != -1) {
			team.setName(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("Hometown");
		if (columnIndex != -1) {
			team.setHometown(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("Abbr");
		if (columnIndex != -1) {
			team.setAbbr(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("PassCoaching");
		if (columnIndex != -1) {
			team.setPassCoaching(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("RunCoaching");
		if (columnIndex != -1) {
			team.setRunCoaching(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("PassRushCoaching");
		if (columnIndex != -1) {
			team.setPassRushCoaching(c.getDouble(columnIndex));
		}
		columnIndex = c
				.getColumnIndex("DefensiveBacksCoaching");
		if (columnIndex != -1) {
			team.setDefensiveBacksCoaching(c.getDouble(columnIndex));
		}
		columnIndex = c
				.getColumnIndex("SpecialTeamsCoaching");
		if (columnIndex != -1) {
			team.setSpecialTeamsCoaching(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("LeagueName");
		if (columnIndex != -1) {
			team.setLeagueName(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("ConferenceID");
		if (columnIndex != -1) {
			team.setConferenceId(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("DivisionID");
		if (columnIndex != -1) {
			team.setDivisionId(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Changed");
		if (columnIndex != -1) {
			team.setChanged(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("HomeAdvantage");
		if (columnIndex != -1) {
			team.setHomeAdvantage(c.getDouble(columnIndex));
		}
		return team;
	}

	@Override
	public Player[] getRoster(Team team, Season season, int status) {
		int fID = season.getFranchiseID();
		// A franchise ID of -1 is written as SQL NULL and must be matched with IS NULL, because "=
		// NULL" matches no row. The same rule holds in getPlayers, setPlayerDepth and
		// updateDepthChart.
		String franchiseClause = (fID == -1 ? " IS NULL " : " = " + fID + " ");
		
		/*
		 * Get all positions for a player
		 */
		String query = "SELECT " + depthChartColumns + " FROM "
				+ "DepthCharts AS De, Players AS Pl, PlayerSeasons AS Ps "
				+ "WHERE De.PlayerID = _id AND _id = Ps.PlayerID AND De."
				+ "TeamID" + " = ? AND De."
				+ "FranchiseID" + franchiseClause + "AND "
				+ "Ps." + "SeasonID" + " = ? "
				+ "AND " + "Status" + " = ? "
				+ "ORDER BY " + "Depth" + ", depthPos";
		String[] args = new String[] { team.getTeamID() + "",
				season.getId() + "", status + "" };
		Cursor c = database.rawQuery(query, args);

		ArrayList<Player> players = new ArrayList<Player>();
		android.support.v4.util.SparseArrayCompat ids = new android.support.v4.util.SparseArrayCompat();
		/*
		 * ids is used to prevent duplicates from being added to roster and keep
		 * track of other positions when multiple results for same player
		 * returned.
		 * 
		 * Stores this mapping: <int playerID, Player player>
		 */
		HashMap<String, ArrayList<Player>> depthChart = new HashMap<String, ArrayList<Player>>();
		// Rows come ordered by Depth. A player therefore appears once in players but once per
		// position in depthChart, and each position's list ends up in ascending depth order. The
		// first row for a player builds it with that row's depth; later rows for the same player
		// only add further positions.
		if (c.moveToFirst()) {
			do {
				String pos = c.getString(c
						.getColumnIndex("depthPos"));
				// Column 0 of depthChartColumns is the player ID, the key used to recognise a
				// repeated player.
				int id = c.getInt(0);
				Player player = (Player) ids.get(id);
				if (player == null) {
					player = playerFromCursor(c);
					players.add(player);
					ids.put(id, player);
				} else {
					// Later rows for the same player only add their position and depth to the
					// Player built from the first row.
					int depth = c.getInt(c
							.getColumnIndex("Depth"));
					player.addDepth(pos, depth);
				}
				
				ArrayList<Player> positionPlayers = depthChart.get(pos);
				if (positionPlayers == null) {
					positionPlayers = new ArrayList<Player>();
					depthChart.put(pos, positionPlayers);
				}
				// The same Player object can sit in several position lists, so a change made
				// through one list shows in all of them.
				positionPlayers.add(player);
			} while (c.moveToNext());
		}
		c.close();
		// Replaces the team's whole depth chart with the one built here, as a side effect of the
		// read.
		team.setDepthChart(depthChart);
		Log.d("TxtflSQL", "selected team players: " + players.size());
		return players.toArray(new Player[players.size()]);
	}

	/**
	 * Only the first row is used. A player without any DepthCharts row yields null.
	 */
	public Player getPlayer(int id) {
		String query = "SELECT " + depthChartColumns + " FROM "
				+ "DepthCharts AS De, Players AS Pl, PlayerSeasons AS Ps "
				+ "WHERE De.PlayerID = _id AND _id = ?";
		Cursor c = database.rawQuery(query, new String[] { id + "" });
		Player player = null;
		if (c.moveToFirst()) {
			player = playerFromCursor(c);
		}
		c.close();
		return player;
	}

	/**
	 * Matches name and position exactly and returns the first hit, or null. Only the name and
	 * position of the argument are read.
	 */
	public Player findPlayerByNamePos(Player player) {
		String name = player.getName();
		String pos = player.getPosition();
		String query = "SELECT " + depthChartColumns + " FROM "
				+ "DepthCharts AS De, Players AS Pl, PlayerSeasons AS Ps "
				+ "WHERE De.PlayerID = _id AND Pl." + "Name"
				+ " = ? AND Pl." + "Pos"
				+ " = ?";
		Cursor c = database.rawQuery(query, new String[] { name, pos });
		Player newPlayer = null;
		if (c.moveToFirst()) {
			newPlayer = playerFromCursor(c);
		}
		c.close();
		return newPlayer;
	}

	/**
	 * When both _id and PlayerID are present, PlayerID is read last and wins. A depth entry is
	 * added only when the row carries both depthPos and Depth, and playerPos is read only in that
	 * case.
	 */
	private Player playerFromCursor(Cursor c) {
		Player player = new Player();
		int columnIndex = c.getColumnIndex("_id");
		if (columnIndex != -1) {
			player.setId(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("PlayerID");
		if (columnIndex != -1) {
			player.setId(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("depthPos");
		if (columnIndex != -1) {
			String pos = c.getString(columnIndex);
			columnIndex = c.getColumnIndex("Depth");
			if (columnIndex != -1) {
				player.addDepth(pos, c.getInt(columnIndex));
				columnIndex = c.getColumnIndex("playerPos");
				if (columnIndex != -1) {
					player.setPosition(c.getString(columnIndex));
				}
			}
		}
		columnIndex = c.getColumnIndex("Name");
		if (columnIndex != -1) {
			String name = c.getString(columnIndex);
			player.setName(name);
		}
		columnIndex = c.getColumnIndex("Year");
		if (columnIndex != -1) {
			int year = c.getInt(columnIndex);
			player.setYear(year);
		}
		columnIndex = c.getColumnIndex("Pay");
		if (columnIndex != -1) {
			player.setPay(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Hands");
		if (columnIndex != -1) {
			player.setHands(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("Feet");
		if (columnIndex != -1) {
			player.setFeet(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("Build");
		if (columnIndex != -1) {
			player.setBuild(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("Smarts");
		if (columnIndex != -1) {
			player.setSmarts(c.getDouble(columnIndex));
		}
		columnIndex = c.getColumnIndex("Health");
		if (columnIndex != -1) {
			player.setHealth(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Injuries");
		if (columnIndex != -1) {
			player.setInjuries(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Status");
		if (columnIndex != -1) {
			player.setStatus(c.getInt(columnIndex));
		}
		return player;
	}

	@Override
	public ArrayList<Player> getPlayers(String pos, Season season) {
		int fID = season.getFranchiseID();
		String franchiseClause = (fID == -1 ? " IS NULL " : " = " + fID + " ");

		String query = "SELECT " + depthChartColumns 
				+ ", De." + "TeamID"
				+ " FROM "
				+ "DepthCharts AS De, Players AS Pl, PlayerSeasons AS Ps "
				+ "WHERE De.PlayerID = _id AND _id = Ps.PlayerID AND depthPos = ? AND De."
				+ "FranchiseID" + franchiseClause + "AND "
				+ "Ps." + "SeasonID" + " = ? "
				+ "ORDER BY " + "Depth" + ", depthPos";
		String[] args = new String[] { pos, season.getId() + "" };

		Cursor c = database.rawQuery(query, args);

		ArrayList<Player> players = new ArrayList<Player>();
		HashMap<Integer, Player> ids = new HashMap<Integer, Player>();
		/*
		 * Only include any player once (though there may be multiple entries
		 * for him with differing depth charts.)
		 */
		if (c.moveToFirst()) {
			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				Player player = ids.get(id);
				if (player == null) {
					player = playerFromCursor(c);
					players.add(player);
					ids.put(id, player);

					// Set only from a player's first row, the one with the lowest depth given the
					// ORDER BY, so the team ID comes from that depth row.
					player.setTeamID(c.getInt(c
							.getColumnIndex("TeamID")));
				}
			} while (c.moveToNext());
		}
		c.close();
		return players;
	}

	@Override
	public ArrayList<String[]> getPlayerNames() {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor c = database.rawQuery("SELECT Name FROM Players", null);
		if (c.moveToFirst()) {
			do {
				String name = c.getString(c.getColumnIndex("Name"));
				String[] parts = name.split(" ");
				String[] nameRow = new String[] { parts[0],
						parts[parts.length - 1] };
				rows.add(nameRow);
			} while (c.moveToNext());
		}
		c.close();
		return rows;
	}

	@Override
	public PlayerYearStat getPlayerGameStat(int playerID, int gameID) {
		String query = "SELECT " + playerGameStatColumns
				+ " FROM PlayerGameStats"
				+ " WHERE PlayerGameStats.PlayerID = ? AND "
				+ "PlayerGameStats.GameID = ?";
		Cursor c = database.rawQuery(query, new String[] { playerID + "",
				gameID + "" });
		PlayerYearStat stats = null;
		if ((c != null) && c.moveToFirst()) {
			stats = statFromCursor(c);
		}
		if (stats == null) {
			stats = new PlayerYearStat();
		}
		c.close();
		return stats;
	}

	/**
	 * Sums every PlayerGameStats row of the player whatever its game, with FGLG taken as the
	 * maximum. An aggregate without GROUP BY returns one row even when nothing matches.
	 */
	PlayerYearStat getPlayerTotals(Player player) {
		String query = "SELECT " + playerStatSumColumns
				+ " FROM PlayerGameStats"
				+ " WHERE PlayerGameStats.PlayerID = ?";
		String[] args = new String[] { player.getId() + "" };
		Cursor c = database.rawQuery(query, args);
		PlayerYearStat stats = null;
		if ((c != null) && c.moveToFirst()) {
			stats = statFromCursor(c);
			if (stats == null) {
				stats = new PlayerYearStat();
			}
			c.close();
		}
		return stats;
	}

	@Override
	public void exportPlayers(File file, ArrayList<Player> players,
			int[] statMask) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println("Player," + PlayerYearStat.headerNames());
			int n = players.size();
			for (int i = 0; i < n; i++) {
				Player player = players.get(i);
				PlayerYearStat stat = getPlayerTotals(player);
				writer.println(player.getName() + "," + stat.toCsv());
			}

			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exportText(File file, String text) {
	}

	@Override
	public PlayerYearStat getPlayerStatForYear(Player player, int seasonID) {
		int playerID = player.getId();
		String query = "SELECT " + playerStatSumColumns
				+ ", Pl.GameID FROM PlayerGameStats AS Pl INNER JOIN "
				+ "Games As Ga ON Pl.GameID = Ga.GameID" + " WHERE PlayerID = ? "
				+ "AND SeasonID = ?";
		String[] args = new String[] { playerID + "", seasonID + "" };
		Cursor c = database.rawQuery(query, args);
		PlayerYearStat stats = null;
		if (c != null) {
			c.moveToFirst();
			stats = statFromCursor(c);
			stats.setGameID(c.getInt(c.getColumnIndex("GameID")));
			stats.setPlayerID(playerID);
			c.close();
		}
		return stats;
	}

	private PlayerYearStat statFromCursor(Cursor c) {
		PlayerYearStat stats = new PlayerYearStat();
		// The column indexes are computed once from the first cursor ever seen. Every stat must be
		// present in that cursor, because unboxing a missing cache entry further down throws.
		if (columnIndexCache == null) {
			columnIndexCache = new HashMap<String, Integer>();

			int columnIndex = c.getColumnIndex("passAtt");
			if (columnIndex != -1) {
				columnIndexCache.put("passAtt", columnIndex);
			}

			columnIndex = c.getColumnIndex("passCmp");
			if (columnIndex != -1) {
				columnIndexCache.put("passCmp", columnIndex);
			}

			columnIndex = c.getColumnIndex("passYds");
			if (columnIndex != -1) {
				columnIndexCache.put("passYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("passTDs");
			if (columnIndex != -1) {
				columnIndexCache.put("passTDs", columnIndex);
			}

			columnIndex = c.getColumnIndex("passInt");
			if (columnIndex != -1) {
				columnIndexCache.put("passInt", columnIndex);
			}

			columnIndex = c.getColumnIndex("recTarget");
			if (columnIndex != -1) {
				columnIndexCache.put("recTarget", columnIndex);
			}

			columnIndex = c.getColumnIndex("recRec");
			if (columnIndex != -1) {
				columnIndexCache.put("recRec", columnIndex);
			}

			columnIndex = c.getColumnIndex("recYds");
			if (columnIndex != -1) {
				columnIndexCache.put("recYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("recTDs");
			if (columnIndex != -1) {
				columnIndexCache.put("recTDs", columnIndex);
			}

			columnIndex = c.getColumnIndex("rushAtt");
			if (columnIndex != -1) {
				columnIndexCache.put("rushAtt", columnIndex);
			}

			columnIndex = c.getColumnIndex("rushYds");
			if (columnIndex != -1) {
				columnIndexCache.put("rushYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("rushTDs");
			if (columnIndex != -1) {
				columnIndexCache.put("rushTDs", columnIndex);
			}

			columnIndex = c.getColumnIndex("tackle");
			// If no lower-case tackle column exists, the capitalized Tackle name is tried before
			// giving up.
			if (columnIndex != -1
					|| (columnIndex = c.getColumnIndex("Tackle")) != -1) {
				columnIndexCache.put("tackle", columnIndex);
			}

			columnIndex = c.getColumnIndex("kickoffAtt");
			if (columnIndex != -1) {
				columnIndexCache.put("kickoffAtt", columnIndex);
			}

			columnIndex = c.getColumnIndex("kickoffYds");
			if (columnIndex != -1) {
				columnIndexCache.put("kickoffYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("FGA");
			if (columnIndex != -1) {
				columnIndexCache.put("FGA", columnIndex);
			}

			columnIndex = c.getColumnIndex("FGM");
			if (columnIndex != -1) {
				columnIndexCache.put("FGM", columnIndex);
			}

			columnIndex = c.getColumnIndex("FGBlk");
			if (columnIndex != -1) {
				columnIndexCache.put("FGBlk", columnIndex);
			}

			columnIndex = c.getColumnIndex("FGLG");
			if (columnIndex != -1) {
				columnIndexCache.put("FGLG", columnIndex);
			}

			columnIndex = c.getColumnIndex("puntAtt");
			if (columnIndex != -1) {
				columnIndexCache.put("puntAtt", columnIndex);
			}

			columnIndex = c.getColumnIndex("puntYds");
			if (columnIndex != -1) {
				columnIndexCache.put("puntYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("punt20");
			if (columnIndex != -1) {
				columnIndexCache.put("punt20", columnIndex);
			}

			columnIndex = c.getColumnIndex("G");
			if (columnIndex != -1) {
				columnIndexCache.put("G", columnIndex);
			}

			columnIndex = c.getColumnIndex("sacked");
			if (columnIndex != -1) {
				columnIndexCache.put("sacked", columnIndex);
			}

			columnIndex = c.getColumnIndex("sackedYds");
			if (columnIndex != -1) {
				columnIndexCache.put("sackedYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("sack");
			if (columnIndex != -1) {
				columnIndexCache.put("sack", columnIndex);
			}

			columnIndex = c.getColumnIndex("defInt");
			if (columnIndex != -1) {
				columnIndexCache.put("defInt", columnIndex);
			}

			columnIndex = c.getColumnIndex("defIntYds");
			if (columnIndex != -1) {
				columnIndexCache.put("defIntYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("defIntTD");
			if (columnIndex != -1) {
				columnIndexCache.put("defIntTD", columnIndex);
			}

			columnIndex = c.getColumnIndex("fbl");
			if (columnIndex != -1) {
				columnIndexCache.put("fbl", columnIndex);
			}

			columnIndex = c.getColumnIndex("FL");
			if (columnIndex != -1) {
				columnIndexCache.put("FL", columnIndex);
			}

			columnIndex = c.getColumnIndex("FR");
			if (columnIndex != -1) {
				columnIndexCache.put("FR", columnIndex);
			}

			columnIndex = c.getColumnIndex("FF");
			if (columnIndex != -1) {
				columnIndexCache.put("FF", columnIndex);
			}

			columnIndex = c.getColumnIndex("kickRetAtt");
			if (columnIndex != -1) {
				columnIndexCache.put("kickRetAtt", columnIndex);
			}

			columnIndex = c.getColumnIndex("kickRetYds");
			if (columnIndex != -1) {
				columnIndexCache.put("kickRetYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("kickRetTD");
			if (columnIndex != -1) {
				columnIndexCache.put("kickRetTD", columnIndex);
			}

			columnIndex = c.getColumnIndex("puntRetAtt");
			if (columnIndex != -1) {
				columnIndexCache.put("puntRetAtt", columnIndex);
			}

			columnIndex = c.getColumnIndex("puntRetYds");
			if (columnIndex != -1) {
				columnIndexCache.put("puntRetYds", columnIndex);
			}

			columnIndex = c.getColumnIndex("puntRetTD");
			if (columnIndex != -1) {
				columnIndexCache.put("puntRetTD", columnIndex);
			}

			columnIndex = c.getColumnIndex("XPA");
			if (columnIndex != -1) {
				columnIndexCache.put("XPA", columnIndex);
			}

			columnIndex = c.getColumnIndex("XPM");
			if (columnIndex != -1) {
				columnIndexCache.put("XPM", columnIndex);
			}
		}

		int index = 0;
		index = columnIndexCache.get("passAtt");
		stats.setPassAtt(c.getInt(index));

		index = columnIndexCache.get("passCmp");
		stats.setPassCmp(c.getInt(index));

		index = columnIndexCache.get("passYds");
		stats.setPassYds(c.getInt(index));

		index = columnIndexCache.get("passTDs");
		stats.setPassTD(c.getInt(index));

		index = columnIndexCache.get("passInt");
		stats.setPassInt(c.getInt(index));

		index = columnIndexCache.get("recTarget");
		stats.setReceiveTarget(c.getInt(index));

		index = columnIndexCache.get("recRec");
		stats.setReceptions(c.getInt(index));

		index = columnIndexCache.get("recYds");
		stats.setReceiveYds(c.getInt(index));

		index = columnIndexCache.get("recTDs");
		stats.setReceiveTD(c.getInt(index));

		index = columnIndexCache.get("rushAtt");
		stats.setRunAtt(c.getInt(index));

		index = columnIndexCache.get("rushYds");
		stats.setRunYds(c.getInt(index));

		index = columnIndexCache.get("rushTDs");
		stats.setRunTD(c.getInt(index));

		index = columnIndexCache.get("tackle");
		// Tackles and sacks are read as doubles, so fractional values survive. The other stats are
		// read as integers.
		stats.setDefTk(c.getDouble(index));

		index = columnIndexCache.get("kickoffAtt");
		stats.setKickAtt(c.getInt(index));

		index = columnIndexCache.get("kickoffYds");
		stats.setKickYds(c.getInt(index));

		index = columnIndexCache.get("FGA");
		stats.setKickFGAtt(c.getInt(index));

		index = columnIndexCache.get("FGM");
		stats.setKickFG(c.getInt(index));

		index = columnIndexCache.get("FGBlk");
		stats.setKickFGBlk(c.getInt(index));

		index = columnIndexCache.get("FGLG");
		stats.setKickFGLg(c.getInt(index));

		index = columnIndexCache.get("puntAtt");
		stats.setPuntAtt(c.getInt(index));

		index = columnIndexCache.get("puntYds");
		stats.setPuntYds(c.getInt(index));

		index = columnIndexCache.get("punt20");
		stats.setPunt20(c.getInt(index));

		index = columnIndexCache.get("G");
		stats.setGames(c.getInt(index));

		index = columnIndexCache.get("sacked");
		stats.setSacked(c.getInt(index));

		index = columnIndexCache.get("sackedYds");
		stats.setSackedYds(c.getInt(index));

		index = columnIndexCache.get("sack");
		stats.setDefSack(c.getDouble(index));

		index = columnIndexCache.get("defInt");
		stats.setDefInt(c.getInt(index));

		index = columnIndexCache.get("defIntYds");
		stats.setDefIntYds(c.getInt(index));

		index = columnIndexCache.get("defIntTD");
		stats.setDefIntTD(c.getInt(index));

		index = columnIndexCache.get("fbl");
		stats.setFumbles(c.getInt(index));

		index = columnIndexCache.get("FL");
		stats.setFumblesLost(c.getInt(index));

		index = columnIndexCache.get("FR");
		stats.setFumblesRecovered(c.getInt(index));

		index = columnIndexCache.get("FF");
		stats.setFumblesForced(c.getInt(index));

		index = columnIndexCache.get("kickRetAtt");
		stats.setKickRetAtt(c.getInt(index));

		index = columnIndexCache.get("kickRetYds");
		stats.setKickRetYds(c.getInt(index));

		index = columnIndexCache.get("kickRetTD");
		stats.setKickRetTD(c.getInt(index));

		index = columnIndexCache.get("puntRetAtt");
		stats.setPuntRetAtt(c.getInt(index));

		index = columnIndexCache.get("puntRetYds");
		stats.setPuntRetYds(c.getInt(index));

		index = columnIndexCache.get("puntRetTD");
		stats.setPuntRetTD(c.getInt(index));

		index = columnIndexCache.get("XPA");
		stats.setXpa(c.getInt(index));

		index = columnIndexCache.get("XPM");
		stats.setXpm(c.getInt(index));
		return stats;
	}

	/**
	 * Returns null when the player has no row for that season, and savePlayer then writes nothing.
	 */
	private DriveStats findPlayerSeason(Player player, int seasonID) {
		String query = "SELECT " + playerSeasonColumns + " FROM "
				+ "PlayerSeasons AS Ps" + " WHERE " + "Ps."
				+ "PlayerID" + " = ? AND Ps."
				+ "SeasonID" + " = ?";
		Cursor c = database.rawQuery(query, new String[] {
				player.getId() + "", seasonID + "" });
		DriveStats playerSeason = null;
		if (c != null && c.moveToFirst()) {
			playerSeason = playerSeasonFromCursor(c);
		}
		c.close();
		return playerSeason;
	}

	/**
	 * Reads by position in the playerSeasonColumns order. The last column is the PlayerSeasons row
	 * ID, which savePlayer updates by.
	 */
	private DriveStats playerSeasonFromCursor(Cursor c) {
		DriveStats playerSeason = new DriveStats();
		int index = 0;
		playerSeason.setPlayerID(c.getInt(index++));
		playerSeason.setSeasonID(c.getInt(index++));
		playerSeason.setYear(c.getInt(index++));
		playerSeason.setPay(c.getInt(index++));
		playerSeason.setHealth(c.getInt(index++));
		playerSeason.setInjuries(c.getInt(index++));
		playerSeason.setStatus(c.getInt(index++));
		playerSeason.setId(c.getInt(index++));
		return playerSeason;
	}

	@Override
	public ArrayList<DriveStats> getPlayerSeasons(int playerID, int fID) {
		String query = "SELECT " + playerSeasonColumns + " FROM "
				+ "PlayerSeasons AS Ps, Seasons AS Se WHERE Ps."
				+ "PlayerID" + " = ? AND Ps."
				+ "SeasonID" + " = Se."
				+ "SeasonID" + " AND Se."
				+ "FranchiseID" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { playerID + "",
				fID + "" });
		ArrayList<DriveStats> playerSeasons = new ArrayList<DriveStats>();
		if(c != null && c.moveToFirst()) {
			do {
				DriveStats playerSeason = playerSeasonFromCursor(c);
				playerSeasons.add(playerSeason);
			} while (c.moveToNext());
		}
		c.close();
		return playerSeasons;
	}

	@Override
	public Play[] getPlays(int teamID, boolean blanks) {
		// Plays with no team are added when teamID is -1 or blanks is true. With team 5 and blanks
		// false the filter is TeamID = ? alone. With team 5 and blanks true, or with team -1, it
		// becomes TeamID = ? OR TeamID IS NULL.
		String blanksQuery = (teamID != -1 && !blanks ? "" : " OR "
				+ "TeamID" + " IS NULL ");
		String query = "SELECT "
				+ "Name, Side, Category, Distance, Deliverer, Recipient, Width, Players, Routes, Coverage, TeamID"
				+ " FROM Plays" + " WHERE ("
				+ "TeamID"
				+ " = ?" + blanksQuery + ")";
		Cursor c = database.rawQuery(query, new String[] { teamID + "" });
		ArrayList<Play> plays = new ArrayList<Play>();
		if (c.moveToFirst()) {
			do {
				// the Deliverer and Recipient columns (4, 5) are not passed
				Play play = new Play(c.getString(0), c.getString(1),
					c.getString(2), c.getInt(3),
					c.getString(6), c.getString(7),
					c.getString(8), c.getString(9),
					c.getInt(10));
				plays.add(play);
			} while (c.moveToNext());
		}
		c.close();
		return plays.toArray(new Play[plays.size()]);
	}

	@Override
	public Game[] getGamesForWeek(int weekNum) {
		Cursor c = database.rawQuery("SELECT " + gameColumns + " FROM Games AS Ga WHERE Ga.Week = ?",
				new String[] { weekNum + "" });
		ArrayList<Game> games = new ArrayList<Game>();
		while (c.moveToNext()) {
			games.add(gameFromCursor(c));
		}
		c.close();
		return games.toArray(new Game[games.size()]);
	}

	/**
	 * Matches games where the team is either visitor or host. doneStatus is bound as text and
	 * compared exactly.
	 */
	public Game[] getGamesByStatus(int teamID, String doneStatus) {
		String query = "SELECT " + gameColumns + " FROM Games AS Ga"
				+ " WHERE "
				+ "(Ga."
				+ "TeamVisitor" + " = ?"
				+ " OR Ga."
				+ "TeamHost" + " = ?)"
				+ " AND " + "Ga."
				+ "GameDone" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { teamID + "",
				teamID + "", doneStatus });
		ArrayList<Game> games = new ArrayList<Game>();
		if (c.moveToFirst()) {
			do {
				Game game = gameFromCursor(c);
				games.add(game);
			} while (c.moveToNext());
		}
		c.close();
		return games.toArray(new Game[games.size()]);
	}

	@Override
	public Game[] getGames(int seasonID, int week, int doneStatus) {
		int lowerBound, upperBound;
		// Maps doneStatus to a GameDone range: 1 gives only finished games (1 to 1), -1 gives all
		// games (0 to 1), and any other value gives only unfinished ones (0 to 0).
		if (doneStatus == 1) {
			upperBound = 1;
			lowerBound = 1;
		} else if (doneStatus == -1) {
			upperBound = 1;
			lowerBound = 0;
		} else {
			upperBound = 0;
			lowerBound = 0;
		}
		String query = "SELECT " + gameColumns + " FROM Games AS Ga"
				+ " WHERE " + "SeasonID" + " = ? AND "
				+ "Week" + " = ? AND "
				+ "GameDone" + " BETWEEN ? AND ?";
		Cursor c = database.rawQuery(query, new String[] { seasonID + "", week
				+ "", lowerBound + "", upperBound + "" });
		ArrayList<Game> games = new ArrayList<Game>();
		if (c.moveToFirst()) {
			do {
				Game game = gameFromCursor(c);
				games.add(game);
			} while (c.moveToNext());
		}
		c.close();
		return games.toArray(new Game[games.size()]);
	}

	@Override
	public Game getGame(int id) {
		String query = "SELECT " + gameColumns
				+ " FROM " + "Games AS Ga WHERE Ga." + "GameID"
				+ " = ?";
		Cursor c = database.rawQuery(query, new String[] { id + "" });
		Game game = null;
		if (c.moveToFirst()) {
			game = gameFromCursor(c);
		}
		c.close();
		return game;
	}

	/**
	 * Element 0 is the visitor and element 1 the host. Both stay null when the game does not
	 * exist, and either one is null when its team is missing.
	 */
	Team[] getGameTeams(int gameID) {
		String[] columns = { "GameID",
				"TeamVisitor",
				"TeamHost" };
		String selection = "GameID" + " = ?";
		String[] selectedArgs = { gameID + "" };
		Cursor c = database.query("Games", columns, selection, selectedArgs, null,
				null, null);
		Team[] teams = new Team[2];
		if (c.moveToFirst()) {
			int visiting = c.getInt(1);
			int home = c.getInt(2);
			teams[0] = getTeam(visiting);
			teams[1] = getTeam(home);
		}
		c.close();
		return teams;
	}

	/**
	 * Reads strictly by position in the gameColumns order. Moving a column in that list shifts
	 * every field after it.
	 */
	public Game gameFromCursor(Cursor c) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date;
		String timestamp = c.getString(1);
		// The format matches the one insertGame and updateGame write. A NULL or unparseable value
		// leaves the date null.
		if (timestamp != null) {
			try {
				date = new Date(sdf.parse(timestamp).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		} else {
			date = null;
		}
		int index = 0;
		int gameID = c.getInt(index++);
		// column 1 holds the date parsed above
		index++;
		int week = c.getInt(index++);
		String weather = c.getString(index++);
		String city = c.getString(index++);
		int attendance;
		attendance = c.getInt(index++);
		int visitorID = c.getInt(index++);
		int homeID = c.getInt(index++);
		String gameType = c.getString(index++);
		int seasonID = c.getInt(index++);

		int[] home = new int[5];
		int[] visit = new int[5];
		// Slot 5 of each score array holds overtime, matching getVisitorQuarterScore(5) and
		// getHostQuarterScore(5) on insert.
		for (int i = 0; i < 5; i++) {
			visit[i] = c.getInt(index++);
		}

		for (int i = 0; i < 5; i++) {
			home[i] = c.getInt(index++);
		}
		int ot = c.getInt(index++);
		int done = c.getInt(index++);

		return new Game(gameID, date, week, weather, city, attendance,
				visitorID, homeID, gameType, seasonID, visit, home, ot, done);
	}

	@Override
	public Season[] getSeasons(String league) {
		String query = "SELECT " + seasonColumns + " FROM Seasons"
				+ " WHERE " + "LeagueName" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { league });
		ArrayList<Season> seasons = new ArrayList<Season>();
		if (c.moveToFirst()) {
			do {
				Season season = seasonFromCursor(c);
				seasons.add(season);
			} while (c.moveToNext());
		}
		c.close();
		return seasons.toArray(new Season[seasons.size()]);
	}

	Season getSeason(int id) {
		String query = "SELECT " + seasonColumns + " FROM Seasons"
				+ " WHERE " + "SeasonID" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { id + "" });
		Season season = null;
		if (c.moveToFirst()) {
			season = seasonFromCursor(c);
		}
		c.close();
		return season;
	}

	/**
	 * Reads by position in the seasonColumns order. A NULL done status reads back as -1.
	 */
	public Season seasonFromCursor(Cursor c) {
		Season season = new Season();
		int i = 0;
		season.setId(c.getInt(i++));
		season.setYear(c.getInt(i++));
		season.setLeagueName(c.getString(i++));
		season.setWeeks(c.getInt(i++));
		season.setName(c.getString(i++));
		// A NULL FranchiseID reads back as -1, the inverse of insertSeason, which stores -1 as
		// NULL.
		season.setFranchiseID(c.isNull(i) ? -1 : c.getInt(i));
		i++;
		season.setDoneStatus(!c.isNull(i) ? c.getInt(i) : -1);
		return season;
	}

	@Override
	public int getLastWeek(int seasonID, int doneStatus) {
		int upperBound, lowerBound;
		// Same doneStatus mapping as getGames: 1 means finished only, -1 means all games, anything
		// else means unfinished only.
		if (doneStatus == 1) {
			upperBound = 1;
			lowerBound = 1;
		} else if (doneStatus == -1) {
			upperBound = 1;
			lowerBound = 0;
		} else {
			upperBound = 0;
			lowerBound = 0;
		}

		int lastWeek = -1;
		String query = "SELECT " + "Week"
				+ " AS wk FROM Games"
				+ " WHERE " + "GameDone"
				+ " BETWEEN ? AND ?"
				+ " AND " + "SeasonID" + " = ?"
				+ " ORDER BY wk";
		Cursor c = database.rawQuery(query, new String[] { lowerBound + "",
				upperBound + "", seasonID + "" });
		// Rows come in ascending week order and each one overwrites lastWeek, so the highest
		// matching week is returned. Weeks 1, 1, 2, 3 give 3, and no match gives -1.
		if (c.moveToFirst()) {
			do {
				lastWeek = c.getInt(0);
			} while (c.moveToNext());
		}
		c.close();
		return lastWeek;
	}

	@Override
	public Game[] getTeamGames(int doneStatus, int seasonID,
			int teamID) {
		String query = "SELECT " + seasonWeekColumns
				+ " FROM Games"
				+ " WHERE " + "GameDone" + " = ?"
				+ " AND " + "SeasonID" + " = ?"
				+ " AND (" + "TeamVisitor"
				+ " = ? OR "
				+ "TeamHost" + " = ?)"
				+ " ORDER BY " + "Week";
		Cursor c = database.rawQuery(query, new String[] { doneStatus + "",
				seasonID + "", teamID + "", teamID + "" });
		ArrayList<Game> games = new ArrayList<Game>();
		if (c.moveToFirst()) {
			do {
				Game game = weekFromCursor(c);
				games.add(game);
			} while (c.moveToNext());
		}
		c.close();
		return games.toArray(new Game[games.size()]);
	}

	/**
	 * Reads by column name, so absent columns keep the Game defaults.
	 */
	public Game weekFromCursor(Cursor c) {
		Game game = new Game();
		int columnIndex = c
				.getColumnIndex("SeasonID");
		if (columnIndex != -1) {
			game.setSeasonID(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("Week");
		if (columnIndex != -1) {
			game.setWeek(c.getInt(columnIndex));
		}
		columnIndex = c
				.getColumnIndex("TeamVisitor");
		if (columnIndex != -1) {
			game.setTeamVisitorID(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("TeamHost");
		if (columnIndex != -1) {
			game.setTeamHostID(c.getInt(columnIndex));
		}
		columnIndex = c.getColumnIndex("GameID");
		if (columnIndex != -1) {
			game.setGameID(c.getInt(columnIndex));
		}
		return game;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public ArrayList<Penalty> getPenalties() {
		String query = "SELECT " + penaltyColumns
				+ " FROM Penalties";
		Cursor c = database.rawQuery(query, null);
		ArrayList<Penalty> penalties = new ArrayList<Penalty>();
		if (c.moveToFirst()) {
			do {
				Penalty penalty = penaltyFromCursor(c);
				penalties.add(penalty);
			} while (c.moveToNext());
		}
		c.close();
		return penalties;
	}

	/**
	 * Reads by position in the penaltyColumns order.
	 */
	private Penalty penaltyFromCursor(Cursor c) {
		Penalty penalty = new Penalty();
		int i = 0;
		penalty.setType(c.getString(i++));
		penalty.setSide(c.getString(i++));
		penalty.setDistance(c.getInt(i++));
		penalty.setSpot(c.getString(i++));
		penalty.setLeagueName(c.getString(i++));
		penalty.setActive(c.getInt(i++));
		penalty.setDead(c.getInt(i++));
		return penalty;
	}

	/**
	 * Returns an empty list when the league has no franchises.
	 */
	@Override
	public ArrayList<Franchise> getFranchises(String league) {
		String query = "SELECT " + franchiseColumns + " FROM Franchises"
				+ " WHERE " + "LeagueName" + " = ?";
		Cursor c = database.rawQuery(query, new String[] { league });
		ArrayList<Franchise> franchises = new ArrayList<Franchise>();
		if (c.moveToFirst()) {
			do {
				int i = 0;
				Franchise f = new Franchise();
				f.setId(c.getInt(i++));
				f.setName(c.getString(i++));
				f.setLeagueName(c.getString(i++));
				f.setTeamID(c.getInt(i++));
				franchises.add(f);
			} while (c.moveToNext());
		}
		c.close();
		return franchises;
	}

	public void deleteLeague(String league) {
		// Divisions are found through conference IDs, so they must be deleted before the
		// Conferences rows that lead to them. Teams and seasons are not touched here.
		ArrayList<LeagueConference> conferences = getConferences(league);
		for (LeagueConference conference : conferences) {
			ArrayList<LeagueDivision> divisions = getDivisions(conference
					.getId());
			for (LeagueDivision division : divisions) {
				database.delete("Divisions", "DivisionID = ?",
						new String[] { "" + division.getId() });
			}
		}

		String[] leagueArg = new String[] { league };
		database.delete("Conferences", "LeagueName = ?", leagueArg);
		database.delete("Franchises", "LeagueName = ?", leagueArg);
		database.delete("Leagues", "LeagueName = ?", leagueArg);
	}

	/**
	 * Deletes the team's depth chart rows first and then its Teams row. Its games are left to
	 * deleteGamesForTeam.
	 */
	public void deleteTeam(int teamID) {
		String[] idArg = new String[] { teamID + "" };
		database.delete("DepthCharts", "TeamID = ?", idArg);
		database.delete("Teams", "TeamID = ?", idArg);
	}

	/**
	 * Deletes the player's stat rows and the Players row itself.
	 */
	public void deletePlayer(int playerID) {
		String[] idArg = new String[] { playerID + "" };
		database.delete("PlayerGameStats", "PlayerID = ?", idArg);
		database.delete("Players", "PlayerID = ?", idArg);
	}

	/**
	 * Deletes only the one stat row for that player and game.
	 */
	void deletePlayerGameStats(Player player, int gameID) {
		String[] args = new String[] { player.getId() + "", gameID + "" };
		database.delete("PlayerGameStats", "PlayerID = ? AND GameID = ?", args);
	}

	/**
	 * Delete all depth charts in a league.
	 */
	void deleteLeagueDepthCharts(String leagueName) {
		// The team list is read before the transaction opens. Each team's depth rows are then
		// deleted one team at a time inside it.
		Team[] teams = getTeams(leagueName);
		database.beginTransaction();
		for (Team team : teams) {
			database.delete("DepthCharts", "TeamID = ?",
					new String[] { "" + team.getTeamID() });
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Deletes every game in which the team appears on either side, in every season.
	 */
	public void deleteGamesForTeam(int teamID) {
		String teamArg = teamID + "";
		String[] args = new String[] { teamArg, teamArg };
		database.delete("Games", "TeamVisitor = ? " + "OR TeamHost = ?", args);
	}

	/**
	 * Deletes the games and season rows of players that point at this season first, then the
	 * season itself.
	 */
	public void deleteSeason(int seasonID) {
		String seasonArg = seasonID + "";
		String arg = new String[] { seasonArg }[0];
		String[] args = new String[] { arg };
		database.delete("Games", "SeasonID = ?", args);
		database.delete("PlayerSeasons", "SeasonID = ?", args);
		database.delete("Seasons", "SeasonID = ?", args);
	}

	private void deleteSeasonsForLeague(String leagueName) {
		Season[] seasons = getSeasons(leagueName);
		for (Season season : seasons) {
			deleteSeason(season.getId());
		}
	}

	/**
	 * Deletes the league's seasons first, then each team with its players and games, and finally
	 * the league, its conferences, divisions and franchises.
	 */
	public void deleteLeagueCompletely(String leagueName) {
		deleteSeasonsForLeague(leagueName);

		for (Team team : getTeams(leagueName)) {
			deleteTeamCompletely(team);
		}
		deleteLeague(leagueName);
	}

	/**
	 * Finds players through getRoster for every season of the team's league and for statuses 0 and
	 * 1, so a player reaches deletion only through a depth row and a season row with one of those
	 * statuses. As a side effect, getRoster also replaces the team's depth chart.
	 */
	public void deleteTeamCompletely(Team team) {
		int[] states = { 0, 1 };
		int teamID = team.getTeamID();
		Season[] seasons = getSeasons(team.getLeagueName());
		for (Season season : seasons) {
			for (int status : states) {
				Player[] players = getRoster(team, season, status);
				for (Player player : players) {
					deletePlayer(player.getId());
				}
			}
		}

		deleteGamesForTeam(teamID);
		deleteTeam(teamID);
	}

	/**
	 * Getter for progress, for when database is being initialized.
	 * 
	 * @return integer percent completed.
	 */
	public int getProgress() {
		return progress;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Holds the text of the last import or upgrade step, including the upgrade messages from
	 * string resources.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Internal class to help setup database and wrap open
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		static final String DATABASE_NAME = "TxtflDB.db";
		/**
		 * The single schema version used for the column lists, the About stamp and the version
		 * passed to SQLiteOpenHelper.
		 */
		private static final int DATABASE_VERSION = 17;
		/**
		 * Absolute path of the live file, made of databasesPath, DATABASE_NAME and the suffix.
		 */
		private String databasePath = "";

		public DatabaseHelper() {
			super(application, DATABASE_NAME + databaseNameSuffix, null,
					DATABASE_VERSION);
			this.databasePath = databasesPath + "/" + DATABASE_NAME
					+ databaseNameSuffix;
		}

		public void copyDefaultDatabase() throws IOException {

			/*
			 * By calling this method and empty database will be created into
			 * the default system path of your application so we are going to be
			 * able to overwrite that database with our database.
			 */
			this.getReadableDatabase().close();

			try {
				progress = 25;
				// The asset is opened by the bare DATABASE_NAME but written to databasePath, which
				// carries the suffix. When the open throws, no output file is created, and the
				// rethrow below sends ImportTask to the CSV import.
				InputStream input = application.getAssets().open(DATABASE_NAME);
				OutputStream output = new FileOutputStream(new File(
						databasePath));

				copyStream(input, output);
				progress = 75;
			} catch (IOException e) {
				Log.e("TxtflSQL", "Could not load database. "
						+ "Will manually import.");
				throw e;
			}
		}

		/**
		 * The backup name is TxtflDB-bak, then the suffix, then .db, inside path: an empty suffix
		 * gives TxtflDB-bak.db, and "-2" gives TxtflDB-bak-2.db. Failures are logged and not
		 * thrown.
		 */
		public void backupTo(String path, String suffix) {
			try {
				InputStream input = new FileInputStream(databasePath);
				/*
				 * Path is a directory so append desired file name.
				 */
				File backup = new File(path, "TxtflDB-bak" + suffix + ".db");
				OutputStream output;
				try {
					output = new FileOutputStream(backup);
				} catch (IOException e) {
					// copyStream closes both streams, but it is never reached when the output
					// cannot be opened, so the input is closed here before rethrowing.
					input.close();
					throw e;
				}
				copyStream(input, output);
				Log.d("TxtflSQL", "Backed up db to " + backup.getPath());
			} catch (IOException e) {
				Log.e("TxtflSQL", "Could not backup database to " + path);
				e.printStackTrace();
			}
		}

		/**
		 * Closes both streams when done, also when a read or write fails. The loop ends when read
		 * returns -1 at end of stream, and also on a read of 0.
		 */
		public void copyStream(InputStream input, OutputStream output)
				throws IOException {
			// A 1 KB buffer is reused for every read, and only the bytesRead bytes it actually
			// filled are written.
			byte[] buffer = new byte[1024];

			int bytesRead;
			try {
				while ((bytesRead = input.read(buffer)) > 0) {
					output.write(buffer, 0, bytesRead);
				}

				output.flush();
			} finally {
				output.close();
				input.close();
			}
		}

		/**
		 * Returns null when the file is missing or cannot be opened read-write. open takes a null
		 * result to mean there is no database and starts an import.
		 */
		public SQLiteDatabase openDatabase() {
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				Log.w("TxtflSQL", "Database does not exist.");
			}
			return db;
		}

		/**
		 * Left empty because DatabaseSchema.createAllTables builds the tables during import. A
		 * copied asset already holds its own tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Left empty because upgradeIfNeeded performs upgrades through
		 * DatabaseSchema.upgradeSchema on the directly opened file.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
