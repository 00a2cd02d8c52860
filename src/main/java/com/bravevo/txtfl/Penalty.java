/*
 * Describes one penalty type: its name, the side it is called on, its yardage, a spot code and
 * per-play flags kept as 0/1 ints. League.load indexes these by type. clone gives a shallow copy
 * whose per-play fields can be set for a single play. describe and summary produce the text, and
 * halfDistanceYards works out half-the-distance yardage from the league's rule set.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class Penalty implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -8231053145090255409L;
	
	private String type = null;
	private String side = null;
	private int distance = 0;
	private String spot = "";
	private String leagueName = null;
	
	private int active = 0;
	private int dead = 0;
	/**
	 * Starts at -1, so isAccepted is false until the value is set to 1; both 0 and -1 read as not
	 * accepted.
	 */
	private int accepted = -1;
	private int sideSwapped = 0;
	
	/**
	 * Both start at -1 until set.
	 */
	private int spotYd = -1;
	private int distToSpot = -1;
	
	public Penalty() {
		
	}
	
	public void setType(String type) {
		this.type = type;
	}
	public void setSide(String side) {
		this.side = side;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setSpot(String spot) {
		this.spot = spot;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}
	public void setDead(int dead) {
		this.dead = dead;
	}
	public void setSideSwapped(int sideSwapped) {
		this.sideSwapped = sideSwapped;
	}
	public void setSpotYd(int spotYd) {
		this.spotYd = spotYd;
	}
	public void setDistToSpot(int distToSpot) {
		this.distToSpot = distToSpot;
	}
	
	public String getType() {
		return this.type;
	}
	public String getSide() {
		return this.side;
	}
	public int getDistance() {
		return this.distance;
	}
	public String getSpot() {
		return this.spot;
	}
	public String getLeagueName() {
		return this.leagueName;
	}
	public int getActive() {
		return this.active;
	}
	public int getAccepted() {
		return this.accepted;
	}
	public int getDead() {
		return this.dead;
	}
	public int getSpotYd() {
		return this.spotYd;
	}
	public int getDistToSpot() {
		return this.distToSpot;
	}
	
	// Accessors
	public boolean isFoul() {
		// The spot codes foul, swap and end are compared case-sensitively; the default empty spot
		// matches none of them.
		return this.spot.equals("foul");
	}
	public boolean isSwap() {
		return this.spot.equals("swap");
	}
	public boolean isEnd() {
		return this.spot.equals("end");
	}
	public boolean isDead() {
		// Only the value 1 counts as true.
		return (this.dead == 1);
	}
	public boolean isAccepted() {
		return (this.accepted == 1);
	}
	public boolean isSideSwapped() {
		return (this.sideSwapped == 1);
	}
	
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// The class implements Cloneable, so super.clone does not throw here. The copy shares
			// the String fields and copies the int fields.
			obj = super.clone();
		} catch(CloneNotSupportedException e) {
			obj = null;
		}
		return obj;
	}
	
	public String summary() {
		return this.type + ", " + this.side + ", " + this.distance + " yards";
	}
	
	public String describe(boolean isHalfyd, String offPlayType) {
		String type = this.getType();
		int parenIndex = type.indexOf(" (");
		// Drops any parenthesised suffix, so a type such as "Holding (offense)" is shown as
		// "Holding".
		String baseType = parenIndex != -1 ? type.substring(0, parenIndex) : type;
		
		String side = this.getSide();
		// When the sides are swapped, offense becomes the return team, and any other side becomes
		// the punting or kicking team, depending on the offensive play type.
		if (this.isSideSwapped()) {
			if (side.equals("offense")) {
					side = "return team";
			} else {
				if (FootballUtils.isPuntType(offPlayType)) {
					side = "punting team";
				} else {
					side = "kicking team";
				}
			}
		}
		
		String distText = this.getDistance() + " yard";
		if (isHalfyd) {
			distText = "half the distance to the goal (" + distText + ")";
		}
		
		return baseType + ", " + distText + " penalty on the " + side + ".";
	}
	
	public static int halfDistanceYards(League lg, int ballOn) {
		int fieldLength = lg.getRuleSet().getFieldLength();
		int toGoal = fieldLength - ballOn;
		double halfToGoal = toGoal / 2.0;
		// Rounds down. For example, field length 100 with the ball on 75 gives 25 to go, then
		// 12.5, then 12 yards.
		return (int) Math.floor(halfToGoal);
	}
	
}
