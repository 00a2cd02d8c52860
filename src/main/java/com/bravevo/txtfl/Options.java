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
 * One instance lives at a time (getInstance). The current State is shared with the screen, which
 * sets the user's selection on it (the choice index as text, -1 = let the computer choose, -2 =
 * back) and then calls processInput; GameLoadTask types its menu picks ahead through getInput().
 * <p>
 * Menus in order: LEAGUE_SELECTION, PLAYERS_SELECTION (MULTIPLAYER_SELECTION for two players),
 * GAME_TYPE_SELECTION, then for a preseason game TEAM_SELECTION twice (your team, the opponent)
 * and COIN_SELECTION. A season game: SEASON_LENGTH_SELECTION (a new franchise: after
 * FRANCHISE_START_SELECTION) or SEASON_SELECTION (a franchise: after FRANCHISE_CONTINUE_SELECTION),
 * then TEAM_SELECTION once, and loadSeason sets up the week; after a franchise's season comes
 * OFFSEASON_SELECTION. The game then asks PLAY_CATEGORY_SELECTION and PLAY_SELECTION for each snap
 * and ends in END_GAME_SELECTION, EXIT_GAME_SELECTION and EXIT.
 */
public class Options {

	/** Game modes in the order of the setup panel; the panel leaves out "Resume saved game". */
	public static final String[] gameModes = { "Preseason game", "Start new season", "Continue season",
		"Start new franchise", "Continue franchise", "Resume saved game" };
	/** Indexed by the game type menu pick, so it is the same list as gameModes. */
	public static final String[] GAME_TYPES = gameModes;

	private static final String[] SEASON_LENGTHS = { "5 weeks", "10 weeks", "16 weeks", "18 weeks" };
	private static final String[] PLAYER_MODES = { "1 player", "2 players" };
	private static final String[] MULTIPLAYER_MODES = { "Host a network game", "Join a network game",
		"Two players on this device" };
	private static final String SAVE_FILE = "current.txtfl";

	private static final String START_GAME = "START_GAME";
	private static final String PLAY_GAME = "PLAY_GAME";
	private static final String END_GAME = "END_GAME";

	// phases of play
	private static final int KICKOFF = 0;
	private static final int SCRIMMAGE = 1;
	private static final int TRY = 2;
	private static final int SAFETY_KICK = 3;
	private static final int OVER = 4;

	private static final String[] SCRIMMAGE_TYPES = { "rush", "pass", "punt", "field-goal" };
	private static final String[] TRY_TYPES = { "pat", "two-point-pass", "two-point-rush" };
	private static final String[] CARRIERS = { "rb", "fb", "qb", "rwr", "lwr" };
	private static final String[] RETURNERS = { "kr", "pr", "rb", "rwr", "lwr", "fb", "fs" };
	private static final String[] RUN_STOPPERS = { "mlb", "lolb", "rolb", "llb", "rlb", "lde", "rde",
		"ldt", "rdt", "nt", "ss", "fs", "lcb", "rcb" };
	private static final String[] PASS_RUSHERS = { "lde", "rde", "ldt", "rdt", "nt", "lolb", "rolb", "mlb" };
	private static final String[] COVER_TEAM = { "mlb", "lolb", "rolb", "ss", "fs", "lcb", "rcb", "lde", "rde" };
	private static final String[] CHASERS = { "qb", "rb", "fb", "rwr", "lwr", "rte", "lte", "c" };

	// the league penalties (by type) a snap may draw, by the side of the snap that commits them:
	// { offense, defense }; on kicks the return team blocks in the back
	private static final String[][] RUSH_FOULS = { { "False start", "Delay of game", "Holding (offense)" },
		{ "Offside (defense)", "Holding (defense)", "Face mask (defense)" } };
	private static final String[][] PASS_FOULS = { RUSH_FOULS[0],
		{ "Offside (defense)", "Holding (defense)", "Face mask (defense)", "Pass interference (defense)" } };
	private static final String[][] FIELD_GOAL_FOULS = { { "False start", "Delay of game" }, { "Offside (defense)" } };
	private static final String[][] PUNT_FOULS = { FIELD_GOAL_FOULS[0], { "Offside (defense)", "Illegal block in the back" } };
	private static final String[][] KICK_FOULS = { { "Illegal block in the back" }, {} };

	// scales from FootballSim's rating margins to yards and odds
	private static final double RUSH_EVEN = 0.15;
	private static final double RUSH_YARDS = 30;
	private static final double PASS_CUT = -0.15;
	private static final double CATCH_YARDS = 18;
	private static final double RETURN_EVEN = 0.25;
	private static final double RETURN_BASE = 22;
	private static final double RETURN_YARDS = 40;
	private static final double TURNOVER_EVEN = 0.5;
	private static final double TURNOVER_YARDS = 50;
	private static final int SACK_CUT = 4;
	private static final double FUMBLE_ODDS = 0.015;
	private static final double INT_ODDS = 0.06;
	private static final double READ_SHIFT = 0.05;
	private static final double WIDE_SCALE = 1.5;
	private static final int HEAL = 3;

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
		Team[] teams = new Team[0];
		ArrayList<Team> menuTeams = new ArrayList<Team>();	// teams behind the current choices
		Team userTeam = null;
		Team teamA = null;	// visitor, shown first; the user's team in a one-player game
		Team teamB = null;	// host
		boolean[] human = { true, false };	// who calls the plays of team A and team B
		int network = 0;	// 1 when the host plays team B's side from the other node
		int mode = 0;	// index into GAME_TYPES
		ArrayList<State> back = new ArrayList<State>();	// setup menus passed, for back

		int phase = KICKOFF;
		int quarter = 0;
		int time = 0;
		int down = 1;
		int toGo = 10;
		int ydline = 0;	// from the offense's goal line
		boolean ballA = true;	// team A has the ball (for kicks: receives)
		boolean openingKickA = true;	// team A kicked off the first half
		Play offPlay = null;
		Play defPlay = null;
		String category = null;	// chosen offensive play category
		ArrayList<Play> menuPlays = new ArrayList<Play>();	// plays behind the current choices
		StringBuilder log = new StringBuilder();	// results since the last prompt

		ArrayList<DrivePlay[]> drives = new ArrayList<DrivePlay[]>();
		ArrayList<DrivePlay> drive = new ArrayList<DrivePlay>();
		ArrayList<DrivePlay> scoringPlays = new ArrayList<DrivePlay>();
		DrivePlay lastPlay = null;
		DrivePlay tdPlay = null;	// the touchdown whose try comes next
		State state = null;	// saved with the game; the prompt behind an "are you sure" question

		DrivePlay flagPlay = null;	// a flagged snap that waits for PENALTY_SELECTION
		boolean flagA = false;	// team A committed the foul
		int[] before = null;	// before the flagged snap: phase, time, down, toGo, ydline, ballA, log length
		int[][] beforeScores = null;	// quarter scores of team A and team B
		int[][] beforeStats = null;	// down and play counts of team A and team B (see counts)
	}

	public Options(String[] args, DataStore host) {
		instance = this;
		Options.host = host;
		for (String arg : args) {
			if (arg.startsWith("--extdir=")) {
				String dir = arg.substring("--extdir=".length());
				extDir = dir.isEmpty() ? null : new File(dir);
			} else if (arg.equals("--debug")) {
				debug = true;
			}
		}
		// The store runs the callback once it is open, at once or after a first-start import.
		host.open(new DataStore.Callback() {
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

	/** Retro mode plays by the old rules: the try after a touchdown is a kick (no two-point try). */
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

	/** About 1.0; above it the computer reads the user's play calls more often. */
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
		return m.userTeam == null ? -1 : m.userTeam.getTeamID();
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

	/** Prestige multiplier for social points: a game on a harder setting counts more. */
	public double socialFactor() {
		return difficulty;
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
			boolean playing = m.quarter > 0 && m.phase != OVER;
			sb.setDownToGo(playing && m.phase == SCRIMMAGE ? TextFormatter.formatDownAndDistance(m.down, m.ydline, m.toGo) : "");
			sb.setYardline(playing ? TextFormatter.formatYardLine(m.ydline, offense().getName(), defense().getName()) : "");
		} else {
			sb.setScoreA(0);
			sb.setScoreB(0);
		}
		sb.setTime(TextFormatter.formatClock(m.time));
		sb.setQtr(m.quarter > 4 ? "OT" : "Q" + m.quarter);
		scoreboard = sb;
		return sb;
	}

	private Team offense() {
		return m.ballA ? m.teamA : m.teamB;
	}

	private Team defense() {
		return m.ballA ? m.teamB : m.teamA;
	}

	private RuleSet rules() {
		return m.league.getRuleSet();
	}

	private int field() {
		return rules().getFieldLength();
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
		Play.loadPlays(host);
		reset();
	}

	/** Drops any game in progress and goes back to the league menu, with the leagues as stored now. */
	public synchronized void reset() {
		League[] all = host.getLeagues();
		leagues = all == null ? new League[0] : all;
		m = new Match();
		scoreboard = null;
		State s = newState(START_GAME, "LEAGUE_SELECTION");
		s.setResults("Welcome!");
		ask(s, "Select a league:", League.namesOf(leagues));
	}

	/** Menu "Start over": asks first; the answer comes through processInput. */
	public synchronized void startOver() {
		askPremature("START_OVER_PREMATURELY_SELECTION", "Start over from the league menu?");
	}

	/** Menu "End game": asks first; the answer comes through processInput. */
	public synchronized void endGame() {
		askPremature("END_GAME_PREMATURELY_SELECTION", "End this game now?");
	}

	private void askPremature(String name, String question) {
		if (!PLAY_GAME.equals(state.getGameState()) || state.getName().endsWith("PREMATURELY_SELECTION")) return;
		m.state = state;
		State s = newState(PLAY_GAME, name);
		s.setResults(state.getResults());
		ask(s, question, new String[] { "Yes", "No" });
	}

	/** This node joins a network game; the host runs the game and sends its states. */
	public synchronized void prepareClient() {
		reset();
		state.setNetType(2);
		state.setResults("Joined a network game.");
	}

	/** A brand-new network game: a preseason game. */
	public synchronized void prepareNewGame() {
		m.mode = 0;
	}

	/**
	 * Sets up the user's game of the season's current week (games null: the first week with games
	 * left); the week's other games are played out unseen first. A week without the user's team
	 * ends in BYE_SEASON_WEEK_SELECTION (regular season) or AUTO_SEASON_WEEK_SELECTION
	 * (postseason). Once the season is over a franchise goes to its offseason; otherwise the
	 * engine goes back to the league menu and AbortException says that the season is over.
	 */
	public synchronized void loadSeason(Game[] games) throws AbortException {
		if (games == null) games = m.season == null ? new Game[0] : weekGames();
		if (games.length == 0) {
			if (m.season == null || m.season.getFranchiseID() == -1 || nextSeason() != null) {
				reset();
				throw new AbortException("This season is finished.");
			}
			State s = newState(START_GAME, "");
			s.setResults(m.season.getName() + " is over. ");
			Franchise.promptOffseason(s);
			state = s;
			return;
		}
		String type = games[0].getGameType();
		StringBuilder week = new StringBuilder("Week " + (games[0].getWeek() + 1) + " (" + type + ")" + FootballUtils.LINE_SEPARATOR);
		Game mine = null;
		for (Game g : games) {
			if (g.getTeamVisitorID() == teamId() || g.getTeamHostID() == teamId()) mine = g;
			else week.append(playUnseen(g)).append(FootballUtils.LINE_SEPARATOR);
		}
		if (mine == null) {
			State s = newState(END_GAME, type.equals("regular") ? "BYE_SEASON_WEEK_SELECTION" : "AUTO_SEASON_WEEK_SELECTION");
			s.setResults(week.toString().trim());
			ask(s, m.userTeam.getName() + " do not play this week.", new String[] { "Continue" });
			return;
		}
		boolean bothHuman = m.human[0] && m.human[1];
		m.human = new boolean[] { bothHuman || mine.getTeamVisitorID() == teamId(), bothHuman || mine.getTeamHostID() == teamId() };
		startGame(teamOf(mine.getTeamVisitorID()), teamOf(mine.getTeamHostID()), mine);
		state.setResults(week + state.getResults());
	}

	/**
	 * The games left in the season's current week, the first one with games left; the postseason
	 * weeks are scheduled as they come. None once the season is over, which is then marked done.
	 */
	private Game[] weekGames() {
		int id = m.season.getId();
		int week = Math.max(0, host.getLastWeek(id, 1));
		Game[] games = host.getGames(id, week, 0);
		if (games.length == 0) games = host.getGames(id, ++week, 0);
		if (games.length == 0 && m.season.getDoneStatus() != 1 && m.season.schedulePostseason(m.league, host, week)) {
			games = host.getGames(id, week, 0);
		}
		if (games.length == 0) {
			m.season.setDoneStatus(1);
			host.setSeasonDone(id, 1);
		}
		return games;
	}

	/** The franchise's season after the current one, once its offseason has opened it. */
	private Season nextSeason() {
		for (Season s : seasonsOf(m.league)) {
			if (s.getFranchiseID() == m.season.getFranchiseID() && s.getYear() == m.season.getYear() + 1) return s;
		}
		return null;
	}

	/**
	 * Plays a season game to its end with the computer calling both sides and stores it, as a
	 * finished user game is stored; the user's game and screen state are left as they were.
	 */
	private String playUnseen(Game game) {
		Match user = m;
		State shown = state;
		m = new Match();
		m.league = user.league;
		m.season = user.season;
		m.teams = user.teams;
		m.human = new boolean[] { false, false };
		startGame(teamOf(game.getTeamVisitorID()), teamOf(game.getTeamHostID()), game);
		tossCoin(FootballSim.randomIndex(2));
		String result = m.teamA.getName() + " " + m.teamA.getScore() + ", " + m.teamB.getName() + " " + m.teamB.getScore();
		m = user;
		state = shown;
		scoreboard = null;
		return result;
	}

	private Team teamOf(int teamID) {
		for (Team t : m.teams) {
			if (t.getTeamID() == teamID) return t;
		}
		return null;
	}

	public synchronized void saveGame(String fileName) {
		if (saveDirectory() == null) return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(saveDirectory(), fileName)));
			if (m.state == null || !state.getName().endsWith("PREMATURELY_SELECTION")) m.state = state;
			out.writeObject(m);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Restores a game saved by saveGame; false when there is none. */
	public synchronized boolean loadGame(String fileName) {
		File file = saveDirectory() == null ? null : new File(saveDirectory(), fileName);
		if (file == null || !file.exists()) return false;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Match saved = (Match) in.readObject();
			in.close();
			m = saved;
			state = m.state;
			scoreboard = null;
			TextFormatter.setFieldLength(field());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// //////////////////////////////////
	// STATES AND INPUT
	// //////////////////////////////////

	private static State newState(String type, String name) {
		State s = new State();
		s.setGameState(type);
		s.setName(name);
		s.setNetType(state.getNetType());
		return s;
	}

	private void ask(State s, String question, String[] choices) {
		s.setQuestion(question);
		s.setChoices(choices);
		state = s;
	}

	/** A setup menu; the menu it replaces is kept for back. */
	private void askSetup(String name, String results, String question, String[] choices) {
		m.back.add(state);
		State s = newState(START_GAME, name);
		s.setResults(results);
		m.menuPlays.clear();
		ask(s, question, choices);
	}

	/**
	 * Takes the next typed-ahead entry (or the selection already set on the current state) and
	 * advances the game by one step. A choice past the end of the menu is ignored.
	 */
	public synchronized void processInput() {
		String entry = input.next();
		if (entry != null) state.setChoice(entry);
		int choice = state.getChoiceIndex();
		String[] choices = state.getChoices();
		if (choices == null || choice >= choices.length || choice < -2) return;
		String type = state.getGameState();
		String name = state.getName();
		if (choice == -2) {
			goBack(name);
		} else if (name.endsWith("PREMATURELY_SELECTION")) {
			answerPremature(name, choice);
		} else if (START_GAME.equals(type)) {
			setup(name, choice);
		} else if (PLAY_GAME.equals(type)) {
			call(name, choice);
		} else if (END_GAME.equals(type)) {
			afterGame(name, choice);
		}
	}

	private void goBack(String name) {
		if (m.phase != OVER && name.equals("PLAY_SELECTION") && m.category != null && m.offPlay == null) {
			m.category = null;
			prompt();
		} else if (!m.back.isEmpty() && m.quarter == 0) {
			// the picks made from the menu we go back to are undone
			state = m.back.remove(m.back.size() - 1);
			m.teamA = null;
			m.teamB = null;
			m.game = null;
			scoreboard = null;
			boolean opponents = state.getName().equals("TEAM_SELECTION") && state.getChoices().length < m.teams.length;
			if (!opponents) m.userTeam = null;
			m.menuTeams = others(m.teams, m.userTeam);
		}
	}

	private void answerPremature(String name, int choice) {
		if (choice == 1) {
			state = m.state;
		} else if (name.startsWith("START_OVER")) {
			reset();
		} else {
			m.log.setLength(0);
			m.log.append("The game was ended early.");
			finishGame(false);
		}
	}

	private void afterGame(String name, int choice) {
		if (name.equals("END_GAME_SELECTION") || name.endsWith("SEASON_WEEK_SELECTION")) {
			State s = newState(END_GAME, "EXIT_GAME_SELECTION");
			s.setResults(state.getResults());
			ask(s, "What next?", new String[] { "New game", "Quit" });
		} else if (choice == 1) {
			State s = newState(END_GAME, "EXIT");
			s.setResults("Thanks for playing!");
			ask(s, "", new String[0]);
		} else {
			reset();
		}
	}

	// //////////////////////////////////
	// SETUP MENUS
	// //////////////////////////////////

	private void setup(String name, int choice) {
		int n = state.getChoices().length;
		if (n == 0) return;
		if (choice == -1) choice = name.equals("TEAM_SELECTION") || name.equals("COIN_SELECTION") ? FootballSim.randomIndex(n) : 0;
		if (name.equals("LEAGUE_SELECTION")) {
			m.league = leagues[choice];
			m.league.load(host);
			m.teams = m.league.getTeams();
			TextFormatter.setFieldLength(field());
			askSetup("PLAYERS_SELECTION", "League: " + m.league.getName(), "How many players?", PLAYER_MODES);
		} else if (name.equals("PLAYERS_SELECTION")) {
			m.human[1] = choice == 1;
			if (choice == 1) {
				askSetup("MULTIPLAYER_SELECTION", "Two players", "How do you want to play?", MULTIPLAYER_MODES);
			} else {
				askGameType();
			}
		} else if (name.equals("MULTIPLAYER_SELECTION")) {
			if (choice == 1) {
				prepareClient();
			} else if (choice == 0) {
				m.network = 1;
				askTeam("Network game", "Select your team:", null);
			} else {
				askGameType();
			}
		} else if (name.equals("GAME_TYPE_SELECTION")) {
			pickGameType(choice);
		} else if (name.equals("SEASON_LENGTH_SELECTION")) {
			pickSeasonLength(choice);
		} else if (name.equals("SEASON_SELECTION")) {
			m.season = Season.filterByFranchise(seasonsOf(m.league), m.franchise == null ? -1 : m.franchise.getId()).get(choice);
			if (m.franchise != null) m.userTeam = teamOf(m.franchise.getTeamID());
			askSeasonTeam(state.getChoices()[choice]);
		} else if (name.equals("OFFSEASON_SELECTION")) {
			runOffseason(choice);
		} else if (name.equals("FRANCHISE_START_SELECTION")) {
			state.setChoice("" + choice);	// createFranchise reads the pick from the state
			m.userTeam = m.teams[choice];
			askSetup("SEASON_LENGTH_SELECTION", "Your franchise: " + m.userTeam.getName(), "Select the season length:", SEASON_LENGTHS);
		} else if (name.equals("FRANCHISE_CONTINUE_SELECTION")) {
			continueFranchise();
		} else if (name.equals("TEAM_SELECTION")) {
			pickTeam(m.menuTeams.get(choice));
		} else if (name.equals("COIN_SELECTION")) {
			tossCoin(choice);
		}
	}

	private void askGameType() {
		askSetup("GAME_TYPE_SELECTION", "League: " + m.league.getName(), "Select a game type:", GAME_TYPES);
	}

	private void pickGameType(int choice) {
		m.mode = choice;
		m.season = null;
		m.franchise = null;
		String mode = GAME_TYPES[choice];
		if (mode.equals("Preseason game")) {
			askTeam(mode, "Select your team:", null);
		} else if (mode.equals("Start new season")) {
			askSetup("SEASON_LENGTH_SELECTION", mode, "Select the season length:", SEASON_LENGTHS);
		} else if (mode.equals("Continue season")) {
			ArrayList<Season> seasons = Season.filterByFranchise(seasonsOf(m.league), -1);
			askSetup("SEASON_SELECTION", mode, "Select a season:", Season.getNames(seasons).toArray(new String[0]));
		} else if (mode.equals("Start new franchise")) {
			m.back.add(state);
			State s = newState(START_GAME, "");
			s.setResults(mode);
			Franchise.promptStartSelection(s, teamNames(m.teams));
			state = s;
		} else if (mode.equals("Continue franchise")) {
			m.back.add(state);
			State s = newState(START_GAME, "");
			try {
				Franchise.setupContinuation(s, m.league.getName(), host);
				state = s;
			} catch (AbortException e) {
				state = m.back.remove(m.back.size() - 1);
				state.setResults("No franchise to continue in this league yet.");
			}
		} else if (!loadGame(SAVE_FILE)) {
			state.setResults("There is no saved game to resume.");
		}
	}

	private void continueFranchise() {
		try {
			m.franchise = Franchise.resumeFranchise(state);
			ArrayList<Season> seasons = Season.filterByFranchise(seasonsOf(m.league), m.franchise.getId());
			askSetup("SEASON_SELECTION", "Franchise: " + m.franchise.getName(), "Select a season:",
				Season.getNames(seasons).toArray(new String[0]));
		} catch (AbortException e) {
			state.setResults(e.getMessage());
		}
	}

	private static ArrayList<Season> seasonsOf(League league) {
		ArrayList<Season> list = new ArrayList<Season>();
		Season[] seasons = host.getSeasons(league.getName());
		if (seasons != null) list.addAll(java.util.Arrays.asList(seasons));
		return list;
	}

	/**
	 * A new season of the picked length; for "Start new franchise" the franchise is made first
	 * (from the team picked in the menu before) and the season is its first.
	 */
	private void pickSeasonLength(int choice) {
		int weeks = Integer.parseInt(SEASON_LENGTHS[choice].split(" ")[0]);
		int franchiseID = -1;
		String results = SEASON_LENGTHS[choice];
		if (GAME_TYPES[m.mode].equals("Start new franchise")) {
			State start = m.back.get(m.back.size() - 1);
			try {
				m.franchise = Franchise.createFranchise(start, m.league, host);
			} catch (AbortException e) {
				state.setResults(e.getMessage());
				return;
			}
			franchiseID = m.franchise.getId();
			m.userTeam = teamOf(m.franchise.getTeamID());
			results = start.getResults();
		}
		m.season = Season.openSeason(m.league.getName(), franchiseID, host,
			java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), weeks, null);
		askSeasonTeam(results);
	}

	/**
	 * Asks for the user's team in the season's current week (a franchise's own team only); with
	 * no week left, loadSeason says what comes next.
	 */
	private void askSeasonTeam(String results) {
		if (weekGames().length == 0) {
			try {
				loadSeason(null);
			} catch (AbortException e) {
				state.setResults(e.getMessage());
			}
			return;
		}
		m.menuTeams = others(m.userTeam == null ? m.teams : new Team[] { m.userTeam }, null);
		askSetup("TEAM_SELECTION", results, "Select your team:", teamNames(m.menuTeams.toArray(new Team[0])));
	}

	/** The franchise's offseason: retirements, the draft and the next season, whose team menu follows. */
	private void runOffseason(int choice) {
		state.setChoice("" + choice);	// runOffseason reads the pick from the state
		try {
			Franchise.runOffseason(state, m.season, host);
			m.season = nextSeason();
			askSeasonTeam(state.getResults());
		} catch (AbortException e) {
			state.setResults(e.getMessage());
		}
	}

	private void askTeam(String results, String question, Team without) {
		m.menuTeams = others(m.teams, without);
		askSetup("TEAM_SELECTION", results, question, teamNames(m.menuTeams.toArray(new Team[0])));
	}

	private static ArrayList<Team> others(Team[] teams, Team without) {
		ArrayList<Team> list = new ArrayList<Team>();
		for (Team t : teams) {
			if (t != without) list.add(t);
		}
		return list;
	}

	private static String[] teamNames(Team[] teams) {
		String[] names = new String[teams.length];
		for (int i = 0; i < teams.length; i++) names[i] = teams[i].getName();
		return names;
	}

	private void pickTeam(Team team) {
		String mode = GAME_TYPES[m.mode];
		if (m.season != null) {
			m.userTeam = team;
			try {
				loadSeason(null);
			} catch (AbortException e) {
				state.setResults(e.getMessage());
			}
		} else if (m.userTeam == null) {
			m.userTeam = team;
			if (mode.equals("Preseason game")) {
				askTeam("Your team: " + team.getName(), "Select your opponent:", team);
				if (m.network == 1) state.setResponder(2);
			} else if (mode.equals("Start new franchise")) {
				askSetup("SEASON_LENGTH_SELECTION", "Your team: " + team.getName(), "Select the season length:", SEASON_LENGTHS);
			}
		} else {
			startGame(m.userTeam, team, null);
		}
	}

	/**
	 * Loads both rosters (the league's default player pool; a franchise's own in its season) and
	 * asks for the coin toss. A season game is its stored game, its teams with their records and
	 * standings before it; otherwise a preseason game is made.
	 */
	private void startGame(Team visitor, Team home, Game game) {
		Season pool = new Season();
		pool.setId(1);
		m.teamA = visitor;
		m.teamB = home;
		for (Team t : new Team[] { visitor, home }) {
			t.loadStats(host, true, game != null && m.season.getFranchiseID() != -1 ? m.season : pool);
			t.prepare();
			if (game != null) setStanding(t, game);
		}
		m.game = new Game();
		m.game.setTeamVisitorID(visitor.getTeamID());
		m.game.setTeamHostID(home.getTeamID());
		m.game.setSeasonID(pool.getId());
		m.game.setWeek(0);
		m.game.setDate(new java.sql.Date(System.currentTimeMillis()));
		if (game != null) {
			game.setDate(m.game.getDate());
			m.game = game;
		}
		scoreboard = null;
		askSetup("COIN_SELECTION", visitor.getName() + " at " + home.getName() + ", " + home.getHometown() + ".",
			visitor.getName() + " call the coin toss:", new String[] { "Heads", "Tails" });
		state.setResponder(responder(true));
	}

	/**
	 * Sets the team's record in the season's games before the given one, and its standing: 1 and
	 * one more for each team with a better winning percentage.
	 */
	private void setStanding(Team t, Game game) {
		SeasonStandings stand = m.league.standingsRange(host, m.season.getId(), 0, game.getWeek());
		stand.finalizeAll();
		TeamRecord record = stand.getOrCreateRecord(t.getTeamID());
		t.setRecord(record);
		t.setStanding(1);
		for (TeamRecord r : stand.getTeamRecords().values()) {
			if (r.getPercentage() > record.getPercentage()) t.setStanding(t.getStanding() + 1);
		}
	}

	private void tossCoin(int call) {
		int side = FootballSim.randomIndex(2);
		boolean aWins = call == side;
		m.log.setLength(0);
		m.log.append("The coin shows ").append(side == 0 ? "heads" : "tails").append(". ");
		m.log.append((aWins ? m.teamA : m.teamB).getName()).append(" win the toss and will receive.");
		m.back.clear();
		m.quarter = 1;
		m.time = timePerQuarter;
		m.openingKickA = !aWins;
		setKickoff(aWins, KICKOFF);
		prompt();
	}

	// //////////////////////////////////
	// PLAY CALLING
	// //////////////////////////////////

	/** 1 when team A's side (or any side off the network) answers the state, 2 for team B's. */
	private int responder(boolean sideA) {
		return m.network == 1 && !sideA ? 2 : 1;
	}

	/**
	 * Asks for the next call of the coming snap, and runs the snap once both plays are called.
	 */
	private void prompt() {
		while (m.phase != OVER) {
			boolean offHuman = m.human[m.ballA ? 0 : 1];
			boolean defHuman = m.human[m.ballA ? 1 : 0];
			if (m.offPlay == null && offHuman) {
				ArrayList<String> categories = categories(true);
				if (m.category == null && categories.size() > 1) {
					askCall("PLAY_CATEGORY_SELECTION", m.ballA, "Choose a play category:", categories, null);
				} else {
					if (m.category == null) m.category = categories.get(0);
					askCall("PLAY_SELECTION", m.ballA, "Choose a " + m.category + " play:", null, plays(true, m.category));
				}
				return;
			}
			if (m.offPlay == null) m.offPlay = computerOffense();
			if (m.defPlay == null && defHuman) {
				askCall("PLAY_SELECTION", !m.ballA, "Choose a defensive play:", null, plays(false, null));
				return;
			}
			if (m.defPlay == null) m.defPlay = computerDefense();
			snap();
			if (m.flagPlay != null) return;	// PENALTY_SELECTION asked
		}
		finishGame(true);
	}

	private void askCall(String name, boolean sideA, String question, ArrayList<String> names, ArrayList<Play> plays) {
		State s = newState(PLAY_GAME, name);
		s.setResults((m.log.toString() + FootballUtils.LINE_SEPARATOR + situation()).trim());
		m.menuPlays = plays == null ? new ArrayList<Play>() : plays;
		if (names == null) {
			names = new ArrayList<String>();
			for (Play p : plays) names.add(p.getName());
		}
		Team team = sideA ? m.teamA : m.teamB;
		String side = team == offense() ? " on offense. " : " on defense. ";
		ask(s, team.getName() + side + question, names.toArray(new String[names.size()]));
		s.setResponder(responder(sideA));
	}

	/** The user's call; -1 lets the computer make it. */
	private void call(String name, int choice) {
		boolean offenseCalls = m.offPlay == null && m.human[m.ballA ? 0 : 1];
		if (name.equals("PENALTY_SELECTION")) {
			settle(choice == -1 ? computerAccepts(m.flagPlay.getPenalties().get(0)) : choice == 0);
			prompt();
			return;
		} else if (name.equals("PLAY_CATEGORY_SELECTION")) {
			m.category = choice == -1 ? computerOffense().getCategory() : state.getChoices()[choice];
		} else if (name.equals("PLAY_SELECTION")) {
			Play play = choice == -1 ? null : m.menuPlays.get(choice);
			if (play == null) play = !offenseCalls ? computerDefense()
					: m.category != null ? pickPlay(true, m.category, m.toGo) : computerOffense();
			if (offenseCalls) m.offPlay = play;
			else m.defPlay = play;
		} else {
			return;
		}
		m.log.setLength(0);
		prompt();
	}

	/** Offensive categories for this phase, in play book order. */
	private ArrayList<String> categories(boolean offense) {
		ArrayList<String> list = new ArrayList<String>();
		for (Play p : phasePlays(offense)) {
			if (!list.contains(p.getCategory())) list.add(p.getCategory());
		}
		if (list.isEmpty()) list.add("rush");
		return list;
	}

	private ArrayList<Play> plays(boolean offense, String category) {
		ArrayList<Play> list = new ArrayList<Play>();
		for (Play p : phasePlays(offense)) {
			if (category == null || p.getCategory().equals(category)) list.add(p);
		}
		return list;
	}

	/** The plays of one side that fit the phase: kicks, tries or plays from scrimmage. */
	private ArrayList<Play> phasePlays(boolean offense) {
		String[] types = m.phase == KICKOFF ? FootballUtils.KICKOFF_TYPES
				: m.phase == SAFETY_KICK ? FootballUtils.SAFETY_KICK_TYPES
				: m.phase == TRY ? (retroMode ? new String[] { "pat" } : TRY_TYPES) : SCRIMMAGE_TYPES;
		ArrayList<Play> list = new ArrayList<Play>();
		for (Play p : Play.getAllPlays()) {
			if (p.isOffense() == offense && FootballUtils.containsIgnoreCase(p.getCategory(), types)
					&& (m.phase != SCRIMMAGE || rules().isPunts() || !p.getCategory().equals("punt"))) {
				list.add(p);
			}
		}
		if (list.isEmpty() && m.phase == SAFETY_KICK) {
			m.phase = KICKOFF;
			list = phasePlays(offense);
			m.phase = SAFETY_KICK;
		}
		return list;
	}

	/** A play of the category whose distance best fits the yards to go, with some variety. */
	private Play pickPlay(boolean offense, String category, final int yards) {
		ArrayList<Play> list = plays(offense, category);
		if (list.isEmpty()) list = phasePlays(offense);
		Play[] sorted = list.toArray(new Play[list.size()]);
		java.util.Arrays.sort(sorted, new java.util.Comparator<Play>() {
			public int compare(Play a, Play b) {
				return Math.abs(a.getDist() - yards) - Math.abs(b.getDist() - yards);
			}
		});
		return sorted[FootballSim.pickIndex(sorted.length, 2)];
	}

	/** Seconds left in the game on the 900-second quarters that FootballSim reckons with. */
	private int scaledSeconds() {
		return m.time * 900 / Math.max(1, timePerQuarter);
	}

	private String computerCategory() {
		Team off = offense(), def = defense();
		if (m.phase == KICKOFF || m.phase == SAFETY_KICK) {
			boolean onside = m.quarter >= 4 && scaledSeconds() < 180 && def.getScore() < off.getScore()
				&& off.getScore() - def.getScore() <= 8;
			return onside && !plays(false, "kick-off-onside").isEmpty() ? "kick-off-onside" : null;
		}
		int diff = off.getScore() - def.getScore();
		if (m.phase == TRY) {
			boolean goForTwo = m.quarter >= 4
				&& (diff == -2 || diff == -5 || diff == -10 || diff == 1 || diff == 5 || diff == 12);
			return goForTwo ? (FootballSim.randomIndex(2) == 0 ? "two-point-pass" : "two-point-rush") : "pat";
		}
		int toGoal = field() - m.ydline;
		int kick = toGoal + rules().getGoalPostPosition() + 7;
		Player k = off.getPlayer("k");
		boolean inRange = k != null && FootballSim.rollSucceeds(kick, k.getKickDist());
		boolean halfEnds = (m.quarter == 2 || m.quarter >= 4) && m.time <= 20;
		if (halfEnds && inRange
				&& (m.quarter == 2 || FootballSim.canAttemptFieldGoal(off, def, 4, toGoal, kick) || diff >= 0)) {
			return "field-goal";
		}
		if (m.down >= rules().getMaxDowns()) {
			int secs = scaledSeconds() + 900 * Math.max(0, 4 - m.quarter);
			int decision = FootballSim.fourthDownDecision(diff, m.ydline, m.toGo, m.down, secs, inRange);
			if (decision == 1 && inRange) return "field-goal";
			if (decision != 2 && rules().isPunts()) return "punt";
		}
		int longPass = m.quarter >= 4 && diff < -8 ? m.down : -1;
		return FootballSim.attemptPass(m.down, longPass, off, def, m.toGo, Math.min(m.quarter, 4), scaledSeconds()) ? "pass" : "rush";
	}

	private Play computerOffense() {
		String category = m.phase == SCRIMMAGE || m.phase == TRY ? computerCategory() : null;
		if (m.phase == TRY && plays(true, category).isEmpty()) category = "pat";
		return pickPlay(true, category, m.toGo);
	}

	/**
	 * The computer's defense. Against a called offense it reads the call more often on a higher
	 * difficulty; otherwise it guesses as the offense would call.
	 */
	private Play computerDefense() {
		if (m.phase == KICKOFF || m.phase == SAFETY_KICK) return pickPlay(false, computerCategory(), 0);
		String category = m.offPlay.getCategory();
		boolean readsCall = Math.random() < Math.min(0.9, 0.5 * difficulty);
		if (!readsCall && m.phase == SCRIMMAGE) category = computerCategory();
		return pickPlay(false, category, m.offPlay.getDist());
	}

	// //////////////////////////////////
	// RUNNING A SNAP
	// //////////////////////////////////

	private String situation() {
		Team off = offense(), def = defense();
		String where = TextFormatter.formatYardLine(m.ydline, off.getName(), def.getName());
		String what = m.phase == SCRIMMAGE ? TextFormatter.formatDownAndDistance(m.down, m.ydline, m.toGo) + " at the " + where
				: m.phase == TRY ? "the try after the touchdown" : (def.getName() + " kick off");
		return off.getName() + " ball, " + what + ", " + TextFormatter.formatClock(m.time) + " in "
			+ TextFormatter.formatQuarter(m.quarter) + ". " + m.teamA.getName() + " " + m.teamA.getScore()
			+ ", " + m.teamB.getName() + " " + m.teamB.getScore() + ".";
	}

	/** Resolves the called plays, records the snap and moves the game on. */
	private void snap() {
		Team off = offense(), def = defense();
		Play[] plays = { m.offPlay, m.defPlay };
		off.setSide("offense");
		def.setSide("defense");
		off.setTargetPosition(null);
		def.setTargetPosition(null);
		String yardline = TextFormatter.formatYardLine(m.ydline, off.getName(), def.getName());
		DrivePlay dp = new DrivePlay(off.getName(), def.getName(), m.phase == SCRIMMAGE ? m.down : 0,
			m.phase == SCRIMMAGE ? m.toGo : 0, yardline, m.ydline, m.quarter, m.time, off.getScore(), def.getScore());
		dp.setPlays(plays);
		int phase = m.phase;
		Penalty flag = drawFlag(phase, plays[0], off, def);
		m.offPlay = null;
		m.defPlay = null;
		m.category = null;
		if (flag != null && flag.isDead()) {
			// a foul before the snap: no play is run
			dp.getPrimPlayStat().setPlayType(plays[0].getCategory());
			dp.setResult("penalty");
		} else if (phase == KICKOFF || phase == SAFETY_KICK) {
			kick(dp, plays, off, def, phase == SAFETY_KICK);
		} else if (phase == TRY) {
			tryAfterTouchdown(dp, plays, off, def);
		} else {
			String category = plays[0].getCategory();
			off.getGameStat().addTotalPlays(1);
			if (category.equals("punt")) punt(dp, plays, off, def);
			else if (category.equals("field-goal")) fieldGoal(dp, plays, off, def);
			else if (category.contains("pass")) pass(dp, plays, off, def);
			else rush(dp, plays, off, def);
		}
		if (flag == null || !placeFlag(dp, flag, plays[0].getCategory())) finishSnap(dp, phase == TRY);
	}

	/** Credits and records the snap, and ends the quarter when its time is up. */
	private void finishSnap(DrivePlay dp, boolean tryPlay) {
		dp.applyStats();
		record(dp, tryPlay);
		for (Team t : new Team[] { m.teamA, m.teamB }) {
			for (Player p : t.getPlayers()) p.healAndCap(HEAL);
		}
		m.log.insert(0, dp.describeResult(false) + " ");
		if (dp.getQuarter() == m.quarter && m.phase != OVER && m.phase != TRY && m.time <= 0) endQuarter();
		scoreboard = null;
	}

	// //////////////////////////////////
	// PENALTIES
	// //////////////////////////////////

	/**
	 * The league penalty that this snap draws, or null. FootballSim.isPenalty says whether a flag
	 * is thrown, rollPenalty whether the offense (else the defense) commits the foul, which is one
	 * of those that fit the play. The situation before the snap is kept for the enforcement.
	 */
	private Penalty drawFlag(int phase, Play offPlay, Team off, Team def) {
		int secs = scaledSeconds();
		if (!penaltiesEnabled || phase == TRY || !FootballSim.isPenalty(off, def, m.quarter, secs)) return null;
		boolean byOffense = FootballSim.rollPenalty(off, def, m.quarter, secs);
		String category = offPlay.getCategory();
		String[][] fouls = phase != SCRIMMAGE ? KICK_FOULS : category.equals("punt") ? PUNT_FOULS
				: category.equals("field-goal") ? FIELD_GOAL_FOULS : category.contains("pass") ? PASS_FOULS : RUSH_FOULS;
		String[] names = fouls[byOffense ? 0 : 1];
		Penalty p = names.length == 0 ? null : m.league.getPenalty(names[FootballSim.randomIndex(names.length)]);
		if (p == null) return null;
		m.flagA = (byOffense ? off : def) == m.teamA;
		m.before = new int[] { m.phase, m.time, m.down, m.toGo, m.ydline, m.ballA ? 1 : 0, m.log.length() };
		m.beforeScores = new int[][] { m.teamA.getQuarterScores().clone(), m.teamB.getQuarterScores().clone() };
		m.beforeStats = new int[][] { counts(m.teamA.getGameStat()), counts(m.teamB.getGameStat()) };
		return p;
	}

	/** The down and play counts that a snap adds to a team's game stats. */
	private static int[] counts(TeamGameStat s) {
		return new int[] { s.getFirstDownPass(), s.getFirstDownRush(), s.getThirdDown(), s.getThirdDownConversion(),
			s.getFourthDownTry(), s.getFourthDownConversion(), s.getTotalPlays() };
	}

	/** Takes back what a voided snap added to the counts. */
	private static void uncount(TeamGameStat s, int[] was) {
		int[] now = counts(s);
		s.addFirstDownPass(was[0] - now[0]);
		s.addFirstDownRush(was[1] - now[1]);
		s.addThirdDown(was[2] - now[2]);
		s.addThirdDownConversion(was[3] - now[3]);
		s.addFourthDownTry(was[4] - now[4]);
		s.addFourthDownConversion(was[5] - now[5]);
		s.addTotalPlays(was[6] - now[6]);
	}

	/**
	 * Puts the flag on the play once it is run: a block in the back needs a return, a foul at its
	 * spot a pass in the air. A dead-ball foul is enforced at once; any other is accepted or
	 * declined by the side that did not commit it, in PENALTY_SELECTION when a person plays that
	 * side. False when the flag no longer fits.
	 */
	private boolean placeFlag(DrivePlay dp, Penalty flag, String type) {
		if (flag.isSwap() ? !dp.getResult().equals("return") : flag.isFoul() && dp.getPrimPlayStat().getDeliveryDist() == 0) return false;
		Penalty p;
		try {
			p = dp.addPenalty(flag);
		} catch (AbortException e) {
			return false;
		}
		int[] before = m.before;
		PrimaryPlayStat stat = dp.getPrimPlayStat();
		if (p.isFoul()) {
			// where the pass was thrown to
			p.setSpotYd(Math.min(field() - 1, before[4] + stat.getDeliveryDist()));
			p.setDistToSpot(stat.getDeliveryDist());
		} else if (p.isSwap()) {
			// somewhere along the return, from where the kick was caught (return team's yard line)
			int caught = before[0] == SCRIMMAGE ? field() - before[4] - stat.getDeliveryDist() : before[4] - stat.getDeliveryDist();
			p.setSideSwapped(1);
			p.setDistToSpot(FootballSim.randomIndex(stat.getRecipientDist() + 1));
			p.setSpotYd(clamp(caught + p.getDistToSpot(), 1, field() - 1));
		}
		m.flagPlay = dp;
		if (p.isDead()) {
			settle(true);
		} else if (m.human[m.flagA ? 1 : 0]) {
			State s = newState(PLAY_GAME, "PENALTY_SELECTION");
			s.setResults((dp.describeResult(true) + " " + m.log + FootballUtils.LINE_SEPARATOR + "Flag: "
				+ p.describe(false, type)).trim());
			ask(s, (m.flagA ? m.teamB : m.teamA).getName() + ", accept the penalty?", new String[] { "Accept", "Decline" });
			s.setResponder(responder(!m.flagA));
			m.lastPlay = dp;
			scoreboard = null;
		} else {
			settle(computerAccepts(p));
		}
		return true;
	}

	/**
	 * The computer's answer: a flag enforced at the end of the play or on a return adds to the
	 * play, so it is taken; otherwise it is taken when it does better than the play for the side
	 * that did not commit it (a score or a change of possession counts as 100 yards).
	 */
	private boolean computerAccepts(Penalty p) {
		if (p.isEnd() || p.isSwap()) return true;
		int[] before = m.before;
		boolean offenseA = before[5] == 1;
		boolean byOffense = m.flagA == offenseA;
		int offPoints = (offenseA ? m.teamA : m.teamB).getScore() - sum(m.beforeScores[offenseA ? 0 : 1]);
		int defPoints = (offenseA ? m.teamB : m.teamA).getScore() - sum(m.beforeScores[offenseA ? 1 : 0]);
		int gain = offPoints > 0 ? 100 : defPoints > 0 || m.ballA != offenseA ? -100 : m.ydline - before[4];
		int flagGain = (p.isFoul() ? p.getSpotYd() - before[4] : 0) + (byOffense ? -p.getDistance() : p.getDistance());
		return byOffense ? flagGain < gain : flagGain > gain;
	}

	private static int sum(int[] values) {
		int total = 0;
		for (int v : values) total += v;
		return total;
	}

	/** Accepts or declines the flag of the snap that waits for it, and finishes that snap. */
	private void settle(boolean accept) {
		DrivePlay dp = m.flagPlay;
		Penalty p = dp.getPenalties().get(0);
		m.flagPlay = null;
		p.setAccepted(accept ? 1 : 0);
		if (accept) enforce(dp, p);
		finishSnap(dp, false);
	}

	/**
	 * Enforces an accepted flag. From the previous spot or the spot of the foul the play is void:
	 * the down is played again, or it is a first down once the ball reaches the line to gain.
	 * From the end of the play the play stands. On a return the return team keeps the ball at the
	 * spot of the foul. Never more than half the distance to the goal.
	 */
	private void enforce(DrivePlay dp, Penalty p) {
		int[] before = m.before;
		Team committer = m.flagA ? m.teamA : m.teamB;
		int yards = 0;
		if (!p.isEnd()) {
			// back to the situation before the snap (a return keeps its counts); the time run stays
			int time = m.time;
			m.phase = before[0];
			m.down = before[2];
			m.toGo = before[3];
			m.ydline = before[4];
			m.ballA = before[5] == 1;
			m.log.setLength(before[6]);
			System.arraycopy(m.beforeScores[0], 0, m.teamA.getQuarterScores(), 0, m.beforeScores[0].length);
			System.arraycopy(m.beforeScores[1], 0, m.teamB.getQuarterScores(), 0, m.beforeScores[1].length);
			dp.addScoreChange(-dp.getScoreChange());
			m.time = time;
			if (!p.isSwap()) {
				uncount(m.teamA.getGameStat(), m.beforeStats[0]);
				uncount(m.teamB.getGameStat(), m.beforeStats[1]);
			}
		}
		if (p.isSwap()) {
			m.ballA = committer == m.teamA;
			m.phase = SCRIMMAGE;
			yards = walkOff(p, p.getSpotYd(), true, dp);
			m.down = 1;
			m.toGo = Math.min(10, field() - m.ydline);
		} else if (!p.isEnd() || m.phase == SCRIMMAGE) {
			boolean onOffense = committer == offense();
			int line = m.ydline + m.toGo;
			yards = walkOff(p, p.isFoul() ? p.getSpotYd() : m.ydline, onOffense, dp);
			if (m.ydline >= line) {
				m.down = 1;
				m.toGo = Math.min(10, field() - m.ydline);
				if (!onOffense) offense().getGameStat().addFirstDownPenalty(1);
			} else {
				m.toGo = line - m.ydline;
			}
		}
		committer.getGameStat().addPenalties(1);
		committer.getGameStat().addYdsPenalties(yards);
	}

	/** Moves the ball from the base (yard line of the team with the ball); returns the yards. */
	private int walkOff(Penalty p, int base, boolean againstOffense, DrivePlay dp) {
		int half = Penalty.halfDistanceYards(m.league, againstOffense ? field() - base : base);
		int yards = Math.min(p.getDistance(), half);
		if (p.getDistance() > half) m.log.append(p.describe(true, dp.getPlays()[0].getCategory())).append(" ");
		m.ydline = base + (againstOffense ? -yards : yards);
		return yards;
	}

	private void record(DrivePlay dp, boolean tryPlay) {
		m.lastPlay = dp;
		if (tryPlay && m.tdPlay != null) {
			m.tdPlay.setExtraPointPlay(dp);
			m.tdPlay = null;
		} else if (dp.getScoreChange() != 0) {
			m.scoringPlays.add(dp);
			if (Math.abs(dp.getScoreChange()) == 6) m.tdPlay = dp;
		}
		if (!m.drive.isEmpty() && !m.drive.get(0).getOffense().equals(dp.getOffense())) {
			m.drives.add(m.drive.toArray(new DrivePlay[m.drive.size() + 1]));
			m.drive = new ArrayList<DrivePlay>();
		}
		m.drive.add(dp);
	}

	private static Player pick(Team team, String[] positions) {
		for (String pos : positions) {
			Player player = team.getPlayer(pos);
			if (player != null) return player;
		}
		return null;
	}

	/** One of the players at the positions, the earlier ones more likely. */
	private static Player anyOf(Team team, String[] positions) {
		ArrayList<Player> list = new ArrayList<Player>();
		for (String pos : positions) {
			Player player = team.getPlayer(pos);
			if (player != null && !list.contains(player)) list.add(player);
		}
		return list.isEmpty() ? null : list.get(FootballSim.pickIndex(list.size(), 1.5));
	}

	/** Position of the first of the players the play lists, for the ball carrier. */
	private static String carrier(Play play, Team team) {
		for (String pos : CARRIERS) {
			if (play.hasPlayer(pos) && team.getPlayer(pos) != null) return pos;
		}
		return "qb";
	}

	/** Whether the defense called the same kind of play as the offense (run or pass). */
	private static boolean readPlay(Play[] plays) {
		return plays[0].getCategory().contains("pass") == plays[1].getCategory().contains("pass");
	}

	/** A loss that ends in the own end zone counts there (a safety) only from 3 yards deep on. */
	private int outOfEndZone(int yards) {
		int spot = m.ydline + yards;
		return spot <= 0 && spot > -3 ? 1 - m.ydline : yards;
	}

	/** A turnover at the given odds, less likely with a better player on the ball. */
	private static boolean losesBall(Play[] plays, Team off, double odds) {
		return Math.random() < odds && FootballSim.isTurnover(plays[0], off, -1);
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : value > max ? max : value;
	}

	private void rush(DrivePlay dp, Play[] plays, Team off, Team def) {
		String pos = carrier(plays[0], off);
		off.setTargetPosition(pos);
		Player runner = off.getPlayer(pos);
		int margin = FootballSim.rushYards(plays, off, def);
		double ref = Math.max(1, FootballSim.rushBlockScore(plays[0], off) + FootballSim.rushBlockScore(plays[1], def));
		double r = margin / ref + (readPlay(plays) ? -READ_SHIFT : READ_SHIFT);
		int toGoal = field() - m.ydline;
		int yards = (int) Math.round((r - RUSH_EVEN) * RUSH_YARDS);
		// losses shrink: a margin worth 8 yards back costs 4
		if (yards < 0) yards = -(int) Math.round(Math.sqrt(-2.0 * yards));
		if (yards > 10 && FootballSim.isRushWin(off, def, plays, false, m.toGo)) {
			yards += FootballSim.randomYards(toGoal, 1.0);
		}
		yards = outOfEndZone(clamp(yards, -m.ydline - rules().getEndZoneLength(), toGoal));
		Player tackler = anyOf(def, RUN_STOPPERS);
		PrimaryPlayStat stat = dp.getPrimPlayStat();
		stat.setPlayType(m.phase == TRY ? plays[0].getCategory() : "rush");
		stat.setDeliverer(off.getPlayer("qb"));
		stat.setRecipient(runner);
		stat.setRecipientDist(yards);
		stat.setDefender(tackler);
		boolean oob = Math.random() < (plays[0].isMiddleWidth() ? 0.05 : 0.25);
		stat.setOob(oob);
		dp.setResult("rush");
		int secs = 4 + FootballSim.randomIndex(4);
		if (m.phase != TRY && m.ydline + yards < field() && losesBall(plays, off, FUMBLE_ODDS)) {
			fumble(dp, plays, off, def, runner, tackler, yards, secs);
		} else {
			advance(dp, off, def, yards, false, false, oob, secs);
		}
	}

	private void pass(DrivePlay dp, Play[] plays, Team off, Team def) {
		Player qb = off.getPlayer("qb");
		PrimaryPlayStat stat = dp.getPrimPlayStat();
		stat.setPlayType(m.phase == TRY ? plays[0].getCategory() : "pass");
		stat.setDeliverer(qb);
		int secs = 5 + FootballSim.randomIndex(3);
		if (qb == null || MatchUp.buildMatchUps(plays, off, def).isEmpty()) {
			// nobody to throw to: the ball is thrown away
			stat.setRecipient(pick(off, CARRIERS));
			stat.setDefender(anyOf(def, COVER_TEAM));
			dp.setResult("incomplete");
			advance(dp, off, def, 0, true, true, false, secs);
			return;
		}
		int margin = FootballSim.passPlay(plays, off, def, plays[0].getDist(), m.ydline, dp);
		MatchUp match = dp.getMatchUps().get(dp.getMatchUpChosen());
		Player cover = def.getMatchedPlayer() != null ? def.getMatchedPlayer() : anyOf(def, COVER_TEAM);
		int toGoal = field() - m.ydline;
		int air = clamp((int) (plays[0].getDist() * match.getRoute().getDist()), 1, toGoal + rules().getEndZoneLength() - 1);
		stat.setRecipient(match.getPlayerOf());
		stat.setDefender(cover);
		stat.setDeliveryDist(air);
		int sack = FootballSim.sackYards(plays, def, off);
		if (sack >= SACK_CUT && m.phase != TRY) {
			int loss = -outOfEndZone(-sack);
			stat.setDeliveryDist(0);
			stat.setRecipientDist(-loss);
			stat.setDefender(anyOf(def, PASS_RUSHERS));
			dp.setResult("sack");
			advance(dp, off, def, -loss, true, false, false, secs);
			return;
		}
		double ref = Math.max(1, match.getRatingOf() + match.getRatingDf());
		double r = margin / ref + (readPlay(plays) ? -READ_SHIFT : READ_SHIFT);
		if (r < PASS_CUT) {
			if (losesBall(plays, off, INT_ODDS * (1 + PASS_CUT - r))) {
				dp.setResult("int");
				if (m.phase == TRY) {
					finishTry(dp, off, false);
				} else {
					int spot = m.ydline + air;
					int back = spot >= field() ? 0 : returnYards(plays, off, def, field() - spot);
					dp.addSupplPlayStat("int", cover, back, anyOf(off, CHASERS));
					turnover(dp, off, def, spot >= field() ? field() - rules().getTouchbackYdline() : spot, back, secs);
				}
			} else {
				dp.setResult("incomplete");
				advance(dp, off, def, 0, true, true, false, secs);
			}
			return;
		}
		int yac = 0;
		if (air < toGoal) {
			int edge = FootballSim.playYards(plays, def, off, air, m.ydline + air, false);
			double ref2 = Math.max(1, FootballSim.receivingScore(plays, off, air) + FootballSim.receivingScore(plays, def, air));
			yac = clamp((int) Math.round(edge / ref2 * CATCH_YARDS), 0, toGoal - air);
			if (yac > 12 && FootballSim.isLongPlay((toGoal - air - yac) / 2)) yac = toGoal - air;
		}
		stat.setRecipientDist(yac);
		String route = match.getRoute().name();
		boolean oob = Math.random() < (route.equals("OUT") || route.equals("CORNER") || route.equals("COMEBACK") ? 0.5 : 0.1);
		stat.setOob(oob);
		int gain = Math.min(air + yac, toGoal);
		if (gain < toGoal && m.phase != TRY && losesBall(plays, off, FUMBLE_ODDS)) {
			dp.setResult("complete");
			fumble(dp, plays, off, def, match.getPlayerOf(), cover, gain, secs);
			return;
		}
		if (gain >= toGoal && m.phase != TRY) dp.setResult("TD");
		dp.setResult("complete");
		advance(dp, off, def, gain, true, false, oob, secs);
	}

	/** Return yards after a turnover; the former offense gives chase. */
	private int returnYards(Play[] plays, Team off, Team def, int toGoal) {
		int chase = FootballSim.turnoverYards(plays, off, def, m.ydline);
		double ref = Math.max(1, FootballSim.rushDefenseScore(plays[0], off) + FootballSim.rushDefenseScore(plays[1], def));
		int yards = (int) Math.round((TURNOVER_EVEN - chase / ref) * TURNOVER_YARDS);
		if (yards > 15 && FootballSim.isLongPlay((toGoal - yards) / 3)) yards = toGoal;
		return clamp(yards, 0, toGoal);
	}

	private void fumble(DrivePlay dp, Play[] plays, Team off, Team def, Player carrier, Player forcer, int yards, int secs) {
		dp.addSupplPlayStat("fumble", carrier, 0, forcer);
		if (FootballSim.randomIndex(2) == 0) {
			m.log.append(off.getName()).append(" recover the fumble. ");
			advance(dp, off, def, yards, dp.getResult().equals("complete"), false, false, secs);
			return;
		}
		int spot = m.ydline + yards;
		int back = returnYards(plays, off, def, field() - spot);
		dp.addSupplPlayStat("fumble recovery", anyOf(def, RUN_STOPPERS), back, anyOf(off, CHASERS));
		turnover(dp, off, def, spot, back, secs);
	}

	/** The defense takes the ball at the spot (offense's yard line) and returns it. */
	private void turnover(DrivePlay dp, Team off, Team def, int spot, int back, int secs) {
		if (m.down == 3) off.getGameStat().addThirdDown(1);
		if (m.down >= rules().getMaxDowns()) off.getGameStat().addFourthDownTry(1);
		m.log.append(def.getName()).append(" take the ball away! ");
		changePossession(field() - spot + back);
		if (m.ydline >= field()) {
			touchdown(dp, def);
		}
		clock(off, secs, rules().isStopClockTurnover(), false);
	}

	/**
	 * Moves the ball by the offense's gain: touchdowns, safeties, first downs and turnovers on
	 * downs, then the clock.
	 */
	private void advance(DrivePlay dp, Team off, Team def, int yards, boolean passPlay, boolean stop, boolean oob, int secs) {
		if (m.phase == TRY) {
			finishTry(dp, off, m.ydline + yards >= field());
			return;
		}
		TeamGameStat stats = off.getGameStat();
		int down = m.down;
		boolean lastDown = down >= rules().getMaxDowns();
		if (down == 3) stats.addThirdDown(1);
		if (lastDown) stats.addFourthDownTry(1);
		m.ydline += yards;
		if (m.ydline >= field()) {
			if (!passPlay) dp.setResult("TD");
			if (down == 3) stats.addThirdDownConversion(1);
			if (lastDown) stats.addFourthDownConversion(1);
			touchdown(dp, off);
			stop = true;
		} else if (m.ydline <= 0) {
			safety(dp, off, def);
			stop = true;
		} else if (yards >= m.toGo) {
			if (passPlay) stats.addFirstDownPass(1);
			else stats.addFirstDownRush(1);
			if (down == 3) stats.addThirdDownConversion(1);
			if (lastDown) stats.addFourthDownConversion(1);
			m.down = 1;
			m.toGo = Math.min(10, field() - m.ydline);
		} else if (lastDown) {
			m.log.append(def.getName()).append(" hold on downs. ");
			changePossession(field() - m.ydline);
			stop = rules().isStopClockTurnover();
		} else {
			m.down++;
			m.toGo -= yards;
		}
		clock(off, secs, stop, oob);
	}

	private void punt(DrivePlay dp, Play[] plays, Team off, Team def) {
		Player returner = pick(def, RETURNERS);
		off.setTargetPosition("p");
		def.setTargetPosition(returner == null ? null : returner.getPosition());
		PrimaryPlayStat stat = dp.getPrimPlayStat();
		stat.setPlayType("punt");
		stat.setDeliverer(pick(off, new String[] { "p", "k" }));
		stat.setRecipient(returner);
		stat.setDefender(anyOf(off, COVER_TEAM));
		if (FootballSim.blockMargin(plays[0], off, 0, 50) < 0) {
			dp.setResult("blocked");
			changePossession(Math.min(field() - 1, field() - m.ydline + 7));
			clock(off, 4, true, false);
			return;
		}
		double[] kick = FootballSim.playOutcome(plays[0], off, m.ydline, m.ydline);
		int dist = (int) Math.round(kick[0]);
		int land = m.ydline + dist;
		stat.setDeliveryDist(dist);
		int secs = (int) Math.round(kick[1]) + 3;
		if (land >= field()) {
			touchback(dp, off, field() - m.ydline);
		} else {
			int back = clamp(FootballSim.puntYards(plays, def, off, field() - land, (int) Math.round(kick[1] * 10)), 0, land);
			if (back == 0 && rules().isFairCatch()) m.log.append("Fair catch. ");
			stat.setRecipientDist(back);
			dp.setResult("return");
			changePossession(field() - land + back);
			if (m.ydline >= field()) touchdown(dp, def);
			secs += back / 6;
		}
		clock(off, secs, true, false);
	}

	/** A kick downed in the end zone: a single where the rules give one, the ball out to the touchback line. */
	private void touchback(DrivePlay dp, Team kicking, int dist) {
		dp.getPrimPlayStat().setDeliveryDist(dist);
		dp.getPrimPlayStat().setRecipientDist(0);
		dp.setResult("touchback");
		if (rules().isSingles()) {
			dp.setResult("single");
			score(kicking, 1, dp);
		}
		boolean receiverA = kicking != m.teamA;
		m.phase = SCRIMMAGE;
		m.ballA = receiverA;
		m.ydline = rules().getTouchbackYdline();
		m.down = 1;
		m.toGo = 10;
	}

	private void fieldGoal(DrivePlay dp, Play[] plays, Team off, Team def) {
		int dist = field() - m.ydline + rules().getGoalPostPosition() + 7;
		if (kickIsGood(dp, plays, off, def, dist, "field-goal")) {
			score(off, 3, dp);
			m.log.append(off.getName()).append(" kick a field goal. ");
			if (m.quarter > 4) m.phase = OVER;
			else setKickoff(def == m.teamA, KICKOFF);
		} else if (rules().isSingles() && dp.getResult().equals("no good")) {
			touchback(dp, off, dist);
		} else {
			int spot = Math.max(m.ydline - 7, rules().getMissedFGYdline() < 0 ? 0 : field() - rules().getMissedFGYdline());
			changePossession(field() - Math.min(spot, m.ydline));
		}
		clock(off, 5, true, false);
	}

	/** Kicks a field goal or a PAT from dist yards; sets the stat and the result. */
	private boolean kickIsGood(DrivePlay dp, Play[] plays, Team off, Team def, int dist, String type) {
		Player kicker = pick(off, new String[] { "k", "p" });
		off.setTargetPosition("k");
		PrimaryPlayStat stat = dp.getPrimPlayStat();
		stat.setPlayType(type);
		stat.setDeliverer(kicker);
		stat.setDeliveryDist(dist);
		stat.setRecipient(pick(off, new String[] { "qb", "p" }));
		stat.setDefender(anyOf(def, PASS_RUSHERS));
		int rating = kicker == null ? 0 : kicker.getKickDist();
		String result = "good";
		if (FootballSim.blockMargin(plays[0], off, 0, dist) < 0) {
			result = "blocked";
		} else if (!FootballSim.rollSucceeds(dist, rating) || FootballSim.kickMargin(plays[0], off, 0, dist) < 0
				|| Math.abs(FootballSim.adjustedRoll(plays[0], off, 0, dist / WIDE_SCALE, 1.0)) > rules().getGoalPostsWidth() / 2) {
			result = "no good";
		}
		dp.setResult(result);
		return result.equals("good");
	}

	private void tryAfterTouchdown(DrivePlay dp, Play[] plays, Team off, Team def) {
		String type = plays[0].getCategory();
		if (type.equals("pat")) {
			int dist = rules().getPatYdline() + rules().getGoalPostPosition() + 7;
			boolean good = kickIsGood(dp, plays, off, def, dist, "pat");
			if (good) score(off, 1, dp);
			setKickoff(off != m.teamA, KICKOFF);
		} else {
			m.ydline = field() - 2;
			dp.setYdline(m.ydline);
			if (type.contains("pass")) pass(dp, plays, off, def);
			else rush(dp, plays, off, def);
		}
	}

	/** Ends a two-point try. */
	private void finishTry(DrivePlay dp, Team off, boolean good) {
		dp.setResult(good ? "good" : "no good");
		if (good) score(off, 2, dp);
		setKickoff(off != m.teamA, KICKOFF);
	}

	/** A kickoff or a safety kick; the receiving team is the offense. */
	private void kick(DrivePlay dp, Play[] plays, Team recv, Team kicking, boolean safetyKick) {
		Play kickPlay = plays[1];
		boolean punted = kickPlay.getCategory().contains("punt");
		String kickerPos = punted ? "p" : "k";
		Player returner = pick(recv, RETURNERS);
		recv.setTargetPosition(returner == null ? null : returner.getPosition());
		kicking.setTargetPosition(kickerPos);
		PrimaryPlayStat stat = dp.getPrimPlayStat();
		stat.setPlayType(kickPlay.getCategory());
		stat.setDeliverer(pick(kicking, new String[] { kickerPos, "k", "p" }));
		stat.setRecipient(returner);
		stat.setDefender(anyOf(kicking, COVER_TEAM));
		double[] out = FootballSim.playOutcome(kickPlay, kicking, field() - m.ydline, 0);
		int spread = (int) Math.round(out[0] - Math.min(field() - 5, 45));
		int power = kicking.getPowerRating(kickPlay, kickerPos);
		boolean onside = kickPlay.getCategory().contains("onside");
		int dist = onside ? 10 + FootballSim.randomIndex(5) : Math.max(10, kickPlay.getDist() + spread + (power - 50) / 5);
		int land = m.ydline - dist;
		stat.setDeliveryDist(dist);
		int secs = (int) Math.round(out[1]);
		m.phase = SCRIMMAGE;
		m.down = 1;
		m.toGo = 10;
		if (onside) {
			stat.setRecipientDist(0);
			if (Math.random() < 0.25) {
				dp.setResult("recovered");
				m.log.append(kicking.getName()).append(" recover the onside kick! ");
				changePossession(field() - land);
			} else {
				dp.setResult("return");
				m.ydline = land;
			}
		} else if (land < -3) {
			touchback(dp, kicking, dist);
		} else {
			int margin = FootballSim.kickoffYards(plays, recv, kicking);
			double ref = Math.max(1, FootballSim.linebackerScore(plays[0], recv) + FootballSim.linebackerScore(plays[1], kicking));
			int back = (int) Math.round(RETURN_BASE + (margin / ref - RETURN_EVEN) * RETURN_YARDS);
			if (back > 35 && FootballSim.isLongPlay((field() - land - back) / 4)) back = field() - land;
			back = clamp(back, Math.max(0, 1 - land), field() - land);
			stat.setRecipientDist(back);
			dp.setResult("return");
			m.ydline = land + back;
			m.toGo = Math.min(10, field() - m.ydline);
			if (m.ydline >= field()) touchdown(dp, recv);
			secs += back / 6;
		}
		clock(recv, secs, true, false);
	}

	// //////////////////////////////////
	// SCORE, POSSESSION, CLOCK
	// //////////////////////////////////

	/** Points for the team; the play records them from its offense's side. */
	private void score(Team team, int points, DrivePlay dp) {
		team.addScore(m.quarter, points);
		dp.addScoreChange(team.getName().equals(dp.getOffense()) ? points : -points);
	}

	private void touchdown(DrivePlay dp, Team scorer) {
		score(scorer, 6, dp);
		m.log.append("Touchdown, ").append(scorer.getName()).append("! ");
		m.ballA = scorer == m.teamA;
		if (m.quarter > 4) {
			m.phase = OVER;
			return;
		}
		m.phase = TRY;
		m.ydline = field() - rules().getPatYdline();
		m.down = 1;
		m.toGo = rules().getPatYdline();
	}

	private void safety(DrivePlay dp, Team off, Team def) {
		dp.setResult("safety");
		score(def, 2, dp);
		m.log.append("Safety! ").append(def.getName()).append(" score 2 points. ");
		if (m.quarter > 4) m.phase = OVER;
		else setKickoff(def == m.teamA, SAFETY_KICK);
	}

	/** The next snap is a kick to the given team, from the kicking team's kickoff line. */
	private void setKickoff(boolean receiverA, int phase) {
		m.phase = phase;
		m.ballA = receiverA;
		m.ydline = field() - (phase == SAFETY_KICK ? rules().getTouchbackYdline() : rules().getKickoffYdline());
		m.down = 1;
		m.toGo = 10;
	}

	private void changePossession(int ydline) {
		m.ballA = !m.ballA;
		m.phase = SCRIMMAGE;
		m.ydline = ydline <= 0 ? rules().getTouchbackYdline() : ydline;
		m.down = 1;
		m.toGo = Math.min(10, field() - m.ydline);
	}

	/**
	 * Runs the clock for a play of secs seconds, and on to the next snap unless the clock stops
	 * (out of bounds late in a half, the two-minute warning).
	 */
	private void clock(Team off, int secs, boolean stop, boolean oob) {
		int before = m.time;
		if (oob && ((m.quarter == 2 && before <= rules().getStopClock1()) || (m.quarter >= 4 && before <= rules().getStopClock2()))) {
			stop = true;
		}
		int after = before - secs - (stop ? 0 : Math.max(5, rules().getPlayClock() - 5 - FootballSim.randomIndex(12)));
		int warning = rules().getStopClock1();
		if (rules().isTwoMinWarning() && (m.quarter == 2 || m.quarter == 4) && before > warning && after < warning) {
			after = Math.min(before - secs, warning);
			m.log.append("Two-minute warning. ");
		}
		m.time = Math.max(0, after);
		off.getGameStat().addTotalSec(before - m.time);
	}

	private void endQuarter() {
		m.log.append(FootballUtils.LINE_SEPARATOR).append("End of ").append(TextFormatter.formatQuarter(m.quarter)).append(". ");
		if (m.quarter == 2) {
			m.log.append("Halftime. ");
			m.quarter = 3;
			m.time = timePerQuarter;
			setKickoff(m.openingKickA, KICKOFF);
		} else if (m.quarter < 4) {
			m.quarter++;
			m.time = timePerQuarter;
		} else if (m.quarter == 4 && m.teamA.getScore() == m.teamB.getScore()) {
			boolean aReceives = FootballSim.randomIndex(2) == 0;
			m.log.append("Tied at ").append(m.teamA.getScore()).append(": overtime, the next score wins. ");
			m.log.append((aReceives ? m.teamA : m.teamB).getName()).append(" receive. ");
			m.quarter = 5;
			m.time = timePerQuarter;
			m.game.setOt(1);
			setKickoff(aReceives, KICKOFF);
		} else {
			m.phase = OVER;
		}
	}

	/** The final whistle; a finished game is stored with its players' stats. */
	private void finishGame(boolean finished) {
		m.phase = OVER;
		m.offPlay = null;
		m.defPlay = null;
		m.menuPlays.clear();
		m.log.append(FootballUtils.LINE_SEPARATOR).append("Final: ").append(m.teamA.getName()).append(" ")
			.append(m.teamA.getScore()).append(", ").append(m.teamB.getName()).append(" ").append(m.teamB.getScore()).append(".");
		State s = newState(END_GAME, "END_GAME_SELECTION");
		s.setResults(m.log.toString().trim());
		ask(s, "The game is over.", new String[] { "Continue" });
		m.log.setLength(0);
		scoreboard = null;
		if (!finished) return;
		m.game.setQuarterScoresVisitor(m.teamA.getQuarterScores().clone());
		m.game.setQuarterScoresHost(m.teamB.getQuarterScores().clone());
		m.game.setDone(1);
		host.saveGame(m.game);
		for (Team t : new Team[] { m.teamA, m.teamB }) {
			for (Player p : t.getPlayers()) p.getStats().addGames(1);
			host.savePlayerGameStats(t.getPlayers(), m.game.getGameID());
		}
		if (writeStatsToFile) {
			try {
				m.game.saveGameStats(this, m.teamA.getName() + " " + m.teamA.getScore() + ", "
					+ m.teamB.getName() + " " + m.teamB.getScore());
			} catch (AbortException e) {
				e.printStackTrace();
			}
		}
	}
}
