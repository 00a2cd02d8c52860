package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map.Entry;

/**
 * A conference of divisions; its standings and team list come from TeamGroup.
 */
public class LeagueConference extends TeamGroup implements Serializable {

	private static final long serialVersionUID = 2124930300891098086L;
	
	private String leagueName = "";
	private ArrayList<LeagueDivision> divisions = new ArrayList<LeagueDivision>();
	
	public LeagueConference() {
		
	}
	
	/**
	 * Takes the last picksPerDivision entries of each division's sorted standings, then fills the
	 * remaining numPlayoffTeams - divisions × picksPerDivision spots from each division's next
	 * entry. Each division offers at most one alternate. For example, 2 divisions,
	 * picksPerDivision 1 and numPlayoffTeams 4 leave 2 spots for alternates. Every division must
	 * already have standings.
	 */
	public ArrayList<Entry<Integer, TeamRecord>> wildCardTeams(int numPlayoffTeams, int picksPerDivision) {
		// get division standings, grab the top teams from each one
		ArrayList<Entry<Integer,TeamRecord>> wcList = new ArrayList<Entry<Integer,TeamRecord>>();
		ArrayList<Entry<Integer,TeamRecord>> nonChampList = new ArrayList<Entry<Integer,TeamRecord>>();
		int numDiv = this.divisions.size();
		int totalSel = 0;
		for (int i = 0; i < numDiv; i++) {
			LeagueDivision div = this.divisions.get(i);
			SeasonStandings stand = div.getStandings();
			stand.finalizeAll();
			
			// assume this is a standings object of this division, 
			//	grab the 'picksPerDivision' teams from this standings
			ArrayList<Entry<Integer,TeamRecord>> topList = stand.getSortedEntries();
			int numTm = topList.size();
			int startAt = numTm - picksPerDivision;
			if (startAt < 0) startAt = 0;
			
			List<Entry<Integer,TeamRecord>> sub = topList.subList(startAt, numTm);
			wcList.addAll(sub);
			
			// add the next team to the non-champions list
			int nextIndex = startAt - 1;
			if (nextIndex >= 0) {
				Entry<Integer,TeamRecord> entry = topList.get(nextIndex);
				nonChampList.add(entry);
			}
		}
		Collections.sort(wcList, new TeamWinPctComparator());
		Collections.sort(nonChampList, new TeamWinPctComparator());
		
		// number of remaining wild card spots
		int selNum = numPlayoffTeams - (this.divisions.size() * picksPerDivision);
		System.out.println("numWC: " + selNum + ", numTms: " + numPlayoffTeams);
		
		// get the top "selNum" wild card spots
		int numAlt = nonChampList.size();
		for (; totalSel < selNum; totalSel++) {
			if (totalSel >= numAlt) break;
			// Alternates are taken from the end of the sorted list, the same end the division
			// picks come from.
			wcList.add(nonChampList.get(numAlt - 1 - totalSel));
		}
		
		// return final list
		return wcList;
	}
	
	/**
	 * Returns null when there are no teams, or when the only team has a percentage of 0.5 or less.
	 * With two teams it returns just the second entry. Otherwise it returns ceil(n / 2) entries
	 * from the end of the sorted standings, e.g. 3 of 5.
	 */
	public ArrayList<Entry<Integer,TeamRecord>> playoffTeams() {
		// this method loops over each team, grabs the last 'n' teams,
		//	where 'n' is roughly half the teams in this conference
		ArrayList<Entry<Integer,TeamRecord>> wcList = new ArrayList<Entry<Integer,TeamRecord>>();
		SeasonStandings stand = this.getStandings();
		stand.finalizeAll();
			
		// grab the top teams from the conference standings
		ArrayList<Entry<Integer,TeamRecord>> topList = stand.getSortedEntries();
		int numTm = topList.size();
		int startAt = 0;
		int endAt = 0; // index, not count
		if (numTm <= 0) return null;
		else if (numTm == 1) {
			Entry<Integer, TeamRecord> teamEnt = topList.get(0);
			TeamRecord record = teamEnt.getValue();
			if (record.getPercentage() > 0.5) {
				wcList.add(topList.get(0));
				return wcList;
			}
			else {
				return null;
			}
		} else if (numTm == 2) {
			wcList.add(topList.get(1));
			return wcList;
		} else {
			endAt = (int) Math.ceil((double)numTm / 2.0);
		}
		
		// loop between start and end, extract the teams from this list
		for (int i = startAt; i < endAt; i++) {
			wcList.add(topList.get(numTm - 1 - i));
		}
			
		// return final list
		return wcList;
	}
	
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public void setDivisions(ArrayList<LeagueDivision> divisions) {
		this.divisions = divisions;
	}
	public void addDivision(LeagueDivision leaDiv) {
		this.divisions.add(leaDiv);
	}
	public ArrayList<LeagueDivision> getDivisions() {
		return this.divisions;
	}
	public LeagueDivision divisionFor(int teamId) {
		for (LeagueDivision div : this.divisions) {
			if (div.containsTeam(teamId)) {
				return div;
			}
		}
		return null;
	}
	public String getLeagueName() {
		return this.leagueName;
	}
	
}
