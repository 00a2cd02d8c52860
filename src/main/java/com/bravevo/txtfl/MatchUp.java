package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Pairs one receiver's route with the defenders helping on it, and rates offense against defense.
 */
public class MatchUp implements Serializable {
	
	private static final long serialVersionUID = -4817834790358237367L;
	
	private double ratingOf = 1.0;
	private double ratingDf = 1.0;
	
	private Route route = null;
	private Player playerOf = null;
	private Coverage coverage = null;
	private Player[] playersDf = null;
	
	public MatchUp(Route route, Player playerOf, Coverage coverage, Player[] playersDf) {
		this.route = route;
		this.playerOf = playerOf;
		this.coverage = coverage;
		this.playersDf = playersDf;
	}
	
	/**
	 * ratingOf is the average of the quarterback's pass and the receiver's receive ratings.
	 * ratingDf adds each defender's block weighted by zone to the power of its index. The
	 * complexity then multiplies ratingOf when offense leads and divides it otherwise.
	 */
	public void applyRating(Player qb) {
		
		// evaluate the skill, route complexity, coverage zone values
		double cmplx = this.route.getComplexity();
		double zone = this.coverage.getZone();
		
		// ratings
		this.ratingOf = (qb.getPass() + this.playerOf.getReceive()) / 2.0;
		this.ratingDf = 0.0;
		
		// look at each player
		int nDf = this.playersDf.length;
		for (int i = 0; i < nDf; i++) {
			Player dfPlayer = this.playersDf[i];
			// (1/zone)^(-i) equals zone^i; with zone 0.5 the weights are 1, 0.5 and 0.25.
			this.ratingDf += dfPlayer.getBlock() * Math.pow((1.0/zone), -1*i);
		}
		
		if (this.ratingOf - this.ratingDf > 0) {
			// offense is ahead, use complexity to level the playing field
			this.ratingOf *= cmplx;
		} else {
			// defense (or -1 to the route complexity) is ahead (might be tie),
			//	use complexity to keep it even
			this.ratingOf /= cmplx;
		}
		
	}
	
	/**
	 * plays[0] is the offensive play and plays[1] the defensive one. Player row i + 1 names the
	 * receiver for route i. Routes whose route, player or a helping defender is missing are skipped,
	 * so the result can be shorter than the route list.
	 */
	public static ArrayList<MatchUp> buildMatchUps(Play[] plays, Team off, Team def) {
		ArrayList<MatchUp> out = new ArrayList<MatchUp>();
		
		Play offPlay = plays[0];
		Play defPlay = plays[1];
		ArrayList<Route> routes = offPlay.getRoutes();
		Coverage cover = defPlay.getCoverage();
		if (cover == null) cover = Coverage.COVER6;
		int rtCount = routes.size();
		String[][] players = offPlay.getPlayers();
		Player qb = off.getPlayer("qb");
		
		// build matchups of each route against the defensive secondary
		for (int i = 0; i < rtCount; i++) {
			
			// first, build a match-up for this route +
			//	 for each defensive player shown
			Player player = off.getPlayer(players[i+1][0]);
			Route rte = routes.get(i);
			
			// Order matters: the first helper gets full weight in applyRating.
			String[] helpers = helpersFor(players[i+1][0]);
			int helperCount = helpers.length;
			Player[] defenders = new Player[helperCount];
			
			for (int j = 0; j < helperCount; j++) {
				defenders[j] = def.getPlayer(helpers[j]);
			}
			
			if (rte == null || player == null || cover == null || defenders == null || Arrays.asList(defenders).contains(null)) {
				// something was created wrong, print an error
				FootballUtils.printDebug("Could not create one of the matchups for " + offPlay.getName() + " and " + defPlay.getName());
			} else {
				// create the MatchUp object, add it to out list
				MatchUp mu = new MatchUp(rte, player, cover, defenders);
				
				// apply ratings to this matchup
				mu.applyRating(qb);
				
				out.add(mu);
			}
		}
		
		return out;
	}
	
	/**
	 * Sorts the caller's list in place, largest ratingOf - ratingDf first, and expects it to be
	 * non-empty. A higher avg shrinks pval and favours the front of the list. For example, avg 0.5
	 * and a random draw of 0.3 give pval 0.6; 0.6^1.5 ≈ 0.465, which is index 4 of 10.
	 */
	public static MatchUp pickMatchUp(Player qb, int thePrd, ArrayList<MatchUp> matchUps) {
		
		// set the sort based on rating of offense, ratg of defense, hope they pick the best one
		Collections.sort(matchUps, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				   return compareMatchUps((MatchUp)o1, (MatchUp)o2);
			}

			// Swap the positions of o1 and o2 in the following return
			//	statement to convert the sort order.
			public int compareMatchUps(MatchUp m1, MatchUp m2) {
				return (Double.compare(m2.getRatingOf() - m2.getRatingDf(), m1.getRatingOf() - m1.getRatingDf()));
			}
		});
		
		// pick one of the matchups to go with
		//	use qb smarts to look for competitive ones (low R) or really good ones (high R)
		//	use qb feet to pick from a low-mid range of potential matchups
		int matchUpCount = matchUps.size();
		double sm = qb.getSmarts() * 7;
		double ft = qb.getFeet() * 3;
		double prdFac = thePrd * 0.01;
		double avg = (sm + ft + prdFac) / 10.0; // max = 1 in last quarter and max ft/smarts

		// keep the factor positive
		if (avg <= 0) avg = 0.01;
		double exp = 1.5; // set to '1' for equal chance, >1 for favorable match-up
		double pval = Math.random()/avg;
		
		// pick one of these
		int i = (int) (Math.pow(pval, exp) * matchUpCount);
		if (i >= matchUpCount) {
			i = matchUpCount - 1;
			FootballUtils.printDebug("exceeded match-ups: " + matchUpCount + ", i: " + i);
		}
		return matchUps.get(i);
	}
	
	/**
	 * Receivers on the left draw right-side defenders and the reverse; any unlisted position gets
	 * fs, ss and mlb.
	 */
	public static String[] helpersFor(String wrPos) {
		String[] out = null;
		
		if (wrPos.equalsIgnoreCase("lwr")) {
			out = new String[] { "rcb", "fs", "rolb" };
		} else if (wrPos.equalsIgnoreCase("rwr")) {
			out = new String[] { "lcb", "ss", "lolb" };
		} else if (wrPos.equalsIgnoreCase("lte")) {
			out = new String[] { "rolb", "fs", "rcb" };
		} else if (wrPos.equalsIgnoreCase("rte")) {
			out = new String[] { "lolb", "ss", "lcb" };
		} else if (wrPos.equalsIgnoreCase("fb")) {
			out = new String[] { "rolb", "fs", "rde" };
		} else if (wrPos.equalsIgnoreCase("rb")) {
			out = new String[] { "lolb", "ss", "lde" };
		} else { // any other position
			out = new String[] { "fs", "ss", "mlb" };
		}
		
		return out;
	}
	
	public double getRatingOf() {
		return ratingOf;
	}

	public double getRatingDf() {
		return ratingDf;
	}

	public Player getPlayerOf() {
		return playerOf;
	}

	public Player[] getPlayersDf() {
		return playersDf;
	}

	public Route getRoute() {
		return route;
	}
}
