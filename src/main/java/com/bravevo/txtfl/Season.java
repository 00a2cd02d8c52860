package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A row of the Seasons table. The schedule itself lives in the Games table (0-based weeks);
 * a season holds only its number of regular-season weeks.
 */
public class Season implements Serializable {

	private static final long serialVersionUID = 4310218807411640817L;

	/**
	 * Playoff depth preference, set from the preferences and read when the playoffs are scheduled.
	 */
	private static int playoffDepth = 1;

	private int id = -1;
	private int year = 0;
	private String leagueName = "";
	private int weeks = 0;
	private String name = "";
	/** -1 when the season belongs to no franchise (stored as NULL). */
	private int franchiseID = -1;
	/** -1 when unknown (stored NULL). */
	private int doneStatus = -1;
	/** TeamManagerView uses type 1 for its "all seasons" entry. */
	private int type = 0;

	public Season() {

	}

	/**
	 * Opens the season after the given year's season (Franchise.runOffseason): the season of year
	 * + 1 with the length of the franchise's season of that year, or one full round when there is
	 * none.
	 */
	public static void startSeason(String leagueName, int franchiseID, DataStore db, int year) {
		Team[] teams = db.getTeams(leagueName);
		Season last = null;
		for (Season s : db.getSeasons(leagueName)) {
			if (s.getFranchiseID() == franchiseID && s.getYear() == year) {
				last = s;
			}
		}
		openSeason(leagueName, franchiseID, db, year + 1,
			last != null ? last.getWeeks() : teams.length - 1 + teams.length % 2, last);
	}

	/**
	 * Stores a new season with its regular-season schedule for every team of the league. A
	 * franchise's season takes on the active players of the season before, a year older (its
	 * first season, or a season of no franchise: the players of the pool season 1 in the
	 * franchise's or the league's depth charts).
	 */
	public static Season openSeason(String leagueName, int franchiseID, DataStore db, int year, int weekCount, Season before) {
		Team[] teams = db.getTeams(leagueName);
		Season season = new Season();
		season.setYear(year);
		season.setLeagueName(leagueName);
		season.setName(year + " Season");
		season.setFranchiseID(franchiseID);
		season.setWeeks(db, buildSchedule(teams, weekCount));
		Season from = before;
		if (from == null) {
			from = new Season();
			from.setId(1);
			from.setFranchiseID(franchiseID);
		}
		for (Team team : teams) {
			Player[] roster = db.getRoster(team, from, 0);
			for (Player player : roster) {
				player.setYear(player.getYear() + (before == null ? 0 : 1));
			}
			db.savePlayerRoster(roster, season.getId());
		}
		return season;
	}

	/**
	 * Builds a regular-season schedule by the circle method: the first team stays put while the
	 * others rotate, so every team meets every other once in each round of n - 1 weeks (n rounded
	 * up to even; the team paired with the odd slot has a bye that week). Later rounds repeat the
	 * pairings with hosts swapped. Each week is a flat list [visitor1, host1, visitor2, host2, ...]
	 * as DataStore.scheduleWeekGames takes it.
	 */
	public static ArrayList<List<Team>> buildSchedule(Team[] teams, int weekCount) {
		ArrayList<Team> ring = new ArrayList<Team>(Arrays.asList(teams));
		if (ring.size() % 2 == 1) {
			ring.add(null); // bye
		}
		int n = ring.size();
		int rounds = Math.max(n - 1, 1);
		ArrayList<List<Team>> schedule = new ArrayList<List<Team>>();
		for (int week = 0; week < weekCount; week++) {
			int round = week % rounds;
			boolean swapHosts = (week / rounds) % 2 == 1;
			List<Team> games = new ArrayList<Team>();
			for (int i = 0; i < n / 2; i++) {
				Team a = (i == 0) ? ring.get(0) : ring.get(1 + (i - 1 + round) % rounds);
				Team b = ring.get(1 + (n - 2 - i + round) % rounds);
				if (a == null || b == null) {
					continue;
				}
				// alternate home and away: the fixed team by round, the others by slot
				boolean aVisits = (i == 0 ? round % 2 == 0 : i % 2 == 0) != swapHosts;
				games.add(aVisits ? a : b);
				games.add(aVisits ? b : a);
			}
			schedule.add(games);
		}
		return schedule;
	}

	/**
	 * Stores this season (its id comes from ds.insertSeason) with the given weeks, each a flat
	 * list of visitor/host pairs, as weeks 0, 1, ... of its schedule.
	 */
	public void setWeeks(DataStore ds, ArrayList<List<Team>> weekList) {
		this.weeks = weekList.size();
		this.id = ds.insertSeason(this);
		saveSchedule(ds, this.id, weekList);
	}

	private static void saveSchedule(DataStore ds, int seasonID, ArrayList<List<Team>> weekList) {
		for (int week = 0; week < weekList.size(); week++) {
			ds.scheduleWeekGames(seasonID, week, weekList.get(week));
		}
	}

	/**
	 * Database upgrade from versions before 15. The old SeasonWeeks table is gone and schedules
	 * live in Games, so a season that has weeks but no Games rows gets its weeks written there.
	 */
	public static void upgradeWeeks(DataStore ds) {
		for (League league : ds.getLeagues()) {
			Team[] teams = ds.getTeams(league.getName());
			for (Season season : ds.getSeasons(league.getName())) {
				if (season.getWeeks() > 0 && ds.getLastWeek(season.getId(), -1) < 0) {
					saveSchedule(ds, season.getId(), buildSchedule(teams, season.getWeeks()));
				}
			}
		}
	}

	/**
	 * Schedules the given postseason week (the week after the last one played) and tells whether
	 * it has games. The regular-season standings seed each conference: its division winners and
	 * the best of the rest, playoffDepth teams in all. Those not beaten yet play "playoffs" games,
	 * best against worst (DataStore.schedulePlayoffGames), until each conference has its champion; the
	 * champions meet in the "tXtFL Bowl" (scheduleBowlGame), and after it the season is over.
	 */
	public boolean schedulePostseason(League league, DataStore db, int week) {
		league.seasonReport(db, this);
		ArrayList<Integer> beaten = new ArrayList<Integer>();
		for (int w = weeks; w < week; w++) {
			for (Game game : db.getGames(id, w, 1)) {
				if (game.getGameType().equals("tXtFL Bowl")) {
					return false;
				}
				// on a tie the host, the better seed, goes on
				beaten.add(game.getVisitorTotal() > game.getHostTotal() ? game.getTeamHostID() : game.getTeamVisitorID());
			}
		}
		int conferences = league.getConferences().size();
		ArrayList<Map.Entry<Integer, TeamRecord>> finalists = new ArrayList<Map.Entry<Integer, TeamRecord>>();
		boolean playoffs = false;
		for (LeagueConference conf : league.getConferences()) {
			ArrayList<Map.Entry<Integer, TeamRecord>> left = conf.wildCardTeams(playoffDepth, 1);
			for (Iterator<Map.Entry<Integer, TeamRecord>> it = left.iterator(); it.hasNext();) {
				if (beaten.contains(it.next().getKey())) {
					it.remove();
				}
			}
			Collections.sort(left, new TeamWinPctComparator());
			// a league of one conference plays on to its final two
			if (left.size() > (conferences == 1 ? 2 : 1)) {
				db.schedulePlayoffGames(id, week, left);
				playoffs = true;
			} else {
				finalists.addAll(left);
			}
		}
		if (!playoffs && finalists.size() > 1) {
			Collections.sort(finalists, new TeamWinPctComparator());
			db.scheduleBowlGame(id, week, finalists);
		}
		return playoffs || finalists.size() > 1;
	}

	/**
	 * Returns a new list of the seasons of the given franchise; -1 means no filter.
	 */
	public static ArrayList<Season> filterByFranchise(ArrayList<Season> seasons, int franchiseID) {
		ArrayList<Season> filtered = new ArrayList<Season>(seasons);
		if (franchiseID != -1) {
			Franchise.filterSeasonsByFranchise(filtered, franchiseID);
		}
		return filtered;
	}

	public static ArrayList<String> getNames(ArrayList<Season> seasons) {
		ArrayList<String> names = new ArrayList<String>();
		for (Season s : seasons) {
			names.add(s.getName());
		}
		return names;
	}

	public static ArrayList<String> getYearList(ArrayList<Season> seasons) {
		ArrayList<String> years = new ArrayList<String>();
		for (Season s : seasons) {
			years.add("" + s.getYear());
		}
		return years;
	}

	public static void setPlayoffDepth(int depth) {
		playoffDepth = depth;
	}
	public static int getPlayoffDepth() {
		return playoffDepth;
	}

	public void setId(int id) {
		this.id = id;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFranchiseID(int franchiseID) {
		this.franchiseID = franchiseID;
	}
	public void setDoneStatus(int doneStatus) {
		this.doneStatus = doneStatus;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getId() {
		return id;
	}
	public int getYear() {
		return year;
	}
	public String getLeagueName() {
		return leagueName;
	}
	public int getWeeks() {
		return weeks;
	}
	public String getName() {
		return name;
	}
	public int getFranchiseID() {
		return franchiseID;
	}
	public int getDoneStatus() {
		return doneStatus;
	}
	public int getType() {
		return type;
	}

}
