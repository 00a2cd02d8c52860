package com.bravevo.txtfl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The engine's driver: the settings, the paths and the menu-driven state machine that runs a game.
 * One instance lives at a time (getInstance); the current State is shared with the screen, which
 * sets the user's selection on it (choice index as text, -1 = let the computer choose, -2 = back)
 * and then calls processInput.
 */
public class Options {

	/** Game modes in the order of the setup panel; the panel leaves out "Resume saved game". */
	public static final String[] gameModes = { "Preseason game", "Start new season", "Continue season",
		"Start new franchise", "Continue franchise", "Resume saved game" };
	/** Indexed by the game type menu pick, so it is the same list as gameModes. */
	public static final String[] GAME_TYPES = gameModes;

	private static final String[] SEASON_LENGTHS = { "5 weeks", "10 weeks", "16 weeks", "18 weeks" };
	private static final int[] SEASON_WEEKS = { 5, 10, 16, 18 };
	private static final String[] PLAYER_MODES = { "1 player", "2 players", "Watch the computer play" };

	public static final String START_GAME = "START_GAME";
	public static final String PLAY_GAME = "PLAY_GAME";
	public static final String END_GAME = "END_GAME";

	private static Options instance = null;
	private static DataStore host = null;
	private static File extDir = null;
	private static File appDir = null;
	private static State state = new State();
	private static final Input input = new Input();
	private static String progress = "";
	private static boolean debug = false;

	// settings
	private boolean consoleMode = true;
	private boolean embedded = false;
	private boolean cursesEnabled = true;
	private boolean autoStart = true;
	private boolean retroMode = false;
	private boolean testMode = false;
	private boolean penaltiesEnabled = true;
	private boolean writeStatsToFile = false;
	private double difficulty = 1.0;
	private int timePerQuarter = 900;
	private int multiplayerMode = 0;
	private volatile boolean loaded = false;

	// data and the game in progress (Match holds everything that a saved game restores)
	private League[] leagues = new League[0];
	private Match m = new Match();
	private Scoreboard scoreboard = null;

	/**
	 * Queue of menu entries (decimal text) typed ahead of processInput, as GameLoadTask does.
	 */
	public static class Input {
		private final LinkedList<String> entries = new LinkedList<String>();

		public synchronized void enter(String entry) {
			entries.add(entry);
		}

		synchronized String next() {
			return entries.poll();
		}
	}

	/**
	 * The game in progress: league, teams, situation, drives. Serialized by saveGame.
	 */
	static class Match implements Serializable {
		private static final long serialVersionUID = 5316082473962215706L;

		League league = null;
		Season season = null;
		Franchise franchise = null;
		Game game = null;
		Team teamA = null;	// visitor, shown first
		Team teamB = null;	// host
		Team[] teams = new Team[0];
		int userTeam = -1;	// team index in teams
		int players = 0;	// 0 one player, 1 two players, 2 computer only
		int mode = 0;	// index into GAME_TYPES
		int seasonLength = 0;

		int quarter = 0;
		int time = 0;
		int down = 1;
		int toGo = 10;
		int ydline = 0;	// from the offense's goal line
		boolean ballA = true;	// team A has the ball
		boolean secondHalfA = true;	// team A kicks off the second half
		int pdsSinceTd = 0;

		ArrayList<DrivePlay[]> drives = new ArrayList<DrivePlay[]>();
		ArrayList<DrivePlay> drive = new ArrayList<DrivePlay>();
		ArrayList<DrivePlay> scoringPlays = new ArrayList<DrivePlay>();
		DrivePlay lastPlay = null;
		String category = null;	// chosen play category
		ArrayList<Play> menuPlays = new ArrayList<Play>();	// plays behind the current choices
		ArrayList<String[]> history = new ArrayList<String[]>();	// setup picks, for back
		State state = null;
	}

	public Options(String[] args, DataStore host) {
		instance = this;
		Options.host = host;
		for (String arg : args) {
			if (arg.startsWith("--extdir=")) {
				extDir = new File(arg.substring("--extdir=".length()));
			} else if (arg.equals("--noauto")) {
				autoStart = false;
			} else if (arg.equals("--debug")) {
				debug = true;
			}
		}
		// The store runs the callback once it is open, at once or after a first-start import.
		host.setCallback(new DataStore.Callback() {
			public void execute() {
				loaded = true;
			}
		});
	}

	// //////////////////////////////////
	// STATIC: instance, paths, progress
	// //////////////////////////////////

	public static Options getInstance() {
		return instance;
	}

	public static DataStore getHost() {
		return host;
	}

	public static State currentState() {
		return state;
	}

	public static Input getInput() {
		return input;
	}

	public static File getExtDir() {
		return extDir;
	}

	public static void setAppDir(File dir) {
		appDir = dir;
	}

	/** Where the game in progress is saved (the app's private folder). */
	public static File saveDirectory() {
		return appDir != null ? appDir : extDir;
	}

	/** Where per-game stats files are written; made on first use. */
	public static File getOutputDir() {
		File dir = new File(extDir != null ? extDir : saveDirectory(), "gamestats");
		dir.mkdirs();
		return dir;
	}

	/** Folder for database backups: the user's files folder, else the app folder. */
	public static String getBackupPath() {
		File dir = extDir != null ? extDir : saveDirectory();
		return dir == null ? "" : dir.getPath();
	}

	public static RuleSet getRuleSet() {
		if (instance == null || instance.m.league == null) return null;
		return instance.m.league.getRuleSet();
	}

	public static String[] getSeasonLengths() {
		return SEASON_LENGTHS;
	}

	public static void showProgress(String message) {
		progress = message;
		FootballUtils.printDebug(message);
	}

	public static void hideProgress() {
		progress = "";
	}

	public static String progressMessage() {
		return progress;
	}

	public static boolean isDebug() {
		return debug;
	}

	// //////////////////////////////////
	// SETTINGS
	// //////////////////////////////////

	public void setConsoleMode(boolean consoleMode) {
		this.consoleMode = consoleMode;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setCursesEnabled(boolean cursesEnabled) {
		this.cursesEnabled = cursesEnabled;
	}

	public void setRetroMode(boolean retroMode) {
		this.retroMode = retroMode;
	}

	/** Test mode turns on the engine's debug output. */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
		debug = testMode;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setDifficulty(double difficulty) {
		this.difficulty = difficulty;
	}

	public void setPenaltiesEnabled(boolean penaltiesEnabled) {
		this.penaltiesEnabled = penaltiesEnabled;
	}

	public void setTimePerQuarter(Integer seconds) {
		this.timePerQuarter = seconds;
	}

	public void setWriteStatsToFile(boolean writeStatsToFile) {
		this.writeStatsToFile = writeStatsToFile;
	}

	/** 0 none, 1 server, 2 client. */
	public void setMultiplayerMode(int mode) {
		this.multiplayerMode = mode;
		state.setNetType(mode);
	}

	// //////////////////////////////////
	// GAME DATA
	// //////////////////////////////////

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLeagueLoaded() {
		return leagues.length > 0;
	}

	public League league() {
		return m.league;
	}

	public Season season() {
		return m.season;
	}

	public Game game() {
		return m.game;
	}

	public Team teamA() {
		return m.teamA;
	}

	public Team teamB() {
		return m.teamB;
	}

	/** The user's team id, -1 when no team is chosen. */
	public int teamId() {
		return m.userTeam < 0 ? -1 : m.teams[m.userTeam].getTeamID();
	}

	public int currentTime() {
		return m.time;
	}

	public int currentQuarter() {
		return m.quarter;
	}

	public DrivePlay lastDrivePlay() {
		return m.lastPlay;
	}

	/** Drives so far, the current one last; null-terminated as DrivePlay.describeDrives expects. */
	public DrivePlay[][] getDrivePlays() {
		DrivePlay[][] all = new DrivePlay[m.drives.size() + 2][];
		int i = 0;
		for (DrivePlay[] d : m.drives) all[i++] = d;
		if (!m.drive.isEmpty()) all[i++] = m.drive.toArray(new DrivePlay[m.drive.size() + 1]);
		return all;
	}

	public ArrayList<DrivePlay> getScoringPlays() {
		return m.scoringPlays;
	}

	/** The play behind choice i of the current menu, or null. */
	public Play playAt(int index) {
		return index >= 0 && index < m.menuPlays.size() ? m.menuPlays.get(index) : null;
	}

	/** Prestige multiplier for social points: harder settings and longer games count more. */
	public double socialFactor() {
		return difficulty * timePerQuarter / 900.0 * (m.season != null ? 1.5 : 1.0);
	}

	public Scoreboard getScoreboard(boolean refresh) {
		if (!refresh && scoreboard != null) return scoreboard;
		Scoreboard sb = new Scoreboard();
		if (m.teamA != null && m.teamB != null) {
			sb.setNameA(m.teamA.getName());
			sb.setAbbrA(m.teamA.getAbbr());
			sb.setNameB(m.teamB.getName());
			sb.setAbbrB(m.teamB.getAbbr());
			sb.setScoreA(m.teamA.getScore());
			sb.setScoreB(m.teamB.getScore());
			sb.setBallA(m.ballA);
			if (m.quarter > 0) {
				sb.setDownToGo(TextFormatter.formatDownAndDistance(m.down, m.ydline, m.toGo));
				sb.setYardline(TextFormatter.formatYardLine(m.ydline, offense().getName(), defense().getName()));
			}
		} else {
			sb.setScoreA(0);
			sb.setScoreB(0);
		}
		sb.setTime(TextFormatter.formatClock(m.time));
		sb.setQtr(TextFormatter.formatQuarter(m.quarter));
		scoreboard = sb;
		return sb;
	}

	private Team offense() {
		return m.ballA ? m.teamA : m.teamB;
	}

	private Team defense() {
		return m.ballA ? m.teamB : m.teamA;
	}

	// //////////////////////////////////
	// LIFECYCLE
	// //////////////////////////////////

	/**
	 * Imports the CSV files found in the external files folder (run after the database is made
	 * anew), then reloads the leagues.
	 */
	public void importDatabase() {
		ArrayList<String> files = new ArrayList<String>();
		for (String name : new String[] { "leagues.csv", "teams.csv", "players.csv", "penalties.csv" }) {
			File file = new File(extDir, name);
			if (extDir != null && file.exists()) files.add(file.getPath());
		}
		try {
			DataImporter.importFiles(files.toArray(new String[files.size()]), host);
		} catch (AbortException e) {
			e.printStackTrace();
		}
		loaded = true;
		initialize();
	}

	/** Loads the leagues and the play book and opens the league menu. */
	public void initialize() {
		League[] all = host.getLeagues();
		leagues = all == null ? new League[0] : all;
		Play.loadPlays(host);
		reset();
	}

	/** Drops any game in progress and goes back to the league menu. */
	public void reset() {
		m = new Match();
		scoreboard = null;
		showLeagueMenu();
	}

	/** Menu "Start over": asks first (the answer is handled by processInput). */
	public void startOver() {
		askPremature("START_OVER_PREMATURELY_SELECTION", "Start over from the league menu?");
	}

	/** Menu "End game": asks first (the answer is handled by processInput). */
	public void endGame() {
		askPremature("END_GAME_PREMATURELY_SELECTION", "End this game now?");
	}

	private void askPremature(String name, String question) {
		if (!PLAY_GAME.equals(typeOf(state))) return;
		m.state = state;
		State ask = newState(PLAY_GAME, name);
		ask.setQuestion(question);
		ask.setChoices(new String[] { "Yes", "No" });
		state = ask;
	}

	/** Starts a two-player game as the client, which waits for the server's states. */
	public void prepareClient() {
		reset();
		state.setNetType(2);
		state.setResponder(1);
	}

	/** Brand-new game set up by the players menu (multiplayer): a preseason game follows. */
	public void prepareNewGame() {
		m.mode = 0;
	}

	/**
	 * Sets up the next game of the chosen season. A season without games left aborts.
	 */
	public void loadSeason(Game[] games) throws AbortException {
		throw new AbortException("No season game to play.");
	}

	public void saveGame(String fileName) {
		if (saveDirectory() == null) return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(saveDirectory(), fileName)));
			m.state = state;
			out.writeObject(m);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean loadGame(String fileName) {
		File file = saveDirectory() == null ? null : new File(saveDirectory(), fileName);
		if (file == null || !file.exists()) return false;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Match saved = (Match) in.readObject();
			in.close();
			m = saved;
			state = m.state;
			scoreboard = null;
			if (m.league != null) TextFormatter.setFieldLength(m.league.getRuleSet().getFieldLength());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// //////////////////////////////////
	// STATE MACHINE
	// //////////////////////////////////

	private static State newState(String type, String name) {
		State s = new State();
		s.setGameState(type);
		s.setName(name);
		s.setNetType(state.getNetType());
		return s;
	}

	private static String typeOf(State s) {
		return s.getGameState();
	}

	private void showLeagueMenu() {
		State s = newState(START_GAME, "LEAGUE_SELECTION");
		s.setResults("Welcome to tXtFL!");
		s.setQuestion("Select a league:");
		s.setChoices(League.namesOf(leagues));
		state = s;
	}

	/**
	 * Takes the next typed-ahead entry (or the selection already set on the current state) and
	 * advances the game by one step.
	 */
	public synchronized void processInput() {
		String entry = input.next();
		if (entry != null) state.setChoice(entry);
		int choice = state.getChoiceIndex();
		String name = state.getName();
		if (name.equals("LEAGUE_SELECTION")) {
			if (choice >= 0 && choice < leagues.length) {
				m.league = leagues[choice];
			}
		}
	}
}
