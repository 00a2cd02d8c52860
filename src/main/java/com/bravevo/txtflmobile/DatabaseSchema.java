/*
 * Builds and migrates the app's SQLite schema for leagues, teams, players, seasons, games, plays
 * and their statistics. createAllTables makes a fresh database by running the per-table create
 * methods plus some inline statements. upgradeSchema brings an older database forward by falling
 * through a switch, from its stored version up to DATABASE_VERSION, inside one transaction. Both
 * paths share the per-table create methods, so an upgrade rebuilds a table in its current shape
 * and then copies rows across using column lists from getColumnsFor, which describes each table as
 * it stood at a given schema version. The column text for Seasons, Penalties and Plays lives in
 * mutable static fields that the create methods read at call time.
 */
package com.bravevo.txtflmobile;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/** Database schema. Used to create/upgrade database tables. */
public class DatabaseSchema {

	/** The current version of the database. */
	private static final int DATABASE_VERSION = 17;	

	/**
	 * Column definitions for Seasons, with no trailing comma, so createSeasonsTable must start its
	 * appended constraints with a comma. The text matches the list that getColumnsFor builds for
	 * Seasons at version 15 and later.
	 */
	private static String seasonColumns =
	        "SeasonID INTEGER PRIMARY KEY AUTOINCREMENT," +
	        "SeasonYear INT," +
	        "LeagueName VARCHAR(64)," +
	        "Weeks INT," +
	        "SeasonName VARCHAR(64)," +
	        "FranchiseID INT," +
	        "SeasonDone INT";

    /**
     * Column definitions for Penalties. Unlike the other two column fields, this one ends with a
     * comma, so createPenaltiesTable appends its FOREIGN KEY clause directly, and any edit must
     * keep that comma. upgradeSchema assigns this field again in its version 11 step, just before
     * it creates the table.
     */
    private static String penaltyColumns =
            "Type VARCHAR(32) PRIMARY KEY," +
            "Side VARCHAR(8)," +
            "Distance INTEGER," +
            "Spot VARCHAR(8)," +
            "League VARCHAR(64)," +
            "Active INTEGER,"+
            "Dead INTEGER,";
    
    /**
     * Column definitions for Plays, with no trailing comma; createPlaysTable puts one in front of
     * its constraints. upgradeSchema assigns this same text again before rebuilding Plays in its
     * version 14 step, so a change here must be made there too, or upgraded databases will not
     * match fresh ones.
     */
    private static String playColumns =
            "PlaysID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "Name VARCHAR(32)," +
            "Side VARCHAR(8)," +
            "Category VARCHAR(32)," +
            "Distance INT," +
            "Deliverer VARCHAR(8)," +
            "Recipient VARCHAR(8)," +
            "Width VARCHAR(8)," +
            "Players VARCHAR(128)," +
            "TeamID INT," + 
            "Routes VARCHAR(128)," +
            "Coverage VARCHAR(64)";
    
    /** Instantiates the Leagues table. */
    public static void createLeaguesTable(SQLiteDatabase db) {
        // Other tables refer to a league by LeagueName rather than by _id, which is why LeagueName
        // is UNIQUE; inserting a second league with the same name fails. upgradeSchema also calls
        // this method to rebuild Leagues for databases at version 3 or below, so that rebuilt
        // table already has Changed, Skill and Version.
        db.execSQL("CREATE TABLE Leagues (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "LeagueName VARCHAR(64)," +
                    "Level INT," +
                    "RuleSetID INT,"+
                    "Changed INT,"+
                    "Skill REAL," +
                    "Version VARCHAR(64) DEFAULT '0',"+
                    "UNIQUE (LeagueName)," +
                    "FOREIGN KEY ( RuleSetID) REFERENCES RuleSets (RuleSetID))");
    }

    /** Instantiates the Conferences table. */
    public static void createConferencesTable(SQLiteDatabase db) {
        // Conferences point at their league by name and rely on the UNIQUE LeagueName in Leagues.
        // Fresh databases get Skill here, while older ones gain it through an ALTER in the version
        // 10 upgrade step.
        db.execSQL("CREATE TABLE Conferences (" +
                    "ConferenceID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ConferenceName VARCHAR(64)," +
                    "LeagueName VARCHAR(64)," +
                    "Skill REAL," +
                    "FOREIGN KEY (LeagueName) REFERENCES Leagues " +
                    "(LeagueName))");
    }

    /** Instantiates the Divisions table. */
    public static void createDivisionsTable(SQLiteDatabase db) {
        // Divisions hang off a conference by ConferenceID. Skill is in this statement for new
        // databases and is added by ALTER to databases at version 10 or below.
        db.execSQL("CREATE TABLE Divisions (" +
                    "DivisionID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "DivisionName VARCHAR(64)," +
                    "ConferenceID INT," +
                    "Skill REAL,"+
                    "FOREIGN KEY (ConferenceID) REFERENCES Conferences " +
                    "(ConferenceID))");
    }

    /** Instantiates the Teams table. */
    public static void createTeamsTable(SQLiteDatabase db) {
        // A team name only has to be unique within its league, through the UNIQUE pair
        // (LeagueName, Name). upgradeSchema rebuilds Teams with this method in its version 9 step
        // but copies only the version-5 columns, and HomeAdvantage has no default here, so copied
        // rows keep HomeAdvantage NULL.
        db.execSQL("CREATE TABLE Teams (" +
                    "TeamID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Name VARCHAR(64)," +
                    "Hometown VARCHAR(64)," +
                    "Abbr VARCHAR(8)," +
                    "PassCoaching REAL," +
                    "RunCoaching REAL," +
                    "PassRushCoaching REAL," +
                    "DefensiveBacksCoaching REAL," +
                    "SpecialTeamsCoaching REAL," +
                    "LeagueName VARCHAR(64)," +
                    "ConferenceID INT," +
                    "DivisionID INT," +
                    "HomeAdvantage REAL," +
                    "Changed INT," +
                    "UNIQUE (LeagueName, Name)," +
                    "FOREIGN KEY (LeagueName) REFERENCES Leagues " +
                    "(LeagueName))");
    }

    /** Instantiates the Players table. */
    public static void createPlayersTable(SQLiteDatabase db) {
        // When the version 5 upgrade step rebuilds Players, Pos and Health are not in the copied
        // column list, so they start out NULL in copied rows. The version 14 step seeds
        // PlayerSeasons from this table's PlayerID, Pay and Year.
        db.execSQL("CREATE TABLE Players (" + 
                    "PlayerID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Name VARCHAR(64)," +
                    "Pos VARCHAR(8)," +
                    "Year INT," +
                    "Pay INT," +
                    "Hands REAL," +
                    "Feet REAL," +
                    "Build REAL," +
                    "Smarts REAL," +
                    "Health INT,"+
                    "Changed INT)");
    }

    /** Instantiates the DepthCharts table. */
    public static void createDepthChartsTable(SQLiteDatabase db) {
        // Each (TeamID, Depth, Pos, FranchiseID) combination may appear only once, so a team can
        // keep a separate depth chart per franchise. Rows copied during upgrades get a freshly
        // assigned DC_ID and a NULL FranchiseID, because neither column is in the copied lists.
        db.execSQL("CREATE TABLE DepthCharts (" +
                    "DC_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "TeamID INT," +
                    "Depth INT," +
                    "Pos VARCHAR(8)," +
                    "PlayerID INT," +
                    "FranchiseID INT," +
                    "CONSTRAINT DC_PK UNIQUE (TeamID, Depth, Pos, FranchiseID)," +
                    "FOREIGN KEY (TeamID) REFERENCES Teams (TeamID)," +
                    "FOREIGN KEY (PlayerID) REFERENCES Players (PlayerID)," +
                    "CONSTRAINT DC_FID_FK FOREIGN KEY (FranchiseID) REFERENCES Franchises (FranchiseID))");
    }
    
    /** Instantiates the PlayerSeasons table. */
    public static void createPlayerSeasonsTable(SQLiteDatabase db) {
        // Holds one row per player and season for the values that change from season to season:
        // Year, Pay, Health, Injuries and Status. Upgrading a database at version 14 or below
        // creates this table and gives every existing player one row with SeasonID 1.
        db.execSQL("CREATE TABLE PlayerSeasons (" +
        		"PlayerSeasonsID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PlayerID INT," +
                "SeasonID INT," +
                "Year INT," +
                "Pay INT," +
                "Health INT," +
                "Injuries INT," +
                "Status INT," +
                "FOREIGN KEY (PlayerID) REFERENCES Players (PlayerID)," +
                "FOREIGN KEY (SeasonID) REFERENCES Seasons (SeasonID))");
    }

    /** Instantiates the Seasons table. */
    public static void createSeasonsTable(SQLiteDatabase db) {
        // Appends the league and franchise foreign keys after seasonColumns, starting with a comma
        // because that field does not end with one.
        db.execSQL("CREATE TABLE Seasons (" + seasonColumns +
                ",FOREIGN KEY (LeagueName) REFERENCES Leagues (LeagueName)," +
                "CONSTRAINT DC_FID_FK FOREIGN KEY (FranchiseID) REFERENCES Franchises (FranchiseID))");
    }

    /** Instantiates the Penalties table. */
    public static void createPenaltiesTable(SQLiteDatabase db) {
        // No separator is added here because penaltyColumns already ends with a comma. Type is the
        // primary key, so each penalty type can appear only once across all leagues, whatever the
        // League column holds.
        db.execSQL("CREATE TABLE Penalties (" + penaltyColumns +
                "FOREIGN KEY (League) REFERENCES Leagues (LeagueName))");
    }
    
    /** Instantiates the Plays table. */
    public static void createPlaysTable(SQLiteDatabase db) {
        // Adds the team foreign key and a uniqueness rule: one team cannot have two plays that
        // share Name, Side and Category.
        db.execSQL("CREATE TABLE Plays (" + playColumns +
                ",CONSTRAINT P_TID_FK FOREIGN KEY (TeamID) REFERENCES Teams (TeamID),"
                + "CONSTRAINT P_UNQ UNIQUE(Name, Side, Category, TeamID))");
    }

    /** Instantiates the Franchises table. */
    public static void createFranchisesTable(SQLiteDatabase db) {
        // A franchise ties a name to one league and one team; Seasons and DepthCharts refer back
        // to it by FranchiseID.
        db.execSQL("CREATE TABLE Franchises (" +
                "FranchiseID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "FranchiseName VARCHAR(64)," +
                "LeagueName VARCHAR(64)," +
                "TeamID INT," +
                "CONSTRAINT F_LN_FK FOREIGN KEY (LeagueName) REFERENCES Leagues (LeagueName)," +
                "CONSTRAINT F_TID_FK FOREIGN KEY (TeamID) REFERENCES Teams (TeamID))" );
    }

	/** Instantiates all the database tables. */
	public static void createAllTables(SQLiteDatabase db) {
		// Only the table is created here; no About row is inserted, and TxtflVersion is its key.
		db.execSQL("CREATE TABLE About (" +
		            "TxtflVersion VARCHAR(64), " +
					"DBCreationDate DATE, " +
					"DBVersion INT, "+
					"PRIMARY KEY (TxtflVersion))");

		// Leagues point at a rule set by RuleSetID. Existing databases gain the later columns
		// through ALTERs with defaults: those at version 9 or below get KickoffYdline through
		// GoalPostPosition, and those at version 14 or below get PATYdline.
		db.execSQL("CREATE TABLE RuleSets (" +
		            "RuleSetID INTEGER PRIMARY KEY AUTOINCREMENT," +
		            "FieldLength INT," +
		            "FieldWidth INT," +
		            "MaxPlayers INT," +
		            "MaxDowns INT," +
		            "FairCatch INT," +
		            "TwoMinWarning INT," +
		            "PlayClock INT," +
		            "Singles INT," +
		            "Punts INT," +
		            "KickoffYdline INT," +
		            "TouchbackYdline INT," +
		            "StopClock1 INT," +
		            "StopClock2 INT," +
		            "StopClockTurnover INT," +
		            "GoalPostsWidth REAL," +
		            "MissedFGYdline INT," +
		            "EndZoneLength INT," +
		            "GoalPostPosition INT," +
		            "PATYdline)");
		
		// Each table built through a shared create method here comes out exactly as upgradeSchema
		// builds it when rebuilding that table.
		createLeaguesTable(db);
		createConferencesTable(db);
		createDivisionsTable(db);
		createTeamsTable(db);
		createPlayersTable(db);
		createDepthChartsTable(db);
		createPlayerSeasonsTable(db);
		createPlaysTable(db);
		createSeasonsTable(db);

		// Each game names its visiting and host teams by ID, belongs to a season by SeasonID, and
		// stores per-quarter and overtime scores for both sides.
		db.execSQL("CREATE TABLE Games (" +
		            "GameID INTEGER PRIMARY KEY AUTOINCREMENT," +
		            "GameDate DATE," +
	                "Week INT," +
	                "Weather VARCHAR(32)," +
	                "City VARCHAR(64)," +
	                "Attendance INT," +
	                "TeamVisitor INT," +
	                "TeamHost INT," +
	                "GameType VARCHAR(32)," +
	                "SeasonID INT," +
	                "ScoreQ1Visitor INT," +
	                "ScoreQ2Visitor INT," +
	                "ScoreQ3Visitor INT," +
	                "ScoreQ4Visitor INT," +
	                "ScoreOTVisitor INT," +
	                "ScoreQ1Host INT," +
	                "ScoreQ2Host INT," +
	                "ScoreQ3Host INT," +
	                "ScoreQ4Host INT," +
	                "ScoreOTHost INT," +
	                "GameOT SMALLINT," +
	                "GameDone SMALLINT," +
	                "FOREIGN KEY (TeamVisitor) REFERENCES Teams (_id)," +
	                "FOREIGN KEY (TeamHost) REFERENCES Teams (_id)," +
	                "FOREIGN KEY (SeasonID) REFERENCES Seasons (SeasonID))");

		// Each row links one player to one game through PlayerID and GameID. tackle, sack and
		// defIntTD are REAL here, while the other counters are INT.
		db.execSQL("CREATE TABLE PlayerGameStats (" +
		            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		            "PlayerID INT," +
		            "GameID INT," +
		            "passAtt INT," +
		            "passCmp INT," +
		            "passYds INT," +
		            "passTDs INT," +
		            "passInt INT," +
		            "recTarget INT," +
		            "recRec INT," +
		            "recYds INT," +
		            "recTDs INT," +
		            "rushAtt INT," +
		            "rushYds INT," +
		            "rushTDs INT," +
		            "tackle REAL," +
		            "kickoffAtt INT," +
		            "kickoffYds INT," +
		            "FGA INT," +
		            "FGM INT," +
		            "FGBlk INT," +
		            "FGLG INT," +
		            "puntAtt INT," +
		            "puntYds INT," +
		            "punt20 INT," +
		            "G INT," +
                    "sacked INT," +
                    "sackedYds INT," +
		            "sack REAL," +
                    "defInt INT," +
                    "defIntYds INT," +
		            "defIntTD REAL," +
                    "fbl INT," +
                    "FL INT," +
                    "FR INT," +
                    "FF INT," +
                    "kickRetAtt INT," +
                    "kickRetYds INT," +
                    "kickRetTD INT," +
                    "puntRetAtt INT," +
                    "puntRetYds INT," +
                    "puntRetTD INT," +
                    "XPA INT," +
                    "XPM INT," +
		            "FOREIGN KEY (PlayerID) REFERENCES Players (PlayerID)," +
		            "FOREIGN KEY (GameID) REFERENCES Games (GameID))");

		// Penalties and Franchises come after the inline tables; the two indexes follow once their
		// tables exist.
		createPenaltiesTable(db);
		createFranchisesTable(db);
		// Both index statements use IF NOT EXISTS, so running them again from upgradeSchema is
		// harmless.
		createStatsIndex(db);
		createPlayerSeasonsIndex(db);
	}

	/** Creates the Stats Index */
	private static void createStatsIndex(SQLiteDatabase db) {
		// Indexes PlayerGameStats by PlayerID, so fetching one player's stat lines does not scan
		// every row.
		db.execSQL("CREATE INDEX IF NOT EXISTS Stats_Sum " +
                "ON PlayerGameStats (PlayerID)");
	}

	/** Creates the Player Seasons Index */
	private static void createPlayerSeasonsIndex(SQLiteDatabase db) {
		// Indexes PlayerSeasons by PlayerID. upgradeSchema creates it for every database that
		// enters the switch at version 16 or below.
		db.execSQL("CREATE INDEX IF NOT EXISTS Ps_PIDi " +
                "ON PlayerSeasons (PlayerID)");
	}

	/** Reports whether the database schema is in an up-to-date state. */
	public static boolean isSchemaCurrent(SQLiteDatabase db) {
		// Uses >=, so a database stamped with a version newer than DATABASE_VERSION also counts as
		// current. Version 0, which SQLite reports for a database that was never stamped, is below
		// 17 and so counts as not current.
		return db.getVersion() >= DATABASE_VERSION;
	}

	/** Upgrades the schema to the latest version. Returns whether upgrade was successful. */
	@SuppressWarnings("incomplete-switch")
	public static boolean upgradeSchema(SQLiteDatabase db) {
	    // The stored version picks the entry case, and because no case ends in break, every later
	    // step runs too: a version 12 database runs cases 12 through 16. A version outside 1 to
	    // 16, such as 0, matches no case and only gets stamped 17.
	    int oldVersion = db.getVersion();
	    // Every step and the final version stamp share this one transaction. If any statement
	    // throws, setTransactionSuccessful is never reached, endTransaction rolls everything back,
	    // the stored version stays as it was, and the exception leaves the method.
	    db.beginTransaction();
	    try {
	        Log.d("Schema","Upgrading db from " + oldVersion + " to "+DATABASE_VERSION + "..." );
	        switch(oldVersion) {
	        case 1:
	            Log.d("Schema","...applying changes from db version 1 to 2..." );
	        case 2:
	            Log.d("Schema","...applying changes from db version 2 to 3..." );
	        case 3:
	            Log.d("Schema","...applying changes from db version 3 to 4..." );
	            // Leagues is rebuilt rather than altered: rename the old table, create one in the
	            // current shape, copy the rows, drop the old table. Because the new table already
	            // has Changed, Skill and Version, the Leagues ALTERs in cases 6, 10 and 12 check
	            // oldVersion > 3 so they do not add those columns twice.
	            db.execSQL("ALTER TABLE Leagues RENAME TO tmpLeagues");
	            createLeaguesTable(db);
	            String leagueCols = DatabaseSchema.getColumnsFor("Leagues", 4);
	            // Worked example: the version-4 list "_id, LeagueName, Level, RuleSetID" becomes "
	            // LeagueName, Level, RuleSetID". That lines up one for one with the three
	            // version-1 columns selected from tmpLeagues, while _id is assigned fresh by
	            // AUTOINCREMENT.
	            leagueCols = leagueCols.substring(leagueCols.indexOf(',') + 1); // for _id
	            db.execSQL("INSERT INTO Leagues(" + leagueCols + ") SELECT " +
	                    getColumnsFor("Leagues", 1) + " FROM tmpLeagues");
	            db.execSQL("DROP TABLE tmpLeagues");
	            // Teams and PlayerGameStats still have their old shape at this point, so their new
	            // columns come by ALTER; existing stat rows get G = 0.
	            db.execSQL("ALTER TABLE Teams ADD COLUMN Abbr VARCHAR(8)");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN G INT DEFAULT 0");
	        case 4:
	            Log.d("Schema","...applying changes from db version 4 to 5..." );
	            db.execSQL("ALTER TABLE Teams ADD COLUMN Changed INT DEFAULT 0");
	            db.execSQL("ALTER TABLE Players ADD COLUMN Changed INT DEFAULT 0");
	            // DepthCharts goes through the same rename, create, copy, drop sequence as
	            // Leagues.
	            db.execSQL("ALTER TABLE DepthCharts RENAME TO tmpDepthCharts");
	            // Rows now name their team by TeamID instead of its Name.
	            createDepthChartsTable(db);
	            // The inner join on team name copies only depth-chart rows whose Name matches a
	            // team. A row with no matching team is not copied, and a name shared by teams in
	            // different leagues produces one copy per matching team.
	            db.execSQL("INSERT INTO DepthCharts(TeamID, Depth, Pos, PlayerID) SELECT Te.TeamID, " +
	                    "De.Depth, De.Pos, De.PlayerID FROM tmpDepthCharts AS De, Teams AS Te WHERE Te.Name = De.Name");
	            db.execSQL("DROP TABLE tmpDepthCharts");
	        case 5:
	            Log.d("Schema","...applying changes from db version 5 to 6..." );
	            db.execSQL("ALTER TABLE Players RENAME TO tmpPlayers");
	            createPlayersTable(db);
	            // At version 6 the list is "PlayerID, Name, Year, Pay, Hands, Feet, Build, Smarts,
	            // Changed". It serves both as the target columns and as the SELECT from
	            // tmpPlayers, so the old table must already have Changed, which case 4 adds.
	            String playersCols = DatabaseSchema.getColumnsFor("Players", 6);
	            // The first listed column is PlayerID, and it is copied too, so copied players keep
	            // the IDs that their stats and depth-chart rows refer to.
	            db.execSQL("INSERT INTO Players(" + playersCols + ") " +
	                    "SELECT " + playersCols + " FROM tmpPlayers");
	            db.execSQL("DROP TABLE tmpPlayers");
	        case 6:
	            Log.d("Schema","...applying changes from db version 6 to 7..." );
	            // A database at version 3 or below arrives here with Leagues already rebuilt in
	            // case 3, and so already has Changed; adding it again would throw, so the check
	            // skips it.
	            if (oldVersion > 3)
	                db.execSQL("ALTER TABLE Leagues ADD COLUMN Changed INT DEFAULT 0");
	        case 7:
	            Log.d("Schema","...applying changes from db version 7 to 8..." );
	            // PlayerGameStats is never rebuilt, so for every database at version 7 or below
	            // each of these columns is new, and existing stat rows read 0 in all of them.
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN sacked INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN sackedYds INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN sack INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN defInt INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN defIntYds INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN defIntTD INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN fbl INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN FL INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN FR INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN FF INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN kickRetAtt INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN kickRetYds INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN kickRetTD INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN puntRetAtt INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN puntRetYds INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN puntRetTD INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN XPA INT DEFAULT 0");
	            db.execSQL("ALTER TABLE PlayerGameStats ADD COLUMN XPM INT DEFAULT 0");
	        case 8:
	            Log.d("Schema","...applying changes from db version 8 to 9..." );
	            // There is no IF EXISTS, so every database at version 8 or below must still have
	            // SeasonWeeks; otherwise this statement throws and the whole upgrade rolls back.
	            db.execSQL("DROP TABLE SeasonWeeks");
	        case 9:
	            Log.d("Schema","...applying changes from db version 9 to 10..." );

	            // Existing About rows get DBVersion 0.
	            db.execSQL("ALTER TABLE About ADD COLUMN DBVersion INT DEFAULT 0");
	            
	            // recreate the Teams table and copy its rows over
	            db.execSQL("ALTER TABLE Teams RENAME TO tmpTeams");
                createTeamsTable(db);
                // The version-5 list has thirteen columns, from TeamID through Changed, so copied
                // teams keep their TeamIDs but have HomeAdvantage NULL. That is why case 13 adds
                // HomeAdvantage only when oldVersion > 9.
                String teamsCols = DatabaseSchema.getColumnsFor("Teams", 5);
                db.execSQL("INSERT INTO Teams(" + teamsCols + ") " +
                        "SELECT " + teamsCols + " FROM tmpTeams");
                db.execSQL("DROP TABLE tmpTeams");
	            
	            // Rule sets that already exist take these defaults for the new columns; rows
	            // inserted later get the same defaults when they leave these columns out.
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN KickoffYdline INT DEFAULT 35");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN TouchbackYdline INT DEFAULT 20");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN StopClock1 INT DEFAULT 120");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN StopClock2 INT DEFAULT 300");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN StopClockTurnover INT DEFAULT 1");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN GoalPostsWidth REAL DEFAULT 10");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN MissedFGYdline INT DEFAULT -1");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN EndZoneLength INT DEFAULT 10");
	            db.execSQL("ALTER TABLE RuleSets ADD COLUMN GoalPostPosition INT DEFAULT 10");


	        case 10:
	            // Existing seasons get an empty SeasonName rather than NULL.
	            db.execSQL("ALTER TABLE Seasons ADD COLUMN SeasonName VARCHAR(64) DEFAULT ''");
	            // Leagues rebuilt in case 3 already have Skill and Version.
	            if (oldVersion > 3)
	                db.execSQL("ALTER TABLE Leagues ADD COLUMN Skill REAL DEFAULT 1.0");
	            // Conferences and Divisions are never rebuilt, so every database at version 10 or
	            // below needs Skill added to both, with 1.0 for existing rows.
	            db.execSQL("ALTER TABLE Conferences ADD COLUMN Skill REAL DEFAULT 1.0");
	            db.execSQL("ALTER TABLE Divisions ADD COLUMN Skill REAL DEFAULT 1.0");
	        case 11:
	            // penaltyColumns is set just before the table is created from it. CREATE TABLE has
	            // no IF NOT EXISTS here, so a database entering at version 11 or below must not
	            // have a Penalties table yet.
	            penaltyColumns =
	                "Type VARCHAR(32) PRIMARY KEY," +
                    "Side VARCHAR(8)," +
	                "Distance INTEGER," +
	                "Spot VARCHAR(8)," +
                    "League VARCHAR(64)," +
	                "Active INTEGER,"+
                    "Dead INTEGER,";
	                createPenaltiesTable(db);
	        case 12:
	            // Version is the last Leagues addition and is likewise skipped when case 3 already
	            // rebuilt the table with it.
	            if (oldVersion > 3)
	                db.execSQL("ALTER TABLE Leagues ADD COLUMN Version VARCHAR(64) DEFAULT '0'");
            case 13:
                // Teams rebuilt in case 9 already have HomeAdvantage.
                if (oldVersion > 9)
                    db.execSQL("ALTER TABLE Teams ADD COLUMN HomeAdvantage REAL DEFAULT 1.01");
            case 14:
                // Existing rule sets get PATYdline = 15.
                db.execSQL("ALTER TABLE RuleSets ADD COLUMN PATYdline INT DEFAULT 15");
                // depth charts table modified
                db.execSQL("ALTER TABLE DepthCharts RENAME TO tmpDepthCharts");
                createDepthChartsTable(db);
                // The version-5 list is "TeamID, Depth, Pos, PlayerID", so each copied row gets a
                // newly numbered DC_ID and a NULL FranchiseID.
                String depthCols = DatabaseSchema.getColumnsFor("DepthCharts", 5);
                db.execSQL("INSERT INTO DepthCharts(" + depthCols + ") " +
                        "SELECT " + depthCols + " FROM tmpDepthCharts");
                db.execSQL("DROP TABLE tmpDepthCharts");
                
                // Worked example: a player with Pay 500 and Year 2 gets one row (PlayerID, Pay
                // 500, Year 2, Health 100, SeasonID 1, Injuries 0, Status 0). Players keeps its
                // own Year and Pay columns unchanged.
                createPlayerSeasonsTable(db);
                // Migrate the data from Players table to PlayerSeasons.
                db.execSQL("INSERT INTO PlayerSeasons(PlayerID,Pay,Year,Health,SeasonID, Injuries, Status) "
                         + "SELECT PlayerID,Pay,Year, 100, 1, 0, 0 FROM Players");
                
                // Plays table modified
                db.execSQL("DROP TABLE Plays");
                // Plays was dropped above without copying its rows, so after this step it starts
                // empty; playColumns is set right before createPlaysTable reads it.
                playColumns =
                        "PlaysID INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Name VARCHAR(32)," +
                        "Side VARCHAR(8)," +
                        "Category VARCHAR(32)," +
                        "Distance INT," +
                        "Deliverer VARCHAR(8)," +
                        "Recipient VARCHAR(8)," +
                        "Width VARCHAR(8)," +
                        "Players VARCHAR(128)," +
                        "TeamID INT," + 
                        "Routes VARCHAR(128)," +
                        "Coverage VARCHAR(64)";
                createPlaysTable(db);
                
                // Franchises is created before Seasons gains FranchiseID, a column that references
                // it; existing seasons get FranchiseID NULL and SeasonDone 0.
                createFranchisesTable(db);
                
                db.execSQL("ALTER TABLE Seasons ADD COLUMN FranchiseID INT REFERENCES Franchises(FranchiseID)");
                db.execSQL("ALTER TABLE Seasons ADD COLUMN SeasonDone INT DEFAULT 0");
            case 15:
                // Databases at version 15 or below get the stats index here and then fall into
                // case 16 for the player-seasons index.
                createStatsIndex(db);
            case 16:
                createPlayerSeasonsIndex(db);
	        }
	        // The stamp sits inside the transaction, so the new version and the schema changes
	        // commit or roll back together.
	        db.setVersion(DATABASE_VERSION);
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    // Reached only when no statement threw, so true means the whole upgrade was committed.
	    return true;
	}
	
	/** Returns the set of table column names for the specified table for the specified schema version. */
	public static String getColumnsFor(String tableName, int schemaVersion) {
	    // Returns the empty string for a table name it does not recognize, and matching ignores
	    // case, so "leagues" also works. Each branch picks a list by comparing schemaVersion with
	    // the versions at which columns were added.
	    String cols = "";
	    // Worked example: schemaVersion 12 fails the <4, <7 and <11 tests but passes <13, giving
	    // "_id, LeagueName, Level, RuleSetID, Changed, Skill"; 13 or more adds Version.
	    if (tableName.equalsIgnoreCase("Leagues"))
	        cols = schemaVersion < 4 ? "LeagueName, Level, RuleSetID" :
	                schemaVersion < 7 ? "_id, LeagueName, Level, RuleSetID" :
	                    schemaVersion < 11 ? "_id, LeagueName, Level, RuleSetID, Changed" :
	                        schemaVersion < 13 ? "_id, LeagueName, Level, RuleSetID, Changed, Skill" : "_id, LeagueName, Level, RuleSetID, Changed, Skill, Version";
	    else if (tableName.equalsIgnoreCase("Conferences"))
	        cols = schemaVersion < 11 ?
	                "ConferenceName, ConferenceID, LeagueName" :
	                    "ConferenceName, ConferenceID, LeagueName, Skill";
	    else if (tableName.equalsIgnoreCase("Divisions"))
	        cols = schemaVersion < 11 ?
	                "DivisionName, DivisionID, Di.ConferenceID" :
	                    "DivisionName, DivisionID, Di.ConferenceID, Skill";
	    else if (tableName.equalsIgnoreCase("RuleSets"))
	        cols = schemaVersion < 10 ? "RuleSetID, FieldLength, FieldWidth, " +
		                                 "MaxPlayers, MaxDowns, FairCatch, TwoMinWarning, " +
		                                 "PlayClock, Singles, Punts" :
		                             schemaVersion < 15 ? "RuleSetID, FieldLength, FieldWidth, " +
	                                 "MaxPlayers, MaxDowns, FairCatch, TwoMinWarning, " +
	                                 "PlayClock, Singles, Punts, KickoffYdline, TouchbackYdline, " +
	                                 "StopClock1, StopClock2, StopClockTurnover, GoalPostsWidth, "+
	                                 "MissedFGYdline, EndZoneLength, GoalPostPosition" :
        	                         "RuleSetID, FieldLength, FieldWidth, " +
	                                 "MaxPlayers, MaxDowns, FairCatch, TwoMinWarning, " +
	                                 "PlayClock, Singles, Punts, KickoffYdline, TouchbackYdline, " +
	                                 "StopClock1, StopClock2, StopClockTurnover, GoalPostsWidth, "+
	                                 "MissedFGYdline, EndZoneLength, GoalPostPosition, PATYdline";
	    else if (tableName.equalsIgnoreCase("Players"))
	        cols = schemaVersion < 5 ?
	                "PlayerID, Name, Year, Pay, Hands, Feet, Build, Smarts" :
	                schemaVersion < 15 ?
	                        "PlayerID, Name, Year, Pay, Hands, Feet, Build, Smarts, Changed" :
                                "PlayerID, Name, Hands, Feet, Build, Smarts, Changed";
	    else if (tableName.equalsIgnoreCase("Teams"))
	        cols = schemaVersion < 5 ?
	                "TeamID, Name, Hometown, Abbr, PassCoaching, RunCoaching, PassRushCoaching, " +
	                    "DefensiveBacksCoaching, SpecialTeamsCoaching, LeagueName, ConferenceID, " +
	                    "DivisionID" :
	                schemaVersion < 14 ?
	                        "TeamID, Name, Hometown, Abbr, PassCoaching, RunCoaching, " +
	                            "PassRushCoaching, DefensiveBacksCoaching, SpecialTeamsCoaching, " +
	                            "LeagueName, ConferenceID, DivisionID, Changed" :
                            "TeamID, Name, Hometown, Abbr, PassCoaching, RunCoaching, " +
                                    "PassRushCoaching, DefensiveBacksCoaching, SpecialTeamsCoaching, " +
                                    "LeagueName, ConferenceID, DivisionID, Changed, HomeAdvantage";
	    else if (tableName.equalsIgnoreCase("DepthCharts"))
	        cols = schemaVersion < 5 ?
	                "Name, Depth, Pos, PlayerID" :
	                schemaVersion < 15 ? "TeamID, Depth, Pos, PlayerID" : "DC_ID, TeamID, Depth, Pos, PlayerID, FranchiseID";
	    else if (tableName.equalsIgnoreCase("PlayerGameStats"))
	        cols = schemaVersion < 4 ? "passAtt, passCmp, passYds, passTDs, passInt, " +
	                "recTarget, recRec, recYds, recTDs, rushAtt, " +
	                "rushYds, rushTDs, tackle, kickoffAtt, kickoffYds, " +
	                "FGA, FGM, FGBlk, FGLG, puntAtt, puntYds, punt20" :
	                    schemaVersion < 8 ? "passAtt, passCmp, passYds, passTDs, passInt, " +
                        "recTarget, recRec, recYds, recTDs, rushAtt, " +
                        "rushYds, rushTDs, tackle, kickoffAtt, kickoffYds, " +
                        "FGA, FGM, FGBlk, FGLG, puntAtt, puntYds, punt20, G" :
                        	        "passAtt, passCmp, passYds, passTDs, passInt, " +
                        	        "recTarget, recRec, recYds, recTDs, rushAtt, " +
                        	        "rushYds, rushTDs, tackle, kickoffAtt, kickoffYds, " +
                        	        "FGA, FGM, FGBlk, FGLG, puntAtt, puntYds, punt20, G, " +
                        	        "sacked, sackedYds, sack, defInt, defIntYds, " +
                        	        "defIntTD, fbl, FL, FR, FF, kickRetAtt, " +
                        	        "kickRetYds, kickRetTD, puntRetAtt, puntRetYds, puntRetTD, " +
                        	        "XPA, XPM";
	    else if (tableName.equalsIgnoreCase("Conferences"))
	        cols = "ConferenceName, ConferenceID, LeagueName";
	    else if (tableName.equalsIgnoreCase("Divisions"))
	        cols = "DivisionName, DivisionID, Di.ConferenceID";
	    else if (tableName.equalsIgnoreCase("Games"))
	        cols = "Ga.GameID, GameDate, Ga.Week, Weather, City, Attendance, Ga.TeamVisitor, " +
	    "Ga.TeamHost, GameType, Ga.SeasonID, ScoreQ1Visitor, ScoreQ2Visitor, ScoreQ3Visitor, " +
        "ScoreQ4Visitor, ScoreOTVisitor, ScoreQ1Host, ScoreQ2Host, ScoreQ3Host, ScoreQ4Host, " +
        "ScoreOTHost, GameOT, GameDone";
	    else if (tableName.equalsIgnoreCase("SeasonWeeks"))
	        cols = "SeasonID, Week, TeamVisitor, TeamHost, GameID";
	    else if (tableName.equalsIgnoreCase("Penalties"))
            cols = "Type,Side,Distance,Spot,League,Active,Dead";
	    else if (tableName.equalsIgnoreCase("PlayerSeasons"))
	        cols = "Ps. PlayerID, Ps.SeasonID, Year, Pay, Health, Injuries, Status, PlayerSeasonsID";
        else if (tableName.equalsIgnoreCase("Plays"))
            cols = schemaVersion < 15 ?    com.bravevo.txtfl.FootballUtils.stripSpacedTokens(
                    "PlaysID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Name VARCHAR(32)," +
                    "Side VARCHAR(8)," +
                    "Category VARCHAR(32)," +
                    "Distance INT," +
                    "Deliverer VARCHAR(8)," +
                    "Recipient VARCHAR(8)," +
                    "Width VARCHAR(8)," +
                    "Players VARCHAR(128)," +
                    "TeamID INT") :
                      com.bravevo.txtfl.FootballUtils.stripSpacedTokens(
                              "PlaysID INTEGER PRIMARY KEY AUTOINCREMENT," +
                              "Name VARCHAR(32)," +
                              "Side VARCHAR(8)," +
                              "Category VARCHAR(32)," +
                              "Distance INT," +
                              "Deliverer VARCHAR(8)," +
                              "Recipient VARCHAR(8)," +
                              "Width VARCHAR(8)," +
                              "Players VARCHAR(128)," +
                              "TeamID INT," + 
                              "Routes VARCHAR(128)," +
                              "Coverage VARCHAR(64)");
        else if (tableName.equalsIgnoreCase("Franchises"))
            cols = "FranchiseID,FranchiseName,LeagueName,TeamID";
	    else if (tableName.equalsIgnoreCase("Seasons"))
	        cols = schemaVersion < 15 ? com.bravevo.txtfl.FootballUtils.stripSpacedTokens(
	                "SeasonID INTEGER PRIMARY KEY AUTOINCREMENT," +
	                "SeasonYear INT," +
	                "LeagueName VARCHAR(64)," +
	                "Weeks INT," +
	                "SeasonName VARCHAR(64)") :
	                    com.bravevo.txtfl.FootballUtils.stripSpacedTokens(
	                    "SeasonID INTEGER PRIMARY KEY AUTOINCREMENT," +
	                    "SeasonYear INT," +
	                    "LeagueName VARCHAR(64)," +
	                    "Weeks INT," +
	                    "SeasonName VARCHAR(64)," +
	                    "FranchiseID INT," +
	                    "SeasonDone INT");
	    // Some lists carry table-alias prefixes such as Di., Ga. and Ps., so they only fit queries
	    // that give their table that alias. The Plays and Seasons lists are built by passing
	    // column-definition text to FootballUtils.stripSpacedTokens rather than written out by
	    // hand.
	    return cols;
	}

	/** Returns the set of column names for selecting depth chart players for the specified schema version. */
	public static String getDepthChartSelectColumns(int schemaVersion) {
	    // Both lists read through the aliases Pl, De and Ps, so the caller's query must join
	    // Players, DepthCharts and PlayerSeasons under those names. PlayerID comes back as _id,
	    // and the two Pos columns are renamed so they stay distinct. From version 15 on, Injuries
	    // and Status are added.
	    if (schemaVersion < 15)
	        return "Pl.PlayerID AS _id, Depth, De.Pos AS depthPos, Pl.Pos AS playerPos, " +
	            "Pl.Name, Ps.Year, Ps.Pay, Ps.Health, Hands, Feet, Build, Smarts";
	    else
	        return "Pl.PlayerID AS _id, Depth, De.Pos AS depthPos, Pl.Pos AS playerPos, " +
        	        "Pl.Name, Ps.Year, Ps.Pay, Ps.Health, Hands, Feet, Build, Smarts, Injuries, Status";
	}
}
