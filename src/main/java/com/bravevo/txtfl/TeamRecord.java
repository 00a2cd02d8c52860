package com.bravevo.txtfl;

import java.io.Serializable;

/**TeamRecord
 * A class for storing team record information from filling the standings.
 */
public class TeamRecord implements Serializable 
{
	private static final long serialVersionUID = 4475953112954794844L;

	private int teamID = -1;
	private int wins = 0;
	private int losses = 0;
	private int ties = 0;
	private double percentage = 0;
	private int pointsFor = 0;
	private int pointsAgainst = 0;
	private int streak = 0;
	/**Constructor
	 */
	public TeamRecord(int teamID) {
		this.teamID = teamID;
	}
	/**Calculate the win percentage based on wins, losses, and ties
	 * @return the new win percentage
	 */
	public double calculatePercentage() {
		// A tie counts as half a win: 9-6-1 gives 9.5 / 16 = 0.59375; no games give 0.
		percentage = wins+losses+ties == 0 ? 0 : (double)(wins + 0.5*ties) / (double)(wins+losses+ties);
		return percentage;
	}
	/**Make a new team record by combining the contents of two parameter values
	 * and return as a new object
	 */
	public static TeamRecord combine(TeamRecord tr1, TeamRecord tr2) {
		// The combined record keeps tr1's team ID, and its percentage stays 0 until
		// calculatePercentage is called.
		TeamRecord tr3 = new TeamRecord(tr1.getTeamID());
		tr3.setWins(tr1.getWins() + tr2.getWins());
		tr3.setLosses(tr1.getLosses() + tr2.getLosses());
		tr3.setTies(tr1.getTies() + tr2.getTies());
		tr3.addPointsFor(tr1.getPointsFor()).addPointsFor(tr2.getPointsFor());
		tr3.addPointsAgainst(tr1.getPointsAgainst()).addPointsAgainst(tr2.getPointsAgainst());
		// tr2's streak is applied after tr1's, so tr2 counts as the later record.
		tr3.setStreak(tr1.getStreak());
		tr3.updateStreak(tr2.getStreak());
		return tr3;
	}
	/**Set accessors
	 */
	public void setWins(int amount) {
		wins = amount;
	}
	public void incrementWins() {
		wins++;
	}
	public void setLosses(int amount) {
		losses = amount;
	}
	public void incrementLosses() {
		losses++;
	}
	public void setTies(int amount) {
		ties = amount;
	}
	public void incrementTies() {
		ties++;
	}
	/**
	 * Returns this so calls can be chained, as in combine.
	 */
	public TeamRecord addPointsFor(int pointsFor) {
		this.pointsFor += pointsFor;
		return this;
	}
	public TeamRecord addPointsAgainst(int pointsAgainst) {
		this.pointsAgainst += pointsAgainst;
		return this;
	}
	public void setStreak(int streak) {
		this.streak = streak;
	}
	public void updateStreak(int value) {
		// The product is positive only when both are nonzero and share a sign. A streak of 3 with
		// value 2 becomes 5, while 3 with -1 becomes -1. A value of 0 resets the streak to 0.
		if (streak * value > 0) {
			streak += value;
		} else {
			streak = value;
		}
	}
	/**Get accessors
	 */
	public int getTeamID() {
		return teamID;
	}
	public int getWins() {
		return wins;
	}
	public int getLosses() {
		return losses;
	}
	public int getTies() {
		return ties;
	}
	public double getPercentage() {
		return percentage;
	}
	public int getPointsFor() {
		return pointsFor;
	}
	public int getPointsAgainst() {
		return pointsAgainst;
	}
	public int getStreak() {
		return streak;
	}
}
