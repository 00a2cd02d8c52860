/*
 * Holds one game's teams, week, season and five-slot quarter score arrays, from which it derives
 * score lines, totals and each team's result. Static helpers look up teams by ID through
 * DataStore, list matchups, and write quarter summaries to text files. saveGameStats builds a
 * report from the teams, drive plays and scoring plays held by Options. It writes that report to
 * the output directory under a name starting with the game ID and a dash, which is the prefix
 * readGameStats searches for.
 */
package com.bravevo.txtfl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Game object to track game data
 */
public class Game implements Serializable {
	
	// //////////////////////////////////
	// FIELDS
	// //////////////////////////////////
	
	/** Unique serialization id required by Serializable **/
	private static final long serialVersionUID = 2346732138840042598L;

	/**
	 * Game-specific variables
	 */
	private int gameID = -1;
	private Date date = null;
	private int week = -1;
	/**
	 * Weather, city and attendance keep these defaults unless the full constructor is used, since
	 * this class has no setters for them.
	 */
	private String weather = "sunny weather";
	private String city = "";
	private int attendance = 35000;
	private int teamVisitorID = -1;
	private int teamHostID = -1;
	private String gameType = "regular";
	private int seasonID = -1;

	// four quarters plus overtime
	private int[] quarterScoresVisitor = new int[5];
	/**
	 * Index q holds the points of quarter q+1, so index 4 is overtime; both arrays follow the same
	 * layout.
	 */
	private int[] quarterScoresHost = new int[5];

	/**
	 * Only a value of exactly 1 makes the score lines show the overtime slot.
	 */
	private int ot = 0;
	private int done = 0;
	
	// //////////////////////////////////
	// CONSTRUCTOR
	// //////////////////////////////////
	
	public Game() {
		Arrays.fill( quarterScoresVisitor, 0 );
		Arrays.fill( quarterScoresHost, 0 );
	}

	public Game(int gameID, java.sql.Date date, int week, String weather,
			String city, int attendance, int teamVisitorID, int teamHostID,
			String gameType, int seasonID, int[] quarterScoresVisitor,
			int[] quarterScoresHost, int ot, int done) {
		// this() zero-fills the default arrays, but the passed arrays then replace them by
		// reference, so later changes the caller makes to those arrays show up in this game.
		this();
		
		this.gameID = gameID;
		this.date = date;
		this.week = week;
		this.weather = weather;
		this.city = city;
		this.attendance = attendance;
		this.teamVisitorID = teamVisitorID;
		this.teamHostID = teamHostID;
		this.gameType = gameType;
		this.seasonID = seasonID;
		this.quarterScoresVisitor = quarterScoresVisitor;
		this.quarterScoresHost = quarterScoresHost;
		this.ot = ot;
		this.done = done;
	}
	
	// //////////////////////////////////
	// STATIC
	// //////////////////////////////////
	
	public static String formatQuarterScores( int[] scores, int overtime ) {
		// Builds a tab-separated score line, skipping -1 entries and skipping the overtime slot
		// unless overtime is 1; trim drops the leading tab. For {7, 3, 0, 14, 0} with overtime 0
		// the result is "7\t3\t0\t14".
		String formatted = "";
		//loop through this team's score array
		for ( int q = 0; q < scores.length; q++ ) {
			if ( scores[q] == -1 
					|| ( q == 4 && overtime != 1 ) ) continue;
			formatted += "\t" + scores[q];
		}
		return formatted.trim();
	}
	
	/**
	 * Writes each summary to "<key>.txt" in the folder. A failed write is printed and the loop
	 * goes on with the next key, so the returned report lists only the files that were written.
	 */
	public static String writeQuarterSummaries(File folder, HashMap<String, StringBuffer> summaries) {
		String report = "";
		PrintWriter writer;
		for( String quarter : summaries.keySet() ) {
			File file;
			try {
				file = new File( folder, quarter + ".txt");
				writer = new PrintWriter( new FileWriter( file ));
				writer.println( summaries.get(quarter) );
				writer.close();
				
				report += quarter + " quarter summary written to " + file.getPath() + "\n";
			} catch (IOException e) {
				System.out.println("Could not print quarter scores summary to file.");
				e.printStackTrace();
			} catch (NoSuchElementException e) {
				e.printStackTrace();
			}
		}
		return report;
	}
	
	public String describeMatchup( HashMap<Integer, String> teams ) {
		return this.getVisitorTeamName( teams ) + ":\t" + this.getVisitorScoreLine()
		+ " => " + this.getVisitorTotal() + "\n"
		+ this.getHostTeamName( teams ) + ":\t" + this.getHostScoreLine()
		+ " => " + this.getHostTotal() + "\n";
	}
	
	public String getVisitorTeamName( HashMap<Integer, String> teams ) {
		return teams.get( this.teamVisitorID );
	}
	
	public String getHostTeamName( HashMap<Integer, String> teams ) {
		return teams.get( this.teamHostID );
	}
	
	/**
	 * Produces one "Visitor @ Host" line per game. A game whose visitor or host ID is not in the
	 * map is left out instead of failing.
	 */
	public static String formatGameList( Game[] games, HashMap<Integer, Team> teamsByIDs ) {
		StringBuilder gameList = new StringBuilder();
		Team visitor = null;
		Team host = null;
		for ( int i = 0, len = games.length; i < len; i++ ) {
			//look up both teams of the game
			visitor = teamsByIDs.get( games[i].getTeamVisitorID() );
			host = teamsByIDs.get( games[i].getTeamHostID() );
			if ( visitor == null || host == null ) continue;

			gameList.append( (visitor.getName()) );
			gameList.append( " @ ");
			gameList.append( (host.getName()) );
			gameList.append("\n" );
		}
		return gameList.toString();
	}
	
	/**
	 * Each game's team IDs are looked up again, so a team that plays in several games is fetched
	 * once per game and its map entry is overwritten with the later result.
	 */
	public static HashMap<Integer, Team> loadGameTeams( Game[] games, DataStore db ) {
		HashMap<Integer, Team> teams = new HashMap<Integer, Team>();
		for( int i = 0, len = games.length; i < len; i++ ) {
			int visitor = games[i].getTeamVisitorID();
			teams.put( visitor, db.getTeam(visitor) );
			int host = games[i].getTeamHostID();
			teams.put( host, db.getTeam(host) );
		}
		return teams;
	}
	
	/**
	 * Both teams must come from opts; if either is missing, AbortException is thrown before any
	 * file is opened. An IOException is printed and also rethrown as AbortException, so callers
	 * only get a file back after a successful write.
	 */
	public File saveGameStats( final Options opts, final String stats ) throws AbortException {
		PrintWriter pw;
		File file;
		try {
			Team away = opts.teamA();
			Team home = opts.teamB();
			final String newLine = FootballUtils.LINE_SEPARATOR;
			
			if ( away == null || home == null ) throw new AbortException();
			final String awayName = away.getName();
			final String homeName = home.getName();
			
			// Spaces are removed from the whole name, so game 12 between "Red Hawks" and "Blue
			// Sox" is saved as "12-GameStats-RedHawks-Vs-BlueSox.txt".
			final String aFileName = this.getGameID() + "-GameStats-" + awayName + "-Vs-" + homeName + ".txt";
			final String fileName = FootballUtils.replaceAll( aFileName, " ", "" );
			
			file = new File( Options.getOutputDir(), fileName );
			pw = new PrintWriter( new FileWriter( file ));
			final String awayRecord = away.getRecord();
			final int awayStanding = away.getStanding();
			final String homeRecord = home.getRecord();
			final int homeStanding = home.getStanding();

			String awayStats = PlayerYearStat.buildTeamReport( away, FootballUtils.TEAM_REPORT_COLUMN_WIDTHS );
			String homeStats = PlayerYearStat.buildTeamReport( home, FootballUtils.TEAM_REPORT_COLUMN_WIDTHS );
			
			DrivePlay[][] drivePlays = opts.getDrivePlays();
			
			// Report order is each team's record and standing, then the given stats, then both
			// team reports, then scoring plays, then play-by-play.
			String gameStr = awayName + ": " + awayRecord + " -> " + awayStanding + newLine +
				homeName + ": " + homeRecord + " -> " + homeStanding + newLine + newLine;

			//append the given game statistics
			gameStr += (stats + newLine + newLine);
		
			gameStr += awayName + " Stats:" + newLine + awayStats + newLine + newLine;
			gameStr += newLine;
			gameStr += homeName + " Stats:" + newLine + homeStats + newLine + newLine;
			
			gameStr += "Scoring Plays:" + newLine;
			gameStr += DrivePlay.buildScoringSummary( opts.getScoringPlays(), awayName, homeName );
			gameStr += newLine + newLine;
			
			gameStr += "Play-by-play:" + newLine;
			gameStr += DrivePlay.describeDrives( drivePlays );
		
			pw.println( gameStr );
			Options.currentState().appendResults( "Game stats summary saved to " + file.getPath() );
			pw.close();
			
		} catch (IOException e) {
			System.out.println("Could not print quarter scores summary to file.");
			e.printStackTrace();
			throw new AbortException();
		} 
		return file;
	}
	
	/**
	 * Returns the contents of the first output file whose name starts with the ID and a dash, or
	 * null if no file matches, the reader is null or reading fails. The dash keeps ID "1" from
	 * matching "12-...". The listFiles order is not defined, so if several files match, which one
	 * is read is not fixed.
	 */
	public static CharSequence readGameStats( String gameID ) {
		File[] files = Options.getOutputDir().listFiles();
		File found = null;
		for( File file : files ) {
			if ( file.getName().startsWith(gameID + "-") ) {
				found = file;
				break;
			}
		}
		CharSequence contents = null;
		if ( found != null ) {
			//read the contents of the file
			BufferedReader reader;
			try {
				reader = FootballUtils.openReader( found );
				if ( reader != null ) {
					contents = FootballUtils.readAll( reader );
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return contents;
	}
	
	// //////////////////////////////////
	// SETTERS
	// //////////////////////////////////
	
	public void setGameID(int gameID) {
		this.gameID = gameID;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setTeamHostID(int teamHostID) {
		this.teamHostID = teamHostID;
	}

	public void setTeamVisitorID(int teamVisitorID) {
		this.teamVisitorID = teamVisitorID;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public void setSeasonID(int seasonID) {
		this.seasonID = seasonID;
	}

	public void setQuarterScoresVisitor(int[] quarterScoresVisitor) {
		this.quarterScoresVisitor = quarterScoresVisitor;
	}

	public void setQuarterScoresHost(int[] quarterScoresHost) {
		this.quarterScoresHost = quarterScoresHost;
	}

	public void setOt(int ot) {
		this.ot = ot;
	}

	public void setDone(int done) {
		this.done = done;
	}

	// //////////////////////////////////
	// GETTERS
	// //////////////////////////////////

	public int getGameID() {
		return gameID;
	}

	public Date getDate() {
		return date;
	}

	public int getWeek() {
		return week;
	}

	public String getWeather() {
		return weather;
	}

	public String getCity() {
		return city;
	}

	public int getAttendance() {
		return attendance;
	}

	public int getTeamHostID() {
		return teamHostID;
	}

	public int getTeamVisitorID() {
		return teamVisitorID;
	}
	
	public String getGameType() {
		return gameType;
	}

	public int getSeasonID() {
		return seasonID;
	}
	
	public int getVisitorQuarterScore( int quarter ) {
		// Quarter is 1-based, with 5 for overtime; 0 or anything above 5 throws
		// ArrayIndexOutOfBoundsException.
		return quarterScoresVisitor[ quarter-1 ];
	}
	
	public int getHostQuarterScore( int quarter ) {
		return quarterScoresHost[ quarter-1 ];
	}

	public String getVisitorScoreLine() {
		return Game.formatQuarterScores( quarterScoresVisitor, ot );
	}
	
	public int getVisitorTotal() {
		// Adds all five slots, overtime included, whatever the ot flag says.
		int totScore = 0;
		for (int s = 0; s < quarterScoresVisitor.length; s++) {
			totScore += quarterScoresVisitor[s];
		}
		return totScore;
	}
	
	public int getTeamScore( int teamID ) {
		// Gives -1 when the ID is neither the visitor nor the host.
		int score = -1;
		if( teamID == teamVisitorID ) score = getVisitorTotal();
		else if( teamID == teamHostID ) score = getHostTotal();
		return score;
	}
	
	public int getOpponentScore( int teamID ) {
		// Any ID other than the visitor's gets the visitor total, so an ID from outside this game
		// is treated as the host.
		return teamID == teamVisitorID ? getHostTotal() : getVisitorTotal();
	}
	
	public String getHostScoreLine() {
		return Game.formatQuarterScores( quarterScoresHost, ot );
	}
	
	public int getHostTotal() {
		int totScore = 0;
		for (int s = 0; s < quarterScoresHost.length; s++) {
			totScore += quarterScoresHost[s];
		}
		return totScore;
	}

	public int getOt() {
		return ot;
	}

	public int getDone() {
		return done;
	}
	
	/**
	 * @return 1 for a win, 0 for a draw, -1 for a loss
	 */
	public int getResultFor( int teamID ) {
		int visitorScore = getVisitorTotal();
		int hostScore = getHostTotal();
		// Equal totals return 0 for any ID, and an ID from neither side returns -1 when the totals
		// differ. With visitor 21 and host 17, the visitor's ID gets 1 and the host's ID gets -1.
		if ( (teamID == teamVisitorID && visitorScore > hostScore ) ||
				( teamID == teamHostID && visitorScore < hostScore ) )
			return 1;
		else if ( visitorScore == hostScore ) 
			return 0;
		else 
			return -1;
	}
}
