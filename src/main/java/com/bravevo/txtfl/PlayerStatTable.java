/*
 * Builds display tables of player statistics, one per category (passing, receiving, rushing,
 * defense, kicking, punting, returns), each holding a header row and one row of formatted strings
 * per player. buildTables picks a stat record for each player according to statType, then appends
 * a row to every category where that player has any activity. The results come back in a Hashtable
 * keyed by the strings in categoryKeys. All tables share one static NumberFormat, which is set to
 * one fraction digit each time buildTables runs.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class PlayerStatTable implements Serializable{

	private static final long serialVersionUID = 6996835359267876039L;
	/**
	 * Uses the default locale and is reconfigured inside buildTables before any value is
	 * formatted.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * These match the map keys used in buildTables. In each header array the first entry labels
     * the name column and the rest follow the order of the row values.
     */
    public static final String[] categoryKeys = { "pass", "reception", "rush", "defense", "k", "punt", "return" };
    public static final String[] passHeaders = { "Passing Stats", "C/Att", "Pct", "Yds", "TDs", "INT", "Rtg" };
    public static final String[] receivingHeaders = { "Receiving Stats", "Rec", "Yds", "Avg", "TD", "Tgt" };
    public static final String[] rushingHeaders = { "Rushing Stats", "Car", "Yds", "Avg", "TD", "FBL" };
    public static final String[] defenseHeaders = { "Defensive Stats", "Tkl", "INT", "Yds", "TD", "Sacks", "FF", "FR" };
    public static final String[] kickingHeaders = { "Kicking Stats", "FG", "Pct", "Long", "XP", "Pts" };
    public static final String[] puntingHeaders = { "Punting Stats", "Tot", "Yds", "Avg", "-20" };
    public static final String[] returnHeaders = { "Returns Stats", "Kick", "Yds", "Avg", "TD", "Punt", "Yds", "Avg", "TD" };

    private String[] headers = null;
    private ArrayList<String[]> stats = null;

    /**
     * Stores the given references without copying them, so rows added to the list later show up in
     * this table.
     */
    public PlayerStatTable(String[] headers, ArrayList<String[]> stats) {
	this.headers = headers;
	this.stats = stats;
    }

    public static Hashtable<String, PlayerStatTable> buildTables(Player[] players, int statType) {

	Hashtable<String, PlayerStatTable> statTables = new Hashtable<String, PlayerStatTable>();

	ArrayList<String[]> passStats = new ArrayList<String[]>();
	ArrayList<String[]> receivingStats = new ArrayList<String[]>();
	ArrayList<String[]> rushingStats = new ArrayList<String[]>();
	ArrayList<String[]> defenseStats = new ArrayList<String[]>();
	ArrayList<String[]> kickingStats = new ArrayList<String[]>();
	ArrayList<String[]> puntingStats = new ArrayList<String[]>();
	ArrayList<String[]> returnStats = new ArrayList<String[]>();

	// Tables are put into the map before any rows exist; this works because each table holds the
	// very list that the loop below fills.
	statTables.put("pass", new PlayerStatTable(passHeaders, passStats));
	statTables.put("reception", new PlayerStatTable(receivingHeaders, receivingStats));
	statTables.put("rush", new PlayerStatTable(rushingHeaders, rushingStats));
	statTables.put("defense", new PlayerStatTable(defenseHeaders, defenseStats));
	statTables.put("k", new PlayerStatTable(kickingHeaders, kickingStats));
	statTables.put("punt", new PlayerStatTable(puntingHeaders, puntingStats));
	statTables.put("return", new PlayerStatTable(returnHeaders, returnStats));

	numberFormat.setMaximumFractionDigits(1);

	int numPlayers = players.length;
	for (int i = 0; i < numPlayers; i++) {
	    // The array is treated as a filled prefix, so any players after the first null slot are
	    // never read.
	    if (players[i] == null) {
		break;
	    }

	    String name = players[i].getName();
	    PlayerYearStat stat;
	    // 1 selects career stats, 2 combines career and year stats, anything else the year stats
	    switch (statType) {
	    case 1:
		stat = players[i].getTotStats();
		break;
	    case 2:
		// Adds the career totals and then the current-year stats onto a new empty record.
		stat = PlayerYearStat.add(PlayerYearStat.add(new PlayerYearStat(), players[i].getTotStats()), players[i].getStats());
		break;
	    default:
		stat = players[i].getStats();
		break;
	    }

	    int passAttempts = stat.getPassAtt();
	    if (passAttempts > 0) {
		int passCompletions = stat.getPassCmp();
		String complPct = "-";
		if (passAttempts == 0) {
		    complPct = "-";
		} else {
		    // For example, 15 completions on 24 attempts gives 62.5%.
		    complPct = numberFormat.format(((double) passCompletions / (double) passAttempts) * 100) + "%";
		}
		String[] playerStats = { name, passCompletions + "/" + passAttempts, complPct, stat.getPassYds() + "",
			stat.getPassTD() + "", stat.getPassInt() + "", numberFormat.format(stat.passerRating()) };
		passStats.add(playerStats);
	    }

	    int catches = stat.getReceptions();
	    if (catches > 0) {
		int catchYards = stat.getReceiveYds();
		// Yards per catch with one fraction digit; for example, 52 yards on 7 catches is 7.428…,
		// shown as 7.4.
		String[] playerStats = { name, catches + "", catchYards + "",
			numberFormat.format(((double) catchYards / catches)), stat.getReceiveTD() + "", stat.getReceiveTarget() + "" };
		receivingStats.add(playerStats);
	    }

	    int carries = stat.getRunAtt();
	    if (carries > 0) {
		int rushYards = stat.getRunYds();
		String[] playerStats = { name, carries + "", rushYards + "",
			numberFormat.format(((double) rushYards / carries)), stat.getRunTD() + "", stat.getFumblesLost() + "" };
		rushingStats.add(playerStats);
	    }

	    // Tackles are fractional values and are formatted rather than concatenated, so a split
	    // tackle shows as, for example, 3.5.
	    double tackles = stat.getDefTk();
	    int interceptions = stat.getDefInt();
	    if (tackles > 0 || interceptions > 0) {
		double sacks = stat.getDefSack();
		String[] playerStats = { name, numberFormat.format(tackles), interceptions + "", stat.getDefIntYds() + "",
			stat.getDefIntTD() + "", numberFormat.format(sacks), stat.getFumblesForced() + "", stat.getFumblesRecovered() + "" };
		defenseStats.add(playerStats);
	    }

	    int fgm = stat.getKickFG();
	    int xpm = stat.getXpm();
	    // A row appears only when the kicker made at least one field goal or extra point; a kicker
	    // with only misses is left out.
	    if (fgm > 0 || xpm > 0) {
		int fga = stat.getKickFGAtt();
		String fgPct = "-";
		if (fga == 0) {
		    fgPct = "-";
		} else {
		    fgPct = numberFormat.format(((double) fgm / (double) fga) * 100) + "%";
		}
		int xpa = stat.getXpa();
		// Points come only from made kicks, for example 2 field goals and 3 extra points give
		// 2*3+3 = 9.
		int score = fgm * 3 + xpm;
		String[] playerStats = { name, fgm + "/" + fga, fgPct, stat.getKickFGLg() + "", xpm + "/" + xpa, score + "" };
		kickingStats.add(playerStats);
	    }

	    int punts = stat.getPuntAtt();
	    if (punts > 0) {
		String[] playerStats = { name, punts + "", stat.getPuntYds() + "", numberFormat.format(stat.puntAverage()),
			stat.getPunt20() + "" };
		puntingStats.add(playerStats);
	    }

	    int kickReturns = stat.getKickRetAtt();
	    int puntReturns = stat.getPuntRetAtt();
	    // Either kind of return puts the player in the table; the side with no attempts shows "-"
	    // as its average instead of dividing by zero.
	    if (kickReturns > 0 || puntReturns > 0) {
		int kickReturnYards = stat.getKickRetYds();
		String kickYardsPerReturn = "-";
		if (kickReturns == 0) {
		    kickYardsPerReturn = "-";
		} else {
		    kickYardsPerReturn = numberFormat.format((double) kickReturnYards / (double) kickReturns);
		}
		int puntReturnYards = stat.getPuntRetYds();
		String puntYardsPerReturn = "-";
		if (puntReturns == 0) {
		    puntYardsPerReturn = "-";
		} else {
		    puntYardsPerReturn = numberFormat.format((double) puntReturnYards / (double) puntReturns);
		}
		String[] playerStats = { name, kickReturns + "", kickReturnYards + "", kickYardsPerReturn,
			stat.getKickRetTD() + "", puntReturns + "", puntReturnYards + "", puntYardsPerReturn, stat.getPuntRetTD() + "" };
		returnStats.add(playerStats);
	    }

	}

	return statTables;
    }

    /**
     * Passes statType 0, which falls to the default branch and uses each player's current-year
     * stats.
     */
    public static Hashtable<String, PlayerStatTable> buildTables(Player[] players) {
	return buildTables(players, 0);
    }

    public String[] getHeaders() {
        return headers;
    }

    /**
     * Returns the list this table holds, not a copy, so changes made through it change the table.
     */
    public ArrayList<String[]> getStats() {
        return stats;
    }
}
