package com.bravevo.txtfl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**DataStore
 * Storage back end for league data.
 **/
public interface DataStore 
{
	public int insertFranchise(Franchise b);
	public int insertPenalty(Penalty p);
	public int insertSeason(Season s);
	/**
	 * Divisions are looked up by a numeric conference ID, but conferences, seasons, franchises and
	 * teams are looked up by a String.
	 */
	public ArrayList<LeagueDivision> getDivisions(int conferenceID);
	public ArrayList<LeagueConference> getConferences(String leagueName);
	public ArrayList<Player> getPlayers(String position, Season s);
	public void setSeasonDone(int seasonID, int doneStatus);
	public void scheduleWeekGames(int seasonID, int week, java.util.List<?> data);
	public void setPlayerDepth(int playerID, String position, int newDepth, int franchiseID);
	public void saveGame(Game g);
	public void savePlayer(Player player, int seasonID);
	public void open(Callback callback);
	public void exportText(File file, String s);
	public void exportPlayers(File cf, ArrayList<Player> players, int[] headings);
	public void saveLeagues(League[] leagues);	
	public void savePlays(Play[] plays);	
	public void savePlayers(Player[] players);	
	public void savePlayerRoster(Player[] players, int seasonID);	
	public void saveTeamList(Team[] teams);	
	public boolean isOpen();
	public Game[] getGames(int seasonID, int week, int doneStatus);	
	public Play[] getPlays(int teamID, boolean blanks);	
	public Player[] getRoster(Team t, Season s, int status);	
	public int insertGame(Game game);	
	/**
	 * getPlayerGameStat gives one game's stats by player ID; getPlayerStatForYear sums a season's.
	 */
	public PlayerYearStat getPlayerGameStat(int playerID, int gameID);	
	public PlayerYearStat getPlayerStatForYear(Player pl, int seasonID);	
	public Team getTeam(int teamID);	
	/**
	 * Schedules playoff games for the week from the list of standings entries (Map.Entry values
	 * holding a TeamRecord); scheduleBowlGame does the same for the final game. scheduleWeekGames takes
	 * Team elements, paired visitor then host.
	 */
	public void schedulePlayoffGames(int seasonID, int week, List<?> standings);
	public void savePlayerTotals(Player[] players);	
	public void savePlayerGameStats(Player[] players, int gameID);	
	public League[] getLeagues();
	public Team[] getTeams(String leagueId);
	public Game[] getTeamGames(int doneStatus, int seasonID, int teamID);
	public ArrayList<String[]> getPlayerNames();
	public ArrayList<DriveStats> getPlayerSeasons(int playerID, int franchiseID);
	public void scheduleBowlGame(int seasonID, int week, List<?> records);
	/**
	 * AbortException is checked, so every caller has to catch or declare it.
	 */
	public void saveDepthCharts(Player[] players, int franchiseID) throws AbortException;
	public Game[] getGamesForWeek(int week);
	public Season[] getSeasons(String leagueName);
	public int getLastWeek(int seasonID, int doneStatus);
	public Game getGame(int gameID);
	public ArrayList<Penalty> getPenalties();
	public ArrayList<Franchise> getFranchises(String league);
	
	/**
	 * Passed to open, which runs it once the database is ready. execute takes no arguments and returns nothing.
	 */
	public static interface Callback {
		public void execute();
	}
}
