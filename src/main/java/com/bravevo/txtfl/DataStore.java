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
	public int indexOfFranchise(Franchise b);
	public int indexOfPenalty(Penalty p);
	public int indexOfSeason(Season s);
	/**
	 * Divisions are looked up by a numeric league ID, but conferences, seasons, franchises and
	 * teams are looked up by a String.
	 */
	public ArrayList<LeagueDivision> getDivisions(int leagueID);
	public ArrayList<LeagueConference> getConferences(String leagueName);
	public ArrayList<Player> getPlayers(String franchiseName, Season s);
	public void setCurrentSeason(int season, int type);
	public void saveTeamsInLeague(int year, int week, java.util.List<Team> data);
	public void addGameEvent(int gameID, String name, int total, int flags);
	public void saveGame(Game g);
	public void savePlayer(Player player, int index);
	public void setCallback(Callback callback);
	public void exportText(File file, String s);
	public void exportPlayers(File cf, ArrayList<Player> players, int[] headings);
	public void saveLeagues(League[] leagues);	
	public void savePlays(Play[] plays);	
	public void savePlayers(Player[] players);	
	public void savePlayerRoster(Player[] players, int year);	
	public void saveTeamList(Team[] teams);	
	public boolean isOpen();
	public Game[] getGames(int seasonID, int teamID, int conferenceID);	
	public Play[] getPlays(int year, boolean playerPlays);	
	public Player[] getRoster(Team t, Season s, int year);	
	public int indexOfGame(Game game);	
	/**
	 * The same year stat can be fetched either by player ID or by Player object.
	 */
	public PlayerYearStat getPlayerYearStat(int playerID, int year);	
	public PlayerYearStat getPlayerStatForYear(Player pl, int year);	
	public Team getTeam(int teamID);	
	/**
	 * This returns nothing, so results reach the caller only through the given list. The same
	 * holds for fillRecords.
	 */
	public void fillStandings(int year, int week, List<Map.Entry<Integer, TeamRecord>> standings);
	public void deletePlayers(Player[] players);	
	public void deletePlayerRoster(Player[] players, int year);	
	public League[] getLeagues();
	public Team[] getTeams(String leagueId);
	public GameSituation[] getScheduleSlots(int year, int teamID, int seasonID);
	public ArrayList<String[]> getTeamStatRows();
	public ArrayList<DriveStats> getRankedEntries(int rankingType, int attributeID);
	public void fillRecords(int year, int week, List<Map.Entry<Integer, TeamRecord>> records);
	/**
	 * AbortException is checked, so every caller has to catch or declare it.
	 */
	public void reloadPlayers(Player[] players, int year) throws AbortException;
	public Game[] getGamesForWeek(int week);
	public Season[] getSeasons(String leagueName);
	public int countGames(int seasonId, int week);
	public Game getGame(int gameID);
	public ArrayList<Penalty> getPenalties();
	public ArrayList<Franchise> getFranchises(String league);
	
	/**
	 * Registered through setCallback. execute takes no arguments and returns nothing.
	 */
	public static interface Callback {
		public void execute();
	}
}
