/*
 * Accumulates one team's counts for a game through add methods, and compareStats turns two teams'
 * totals into rows for side-by-side display. Before the yardage rows, compareStats calls
 * sumPlayerStats on each team, which resets passing and rushing yards, fumbles lost and
 * interceptions and rebuilds them from the players' stats. So those four totals come from the
 * players, while first downs, plays, penalties and possession time stay as they were accumulated.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * TeamGameStat.java
 * Team statistics accumulated over a game.
 */
public class TeamGameStat implements Serializable 
{
	private static final long serialVersionUID = -9169469348311156486L;

	/**
	 * Shared by every instance and uses the default locale; compareStats sets it to at most one
	 * fraction digit before formatting yards per play.
	 */
	private static final NumberFormat formatter = NumberFormat.getInstance();
	
	private int firstDownPass = 0;
	private int firstDownRush = 0;
	private int firstDownPenalty = 0;
	private int thirdDownConversion = 0;
	private int thirdDown = 0;
	private int fourthDownConversion = 0;
	private int fourthDownTry = 0;	
	private int totalPlays = 0;
	private int totalSec = 0;	
	private int ydsPass = 0;
	private int ydsRush = 0;
	private int fblLost = 0;
	private int interceptions = 0;
	private int penalties = 0;
	private int ydsPenalties = 0;
	/**Compare stats for two teams
	 */
	public static ArrayList<String[]> compareStats(Team team1, Team team2) {
		// Each row is {label, team1 value, team2 value}; a label starting with "-" marks a sub-row
		// under the row before it.
		ArrayList<String[]> statRefs = new ArrayList<String[]>();
		TeamGameStat stat1 = team1.getGameStat();
		TeamGameStat stat2 = team2.getGameStat();
		// If either team has no game stat the list comes back empty rather than with partial rows.
		if (stat1 == null || stat2 == null) {
			return statRefs;
		}
		formatter.setMaximumFractionDigits(1);
		// first downs
		statRefs.add(new String[]{"First Downs", stat1.getFirstDowns()+"", stat2.getFirstDowns()+""});
		statRefs.add(new String[]{"-First Downs Rushing", stat1.getFirstDownRush()+"", stat2.getFirstDownRush()+""});
		statRefs.add(new String[]{"-First Downs Passing", stat1.getFirstDownPass()+"", stat2.getFirstDownPass()+""});
		statRefs.add(new String[]{"-First Downs By Penalty", stat1.getFirstDownPenalty()+"", stat2.getFirstDownPenalty()+""});
		// Efficiency reads conversions-attempts, so 4 conversions on 11 third downs shows as 4-11.
		statRefs.add(new String[]{"-Third Down Efficiency", stat1.getThirdDownConversion()+"-"+stat1.getThirdDown(), stat2.getThirdDownConversion()+"-"+stat2.getThirdDown()});
		statRefs.add(new String[]{"-Fourth Down Efficiency", stat1.getFourthDownConversion()+"-"+stat1.getFourthDownTry(), stat2.getFourthDownConversion()+"-"+stat2.getFourthDownTry()});
		// total plays
		int numPlays1 = stat1.getTotalPlays();
		int numPlays2 = stat2.getTotalPlays();
		statRefs.add(new String[]{"Total Plays", numPlays1+"", numPlays2+""});
		// yards
		sumPlayerStats(team1);
		sumPlayerStats(team2);
		int totalYards1 = stat1.ydsPass + stat1.ydsRush;
		int totalYards2 = stat2.ydsPass + stat2.ydsRush;
		statRefs.add(new String[]{"Total Yards", totalYards1+"", totalYards2+""});
		// Zero plays shows "-" instead of dividing by zero; 352 total yards over 64 plays gives
		// 352/64 = 5.5.
		statRefs.add(new String[]{"-Yards Per Play", (numPlays1==0)?"-":formatter.format(totalYards1/(double)numPlays1), (numPlays2==0)?"-":formatter.format(totalYards2/(double)numPlays2)});
		statRefs.add(new String[]{"Passing Yards", stat1.ydsPass+"", stat2.ydsPass+""});
		statRefs.add(new String[]{"Rushing Yards", stat1.ydsRush+"", stat2.ydsRush+""});
		// penalties
		statRefs.add(new String[]{"Penalties", stat1.getPenalties() + "-" + stat1.getYdsPenalties(), stat2.getPenalties() + "-" + stat2.getYdsPenalties()});
		// turnovers
		statRefs.add(new String[]{"Turnovers", (stat1.fblLost+stat1.interceptions)+"", (stat2.fblLost+stat2.interceptions)+""});
		// The turnover total above is these two rows added, both rebuilt by sumPlayerStats.
		statRefs.add(new String[]{"-Fumbles Lost", stat1.fblLost+"", stat2.fblLost+""});
		statRefs.add(new String[]{"-Interceptions", stat1.interceptions+"", stat2.interceptions+""});
		// time of possession
		statRefs.add(new String[]{"Time of Possession", TextFormatter.formatClock(stat1.getTotalSec()), TextFormatter.formatClock(stat2.getTotalSec())});
		return statRefs;
	}
	/**Sum stats from player level for a team
	 */
	public static void sumPlayerStats(Team team) {
		Player[] players = team.getPlayers();
		int len = players.length;
		TeamGameStat tgs = team.getGameStat();
		// The four totals are zeroed first so that calling this again, as each compareStats call
		// does, rebuilds rather than double counts them.
		tgs.setYdsPass(0);
		tgs.setYdsRush(0);
		tgs.setFblLost(0);
		tgs.setInterceptions(0);
		for (int i = 0; i < len; i++) {
			Player player = players[i];
			// The player array is read as filled from the front: the first null ends the loop, so
			// players after a gap are not counted.
			if (player == null) {
				break;
			} else {
				PlayerYearStat pys = player.getStats();
				tgs.addYdsPass(pys.getPassYds());
				tgs.addYdsRush(pys.getRunYds());
				tgs.addFblLost(pys.getFumblesLost());
				// A player's passing interceptions are counted as interceptions thrown by the
				// team.
				tgs.addInterceptions(pys.getPassInt());
			}
		}
	}
	/**Get accessors
	 */
	public int getFirstDownPass() {
		return firstDownPass;
	}
	public int getFirstDownRush() {
		return firstDownRush;
	}
	public int getFirstDownPenalty() {
		return firstDownPenalty;
	}
	public int getFirstDowns() {
		// Total first downs is passing plus rushing plus penalty, so 10, 8 and 2 give 20.
		return firstDownPass+firstDownRush+firstDownPenalty;
	}
	public int getThirdDownConversion() {
		return thirdDownConversion;
	}	
	public int getThirdDown() {
		return thirdDown;
	}	
	public int getFourthDownConversion() {
		return fourthDownConversion;
	}	
	public int getFourthDownTry() {
		return fourthDownTry;
	}	
	public int getTotalPlays() {
		return totalPlays;
	}
	public int getTotalSec() {
		return totalSec;
	}
	public int getYdsPass() {
		return ydsPass;
	}
	public int getYdsRush() {
		return ydsRush;
	}
	public int getInterceptions() {
		return interceptions;
	}
	public int getPenalties() {
		return penalties;
	}
	/**Set accessors
	 */
	public void setYdsPass(int amount) {
		// These setters are what sumPlayerStats uses to zero the player-derived totals before
		// adding them up again.
		this.ydsPass = amount;
	}
	public void setYdsRush(int amount) {
		this.ydsRush = amount;
	}
	public void setFblLost(int amount) {
		this.fblLost = amount;
	}
	public void setInterceptions(int amount) {
		this.interceptions = amount;
	}
	/**Add accessors
	 */
	public void addFirstDownPass(int firstDownPass) {
		// Each add method raises its counter by the given amount; play-level code builds the game
		// totals only through these.
		this.firstDownPass += firstDownPass;
	}
	public void addFirstDownRush(int firstDownRush) {
		this.firstDownRush += firstDownRush;
	}
	public void addFirstDownPenalty(int firstDownPenalty) {
		this.firstDownPenalty += firstDownPenalty;
	}
	public void addThirdDownConversion(int thirdDownConversion) {
		this.thirdDownConversion += thirdDownConversion;
	}
	public void addThirdDown(int thirdDown) {
		this.thirdDown += thirdDown;
	}
	public void addFourthDownConversion(int fourthDownConversion) {
		this.fourthDownConversion += fourthDownConversion;
	}
	public void addFourthDownTry(int fourthDownTry) {
		this.fourthDownTry += fourthDownTry;
	}
	public void addTotalPlays(int totalPlays) {
		this.totalPlays += totalPlays;
	}
	public void addTotalSec(int totalSec) {
		this.totalSec += totalSec;
	}
	public void addYdsPass(int ydsPass) {
		this.ydsPass += ydsPass;
	}
	public void addYdsRush(int ydsRush) {
		this.ydsRush += ydsRush;
	}
	public void addFblLost(int fblLost) {
		this.fblLost += fblLost;
	}
	public void addInterceptions(int interceptions) {
		this.interceptions += interceptions;
	}
	public void addPenalties(int penalties) {
		this.penalties += penalties;
	}
	public void addYdsPenalties(int ydsPenalties) {
		this.ydsPenalties += ydsPenalties;
	}
	public int getYdsPenalties() {
		// compareStats pairs this with the penalty count as count-yards, so 6 penalties for 45
		// yards shows as 6-45.
		return ydsPenalties;
	}
}
