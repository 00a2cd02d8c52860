/*
 * Keeps a league's teams, conferences, divisions and penalty table, and turns weekly game results
 * into standings text. load must run first: it fills the teams from the store, gives each
 * conference the teams whose conference id matches, and gives each division the conference teams
 * whose division id matches. seasonReport and wildCardReport build standings through
 * standingsRange and gameStandings. They then store filtered standings on the conferences and
 * divisions, and render text from those stored standings. skillFor multiplies the league,
 * conference and division skill factors for one team.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class League implements Serializable {
	
	private static final long serialVersionUID = 6665722620673882535L;
	
	private String name = "";
	private int level = 0;
	private int ruleSetID = 0;
	private RuleSet ruleSet = null;
	private ArrayList<LeagueConference> conferences = new ArrayList<LeagueConference>();
	/**
	 * Stays null until load runs, so getTeams returns null before then.
	 */
	private Team[] teams = null;
	private int changed = 0;
	private double skill = 1.0;
	/**
	 * Stays null until load builds it, so getPenalty needs load to have run first.
	 */
	private HashMap<String,Penalty> penalties = null;
	private String version = "0";
	
	public League() {
		
	}
	
	public void load(DataStore store) {
		
		// read in the teams for this league
		this.teams = store.getTeams(this.name);
		// A team is placed below only if its conference id matches a loaded conference; any other
		// team stays in teams but in no conference.
		int numTeams = teams.length;
		
		// loop over each conference
		this.conferences = store.getConferences(this.name);
		int numConf = this.conferences.size();
		for (int i = 0; i < numConf; i++) {
			LeagueConference conf = this.conferences.get(i);
			
			// get the divisions for this conference
			ArrayList<LeagueDivision> divList = store.getDivisions(conf.getId());
			conf.setDivisions(divList);
			
			// get the teams for this conference
			ArrayList<Team> tmList = new ArrayList<Team>();
			int confId = conf.getId();
			for (int j = 0; j < numTeams; j++) {
				if (teams[j].getConferenceId() == confId) {
					tmList.add(teams[j]);
				}
			}
			conf.setTeams(tmList);
			
			int numConfTeams = tmList.size();
			int numDiv = divList.size();
			for (int j = 0; j < numDiv; j++) {
				LeagueDivision ld = divList.get(j);
				
				// add teams to this list
				ArrayList<Team> dtmList = new ArrayList<Team>();
				int divId = ld.getId();
				// Divisions are filled only from this conference's teams, so a team whose division
				// id belongs to another conference's division is not placed in any division.
				for (int k = 0; k < numConfTeams; k++) {
					Team tm = tmList.get(k);
					if (tm.getDivisionId() == divId) {
						dtmList.add(tm);
					}
				}
				ld.setTeams(dtmList);
			}
		}
		
		// load the list of penalties
		ArrayList<Penalty> pList = store.getPenalties();
		int pnt = pList.size();
		this.penalties = new HashMap<String,Penalty>();
		for (int i = 0; i < pnt; i++) {
			Penalty pt = pList.get(i);
			// Keyed by type string; when two penalties share a type, the later one in the list
			// replaces the earlier.
			penalties.put(pt.getType(), pt);
		}
		
	}
	
	/**
	 * The season ID goes through standingsRange and gameStandings to getGames; weeks 0 through
	 * wkCount - 1 are summed.
	 */
	public String seasonReport(DataStore store, Season sn) {
		int seasonID = sn.getId();
		int wkCount = sn.getWeeks();
		SeasonStandings stand = this.standingsRange(store, seasonID, 0, wkCount);
		// Must come before buildStandingsText, which reads only the standings stored on each
		// division and conference.
		this.assignStandings(stand);
		return this.buildStandingsText();
	}
	
	public String wildCardReport(DataStore store, Season sn, int wkCutoff) {
		ArrayList<LeagueConference> confList = this.getConferences();
		int numConf = confList.size();
		LeagueConference conf = null;
		for (int i = 0; i < numConf; i++) {
			conf = confList.get(i);
			
			// step back from week wkCutoff until a week has standings for this conference
			int week = wkCutoff;
			// Only one week is used at a time, not a running total. For example, with wkCutoff 3
			// and no games for this conference in weeks 3 and 2, the loop stops on week 1's
			// standings.
			while (true) {
				SeasonStandings stand = this.standingsRange(store, sn.getId(), week, 1);
				SeasonStandings confStand = conferenceStandings(conf, stand);
				int numTm = confStand.getTeamCount();
				// The decrement runs only when the week had no teams, because of short-circuit
				// evaluation. If week 0 is also empty, week becomes -1 and the empty result from
				// week 0 stays stored on the conference.
				if (numTm > 0 || --week < 0) {
					break;
				}
			}
		}
		
		// build the text report of each conference
		return this.conferenceSummaryText();
	}
	
	/**
	 * Covers weeks startAt through startAt + numWk - 1, merging each week into the running total.
	 * For example, startAt 2 and numWk 3 sum weeks 2, 3 and 4. numWk of 0 or less returns an empty
	 * SeasonStandings.
	 */
	public SeasonStandings standingsRange(DataStore store, int seasonID, int startAt, int numWk) {
		SeasonStandings total = new SeasonStandings();
		for (int i = startAt; i < startAt + numWk; i++) {
			SeasonStandings stand = this.gameStandings(store, seasonID, i);
			total = SeasonStandings.merge(stand, total);
		}
		return total;
	}
	
	private SeasonStandings gameStandings(DataStore store, int seasonID, int week) {
		// method variables
		SeasonStandings ss = new SeasonStandings();
		SeasonStandings homeStand = new SeasonStandings();
		SeasonStandings roadStand = new SeasonStandings();
		SeasonStandings confStand = new SeasonStandings();
		SeasonStandings divStand = new SeasonStandings();
		
		// get, loop over each game
		Game[] gms = store.getGames(seasonID, week, 1);
		int numGms = gms.length;
		for (int i = 0; i < numGms; i++) {
			
			// score, winner, loser
			int scVis = gms[i].getVisitorTotal();
			int scHome = gms[i].getHostTotal();
			// The sign picks the result: visitor 24 and host 17 gives 7, a visitor win; a negative
			// value is a host win; 0 is a tie.
			int diff = scVis - scHome;
			
			// store the record for each team
			int visId = gms[i].getTeamVisitorID();
			int homeId = gms[i].getTeamHostID();
			boolean conf = false;
			boolean div = false;
			// A game counts as a conference game only when the host is in the visitor's
			// conference, and as a division game only when the host is also in the visitor's
			// division. A visitor in no conference leaves both flags false.
			LeagueConference vistConf = this.conferenceFor(visId);
			if (vistConf != null) {
				conf = vistConf.containsTeam(homeId);
				if (conf) {
					// check the division to see if they are in the same one
					LeagueDivision vistDiv = vistConf.divisionFor(visId);
					if (vistDiv != null) {
						div = vistDiv.containsTeam(homeId);
					}
				}
			}
			
			// record scores
			ss.addPointsFor(visId, scVis);
			ss.addPointsAgainst(visId, scHome);
			ss.addPointsFor(homeId, scHome);
			ss.addPointsAgainst(homeId, scVis);
			
			// add win to whichever one won
			if (diff > 0) {
				// visitor won
				ss.recordWin(visId);
				ss.recordLoss(homeId);
				// Road standings only ever get visitor results and home standings only host
				// results, so each team's road and home records stay apart.
				roadStand.recordWin(visId);
				homeStand.recordLoss(homeId);
				if (conf) {
					confStand.recordWin(visId);
					confStand.recordLoss(homeId);
					if (div) {
						divStand.recordWin(visId);
						divStand.recordLoss(homeId);
					}
				}
			} else if (diff < 0) {
				// home won
				ss.recordLoss(visId);
				ss.recordWin(homeId);
				roadStand.recordLoss(visId);
				homeStand.recordWin(homeId);
				if (conf) {
					confStand.recordWin(homeId);
					confStand.recordLoss(visId);
					if (div) {
						divStand.recordWin(homeId);
						divStand.recordLoss(visId);
					}
				}
			} else {
				// tie
				ss.recordTie(visId);
				ss.recordTie(homeId);
				roadStand.recordTie(visId);
				homeStand.recordTie(homeId);
				if (conf) {
					confStand.recordTie(homeId);
					confStand.recordTie(visId);
					if (div) {
						divStand.recordTie(homeId);
						divStand.recordTie(visId);
					}
				}
			}
		}
		
		// add sub-standings
		ss.putSubStandings("Road", roadStand);
		ss.putSubStandings("Home", homeStand);
		ss.putSubStandings("Conf", confStand);
		ss.putSubStandings("Div", divStand);
		
		return ss;
	}
	
	private void assignStandings(SeasonStandings stand) {
		// loop over each conference
		int numConf = this.conferences.size();
		for (int i = 0; i < numConf; i++) {
			LeagueConference conf = this.conferences.get(i);
			ArrayList<LeagueDivision> divList = conf.getDivisions();
			int numDiv = divList.size();
			if (numDiv > 0) {
				for (int j = 0; j < numDiv; j++) {
					LeagueDivision ld = divList.get(j);
					// Each division and conference gets the total standings narrowed to its own
					// team ids.
					SeasonStandings sub = stand.filterByTeams(ld.getTeamIds());
					ld.setStandings(sub);
				}
			}
			
			// assign the conference standings
			conferenceStandings(conf, stand);
		}
	}
	
	private static SeasonStandings conferenceStandings(LeagueConference conf, SeasonStandings stand) {
		SeasonStandings confStand = stand.filterByTeams(conf.getTeamIds());
		conf.setStandings(confStand);
		return confStand;
	}
	
	private String buildStandingsText() {
		// loop over each listing to build our text
		String out = FootballUtils.LINE_SEPARATOR;
		int numConf = this.conferences.size();
		for (int i = 0; i < numConf; i++) {
			LeagueConference conf = this.conferences.get(i);
			out += conf.getName() + " Conference" + FootballUtils.LINE_SEPARATOR;
			out += "-----------------------------------" + FootballUtils.LINE_SEPARATOR;
			// Conferences with divisions are listed division by division; conferences without
			// divisions list every conference team, including teams with no entry in the
			// standings.
			out += conf.getDivisions().size() > 0 ? divisionStandingsText(conf) : conferenceStandingsText(conf, false);
		}
		return out;
	}
	
	private String divisionStandingsText(LeagueConference conf) {			
		String out = "";
		
		ArrayList<LeagueDivision> divList = conf.getDivisions();
		int numDiv = divList.size();
		for (int i = 0; i < numDiv; i++) {
			LeagueDivision ld = divList.get(i);
			out += ld.getName() + " Standings:" + FootballUtils.LINE_SEPARATOR;
			
			// get the list of teams
			ArrayList<Team> teamList = ld.getTeams();
			SeasonStandings stand = ld.getStandings();
			// A division with no standings keeps its heading but lists no teams, and skips the
			// trailing blank lines.
			if (stand == null) {
				continue;
			}
			// Teams are printed in their loaded order, not sorted by record.
			for (int j = 0; j < teamList.size(); j++) {
				Team tm = teamList.get(j);
				int tmId = tm.getTeamID();
				out += tm.getName() + 
						" (" + stand.getWins(tmId) + "-" + stand.getLosses(tmId) + "-" + stand.getTies(tmId) + ")" +
						FootballUtils.LINE_SEPARATOR;
			}
			
			// add spaces
			out += FootballUtils.LINE_SEPARATOR + FootballUtils.LINE_SEPARATOR;
		}
		
		return out;
	}
	
	private String conferenceSummaryText() {
		String out = FootballUtils.LINE_SEPARATOR;
		int numConf = this.conferences.size();
		for (int i = 0; i < numConf; i++) {
			LeagueConference conf = this.conferences.get(i);
			out += conf.getName() + " Conference" + FootballUtils.LINE_SEPARATOR;
			out += "-----------------------------------" + FootballUtils.LINE_SEPARATOR;
			// Passing true lists only teams present in the conference standings, which in
			// wildCardReport are the teams with games in the chosen week.
			out += conferenceStandingsText(conf, true);
		}
		return out;
	}
	
	private String conferenceStandingsText(LeagueConference conf, boolean wildCardOnly) {			
		String out = "";
		
		ArrayList<Team> teamList = conf.getTeams();
		SeasonStandings stand = conf.getStandings();
		// With no stored standings, the conference prints only its heading and divider.
		if (stand == null) {
			return "";
		}
		for (int j = 0; j < teamList.size(); j++) {
			Team tm = teamList.get(j);
			int tmId = tm.getTeamID();
			if (!wildCardOnly || stand.hasTeam(tmId)) {
				out += tm.getName() + 
						" (" + stand.getWins(tmId) + "-" + stand.getLosses(tmId) + "-" + stand.getTies(tmId) + ")" +
						FootballUtils.LINE_SEPARATOR;
			}
		}
		
		// add spaces
		out += FootballUtils.LINE_SEPARATOR + FootballUtils.LINE_SEPARATOR;
		
		return out;
	}
	
	public double skillFor(Team tm) {
		
		// The result is the product of the factors. For example, league 1.0, conference 0.9 and
		// division 1.1 give 0.99. A team found in no conference gets the league skill alone.
		// Matching uses indexOf, so it depends on Team equality.
		double total = this.skill;
		int numConf = this.conferences.size();
		for (int i = 0; i < numConf; i++) {
			LeagueConference conf = this.conferences.get(i);
			ArrayList<Team> teams = conf.getTeams();
			int index = teams.indexOf(tm);
			
			// if this is in the list, multiply the skill by this
			//	conference's skill, then multiply by the skill of the 
			//	division (if found)
			if (index != -1) {
				total *= conf.getSkill();
				ArrayList<LeagueDivision> divList = conf.getDivisions();
				int numDiv = divList.size();
				for (int j = 0; j < numDiv; j++) {
					LeagueDivision ld = divList.get(j);
					teams = ld.getTeams();
					index = teams.indexOf(tm);
					if (index != -1) {
						total *= ld.getSkill();
						return total;
					}
				}
			}
		}
		
		return total;
	}
	
	public static String[] namesOf(League[] leagues) {
		// Names come out in the same order as the input array, one per league.
		String[] out = new String[leagues.length];
		
		for (int i = 0; i < leagues.length; i++) {
			out[i] = leagues[i].getName();
		}
		
		return out;
	}
	
	public String getName() {
		return this.name;
	}
	public int getLevel() {
		return this.level;
	}
	public RuleSet getRuleSet() {
		return this.ruleSet;
	}
	public ArrayList<LeagueConference> getConferences() {
		return this.conferences;
	}
	public LeagueConference conferenceFor(int teamId) {
		// Returns the first conference that contains the team, or null when none does.
		for (LeagueConference conf : this.conferences) {
			if (conf.containsTeam(teamId)) {
				return conf;
			}
		}
		return null;
	}
	public Team[] getTeams() {
		return this.teams;
	}
	/**
	 * Counts the divisions of every conference.
	 */
	public int getDivisionCount() {
		int count = 0;
		for (LeagueConference conf : this.conferences) {
			count += conf.getDivisions().size();
		}
		return count;
	}
	public int getChanged() {
		return this.changed;
	}
	
	public double getSkill() {
		return this.skill;
	}
	
	public Penalty getPenalty(String penName) {
		// Looks up by exact type string; an unknown type gives null.
		return this.penalties.get(penName);
	}

	public String getVersion() {
		return version;
	}
	
	public void addConference(LeagueConference conf) {
		this.conferences.add(conf);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setRuleSetID(int ruleSetID) {
		this.ruleSetID = ruleSetID;
	}
	public void setRuleSet(RuleSet ruleSet) {
		this.ruleSet = ruleSet;
	}
	public void setChanged(int changed) {
		this.changed = changed;
	}

	public void setSkill(double skill) {
		this.skill = skill;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
