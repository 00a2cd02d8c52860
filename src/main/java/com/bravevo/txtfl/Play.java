/*
 * Holds one football play: its name, side, category, distance, width, up to fifteen player
 * entries, routes and coverage. The full constructor hands pipe-separated strings to parsing
 * methods: name=alias player entries fill a fixed array behind a running count, and route and
 * coverage tokens are upper-cased and looked up with valueOf. Lookups such as getDisplayNames,
 * findPlayerName and hasPlayer read only the rows below that count. loadPlays fills a static list
 * of plays from a DataStore, and getAllPlays shares it.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Play implements Serializable
{

	private static final long serialVersionUID = 8818211723946097658L;

	private String name = "";
	private String category = "";
	private String side = "";
	
	private int dist = 0;
	private String width = "";		// "l", "m" or "r"
	// up to 15 player entries, each holding a name and an alias
	private String[][] players = new String[15][2];
	// this is an index into the list of players
	private int playersIndex = 0;

	/**
	 * Stays -1 until setTeamID is called.
	 */
	private int teamID = -1;
	private ArrayList<Route> routes = null;
	/**
	 * The constructor parses routesStr without storing it here, so this stays null unless
	 * setRoutesStr is called; coverageStr below works the same way.
	 */
	private String routesStr = null;
	private Coverage coverage = null;
	private String coverageStr = null;
	
	private String positions = "";
	private String leagueName = "";
	private String teamName = "";
	
	/**
	 * Shared by every instance; null until loadPlays runs, and each call replaces the whole list.
	 */
	private static ArrayList<Play> allPlays = null;
	
	public Play() 
	{
		// Created here so that addRoute has a list; the full constructor calls this() before
		// parsing routes.
		routes  = new ArrayList<Route>();
	}
	
	public Play(String name, String side, String category, int dist, String width, 
			String playersStr, String routesStr, String coverageStr, int teamID)
	{
		this();
		setName(name);
		setSide(side);
		setCategory(category);
		setDist(dist);
		setWidth(width);
		// playersStr must not be null, because split is called on it, while null routes or
		// coverage strings are skipped.
		parsePlayers(playersStr);
		parseRoutes(routesStr);
		parseCoverage(coverageStr);
		setTeamID(teamID);
	}

	/**
	 * Sorts a copy of the array by ascending dist and leaves the input untouched; the sort is
	 * stable, so ties keep their order (dists 20, 5, 10 give 5, 10, 20).
	 */
	public static Play[] sortByDistance(Play[] plays)
	{
		ArrayList<Play> list = new ArrayList<Play>(Arrays.asList(plays));
		Collections.sort(list, new Comparator<Object>()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				return compareDist((Play) o1, (Play) o2);
			}
			
			public int compareDist(Play play1, Play play2)
			{
				return Double.compare(play1.getDist(), play2.getDist());
			}
		});
		return list.toArray(new Play[list.size()]);
	}
	
	/*
	 * get methods
	 */
	
	public String getName()
	{
		return name;
	}

	public String getCategory()
	{
		return category;
	}

	public String getSide()
	{
		return side;
	}

	public int getDist()
	{
		return dist;
	}

	public String getWidth()
	{
		return width;
	}

	/**
	 * Get the player names and aliases in a two-dimensional array.
	 * 
	 * @return one row per player, holding the player name (0) and alias (1).
	 */
	public String[][]  getPlayers()
	{
		return players;
	}

	/**
	 * Get the positions string for this play.
	 */
	public String getPositions()
	{
		return positions;
	}

	/**
	 * Returns one entry per filled row, using the alias unless it is null or empty; "wr1=slot"
	 * gives "slot" and "qb" gives "qb".
	 */
	public String[]  getDisplayNames()
	{
	    	String[]  displayNames  =  new String[playersIndex];
	    	for (int  j = 0;  j < playersIndex;  j++)
		    {
		    	displayNames[ j ]  =  players[ j ][ 1 ];
		    	if (displayNames[ j ] == null  ||  displayNames[ j ].equals(""))
		    		displayNames[ j ]  =  players[ j ][ 0 ];
		    }

	    	return  displayNames;
	}
	
	/**
	 * Find the name of the player entry in this play that matches the given
	 * player's position or name.
	 * 
	 * @return the player name, or null if none matches
	 */
	public String findPlayerName(Player player)
	{
		String position = player.getPosition();
		
		// The first pass compares display names with the player's position or name; the second
		// compares raw names with the position. Either way the raw name is returned, so a position
		// of "slot" on entry "wr1=slot" returns "wr1".
		String[]  displayNames = getDisplayNames();
		for (int  j = 0;  j < displayNames.length;  j++)
			if (displayNames[ j ].equals(position)  ||  displayNames[ j ].equals(player.getName()))
				return players[ j ][ 0 ];
		
		for (int  j = 0;  j < playersIndex;  j++)
			if (players[ j ][ 0 ].equals(position))
				return players[ j ][ 0 ];
		
		return null;
	}

	/**
	 * Keeps, in input order, each non-null name that equals a raw player name ignoring case; a
	 * name is added once for every row it matches.
	 */
	ArrayList<String> filterPlayerNames(String[] names)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String name : names)
		{
			for (int j = 0; j < playersIndex; j++)
			{
				if (name != null  &&  name.equalsIgnoreCase(players[ j ][ 0 ]))
					list.add(name);
			}
		}
		
		return list;
	}
	
	public static void loadPlays(DataStore ds)
	{
		Play[] plays = ds.getPlays(-1, true);
		allPlays = new ArrayList<Play>(Arrays.asList(plays));
	}

	/**
	 * Covers all fifteen rows, unlike getDisplayNames, so unfilled rows come back as null;
	 * getNames below does the same.
	 */
	public String[]  getAliases()
	{
		String[]  aliases  =  new String[players.length];
		for (int  j = 0;  j < players.length;  j++)
			aliases[ j ]  =  players[ j ][ 1 ];
		return  aliases;
	}

	public String[]  getNames()
	{
		String[]  names  =  new String[players.length];
		for (int  j = 0;  j < players.length;  j++)
			names[ j ]  =  players[ j ][ 0 ];
		return  names;
	}

	public static String[]  namesOf(Play[] plays)
	{
		String[]  names  =  new String[ plays.length ];
		for (int  j = 0;  j < plays.length;  j++)
			names[ j ]  =  plays[ j ].getName();

		return  names;
	}

	public ArrayList<Route> getRoutes()
	{
		return routes;
	}

	public String getRoutesStr()
	{
		return routesStr;
	}

	public Coverage getCoverage()
	{
		return coverage;
	}

	public String getCoverageStr()
	{
		return coverageStr;
	}

	public int getTeamID()
	{
		return teamID;
	}

	public String getLeagueName()
	{
		return leagueName;
	}

	public String getTeamName()
	{
		return teamName;
	}

	public static ArrayList<Play> getAllPlays()
	{
		return allPlays;
	}

	/*
	 * set methods
	 */
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setSide(String side)
	{
		this.side = side;
	}

	public void setDist(int dist)
	{
		this.dist = dist;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * Splits on "=": "wr1=slot" stores wr1 and slot, "qb" stores qb with an empty alias, and "="
	 * splits to an empty array and adds nothing. More than fifteen entries overrun the fixed array
	 * and throw.
	 */
	public void addPlayerEntry(String playerEntry)
	{
		String[] pArray = playerEntry.split("=");	
		if (pArray.length > 0)
		{
			players[ playersIndex ][ 0 ] = pArray[ 0 ];
			
			if (pArray.length > 1)
				players[ playersIndex ][ 1 ] = pArray[ 1 ];
			else
				// add a blank alias if missing
				players[ playersIndex ][ 1 ] = "";
			
			playersIndex++;
		}
	}

	public void parsePlayers(String playersStr)
	{
		// The pipe is escaped because split takes a regular expression; "qb|wr1=slot" yields two
		// entries.
		String[] playerArray = playersStr.split("\\|");
		for (String playerEntry : playerArray)
		{
			addPlayerEntry(playerEntry);
		}
	}

	public void setPositions(String positions)
	{
		this.positions = positions;
	}

	/*
	 * route methods
	 */

	public void parseRoutes(String routesStr)
	{
		if (routesStr == null)
			return;

		// Tokens are upper-cased before valueOf so that lower-case input matches the constant
		// names.
		String[] rArray = routesStr.toUpperCase().split("\\|");
		int rArrayLen = rArray.length;
		for (int j = 0; j < rArrayLen; j++)
		{
			if (rArray[ j ] != null)
				addRoute(Route.valueOf(rArray[ j ]));
		}
	}

	public void addRoute(Route route)
	{
		routes.add(route);
	}

	public void setRoutesStr(String routesStr)
	{
		this.routesStr = routesStr;
	}

	/*
	 * coverage methods
	 */
	
	public void parseCoverage(String coverageStr)
	{
		if (coverageStr == null)
			return;

		// Replaces any earlier coverage rather than adding to it.
		coverage = Coverage.valueOf(coverageStr.toUpperCase());
	}
	
	public void setCoverageStr(String coverageStr)
	{
		this.coverageStr = coverageStr;
	}
	
	public void setTeamID(int teamID)
	{
		this.teamID = teamID;
	}
	
	public void setLeagueName(String leagueName)
	{
		this.leagueName = leagueName;
	}

	public void setTeamName(String teamName)
	{
		this.teamName = teamName;
	}

	/*
	 * convenience methods
	 */
	
	public boolean hasPlayer(String playerName)
	{
		// Matches raw names only, ignoring case; aliases are not checked.
		boolean res = false;
		for (int j = 0; j < playersIndex; j++)
		{
			res = players[ j ][ 0 ].equalsIgnoreCase(playerName);
			if (res)
				break;
		}
		
		return res;
	}

	public boolean isOffense()
	{
		// The side test ignores case, but the width tests below need exact lower-case letters.
		return side.equalsIgnoreCase("offense");
	}

	public boolean isLeftWidth()
	{
		return width.equals("l");
	}
	
	public boolean isMiddleWidth()
	{
		return width.equals("m");
	}

	public boolean isRightWidth()
	{
		return width.equals("r");
	}
	
	public boolean hasSameWidth(Play otherPlay)
	{
		return width.equals(otherPlay.getWidth());
	}

}
