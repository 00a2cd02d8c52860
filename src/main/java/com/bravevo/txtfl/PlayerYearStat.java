/*
 * Holds one player's season statistics as mutable counters. The counters are filled by setters or
 * by the chainable add* methods, which each return this. addScaled, and add on top of it, merge
 * one stat object into another, truncating each scaled count to an int. Derived rates such as
 * completion percentage, the four passer-rating parts and the per-game or per-attempt averages are
 * computed on demand from the current fields, and each rate returns 0 when its divisor is 0. toCsv
 * and headerNames give 38 matching columns, and buildReport reads each Player's stats through
 * getStats to build eight text tables that TextFormatter.formatTable lays out.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * PlayerYearStat corresponds to one year of career statistics for a player.
 */
public class PlayerYearStat implements Serializable
{
	/**
	 * Fixed serialization id: changing it makes Java serialization reject objects that were
	 * written with the old value.
	 */
	private static final long serialVersionUID = -6399184499304012574L;

	public static final String[] statCategories = {"pass","rush","rec","kickoff","punt","FG"};
	
	private int year = 0;
	private int pay = 0;
        /**
         * Starts at 1 rather than 0, so a new object divides by 1 in the per-game rates, and
         * addGames adds on top of this starting value.
         */
        private int games = 1;
	/**
	 * Stays at -1 until setPlayerID is called, and gameID likewise until setGameID; neither field
	 * goes into toCsv.
	 */
	private int playerID = -1;
	private int gameID = -1;
	private int passAtt = 0;
	private int passCmp = 0;
	private int passYds = 0;
	private int passTD = 0;
	private int passInt = 0;
	private int sacked = 0;
	private int sackedYds = 0;
	private int receiveTarget = 0;
	private int receptions = 0;
	private int receiveYds = 0;
	private int receiveTD = 0;
	private int runAtt = 0;
	private int runYds = 0;
	private int runTD = 0;
	/**
	 * Tackles and defensive sacks are doubles so that fractional credit survives; addScaled adds
	 * them without truncating.
	 */
	private double defTk = 0;
	private double defSack = 0;
	private int defInt = 0;
	private int defIntYds = 0;
	private int defIntTD = 0;
	private int fumbles = 0;
	private int fumblesLost = 0;
	private int fumblesForced = 0;
	private int fumblesRecovered = 0;
	
	private int kickAtt = 0;
	private int kickYds = 0;
	private int kickRetAtt = 0;
	private int kickRetYds = 0;
	private int kickRetTD = 0;
	private int kickFGAtt = 0;
	private int kickFG = 0;
	private int kickFGBlk = 0;
	/**
	 * Longest field goal: addScaled merges it with Math.max instead of summing.
	 */
	private int kickFGLg = 0;
	private int xpa = 0;
	private int xpm = 0;
	
	private int puntAtt = 0;
	private int puntYds = 0;
	private int punt20 = 0;
	
	private int puntRetAtt = 0;
	private int puntRetYds = 0;
	private int puntRetTD = 0;
	
	public PlayerYearStat()
	{
	}

	/**
	 * Adds each stat of 'add', multiplied by 'mult' and truncated, to 'src'; the longest field
	 * goal is the longer of the two.
	 * The year of 'src' is taken from 'add' only if it is not yet set.
	 */
	public static PlayerYearStat addScaled(PlayerYearStat src, PlayerYearStat add, double mult)
	{
		// Only an unset year (0) is filled, so the first object merged into an empty accumulator
		// fixes the year and later merges keep it.
		if (src.getYear() == 0)
			src.setYear(add.getYear());
		
		// Each scaled count is truncated toward zero on its own, e.g. 7 TDs with mult 0.5 gives
		// 3.5, which becomes 3, and 1 game with 0.5 adds 0, so the scaled parts need not add up to
		// the scaled whole.
		src.addGames((int) (add.getGames() * mult));
                src.addPassAtt((int) (add.getPassAtt() * mult));
		src.addPassCmp((int) (add.getPassCmp() * mult));  
                src.addPassYds((int) (add.getPassYds() * mult));
		src.addPassTD((int) (add.getPassTD() * mult));
		src.addPassInt((int) (add.getPassInt() * mult));
		src.addReceptions((int) (add.getReceptions() * mult));
		src.addReceiveTarget((int) (add.getReceiveTarget() * mult));
		src.addReceiveYds((int) (add.getReceiveYds() * mult));
		src.addReceiveTD((int) (add.getReceiveTD() * mult));
		src.addRunAtt((int) (add.getRunAtt() * mult));
		src.addRunYds((int) (add.getRunYds() * mult));
		src.addRunTD((int) (add.getRunTD() * mult));
		// No int cast here, so fractions are kept: 3 tackles times 0.5 adds 1.5.
		src.addDefTk(add.getDefTk() * mult);
		src.addKickAtt((int) (add.getKickAtt() * mult));
		src.addKickYds((int) (add.getKickYds() * mult));
		src.addKickFGAtt((int) (add.getKickFGAtt() * mult));
		src.addKickFG((int) (add.getKickFG() * mult));
		src.addKickFGBlk((int) (add.getKickFGBlk() * mult));
		src.addPuntAtt((int) (add.getPuntAtt() * mult));
		src.addPuntYds((int) (add.getPuntYds() * mult));
		src.addPunt20((int) (add.getPunt20() * mult));
		// The longest kick is not scaled by mult, since only the larger of the two values is kept.
		src.setKickFGLg(Math.max(src.getKickFGLg(), add.getKickFGLg()));
		src.addSacked((int) (add.getSacked() * mult));
		src.addSackedYds((int) (add.getSackedYds() * mult));
		src.addDefSack(add.getDefSack() * mult);
		src.addDefInt((int) (add.getDefInt() * mult));
		src.addDefIntYds((int) (add.getDefIntYds() * mult));
		src.addDefIntTD((int) (add.getDefIntTD() * mult));
		src.addFumbles((int) (add.getFumbles() * mult));
		src.addFumblesLost((int) (add.getFumblesLost() * mult));
		src.addFumblesRecovered((int) (add.getFumblesRecovered() * mult));
		src.addFumblesForced((int) (add.getFumblesForced() * mult));
		src.addKickRetAtt((int) (add.getKickRetAtt() * mult));
		src.addKickRetYds((int) (add.getKickRetYds() * mult));
		src.addKickRetTD((int) (add.getKickRetTD() * mult));
		src.addPuntRetAtt((int) (add.getPuntRetAtt() * mult));
		src.addPuntRetYds((int) (add.getPuntRetYds() * mult));
		src.addPuntRetTD((int) (add.getPuntRetTD() * mult));
                src.addXpa((int) (add.getXpa() * mult));
                src.addXpm((int) (add.getXpm() * mult));
		return src;
	}

	/**
	 * Updates 'src' by adding 'add' to it.
	 */
	public static PlayerYearStat add(PlayerYearStat src, PlayerYearStat add)
	{
            // Multiplying an int by 1.0 and casting back gives the same int exactly, so this is a
            // plain field-by-field sum into src, which is changed and returned.
            return addScaled(src,add,1.0);
	}


        /**
         * This returns only a subset of stats as comma-separated columns,
         * in the order given by headerNames().
         */
        public String toCsv() {
            // Column order must match headerNames one for one (38 columns each), so adding a
            // column means editing both methods. year, the IDs, kickFGBlk, kickFGLg and punt20 are
            // left out. defTk and defSack are doubles and print through Double.toString, e.g.
            // "3.0".
            return games
                    + ","+passAtt+","+passCmp+","+passYds+","+passTD+","+passInt            // pass
                    + ","+receptions+","+receiveTarget+","+receiveYds+","+receiveTD      // receive
                    + ","+runAtt+","+runYds+","+runTD                                 // rush
                    + ","+defTk                                                        // defense
                    + ","+kickAtt+","+kickYds+","+kickFGAtt+","+kickFG                 // kicks
                    + ","+puntAtt+","+puntYds                                   // punt
                    + ","+sacked+","+sackedYds+","+defSack+","+defInt+","+defIntYds
                    +","+defIntTD+","+fumbles+","+fumblesLost+","+fumblesRecovered+","+fumblesForced
                    + ","+kickRetAtt+","+kickRetYds+","+kickRetTD                     //ret
                    + ","+puntRetAtt+","+puntRetYds+","+puntRetTD                     //ret
                    + ","+xpa+","+xpm;
        }
         

        /**
         * Builds a text report of the players' stats, one table per category.
         */
        public static String buildReport(int[] colSize, Player[] players)
	{
		// Default-locale number format capped at one fraction digit, e.g. 62.5 prints as "62.5"
		// and 66.666... as "66.7"; the decimal and grouping signs follow the locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);

		// Alias used only to pass each finished table to TextFormatter.formatTable in turn.
		String[][] table;
		// Each table starts with 10 rows, and row 0 is the header; the row counter starts at 0 and
		// is increased before each write, so the first player lands in row 1, and rows past the
		// last filled one stay null.
		String[][] passTable = new String[10][3];
		passTable[0] = new String[] { "Player", "Att/Cmp-%", "Yd-TD-INT" };
		int passRow = 0;

		String[][] recTable = new String[10][3];
		recTable[0] = new String[] { "Player", "Rec-Yd-Avg", "TD-Fum-FbL" };
		int recRow = 0;

		String[][] rushTable = new String[10][3];
		rushTable[0] = new String[] { "Player", "Rush-Yd-Avg", "TD-Fum-FbL" };
		int rushRow = 0;

		String[][] defTable = new String[10][3];
		defTable[0] = new String[] { "Player", "Tk-Sck", "Int-Yd-TD" };
		int defRow = 0;

		String[][] kickTable = new String[10][3];
		kickTable[0] = new String[] { "Player", "FGA-FGM-Lng", "XPA-XPM-%" };
		int kickRow = 0;

		String[][] puntTable = new String[10][3];
		puntTable[0] = new String[] { "Player", "Punt-Yd-Avg", "" };
		int puntRow = 0;

		String[][] puntRetTable = new String[10][3];
		puntRetTable[0] = new String[] { "Player", "Ret-Yd-Avg", "TD" };
		int puntRetRow = 0;
		
		String[][] kickRetTable = new String[10][3];
		kickRetTable[0] = new String[] { "Player", "Ret-Yd-Avg", "TD" };
		int kickRetRow = 0;

		// players must not be null, and each entry must have stats from getStats, because every
		// entry is dereferenced.
		int numPlayers = players.length;
		for (int i = 0; i < numPlayers; ++i)
		{
			PlayerYearStat stats = players[i].getStats();
			String[] line;

			int passAtt = stats.getPassAtt();
			// The row appears only when attempts are positive, which also keeps the division below
			// off zero; e.g. 20 of 32 gives "32/20-62.5".
			if (passAtt > 0)
			{
				line = new String[3];
				int passCmp = stats.getPassCmp();
				String compPct = nf.format((double)passCmp / passAtt * 100);
				line[0] = players[i].getShortName();
				line[1] = passAtt + "/" + passCmp + "-" + compPct;
				line[2] = stats.getPassYds() + "-" + stats.getPassTD() + "-" + stats.getPassInt();

				++passRow;
				// When the next index reaches the array length, the table is replaced by the
				// result of FootballUtils.copyArray before writing, so that result must have room
				// for index passRow.
				if (passRow >= passTable.length)
					passTable = (String[][]) FootballUtils.copyArray(passTable);
				passTable[passRow] = line;
			}

			int recAtt = stats.getReceptions();
			if (recAtt > 0)
			{
				line = new String[3];
				int yds = stats.getReceiveYds();
				line[0] = players[i].getShortName();
				// Yards per catch, e.g. 5 catches for 63 yards gives "5-63-12.6".
				line[1] = recAtt + "-" + yds + "-" + nf.format((double)yds / recAtt);
				// The same season fumble totals are shown in both the receiving and the rushing
				// rows, since they are not split by play type.
				line[2] = stats.getReceiveTD() + "-" + stats.getFumbles() + "-"
						+ stats.getFumblesLost();

				++recRow;
				if (recRow >= recTable.length)
					recTable = (String[][]) FootballUtils.copyArray(recTable);
				recTable[recRow] = line;
			}

			int runAtt = stats.getRunAtt();
			if (runAtt > 0)
			{
				line = new String[3];
				int yds = stats.getRunYds();
				line[0] = players[i].getShortName();
				line[1] = runAtt + "-" + yds + "-" + nf.format((double)yds / runAtt);
				line[2] = stats.getRunTD() + "-" + stats.getFumbles() + "-"
						+ stats.getFumblesLost();

				++rushRow;
				if (rushRow >= rushTable.length)
					rushTable = (String[][]) FootballUtils.copyArray(rushTable);
				rushTable[rushRow] = line;
			}

			double tk = stats.getDefTk();
			int ints = stats.getDefInt();
			// A player qualifies on tackles or interceptions only; a player with sacks but no
			// tackles or interceptions gets no defense row.
			if (tk > 0 || ints > 0)
			{
				line = new String[3];
				double sck = stats.getDefSack();
				line[0] = players[i].getShortName();
				line[1] = nf.format(tk) + "-" + nf.format(sck);
				line[2] = ints + "-" + stats.getDefIntYds() + "-" + stats.getDefIntTD();

				++defRow;
				if (defRow >= defTable.length)
					defTable = (String[][]) FootballUtils.copyArray(defTable);
				defTable[defRow] = line;
			}

			int fga = stats.getKickFGAtt();
			int xpa = stats.getXpa();
			// A kicker qualifies on field goal tries or extra point tries; the middle column shows
			// attempts, makes and longest, with no percentage.
			if (fga > 0 || xpa > 0)
			{
				line = new String[3];
				String xpPct;
				int xpm = stats.getXpm();
				// With no extra point tries the percentage prints as "-" instead of dividing by
				// zero; otherwise 3 of 4 prints as "75".
				if (xpa == 0)
				{
					xpPct = "-";
				}
				else
					xpPct = nf.format((double)xpm / xpa * 100);
				line[0] = players[i].getShortName();
				line[1] = fga + "-" + stats.getKickFG() + "-" + stats.getKickFGLg();
				line[2] = xpa + "-" + xpm + "-" + xpPct;

				++kickRow;
				if (kickRow >= kickTable.length)
					kickTable = (String[][]) FootballUtils.copyArray(kickTable);
				kickTable[kickRow] = line;
			}

			int puntAtt = stats.getPuntAtt();
			if (puntAtt > 0)
			{
				line = new String[3];
				int yds = stats.getPuntYds();
				line[0] = players[i].getShortName();
				line[1] = puntAtt + "-" + yds + "-" + nf.format((double)yds / puntAtt);
				// Punting has no second stat column, so an empty string keeps every row three
				// cells wide for the formatter.
				line[2] = "";

				++puntRow;
				if (puntRow >= puntTable.length)
					puntTable = (String[][]) FootballUtils.copyArray(puntTable);
				puntTable[puntRow] = line;
			}
			
			int kickRetAtt = stats.getKickRetAtt();
			if (kickRetAtt > 0)
			{
				line = new String[3];
				int yds = stats.getKickRetYds();
				line[0] = players[i].getShortName();
				line[1] = kickRetAtt + "-" + yds + "-" + nf.format((double)yds / kickRetAtt);
				// Concatenating with "" turns the TD count into a String for the cell.
				line[2] = "" + stats.getKickRetTD();

				++kickRetRow;
				if (kickRetRow >= kickRetTable.length)
					kickRetTable = (String[][]) FootballUtils.copyArray(kickRetTable);
				kickRetTable[kickRetRow] = line;
			}
			
			int puntRetAtt = stats.getPuntRetAtt();
			if (puntRetAtt > 0)
			{
				line = new String[3];
				int yds = stats.getPuntRetYds();
				line[0] = players[i].getShortName();
				line[1] = puntRetAtt + "-" + yds + "-" + nf.format((double)yds / puntRetAtt);
				line[2] = "" + stats.getPuntRetTD();

				++puntRetRow;
				if (puntRetRow >= puntRetTable.length)
					puntRetTable = (String[][]) FootballUtils.copyArray(puntRetTable);
				puntRetTable[puntRetRow] = line;
			}
		}

		// Sections go out in a fixed order: passing, receiving, rushing, defense, kicking,
		// punting, kickoff returns, then punt returns. Each section has a title line and its
		// formatted table, and sections after the first are preceded by an extra line separator
		// that leaves a blank line.
		StringBuffer sb = new StringBuffer();
		table = passTable;
		sb.append("PASSING" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);

		table = recTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("RECEIVING" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);

		table = rushTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("RUSHING" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);

		table = defTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("DEFENSE" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);

		table = kickTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("KICKING" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);

		table = puntTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("PUNTING" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);
		
		table = kickRetTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("KICKOFF RETURNS" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);
		
		table = puntRetTable;
		sb.append(FootballUtils.LINE_SEPARATOR);
		sb.append("PUNT RETURNS" + FootballUtils.LINE_SEPARATOR);
		sb.append(TextFormatter.formatTable(table, colSize) + FootballUtils.LINE_SEPARATOR);

		return sb.toString();
	}

	/**
	 * A null team gives an empty report; otherwise the team's players go to buildReport, with
	 * colSize moved to the first argument.
	 */
	public static String buildTeamReport(Team team, int[] colSize)
	{
		if (team == null)
			return "";
		return buildReport(colSize, team.getPlayers());
	}
	
	/**
	 * Each key test matches two spellings regardless of case, e.g. "PASSCOMP" also matches; a null
	 * key throws NullPointerException because it is the receiver of equalsIgnoreCase.
	 */
	public static boolean isPassCmpKey(String key)
	{
		return key.equalsIgnoreCase("passCmp") || key.equalsIgnoreCase("passComp");
	}
	public static boolean isPassYdsKey(String key)
	{
		return key.equalsIgnoreCase("passYds") || key.equalsIgnoreCase("passYard");
	}
	public static boolean isPassTdKey(String key)
	{
		return key.equalsIgnoreCase("passTDs") || key.equalsIgnoreCase("passTD");
	}
	public static boolean isRecYdsKey(String key)
	{
		return key.equalsIgnoreCase("recYds") || key.equalsIgnoreCase("recYard");
	}
	public static boolean isRecTdKey(String key)
	{
		return key.equalsIgnoreCase("recTDs") || key.equalsIgnoreCase("recTD");
	}
	public static boolean isRushYdsKey(String key)
	{
		return key.equalsIgnoreCase("rushYds") || key.equalsIgnoreCase("rushYard");
	}
	public static boolean isRushTdKey(String key)
	{
		return key.equalsIgnoreCase("rushTDs") || key.equalsIgnoreCase("rushTD");
	}
	
	/**
	 * A percentage from 0 to 100 rather than a fraction, e.g. 20 of 32 gives 62.5; no attempts
	 * gives 0.
	 */
	public double passCompPct()
	{
		return passAtt == 0 ? 0 : (double)passCmp / passAtt * 100;
	}

        /**
         * completion percentage is a component of passer rating.
         * This function is not the complete passer rating amount, but just the one score.
         */
	public double completionScore()
	{
		double cpct = passCompPct();
		// 30% maps to 0, and each point above it adds 0.05, e.g. 65% gives (65-30)*0.05 = 1.75;
		// the result is clamped to 0..2.375, so 77.5% and above hits the cap.
		cpct = (cpct - 30) * .05;
		cpct = cpct < 0 ? 0 : cpct;
		cpct = cpct > 2.375 ? 2.375 : cpct;
		return cpct;
	}

	public double yardsPerAttempt()
	{
		return passAtt == 0 ? 0 : ((double)passYds / (double)passAtt);
	}
        /**
         * Yards per attempt is a component of passer rating.
         * This function is not the complete passer rating amount, but just the one score.
         */
	public double yardsScore()
	{
		double ypa = yardsPerAttempt();
		// 3 yards per attempt maps to 0, and each yard above it adds 0.25, e.g. 8.0 gives 1.25;
		// the cap of 2.375 is reached at 12.5 yards.
		ypa = (ypa - 3) * 0.25;
		ypa = ypa < 0 ? 0 : ypa;
		ypa = ypa > 2.375 ? 2.375 : ypa;
		return ypa;
	}
	
	public double tdPerAttempt()
	{
		return passAtt == 0 ? 0 : ((double)passTD / (double)passAtt);
	}
        /**
         * Touchdown percentage is a component of passer rating.
         * This function is not the complete passer rating amount, but just the one score.
         */
	public double tdScore()
	{
		double td = tdPerAttempt();
		// The TD rate is a fraction, so 20 turns 5% (0.05) into 1.0; the cap of 2.375 is reached
		// at 11.875%, and there is no lower clamp.
		td = td * 20;
		td = td > 2.375 ? 2.375 : td;
		return td;
	}

	public double intPerAttempt()
	{
		return passAtt == 0 ? 0 : ((double)passInt / (double)passAtt);
	}
        /**
         * Interception percentage is a component of passer rating.
         * This function is not the complete passer rating amount, but just the one score.
         */
	public double intScore()
	{
		double ip = intPerAttempt();
		// Interceptions subtract from the maximum: 2% (0.02) gives 2.375 - 0.5 = 1.875, and the
		// score hits 0 at 9.5%.
		ip = 2.375 - (ip * 25);
		ip = ip < 0 ? 0 : ip;
		return ip;
	}

	public double passerRating()
	{
		// The four parts, each at most 2.375, are summed, divided by 6 and scaled by 100, so the
		// maximum is about 158.3. With 65%, 8.0 yards, 5% TDs and 2% INTs the sum is 5.875, which
		// rates 97.9. With zero attempts only intScore is nonzero (2.375), so the rating is about
		// 39.6, not 0.
		return (completionScore() + yardsScore() + tdScore() + intScore()) / 6.0 * 100.0;
	}
        
	public double yardsPerReception()
	{
		// receptions is widened to double for the compare, so this is simply a zero check before
		// dividing.
		return Double.compare(receptions, 0) == 0 ? 0 : (double)receiveYds / receptions;
	}

	public double receptionsPerGame()
	{
		// games is 1 on a new object; the check covers an explicit setGames(0).
		return (games == 0) ? 0 : (double)receptions / games;
	}

	public double yardsPerCarry()
	{
		return runAtt == 0 ? 0 : (double)runYds / runAtt;
	}

	public double tacklesPerGame()
	{
		return (games == 0) ? 0 : defTk / games;
	}

	public double kickYardsPerAttempt()
	{
		return kickAtt == 0 ? 0 : (double)kickYds / kickAtt;
	}

	public double fieldGoalPct()
	{
		// Returns a fraction from 0 to 1, unlike passCompPct, which returns a percentage; e.g. 9
		// of 12 gives 0.75.
		return kickFGAtt == 0 ? 0 : (double)kickFG / kickFGAtt;
	}

	public double extraPointPct()
	{
		// Also a fraction from 0 to 1, with 0 when there are no tries.
		return xpa == 0 ? 0 : (double)xpm / xpa;
	}

	public double puntAverage()
	{
		return puntAtt == 0 ? 0 : (double)puntYds / puntAtt;
	}
	
	public int getYear()
	{
		return year;
	}

	public int getGames()
	{
		return games;
	}

	// Pass stats
	public int getPassAtt()
	{
		return passAtt;
	}

	public int getPassCmp()
	{
		return passCmp;
	}

	public int getPassYds()
	{
		return passYds;
	}

	public int getPassTD()
	{
		return passTD;
	}

	public int getPassInt()
	{
		return passInt;
	}

	// Receive stats
	public int getReceiveTarget()
	{
		return receiveTarget;
	}

	public int getReceptions()
	{
		return receptions;
	}

	public int getReceiveYds()
	{
		return receiveYds;
	}

	public int getReceiveTD()
	{
		return receiveTD;
	}
	
	// Rush stats
	public int getRunAtt()
	{
		return runAtt;
	}

	public int getRunYds()
	{
		return runYds;
	}

	public int getRunTD()
	{
		return runTD;
	}

	// Defense stats
	public double getDefTk()
	{
		return defTk;
	}

	// kicks
	public int getKickAtt()
	{
		return kickAtt;
	}

	// kicks
	public int getKickYds()
	{
		return kickYds;
	}

	// Kick Return stats
        public int getKickRetAtt()
        {
            return kickRetAtt;
        }
        public int getKickRetYds()
        {
            return kickRetYds;
        }
        public int getKickRetTD()
        {
            return kickRetTD;
        }
        
	// FG
	public int getKickFGAtt()
	{
		return kickFGAtt;
	}

	// FG
	public int getKickFG()
	{
		return kickFG;
	}

	// FG
	public int getKickFGBlk()
	{
		return kickFGBlk;
	}

	// FG
	public int getKickFGLg()
	{
		return kickFGLg;
	}

	// Extra points
	public int getXpa()
	{
		return xpa;
	}

	public int getXpm()
	{
		return xpm;
	}

	// Punt
	public int getPuntAtt()
	{
		return puntAtt;
	}

	public int getPuntYds()
	{
		return puntYds;
	}

	public int getPunt20()
	{
		return punt20;
	}

	// Punt Return
        public int getPuntRetAtt()
        {
            return puntRetAtt;
        }
        public int getPuntRetYds()
        {
            return puntRetYds;
        }
        public int getPuntRetTD()
        {
            return puntRetTD;
        }
        
	public int getSacked()
	{
		return sacked;
	}

	public int getSackedYds()
	{
		return sackedYds;
	}

	public double getDefSack()
	{
		return defSack;
	}

	public int getDefInt()
	{
		return defInt;
	}

	public int getDefIntYds()
	{
		return defIntYds;
	}

	public int getDefIntTD()
	{
		return defIntTD;
	}

	// Fumble
	public int getFumbles()
	{
		return fumbles;
	}

	public int getFumblesLost()
	{
		return fumblesLost;
	}

	public int getFumblesForced()
	{
		return fumblesForced;
	}

	public int getFumblesRecovered()
	{
		return fumblesRecovered;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public void setPlayerID(int id)
	{
		this.playerID = id;
	}

	public void setGameID(int id)
	{
		this.gameID = id;
	}

	public void setGames(int games)
	{
		// Replaces the starting value of 1; a 0 here makes receptionsPerGame and tacklesPerGame
		// return 0.
		this.games = games;
	}

	public void setPassAtt(int passAtt)
	{
		this.passAtt = passAtt;
	}

	public void setPassCmp(int passCmp)
	{
		this.passCmp = passCmp;
	}

	public void setPassYds(int passYds)
	{
		this.passYds = passYds;
	}

	public void setPassTD(int passTD)
	{
		this.passTD = passTD;
	}

	public void setPassInt(int passInt)
	{
		this.passInt = passInt;
	}

	public void setReceiveTarget(int receiveTarget)
	{
		this.receiveTarget = receiveTarget;
	}

	public void setReceptions(int receptions)
	{
		this.receptions = receptions;
	}

	public void setReceiveYds(int receiveYds)
	{
		this.receiveYds = receiveYds;
	}

	public void setReceiveTD(int receiveTD)
	{
		this.receiveTD = receiveTD;
	}

	public void setRunAtt(int runAtt)
	{
		this.runAtt = runAtt;
	}

	public void setRunYds(int runYds)
	{
		this.runYds = runYds;
	}

	public void setRunTD(int runTD)
	{
		this.runTD = runTD;
	}

	public void setDefTk(double defTk)
	{
		this.defTk = defTk;
	}

	public void setKickAtt(int kickAtt)
	{
		this.kickAtt = kickAtt;
	}

	public void setKickYds(int kickYds)
	{
		this.kickYds = kickYds;
	}

	public void setKickFGAtt(int kickFGAtt)
	{
		this.kickFGAtt = kickFGAtt;
	}

	public void setKickFG(int kickFG)
	{
		this.kickFG = kickFG;
	}

	public void setKickFGBlk(int kickFGBlk)
	{
		this.kickFGBlk = kickFGBlk;
	}

	public void setKickFGLg(int kickFGLg)
	{
		// Overwrites the longest kick outright, whereas addScaled keeps the larger of the two.
		this.kickFGLg = kickFGLg;
	}

	public void setPuntAtt(int puntAtt)
	{
		this.puntAtt = puntAtt;
	}

	public void setPuntYds(int puntYds)
	{
		this.puntYds = puntYds;
	}

	public void setPunt20(int punt20)
	{
		this.punt20 = punt20;
	}

	public void setSacked(int sacked)
	{
		this.sacked = sacked;
	}

	public void setSackedYds(int sackedYds)
	{
		this.sackedYds = sackedYds;
	}

	public void setDefSack(double defSack)
	{
		this.defSack = defSack;
	}

	public void setDefInt(int defInt)
	{
		this.defInt = defInt;
	}

	public void setDefIntYds(int defIntYds)
	{
		this.defIntYds = defIntYds;
	}

	public void setDefIntTD(int defIntTD)
	{
		this.defIntTD = defIntTD;
	}

	public void setFumbles(int fumbles)
	{
		this.fumbles = fumbles;
	}

	public void setFumblesLost(int fumblesLost)
	{
		this.fumblesLost = fumblesLost;
	}

	public void setFumblesRecovered(int fumblesRecovered)
	{
		this.fumblesRecovered = fumblesRecovered;
	}

	public void setFumblesForced(int fumblesForced)
	{
		this.fumblesForced = fumblesForced;
	}

        public void setKickRetAtt(int kickRetAtt)
        {
            this.kickRetAtt = kickRetAtt;
        }
        
        public void setKickRetYds(int kickRetYds)
        {
            this.kickRetYds = kickRetYds;
        }
        
        public void setKickRetTD(int kickRetTD)
        {
            this.kickRetTD = kickRetTD;
        }
        
        public void setPuntRetAtt(int puntRetAtt)
        {
            this.puntRetAtt = puntRetAtt;
        }
        
        public void setPuntRetYds(int puntRetYds)
        {
            this.puntRetYds = puntRetYds;
        }
        
        public void setPuntRetTD(int puntRetTD)
        {
            this.puntRetTD = puntRetTD;
        }
        
        public void setXpa(int xpa)
        {
            this.xpa = xpa;
        }
        
        public void setXpm(int xpm)
        {
            this.xpm = xpm;
        }
        
	public PlayerYearStat addGames(int i)
	{
		// Each add* method adds a signed amount and returns this, so calls can be chained; a
		// negative amount subtracts, and sums past the int range wrap around as in any Java int
		// sum.
		games += i;
		return this;
	}

	public PlayerYearStat addPassAtt(int i)
	{
		passAtt += i;
		return this;
	}

	public PlayerYearStat addPassCmp(int i)
	{
		passCmp += i;
		return this;
	}

	public PlayerYearStat addPassYds(int i)
	{
		passYds += i;
		return this;
	}

	public PlayerYearStat addPassTD(int i)
	{
		passTD += i;
		return this;
	}

	public PlayerYearStat addPassInt(int i)
	{
		passInt += i;
		return this;
	}

	public PlayerYearStat addReceiveTarget(int i)
	{
		receiveTarget += i;
		return this;
	}

	public PlayerYearStat addReceptions(int i)
	{
		receptions += i;
		return this;
	}

	public PlayerYearStat addReceiveYds(int i)
	{
		receiveYds += i;
		return this;
	}

	public PlayerYearStat addReceiveTD(int i)
	{
		receiveTD += i;
		return this;
	}

	public PlayerYearStat addRunAtt(int i)
	{
		runAtt += i;
		return this;
	}

	public PlayerYearStat addRunYds(int i)
	{
		runYds += i;
		return this;
	}

	public PlayerYearStat addRunTD(int i)
	{
		runTD += i;
		return this;
	}

	public PlayerYearStat addDefTk(double i)
	{
		// Double accumulation, so fractional credit from addScaled is kept exactly as passed.
		defTk += i;
		return this;
	}

	public PlayerYearStat addKickAtt(int i)
	{
		kickAtt += i;
		return this;
	}

	public PlayerYearStat addKickYds(int i)
	{
		kickYds += i;
		return this;
	}

	public PlayerYearStat addKickRetAtt(int i)
	{
            kickRetAtt += i;
            return this;
	}

	public PlayerYearStat addKickRetYds(int i)
	{
            kickRetYds += i;
            return this;
	}

	public PlayerYearStat addKickRetTD(int i)
	{
            kickRetTD += i;
            return this;
	}

	public PlayerYearStat addKickFGAtt(int i)
	{
		kickFGAtt += i;
		return this;
	}

	public PlayerYearStat addKickFG(int i)
	{
		kickFG += i;
		return this;
	}

	public PlayerYearStat addKickFGBlk(int i)
	{
		kickFGBlk += i;
		return this;
	}

	public PlayerYearStat addXpa(int i)
	{
            xpa += i;
            return this;
	}

	public PlayerYearStat addXpm(int i)
	{
            xpm += i;
            return this;
	}

	public PlayerYearStat addPuntAtt(int i)
	{
		puntAtt += i;
		return this;
	}

	public PlayerYearStat addPuntYds(int i)
	{
		puntYds += i;
		return this;
	}

	public PlayerYearStat addPunt20(int i)
	{
		// Punts inside the 20 are counted here, but toCsv and buildReport never show them.
		punt20 += i;
		return this;
	}

        public PlayerYearStat addPuntRetAtt(int i)
        {
            puntRetAtt += i;
            return this;
        }

        public PlayerYearStat addPuntRetTD(int i)
        {
            puntRetTD += i;
            return this;
        }

        public PlayerYearStat addPuntRetYds(int i)
        {
            puntRetYds += i;
            return this;
        }

        
	public PlayerYearStat addSacked(int i)
	{
		sacked += i;
		return this;
	}

	public PlayerYearStat addSackedYds(int i)
	{
		sackedYds += i;
		return this;
	}

	public PlayerYearStat addDefSack(double i)
	{
		// Double like defTk, so split sacks such as 0.5 add up without truncation.
		defSack += i;
		return this;
	}

	public PlayerYearStat addDefInt(int i)
	{
		defInt += i;
		return this;
	}

	public PlayerYearStat addDefIntYds(int i)
	{
		defIntYds += i;
		return this;
	}

	public PlayerYearStat addDefIntTD(int i)
	{
		defIntTD += i;
		return this;
	}

	public PlayerYearStat addFumbles(int i)
	{
		fumbles += i;
		return this;
	}

	public PlayerYearStat addFumblesLost(int i)
	{
		fumblesLost += i;
		return this;
	}

	public PlayerYearStat addFumblesForced(int i)
	{
		fumblesForced += i;
		return this;
	}

	public PlayerYearStat addFumblesRecovered(int i)
	{
		fumblesRecovered += i;
		return this;
	}

        public static String headerNames() {
		// Names the 38 toCsv columns in the same order, e.g. "recRec,recTarget" matches receptions
		// then receiveTarget and "FR,FF" matches recovered then forced; any change must be made in
		// both methods.
		return "G,passAtt,passCmp,passYds,passTDs,passInt,recRec,recTarget,recYds,recTDs,rushAtt,rushYds,rushTDs,tackle,kickoffAtt,kickoffYds,FGA,FGM,puntAtt,puntYds,sacked,sackedYds,sack,defInt,defIntYds,defIntTD,fbl,FL,FR,FF,kickRetAtt,kickRetYds,kickRetTD,puntRetAtt,puntRetYds,puntRetTD,XPA,XPM";
        }

}
