package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A team's stored attributes and coaching values, its depth chart, and the state of the game it
 * is playing: side, target, matched and active players, score and team stats.
 */
public class Team implements Serializable
{

	private static final long serialVersionUID = -2674083470611536619L;

	/** Rows in a play's player list (see Play.getPlayers). */
	private static final int POSITION_COUNT = new Play().getPlayers().length;

	/** Rating share kept by a player who fills a position that is not his own. */
	private static final double SUBSTITUTE_FACTOR = 0.8;

	// stored attributes
	private int teamID = -1;
	private String name = "";
	private String hometown = "";
	private String abbr = "";
	private String leagueName = "";
	private int conferenceId = -1;
	private String conferenceName = "";
	private int divisionId = -1;
	private String divisionName = "";
	private double homeAdvantage = 1.01;
	private int changed = 0;

	// coaching values, 1.0 each by default
	private double passCoaching = 1.0;
	private double runCoaching = 1.0;
	private double passRushCoaching = 1.0;
	private double defensiveBacksCoaching = 1.0;
	private double specialTeamsCoaching = 1.0;

	/** Position to its players in depth order. The same player may be listed under several positions. */
	private HashMap<String, ArrayList<Player>> roster = new HashMap<String, ArrayList<Player>>();
	/** Every player in the roster once, derived from the depth chart by updateRoster. */
	private Player[] players = new Player[0];

	// per-play state
	private String side = "";		// "offense", "defense" or neither
	private String targetPosition = null;
	private Player matchedPlayer = null;
	private Player[] activePlayers = null;

	// per-game state
	private int score = 0;
	private int[] quarterScores = new int[5];	// four quarters plus overtime
	private TeamGameStat gameStat = new TeamGameStat();
	private TeamRecord record = null;
	private int standing = 0;

	public Team()
	{

	}

	/**
	 * Every team of the league, keyed by team ID.
	 */
	public static HashMap<Integer, Team> getTeamMap(String leagueName, DataStore ds)
	{
		HashMap<Integer, Team> teamMap = new HashMap<Integer, Team>();
		for (Team team : ds.getTeams(leagueName))
			teamMap.put(team.getTeamID(), team);

		return teamMap;
	}

	public static int getPositionCount()
	{
		return POSITION_COUNT;
	}

	/**
	 * Loads the active roster for the season. The store hands the depth chart back through
	 * setDepthChart. Each player's totals, which rate him, are his stats for the season (for the
	 * "all seasons" entry, type 1: the pool season's and every season's of the league), and they
	 * are added to or replace his stats of the same year.
	 */
	public void loadStats(DataStore ds, boolean combine, Season season)
	{
		Player[] active = ds.getRoster(this, season, 0);
		for (Player player : active)
		{
			PlayerYearStat seasonStat = ds.getPlayerStatForYear(player, season.getId());
			for (Season s : season.getType() == 1 ? ds.getSeasons(leagueName) : new Season[0])
				PlayerYearStat.add(seasonStat, ds.getPlayerStatForYear(player, s.getId()));
			player.updateFromStats(seasonStat);
			seasonStat.setYear(season.getYear());
			player.addYearStat(seasonStat, combine);
		}
	}

	/**
	 * Readies the team for a new game: clears the score, the team stats and the per-play state.
	 */
	public void prepare()
	{
		score = 0;
		quarterScores = new int[5];
		gameStat = new TeamGameStat();
		side = "";
		targetPosition = null;
		matchedPlayer = null;
		activePlayers = null;
	}

	/*
	 * roster methods
	 */

	/**
	 * Rebuilds the player list from the depth chart, offense, defense and special teams positions
	 * first, and re-rates every player so edited skills take effect.
	 */
	public void updateRoster()
	{
		ArrayList<String> positions = new ArrayList<String>();
		for (String[] group : FootballUtils.ALL_POSITION_GROUPS)
			positions.addAll(Arrays.asList(group));
		for (String pos : roster.keySet())
			if (!positions.contains(pos))
				positions.add(pos);

		ArrayList<Player> all = new ArrayList<Player>();
		for (String pos : positions)
		{
			ArrayList<Player> list = roster.get(pos);
			if (list == null)
				continue;

			for (Player player : list)
			{
				if (!all.contains(player))
				{
					player.computeRatings();
					all.add(player);
				}
			}
		}

		players = all.toArray(new Player[all.size()]);
	}

	/**
	 * Sorts each position's list by the depth the player holds at that position.
	 */
	public void sortRoster()
	{
		for (final String pos : roster.keySet())
		{
			Collections.sort(roster.get(pos), new Comparator<Player>()
			{
				@Override
				public int compare(Player p1, Player p2)
				{
					return depthAt(p1, pos) - depthAt(p2, pos);
				}
			});
		}
	}

	/**
	 * The depth of the player's record for the position, or his primary depth if he has none.
	 */
	private static int depthAt(Player player, String pos)
	{
		ArrayList<PlayerDepth> depths = player.getPlayerDepths();
		if (depths != null)
		{
			for (PlayerDepth pd : depths)
			{
				if (pos.equalsIgnoreCase(pd.getPosition()))
					return pd.getDepth();
			}
		}

		return player.getDepth();
	}

	/**
	 * The starter at the position, or else the starter of the first alternative position that has
	 * one (FootballUtils.getPositionAlternatives).
	 * 
	 * @return the player, or null if no position in the list is filled
	 */
	public Player getPlayer(String pos)
	{
		if (pos == null)
			return null;

		String position = pos.toLowerCase();
		String[] alternatives = FootballUtils.getPositionAlternatives(position);
		if (alternatives == null)
			alternatives = new String[] { position };

		for (String alternative : alternatives)
		{
			ArrayList<Player> list = roster.get(alternative);
			if (list != null  &&  list.size() > 0)
				return list.get(0);
		}

		return null;
	}

	/**
	 * The player filling the position in the play. The play's row for the position is matched by
	 * name or alias; a non-empty alias names the position or the player that fills the row.
	 * 
	 * @return the player, or null if the play has no such position or the team no such player
	 */
	private Player playerInPlay(Play play, String pos)
	{
		if (play == null  ||  pos == null)
			return null;

		String[][] rows = play.getPlayers();
		for (int i = 0; i < POSITION_COUNT; i++)
		{
			String slot = rows[ i ][ 0 ];
			if (slot == null  ||  slot.equals(""))
				break;

			String alias = rows[ i ][ 1 ];
			if (slot.equalsIgnoreCase(pos)  ||  pos.equalsIgnoreCase(alias))
			{
				if (alias == null  ||  alias.equals(""))
					return getPlayer(slot);

				Player player = getPlayer(alias);
				if (player == null)
				{
					for (Player p : players)
					{
						if (alias.equalsIgnoreCase(p.getName()))
							return p;
					}
				}
				return player;
			}
		}

		return null;
	}

	/**
	 * The players at the given positions who are in the play, each once, in the given order.
	 * Null entries are skipped.
	 */
	public Player[] selectPlayers(Play play, String[] positions)
	{
		ArrayList<Player> selected = new ArrayList<Player>();
		for (String pos : play.filterPlayerNames(positions))
		{
			Player player = playerInPlay(play, pos);
			if (player != null  &&  !selected.contains(player))
				selected.add(player);
		}

		return selected.toArray(new Player[selected.size()]);
	}

	/*
	 * rating methods
	 * 
	 * Ratings are on the players' scale, about 50 for an average player, and 0 when the position
	 * is not in the play or the team has nobody for it. Factors and weights are about 1.0.
	 */

	/**
	 * What the position does in the play: "pass", "receive", "run", "block", "kick" or "punt".
	 * Receivers and backs catch in pass plays; receivers block and backs run otherwise.
	 */
	private static String role(Play play, String pos)
	{
		String position = pos.toLowerCase();
		boolean passPlay = play.getCategory().toLowerCase().contains("pass");

		if (position.equals("qb"))
			return "pass";
		else if (position.endsWith("wr")  ||  position.endsWith("te"))
			return passPlay ? "receive" : "block";
		else if (position.equals("rb")  ||  position.equals("fb"))
			return passPlay ? "receive" : "run";
		else if (position.equals("pr")  ||  position.equals("kr"))
			return "run";
		else if (position.equals("k"))
			return "kick";
		else if (position.equals("p"))
			return "punt";

		// linemen and defenders
		return "block";
	}

	/**
	 * The player's rating for the role. Special teams coaching scales kicking and punting.
	 */
	private double roleRating(Player player, String role)
	{
		if (role.equals("pass"))
			return player.getPass();
		else if (role.equals("receive"))
			return player.getReceive();
		else if (role.equals("run"))
			return player.getRun();
		else if (role.equals("kick"))
			return specialTeamsCoaching * (player.getKickDist() + player.getKickWidth()) / 2.0;
		else if (role.equals("punt"))
			return specialTeamsCoaching * player.getPunt();

		return player.getBlock();
	}

	/**
	 * The player's skills weighted for the role, on the same scale as the ratings: all skills at 1
	 * give 50. The weights follow the bases of Player.computeRatings.
	 */
	private static double roleSkill(Player player, String role)
	{
		double[] w;		// hands, feet, build, smarts
		if (role.equals("pass"))
			w = new double[] { 2, 1, 0, 2 };
		else if (role.equals("receive"))
			w = new double[] { 2, 1, 0, 1 };
		else if (role.equals("run"))
			w = new double[] { 0, 2, 1, 1 };
		else if (role.equals("kick"))
			w = new double[] { 0, 3, 1, 1 };
		else if (role.equals("punt"))
			w = new double[] { 0, 4, 1, 2 };
		else
			w = new double[] { 1, 1, 1.2, 0 };

		return 50 * (w[0] * player.getHands() + w[1] * player.getFeet() + w[2] * player.getBuild()
				+ w[3] * player.getSmarts()) / (w[0] + w[1] + w[2] + w[3]);
	}

	/**
	 * The rating of the player at the position for this play.
	 */
	public int getRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		return player == null ? 0 : (int) roleRating(player, role(play, pos));
	}

	/**
	 * The player's own skills for what the position does in the play.
	 */
	public int getSkillRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		return player == null ? 0 : (int) roleSkill(player, role(play, pos));
	}

	/**
	 * The rating, reduced for a player who is not on the depth chart at the position.
	 */
	public int getPositionRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		if (player == null)
			return 0;

		ArrayList<Player> list = roster.get(pos.toLowerCase());
		double fit = (list != null  &&  list.contains(player)) ? 1.0 : SUBSTITUTE_FACTOR;
		return (int) (fit * roleRating(player, role(play, pos)));
	}

	/**
	 * From career games played: 0 for a rookie, 50 after 32 games, approaching 100.
	 */
	public int getExperienceRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		if (player == null)
			return 0;

		int games = player.getTotStats().getGames();
		return (int) (100 * Math.atan(games / 32.0) / (Math.PI / 2));
	}

	/**
	 * The rating scaled by the player's current health.
	 */
	public int getFormRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		return player == null ? 0 : (int) (roleRating(player, role(play, pos)) * player.getHealth() / 100.0);
	}

	/**
	 * Strength: kick distance for a kicker, punting for a punter, blocking for anyone else.
	 */
	public int getPowerRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		if (player == null)
			return 0;

		String role = role(play, pos);
		if (role.equals("kick"))
			return (int) (specialTeamsCoaching * player.getKickDist());
		else if (role.equals("punt"))
			return (int) roleRating(player, role);

		return player.getBlock();
	}

	public int getPuntRating(Play play, String pos)
	{
		Player player = playerInPlay(play, pos);
		return player == null ? 0 : (int) roleRating(player, "punt");
	}

	/**
	 * Average health of the players active in the play, as a fraction of full health; 1.0 when
	 * none are set.
	 */
	public double getConditionFactor()
	{
		double health = 0;
		int count = 0;
		if (activePlayers != null)
		{
			for (Player player : activePlayers)
			{
				if (player != null)
				{
					health += player.getHealth();
					count++;
				}
			}
		}

		if (count == 0)
			return 1.0;

		double factor = health / count / 100.0;
		return factor < 0 ? 0 : factor;
	}

	/** Tendency to run; against getPassWeight it sets the share of pass calls. */
	public double getRunWeight()
	{
		return runCoaching;
	}

	public double getPassWeight()
	{
		return passCoaching;
	}

	/** The defensive front's coaching. */
	public double getRunDefenseFactor()
	{
		return passRushCoaching;
	}

	/** The defensive backs' coaching. */
	public double getPassDefenseFactor()
	{
		return defensiveBacksCoaching;
	}

	/**
	 * Adjust the coaching values to conform with the limit on coaching points: 5 total, as in
	 * Player.adjustSkills.
	 * 
	 * @return <code>true</code> if the provided values were set; <code>false</code> if they were
	 *         scaled back
	 */
	public boolean setCoachingValues(double pass, double run, double passRush, double dfBacks, double special)
	{
		double total = pass + run + passRush + dfBacks + special;
		double adjustFactor = 1.0;
		if (!(total < 5.001))
			adjustFactor = 1.0 - (total - 5.001) / total;

		passCoaching = pass * adjustFactor;
		runCoaching = run * adjustFactor;
		passRushCoaching = passRush * adjustFactor;
		defensiveBacksCoaching = dfBacks * adjustFactor;
		specialTeamsCoaching = special * adjustFactor;

		return adjustFactor == 1.0;
	}

	/*
	 * game state methods
	 */

	/**
	 * Adds points to the score and to the quarter; every overtime period counts in slot 5.
	 */
	public void addScore(int quarter, int points)
	{
		score += points;
		int index = quarter > quarterScores.length ? quarterScores.length - 1 : quarter - 1;
		quarterScores[ index ] += points;
	}

	/**
	 * Wins-losses-ties, e.g. "9-6-1".
	 */
	public String getRecord()
	{
		if (record == null)
			return "0-0-0";
		return record.getWins() + "-" + record.getLosses() + "-" + record.getTies();
	}

	public boolean isOffense()
	{
		return side.equalsIgnoreCase("offense");
	}

	public boolean isDefense()
	{
		return side.equalsIgnoreCase("defense");
	}

	/**
	 * The team's primary player in the play: the one at the target position, else the
	 * quarterback.
	 */
	public Player getStarter()
	{
		Player player = getPlayer(targetPosition);
		return player != null ? player : getPlayer("qb");
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Team  &&  ((Team) obj).getTeamID() == teamID;
	}

	@Override
	public int hashCode()
	{
		return teamID;
	}

	/*
	 * get methods
	 */

	public int getTeamID()
	{
		return teamID;
	}

	public String getName()
	{
		return name;
	}

	public String getHometown()
	{
		return hometown;
	}

	/**
	 * Hometown and name, e.g. "Springfield Hawks".
	 */
	public String getDisplayName()
	{
		return hometown + " " + name;
	}

	public String getAbbr()
	{
		return abbr;
	}

	public String getLeagueName()
	{
		return leagueName;
	}

	public int getConferenceId()
	{
		return conferenceId;
	}

	public String getConferenceName()
	{
		return conferenceName;
	}

	public int getDivisionId()
	{
		return divisionId;
	}

	public String getDivisionName()
	{
		return divisionName;
	}

	public double getHomeAdvantage()
	{
		return homeAdvantage;
	}

	public int getChanged()
	{
		return changed;
	}

	public double getPassCoaching()
	{
		return passCoaching;
	}

	public double getRunCoaching()
	{
		return runCoaching;
	}

	public double getPassRushCoaching()
	{
		return passRushCoaching;
	}

	public double getDefensiveBacksCoaching()
	{
		return defensiveBacksCoaching;
	}

	public double getSpecialTeamsCoaching()
	{
		return specialTeamsCoaching;
	}

	public HashMap<String, ArrayList<Player>> getRoster()
	{
		return roster;
	}

	public Player[] getPlayers()
	{
		return players;
	}

	public String getTargetPosition()
	{
		return targetPosition;
	}

	public Player getMatchedPlayer()
	{
		return matchedPlayer;
	}

	public int getScore()
	{
		return score;
	}

	public int[] getQuarterScores()
	{
		return quarterScores;
	}

	public TeamGameStat getGameStat()
	{
		return gameStat;
	}

	public int getStanding()
	{
		return standing;
	}

	/*
	 * set methods
	 */

	public void setTeamID(int teamID)
	{
		this.teamID = teamID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHometown(String hometown)
	{
		this.hometown = hometown;
	}

	public void setAbbr(String abbr)
	{
		this.abbr = abbr;
	}

	public void setLeagueName(String leagueName)
	{
		this.leagueName = leagueName;
	}

	public void setConferenceId(int conferenceId)
	{
		this.conferenceId = conferenceId;
	}

	public void setConferenceName(String conferenceName)
	{
		this.conferenceName = conferenceName;
	}

	public void setDivisionId(int divisionId)
	{
		this.divisionId = divisionId;
	}

	public void setDivisionName(String divisionName)
	{
		this.divisionName = divisionName;
	}

	public void setHomeAdvantage(double homeAdvantage)
	{
		this.homeAdvantage = homeAdvantage;
	}

	public void setChanged(int changed)
	{
		this.changed = changed;
	}

	public void setPassCoaching(double passCoaching)
	{
		this.passCoaching = passCoaching;
	}

	public void setRunCoaching(double runCoaching)
	{
		this.runCoaching = runCoaching;
	}

	public void setPassRushCoaching(double passRushCoaching)
	{
		this.passRushCoaching = passRushCoaching;
	}

	public void setDefensiveBacksCoaching(double defensiveBacksCoaching)
	{
		this.defensiveBacksCoaching = defensiveBacksCoaching;
	}

	public void setSpecialTeamsCoaching(double specialTeamsCoaching)
	{
		this.specialTeamsCoaching = specialTeamsCoaching;
	}

	/**
	 * Takes the map itself (position to players in depth order) and rebuilds the player list.
	 */
	public void setDepthChart(HashMap<String, ArrayList<Player>> roster)
	{
		this.roster = roster;
		updateRoster();
	}

	/**
	 * "offense" or "defense", as in Play.getSide; anything else is neither.
	 */
	public void setSide(String side)
	{
		this.side = side;
	}

	public void setTargetPosition(String targetPosition)
	{
		this.targetPosition = targetPosition;
	}

	public void setMatchedPlayer(Player matchedPlayer)
	{
		this.matchedPlayer = matchedPlayer;
	}

	public void setActivePlayers(Player[] activePlayers)
	{
		this.activePlayers = activePlayers;
	}

	public void setRecord(TeamRecord record)
	{
		this.record = record;
	}

	public void setStanding(int standing)
	{
		this.standing = standing;
	}

}
