package com.bravevo.txtfl;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Engine rules that the game rests on, through the engine's own readers and simulation. */
public class EngineRulesTest {

	static BufferedReader csv(String name) {
		return new BufferedReader(new InputStreamReader(EngineRulesTest.class.getResourceAsStream("/engine/" + name)));
	}

	/** Teams of the sample league with their rosters, as the database's getRoster hands them over. */
	static HashMap<String, Team> sampleTeams() throws Exception {
		DataImporter.readLeagues(csv("leagues.csv"), null, false);
		HashMap<String, Team> teams = new HashMap<String, Team>();
		int id = 2;
		for (Team t : DataImporter.readTeams(csv("teams.csv"), null, false)) {
			t.setTeamID(id++);
			teams.put(t.getName(), t);
		}
		HashMap<String, HashMap<String, ArrayList<Player>>> charts = new HashMap<String, HashMap<String, ArrayList<Player>>>();
		for (Player p : DataImporter.readPlayers(csv("players.csv"), null, false)) {
			if (!charts.containsKey(p.getTeam()))
				charts.put(p.getTeam(), new HashMap<String, ArrayList<Player>>());
			for (PlayerDepth pd : p.getPlayerDepths()) {
				HashMap<String, ArrayList<Player>> chart = charts.get(p.getTeam());
				if (!chart.containsKey(pd.getPosition()))
					chart.put(pd.getPosition(), new ArrayList<Player>());
				chart.get(pd.getPosition()).add(p);
			}
		}
		for (String name : charts.keySet()) {
			teams.get(name).setDepthChart(charts.get(name));
			teams.get(name).sortRoster();
		}
		return teams;
	}

	@Test
	public void importLinksTeamsToNamedConferencesAndFindsStarters() throws Exception {
		League[] leagues = DataImporter.readLeagues(csv("leagues.csv"), null, false);
		assertEquals("Sample League", leagues[0].getName());
		ArrayList<String> confNames = new ArrayList<String>();
		for (LeagueConference c : leagues[0].getConferences())
			confNames.add(c.getName());
		HashMap<String, Team> teams = sampleTeams();
		Team hawks = teams.get("Hawks");
		assertTrue(confNames + " lacks " + hawks.getConferenceName(), confNames.contains(hawks.getConferenceName()));
		assertTrue(confNames.contains(teams.get("Owls").getConferenceName()));

		assertEquals("Alex Adams", hawks.getPlayer("qb").getName());
		assertEquals("Backup Passer", hawks.getRoster().get("qb").get(1).getName());
		// no "llb" on the roster: the position's alternatives stand in
		assertNotNull(hawks.getPlayer("llb"));
	}

	@Test
	public void simulationStaysWithinItsDocumentedBounds() throws Exception {
		TextFormatter.setFieldLength(100);
		HashMap<String, Team> teams = sampleTeams();
		Team hawks = teams.get("Hawks"), bears = teams.get("Bears");
		Play punt = new Play("Punt", "offense", "punt", 40, "m", "p|rwr|lwr|c|lg|rg|lt|rt|rte|lte|fb", null, null, -1);
		Play ret = new Play("Punt Return", "defense", "punt", 40, "m", "fs|rcb|lcb|ss|rolb|mlb|lolb|rde|rdt|ldt|lde", null, null, -1);
		Play pass = new Play("Quick Slant", "offense", "pass", 6, "m", "qb|lwr|rwr|rte|rb|fb|c|lg|rg|lt|rt", "SLANT|SLANT|CURL|SWING", null, -1);
		Play cover = new Play("Cover 2", "defense", "pass", 6, "m", "fs|rcb|lcb|ss|rolb|mlb|lolb|rde|rdt|ldt|lde", null, "COVER2", -1);
		hawks.setSide("offense");
		bears.setSide("defense");
		// a kicking team's nose tackle counts (all fit yet), unlike a safety in his place
		Play kickoff = new Play("Kickoff", "defense", "kick-off", 60, "m", "k|nt|rolb|lolb|mlb|rcb|lcb|rde|lde|rdt|ldt", null, null, -1);
		Play noNt = new Play("Kickoff", "defense", "kick-off", 60, "m", "k|ss|rolb|lolb|mlb|rcb|lcb|rde|lde|rdt|ldt", null, null, -1);
		assertTrue(FootballSim.linebackerScore(kickoff, bears) > FootballSim.linebackerScore(noNt, bears));
		for (int i = 0; i < 200; i++) {
			// the pass picks its target first, then a sack takes 5% of the score gap and never goes below 0
			DrivePlay snap = new DrivePlay("Hawks", "Bears", 1, 10, "own 30", 30, 1, 900, 0, 0);
			FootballSim.passPlay(new Play[] { pass, cover }, hawks, bears, 6, 30, snap);
			assertEquals(hawks.getTargetPosition(), snap.getMatchUps().get(snap.getMatchUpChosen()).getPlayerOf().getPosition());
			int sack = FootballSim.sackYards(new Play[] { pass, cover }, hawks, bears);
			assertTrue("sack " + sack, sack >= 0 && sack < 40);
			// a kick of dist 30 aims at 45 yards; the spread is at most 0.5 / (0.05 * 0.05^0.2)
			double[] kick = FootballSim.playOutcome(punt, hawks, 30, 30);
			assertTrue("kick " + kick[0], Math.abs(kick[0] - 45) <= 18.3);
			assertEquals(10.0 / Math.pow(kick[0], 0.2), kick[1], 1e-9);
		}
		assertTrue(FootballSim.puntYards(new Play[] { punt, ret }, hawks, bears, 30, 40) >= 0);
		// the rush-block curve: quality 400 gives 20, 500 gives 21, 300 gives 19
		assertEquals(20, FootballSim.runBlockYards(400, 30));
		assertEquals(21, FootballSim.runBlockYards(500, 30));
		assertEquals(19, FootballSim.runBlockYards(300, 30));
		// a negative gain survives only when it is at least five times the yards left
		assertEquals(0, FootballSim.clockScaled(-30, 60));
		assertEquals(-1, FootballSim.clockScaled(-250, 60));
		// from the 99 a loss is scaled by the one yard left, so a loss of 5 or more survives
		int least = 0;
		for (int i = 0; i < 200; i++)
			least = Math.min(least, FootballSim.playYards(new Play[] { pass, cover }, hawks, hawks, 6, 99, false));
		assertTrue("least " + least, least < 0);
		// a kickoff return touchdown (the receiving team is the offense) goes to the returner
		DrivePlay ko = new DrivePlay("Hawks", "Bears", 1, 10, "own 0", 0, 1, 900, 0, 0);
		ko.getPrimPlayStat().setPlayType("kick-off");
		ko.getPrimPlayStat().setDeliverer(bears.getPlayer("k"));
		ko.getPrimPlayStat().setRecipient(hawks.getPlayer("rb"));
		ko.getPrimPlayStat().setDefender(bears.getPlayer("mlb"));
		ko.setResult("return");
		ko.addScoreChange(6);
		ko.applyStats();
		assertEquals(1, hawks.getPlayer("rb").getStats().getKickRetTD());
		// without safeties the defense has no helpers for these routes: no match-up, and no crash
		bears.getRoster().remove("fs");
		bears.getRoster().remove("ss");
		assertTrue(MatchUp.buildMatchUps(new Play[] { pass, cover }, hawks, bears).isEmpty());
	}

	@Test(timeout = 10000)
	public void textHelpersPlayEntriesAndPlayerTotals() {
		// a replacement holding the searched text is not searched again; an empty search replaces nothing
		assertEquals("aab", FootballUtils.replaceAll("ab", "a", "aa"));
		assertEquals("ab", FootballUtils.replaceAll("ab", "", "x"));
		// a row that stops at a missing cell still ends its line
		assertEquals("ab" + FootballUtils.LINE_SEPARATOR + "cde",
			TextFormatter.formatTable(new String[][] { { "a", "b", null }, { "c", "d", "e" } }, new int[] { 1, 1, 1 }));

		Play play = new Play("Slant", "offense", "pass", 6, "m", "qb=Passer|lwr=Split", null, null, -1);
		assertEquals(Arrays.asList("qb", "lwr"), Arrays.asList(play.getNames()).subList(0, 2));
		assertEquals(Arrays.asList("Passer", "Split"), Arrays.asList(play.getAliases()).subList(0, 2));

		// blocked field goals add up; two games' worth of 6 yards a carry lift the run rating above 50
		PlayerYearStat stats = new PlayerYearStat();
		stats.addKickFGBlk(1).addRunAtt(20).addRunYds(120);
		assertEquals(2, PlayerYearStat.add(PlayerYearStat.add(new PlayerYearStat(), stats), stats).getKickFGBlk());
		Player runner = new Player();
		runner.updateFromStats(stats.addGames(1));
		assertTrue("run " + runner.getRun(), runner.getRun() > 50);
	}
}
