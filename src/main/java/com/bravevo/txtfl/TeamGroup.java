/*
 * Holds a named group of teams with an id, its SeasonStandings and a skill factor that starts at
 * 1.0. Teams can be looked up by team ID, either as a membership test or as an array of IDs in
 * list order.
 */
package com.bravevo.txtfl;

import java.util.ArrayList;

/**TeamGroup
 * group of teams for collecting standings, ratings, etc.
 */
public class TeamGroup {
	
	private int id = -1;
	private String name = "";
	private ArrayList<Team> teams = new ArrayList<Team>();
	private SeasonStandings standings = null;
	private double skill = 1.0;
	
	public TeamGroup() {
		
	}
	public TeamGroup(String name) {
		this.name = name;
	}
	public boolean containsTeam(int teamId) {
		// Linear scan that returns on the first team whose ID matches; an empty group gives false.
		for(Team t : teams) {
			if(t.getTeamID() == teamId) {
				return true;
			}
		}
		return false;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTeams(ArrayList<Team> teams) {
		// Keeps the given list itself, so later changes made through that list show up in this
		// group.
		this.teams = teams;
	}
	public void setStandings(SeasonStandings standings) {
		this.standings = standings;
	}
	public void setSkill(double skill) {
		this.skill = skill;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public ArrayList<Team> getTeams() {
		return teams;
	}
	public int[] getTeamIds() {
		// The array has one ID per team, in the list's order, and is empty for an empty group.
		int[] teamIds = new int[teams.size()];
		for(int i = 0; i < teams.size(); i++) {
			teamIds[i] = teams.get(i).getTeamID();
		}
		return teamIds;
	}
	public SeasonStandings getStandings() {
		return standings;
	}
	public double getSkill() {
		return skill;
	}
	
}
