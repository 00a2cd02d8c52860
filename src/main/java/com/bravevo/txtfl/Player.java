package com.bravevo.txtfl;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A player's skills, derived ratings, health, depth-chart records and per-year stats.
 */
public class Player implements Serializable
{

	private static final long serialVersionUID = 4367448545025233277L;

	// rating 
	private int pass = 0;
	private int receive = 0;
	private int run = 0;
	private int block = 0;
	private int kickDist = 0;
	private int kickWidth = 0;
	private int punt = 0;

	// skills
	private String firstName = "-";
	private String middleName = "-";
	private String lastName = "-";
	private double hands = 1;
	private double feet = 1;
	private double build = 1;
	private double smarts = 1;
	private int year = 0;
	private int pay = 0;
						
	private int id = -1;

	// other attributes
	private int health = 100;
	private int healthMax = 100;
	private int injuries = 0;
	private int status = 0;
	
	private String league = "";
	private String team = "";
	private int teamID = -1;
	private String name = "";
	private String position = "";
	private int depth = 1;	// depth on depth chart at position
	
	private int changed = 0;
	/**
	 * Only the first yearStatsIdx slots are in use, and they are kept sorted by year for the
	 * binary search.
	 */
	private PlayerYearStat[] yearStats = new PlayerYearStat[50];
	private int yearStatsIdx = 0;	// index into yearStats array
	private PlayerYearStat totStats = new PlayerYearStat();
	private PlayerYearStat stats = new PlayerYearStat();
	private ArrayList<PlayerDepth> playerDepths;
	
	public Player()
	{
		
	}

	/**
	 * Order matters here. The totals must be in place before the ratings read them, and skills are
	 * rescaled first so the ratings use the capped values. Position and depth change only when a
	 * primary depth exists.
	 */
	public void updateFromStats(PlayerYearStat ops)
	{
		setTotStats(ops);
		
		// adjust skill points to keep within limit
		adjustSkills(hands, feet, build, smarts);
		
		// re-compute ratings
		computeRatings();
		
		// take position and depth from the primary player depth
		PlayerDepth pd = getPrimaryDepth();
		if (pd != null)
		{
			this.position = pd.getPosition();
			this.depth = pd.getDepth();
		}
	}

	/**
	 * Each rating is a skill-weighted base scaled by a stat factor, then pulled toward 50 for few
	 * games. With all skills at 1, every base is 50. Any exception is printed, not rethrown, so
	 * ratings already computed keep their new values and the rest keep their old ones.
	 */
	public void computeRatings()
	{
		try
		{
			double passRating  =  (hands * 2  +  smarts * 2  +  feet) * 50 / 5;
			double passerRating = totStats.passerRating();
			if (!(passerRating < 40))
				passRating *= (1 + Math.atan((passerRating / 55) - 1));
			pass = (int) (passRating);

			double rcvBase = (hands * 2 + feet + smarts) * 50 / 4;
			// Example: 12 yards per reception and 4 receptions per game give (3.6 + 2) / 4 = 1.4.
			double rcvFactor = ((totStats.yardsPerReception() * 3 / 10) + (totStats.receptionsPerGame() / 2)) / 4;
			receive = (int) (rcvFactor != 0 ? rcvBase * rcvFactor : rcvBase);

			double runBase  =  (feet * 2  +  build  +  smarts) * 50 / 4;
			double yardsPerCarry = totStats.yardsPerCarry();
			// 4 yards per carry gives a factor of 1. The atan term pushes the factor below zero
			// for averages under about -2.2, hence the clamp.
			run = (int) (yardsPerCarry != 0 ? runBase * (1 + Math.atan((yardsPerCarry / 4) - 1)) : runBase);
			// don't allow negatives
			if (run < 0)
				run = 0;

			double blockBase  =  (hands  +  feet  +  1.2 * build) * 50 / 3.2;
			double tackles = totStats.tacklesPerGame();
			// 2.5 tackles per game gives a factor of 1 and 10 gives 2. Under 1 per game keeps the
			// base.
			block = (int) ((!(tackles < 1) ? blockBase * Math.pow((tackles / 2.5), 0.5) : blockBase));
			
			double kickDistBase = (feet * 3 + build + smarts) * 50 / 5;
			double ydsPerAtt = totStats.kickYardsPerAttempt();
			kickDist = (int) (ydsPerAtt != 0 ? kickDistBase * (ydsPerAtt / 60) : kickDistBase);

			double kickWidthBase = (smarts * 3 + feet * 2) * 50 / 5;
			// The field goal rate is normalised so 75% gives 1. When both rates are present, field
			// goals weigh three to one: 0.75 and 0.9 give 0.975.
			double fgPctFactor = totStats.fieldGoalPct() / 0.75;
			double pctXp = totStats.extraPointPct();
			if (fgPctFactor == 0 && pctXp == 0)
				kickWidth = (int) kickWidthBase;
			else if (pctXp == 0)
				kickWidth = (int) (fgPctFactor * kickWidthBase);
			else if (fgPctFactor == 0)
				kickWidth = (int) (pctXp * kickWidthBase);
			else
				kickWidth = (int) (kickWidthBase * ((3 * fgPctFactor + pctXp) / 4));

			double puntBase  =  50 * (4 * feet + 2 * smarts + build) / 7;
			double puntAvg = totStats.puntAverage();
			punt = (int) (puntAvg != 0 ? puntBase * (puntAvg / 40) : puntBase);
			
			/*
			 * perform adjustments toward the mean for fewer games played.
			 */
			int games = totStats.getGames();
			// 5 games give 0.5 and 10 give about 0.70.
			double adj = Math.atan(games < 1 ? 0.2 : games / 5.0) / (Math.PI / 2);
			pass = scaleRating(adj, pass);
			receive = scaleRating(adj, receive);
			run = scaleRating(adj, run);
			block = scaleRating(adj, block);
			kickWidth = scaleRating(adj, kickWidth);
			kickDist = scaleRating(adj, kickDist);
			punt = scaleRating(adj, punt);
		}
		catch (Exception e)
		{
			System.out.println("Could not properly rate player.");
			e.printStackTrace();
		}
	}

	public void refreshFullName()
	{
		// The middle name is left out, and setName re-derives the first and last names from the
		// result.
		setName(firstName + " " + lastName);
	}
	
	/**
	 * "John Smith" gives "J Smith"; a single word is returned alone.
	 */
	public String getShortName()
	{
		String fShortName = "";	// short name formatted
		String[] pArray = getName().split(" ");
		int pArrayLen = pArray.length;
		if (pArrayLen > 1  &&  pArray[ 0 ].length() > 0)
			fShortName += pArray[ 0 ].substring(0, 1) + " ";
		if (pArrayLen > 0)
			fShortName += pArray[ pArrayLen - 1 ];
		
		return fShortName;
	}

	/**
	 * Swap the depth positions of player1 with player2.
	 * 
	 * @throws AbortException
	 */
	public static void swapDepths(Player player1, Player player2, Team team) throws AbortException
	{
		// get the primary player depths we want to swap
		PlayerDepth pd1 = player1.getPrimaryDepth();
		PlayerDepth pd2 = player2.getPrimaryDepth();
		
		// access the team's roster
		HashMap<String, ArrayList<Player>> roster = team.getRoster();
		
		// remove the players from their old indices and add the players back at the new indices
		ArrayList<Player> players1 = roster.get(pd1.getPosition());
		int index1 = players1.indexOf(player1);
		ArrayList<Player> players2 = roster.get(pd2.getPosition());
		int index2 = players2.indexOf(player2);
		
		// Checked before any change, so an abort leaves the roster untouched.
		if (index1 == -1  ||  index2 == -1)
			throw new AbortException("could not find players in list: " + player1.getName() + " (" + pd1.getPosition() + "), " + player2.getName() + " (" + pd2.getPosition() + ")");
		
		// swap
		players1.remove(index1);
		players1.add(index1, player2);
		
		players2.remove(index2);
		players2.add(index2, player1);

		// swap position/depth assignments
		int player1Depth = player1.getDepth();
		String player1Position = player1.getPosition();

		int player2Depth = player2.getDepth();
		String player2Position = player2.getPosition();
		
		player1.setDepth(player2Depth);
		player1.setPosition(player2Position);
		
		player2.setDepth(player1Depth);
		player2.setPosition(player1Position);
		
		// swap the player depth records
		ArrayList<PlayerDepth> pdList = player1.getPlayerDepths();
		// pd1 came from index 0, so pd2 takes the front slot and becomes player1's primary depth.
		int pdIndex = pdList.indexOf(pd1);
		pdList.remove(pdIndex);
		pdList.add(pdIndex, pd2);
		
		pdList = player2.getPlayerDepths();
		pdIndex = pdList.indexOf(pd2);
		pdList.remove(pdIndex);
		pdList.add(pdIndex, pd1);
		
		// trigger roster update
		team.updateRoster();
	}

	/**
	 * Use Shell Sort algorithm
	 * @param array
	 * @param n
	 */
	public static void sortByName(Player[] array, int n)
	{
		// Gaps halve each round; for example, n = 10 gives 5, 2, 1.
		for (int gap = n / 2; gap > 0; gap /= 2)
		{
			// gap for next iteration
			for (int i = gap; i < n; i++)
			{
				// do a gapped insertion sort for this gap
				for (int j = i - gap; j >= 0; j -= gap)
				{
					String jName = array[ j ].getName();
					String jPlusGapName = array[ j + gap ].getName();
					if (jName.compareToIgnoreCase(jPlusGapName) > 0)
					{
						Player temp = array[ j ];
						array[ j ] = array[ j + gap ];
						array[ j + gap ] = temp;
					}
					else
						// are we done with this gap?
						break;
				}
			}
		}
	}

	/**
	 * Sorts the year stats by year, using the Shell Sort algorithm.
	 */
	public void sortYearStats()
	{
		int n = yearStatsIdx;
		for (int gap = n / 2; gap > 0; gap /= 2)
		{
			// gap for next iteration
			for (int i = gap; i < n; i++)
			{
				// do a gapped insertion sort for this gap
				for (int j = i - gap; j >= 0; j -= gap)
				{
					int yr = yearStats[ j ].getYear();
					if (yr > yearStats[ j + gap ].getYear())
					{
						PlayerYearStat temp = yearStats[ j ];
						yearStats[ j ] = yearStats[ j + gap ];
						yearStats[ j + gap ] = temp;
					}
					else
						// are we done with this gap?
						break;
				}
			}
		}
	}
	
	/**
	 * Return the index of the year stat value with the given year, found by
	 * binary search. Return value of -1 means one wasn't found. The stats must
	 * be sorted; use {@link #sortYearStats()} whenever necessary.
	 */
	public int findYearStatIndex(int year)
	{
		int min = 0;
		int max = yearStatsIdx - 1;
		int cur = max / 2;
		int index = -1;
		// An empty list skips the loop and returns -1.
		while (min <= max  &&  index == -1)
		{
			int curYr = yearStats[cur].getYear();
			if (curYr == year)
				index = cur;
			else if (year < curYr)
				max = cur-- - 1;
			else
				min = cur++ + 1;
			cur = (min + max) / 2;
		}
		return index;
	}

	/**
	 * Add the given stats to the player. If one exists for that year then
	 * possibly add to it; else, simply insert the new one into the list.
	 */
	public void addYearStat(PlayerYearStat stats, boolean combine)
	{
		// try to find an existing year in the stats
		int year = stats.getYear();
		int idx = findYearStatIndex(year);
		
		if (idx != -1)
		{
			if (combine)
				// just add them given that they're already in the list
				yearStats[ idx ] = PlayerYearStat.add(yearStats[ idx ], stats);
			else
				// replace the existing stats with the given
				yearStats[ idx ] = stats;
		}
		else
		{
			// Appends at the current count, then re-sorts so findYearStatIndex stays valid.
			yearStats = (PlayerYearStat[]) FootballUtils.setArrayElement(yearStats, stats, yearStatsIdx++);
			// re-sort the array
			sortYearStats();
		}
	}

	public static boolean isPositionHeader(String header)
	{
		return   header.equalsIgnoreCase("Pos")
			||  header.equalsIgnoreCase("Fan.")
			||  header.equalsIgnoreCase("PosExt");
	}

	public static boolean isDepthHeader(String header)
	{
		return   header.equalsIgnoreCase("Depth")
			||  header.equalsIgnoreCase("DepthExt");
	}

	/*
	 * get methods
	 */

	public String getName()
	{
		return name;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getTeam()
	{
		return team;
	}

	public int getTeamID()
	{
		return teamID;
	}

	public String getPosition()
	{
		return position;
	}

	public int getPass()
	{
		return pass;
	}

	public int getReceive()
	{
		return receive;
	}

	public int getRun()
	{
		return run;
	}

	public int getBlock()
	{
		return block;
	}

	public int getKickDist()
	{
		return kickDist;
	}

	public int getKickWidth()
	{
		return kickWidth;
	}

	public int getPunt()
	{
		return punt;
	}

	/**
	 * The rating this player's position relies on: pass for a quarterback, receive for receivers
	 * and tight ends, run for backs, kick distance and punt for kickers and punters, block for
	 * the rest.
	 */
	public int getSkill()
	{
		if (position.equals("qb"))
			return pass;
		if (FootballUtils.containsIgnoreCase(position, FootballUtils.WIDE_RECEIVERS)  ||  FootballUtils.containsIgnoreCase(position, FootballUtils.TIGHT_ENDS))
			return receive;
		if (position.equals("rb")  ||  position.equals("fb"))
			return run;
		if (position.equals("k"))
			return kickDist;
		if (position.equals("p"))
			return punt;
		return block;
	}

	/** Build scaled like a rating: a build of 1 gives 100. */
	public int getToughness()
	{
		return (int) (build * 100);
	}

	/** The position skill against the average rating of 50. */
	public double getQuality()
	{
		return getSkill() / 50.0;
	}

	public int getDepth()
	{
		return depth;
	}

	public double getHands()
	{
		return hands;
	}

	public double getFeet()
	{
		return feet;
	}

	public double getBuild()
	{
		return build;
	}

	public double getSmarts()
	{
		return smarts;
	}

	public int getYear()
	{
		return year;
	}

	public int getPay()
	{
		return pay;
	}

	public int getId()
	{
		return id;
	}

	public int getHealth()
	{
		return health;
	}

	public int getInjuries()
	{
		return injuries;
	}
	
	public int getStatus()
	{
		return status;
	}

	public PlayerYearStat getStats()
	{
		return stats;
	}
	
	public PlayerYearStat getTotStats()
	{
		return totStats;
	}

	public int getChanged()
	{
		return changed;
	}

	public String getLeague()
	{
		return league;
	}

	public ArrayList<PlayerDepth> getPlayerDepths()
	{
		return playerDepths;
	}

	public PlayerDepth getPrimaryDepth()
	{
		PlayerDepth res = null;
		
		if (playerDepths != null  &&  playerDepths.size() > 0)
			// the first position is considered the primary
			res = playerDepths.get(0);
		
		return res;
	}

	@Override
	public String toString()
	{
		return "name: " + name + ", hands: " + hands + ", feet: " + feet
				+ ", build: " + build + ", smarts: " + smarts + ", year: "
				+ year + ", pay: " + pay + ", id: " + id + ", position: "
				+ position + ", depth: " + depth;
	}

	/*
	 * set methods
	 */
	
	public void setName(String name)
	{
		// A null name is stored as given and leaves the first and last names alone. Otherwise the
		// name is trimmed, and the first and last space-separated words are taken; a single word
		// becomes both the first and last name.
		this.name = name;
		if (this.name == null)
			return;
		
		this.name = this.name.trim();
		String[] pArray = this.name.split(" ");
		int pArrayLen = pArray.length;
		
		if(pArrayLen < 1)
			return;
		
		firstName = pArray[0];
		lastName = pArray[pArrayLen - 1];
	}

	public void setPosition(String position)
	{
		this.position = position.toLowerCase();
	}

	public void setTotStats(PlayerYearStat stats)
	{
		totStats = stats;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setTeam(String team)
	{
		this.team = team;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	/**
	 * Fills positions into existing records that lack one, in order, then appends new records.
	 * Together with setDepthValues this pairs names and depths by slot, in either call order.
	 */
	public void setDepthNames(String[] posNames)
	{
		int len = posNames.length;
		int j;
		int k = 0;
		PlayerDepth pd;
		ensurePlayerDepths();
		ArrayList<PlayerDepth> playerDepthList = getPlayerDepths();
		
		for (j = 0;  j < len;  j++)
		{
			// find the next depth record without a position
			pd = null;
			while (k < playerDepthList.size())
			{
				pd = playerDepths.get(k++);
				if (pd == null  ||  pd.getPosition() == null)
					break;
				pd = null;
			}
			if (pd == null)
			{
				pd = new PlayerDepth();
				playerDepthList.add(pd);
			}
			
			pd.setPosition(posNames[ j ]);
		}
	}

	/**
	 * A depth of 0 marks a record as unfilled. On a bad number, the values already applied in this
	 * call stay.
	 */
	public void setDepthValues(String[] depthValues) throws AbortException
	{
		int len = depthValues.length;
		int j;
		int k = 0;
		PlayerDepth pd;
		ensurePlayerDepths();
		ArrayList<PlayerDepth> playerDepthList = getPlayerDepths();

		for (j = 0;  j < len;  j++)
		{
			// find the next depth record without a depth value
			pd = null;
			while (k < playerDepthList.size())
			{
				pd = playerDepths.get(k++);
				if (pd == null  ||  pd.getDepth() == 0)
					break;
				pd = null;
			}
			if (pd == null)
			{
				pd = new PlayerDepth();
				playerDepthList.add(pd);
			}

			try
			{
				pd.setDepth(Integer.parseInt(depthValues[ j ]));
			}
			catch (NumberFormatException nfEx)
			{
				throw new AbortException("Error applying depth '" + depthValues[ j ] + "' to player " + getName());
			}
		}
	}

	private void ensurePlayerDepths()
	{
		if (playerDepths == null)
			playerDepths = new ArrayList<PlayerDepth>(); 
	}

	/**
	 * An existing position, matched ignoring case, keeps its old depth. The given depth is used
	 * only for a new record.
	 */
	public void addDepth(String position, int depth)
	{
		if (playerDepths == null)
			playerDepths = new ArrayList<PlayerDepth>();

		// if the position doesn't exist in the list, add it
		boolean playerDepthExists = false;
		int size = playerDepths.size();
		for (int j = 0;  j < size;  j++)
		{
			if (playerDepths.get(j).getPosition().equalsIgnoreCase(position))
			{
				playerDepthExists = true;
				break;
			}
		}
		
		if (!playerDepthExists)
		{
			PlayerDepth pd = new PlayerDepth();
			pd.setPosition(position);
			pd.setDepth(depth);
			
			playerDepths.add(pd);
		}
	}

	/**
	 * Adjust the player skills to conform with the limit on player skill points:
	 * <li>4 total.
	 * 
	 * @param hands the raw player hands value
	 * @param feet the raw player feet value
	 * @param build the raw player build value
	 * @param smarts the raw player smarts value
	 * @return <code>true</code> if the provided values were set; <code>false</code> otherwise
	 */
	public boolean adjustSkills(double hands, double feet, double build, double smarts)
	{
		double skillTotal = hands + feet + build + smarts;
		if (skillTotal < 4.001)
		{
			// within the limit, so no scaling needed
			this.hands = hands;
			this.feet = feet;
			this.build = build;
			this.smarts = smarts;

			return true;
		}	// end if total skill points is within limit
		
		// scale back
		double adjustFactor = 1.0 - (skillTotal - 4.001) / skillTotal;
		
		this.hands = hands * adjustFactor;
		this.feet = feet * adjustFactor;
		this.build = build * adjustFactor;
		this.smarts = smarts * adjustFactor;
		
		if (Options.isDebug())
		{
			// print to one decimal place
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			
			System.out.println("Adjusted " + getName() + " skill points: " + nf.format(this.hands) + ", " + nf.format(this.feet) + ", " + nf.format(this.build) + ", " + nf.format(this.smarts));
		}
		
		return false;
	}
	
	public void setHands(double hands)
	{
		this.hands = hands;
	}

	public void setFeet(double feet)
	{
		this.feet = feet;
	}

	public void setBuild(double build)
	{
		this.build = build;
	}

	public void setSmarts(double smarts)
	{
		this.smarts = smarts;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public void setPay(int pay)
	{
		this.pay = pay;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setHealth(int health)
	{
		this.health = health;
	}

	public void addHealth(int add)
	{
		this.health += add;
	}

	public void healAndCap(int healInc)
	{
		this.health += healInc;
		if (this.health > healthMax)
			this.health = 100;
	}

	public void addInjuries(int add)
	{
		this.injuries += add;
	}

	public void setInjuries(int injuries)
	{
		this.injuries = injuries;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setLeague(String league)
	{
		this.league = league;
	}

	public void setTeamID(int teamID)
	{
		this.teamID = teamID;
	}

	/*
	 * convenience methods
	 */
	
	/**
	 * Apply an adjustment factor between 0-1 where 0 moves the rating fully
	 * to 50 and 1 means no adjustment.
	 */
	private static int scaleRating(double adj, int rat)
	{
		// Truncates toward zero. With adj 0.5, 80 becomes 65 and 20 becomes 35.
		return (int) (adj * (rat - 50) + 50);
	}

}
