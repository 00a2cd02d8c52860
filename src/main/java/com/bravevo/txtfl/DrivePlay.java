/*
 * Records one play of a football drive, credits its outcome to players' season stats, and renders
 * it as text. A play is built with its situation. The simulation then fills in the offensive and
 * defensive plays, the result (each one also appended to resultList), the score change, penalties,
 * the primary stat and any supplementary stats such as returns and fumbles. applyStats reads
 * cloned stats from copyStats and credits each player through PlayerYearStat, unless the first
 * accepted penalty is neither an end nor a swap penalty. summarize, summaryRow and
 * buildScoringSummary turn scoring plays into visitor-first summaries, while the describe methods
 * feed getFullDescription, describeDrive and describeDrives for a play-by-play log.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a single play within a drive, with its situation, result and player stats.
 */
public class DrivePlay implements Serializable {

	private static final long serialVersionUID = 7663808449792768905L;
	private static final String SEPARATOR = FootballUtils.LINE_SEPARATOR;
	
	/**
	 * Column headings for the rows built by summaryRow, in the same order as the array it returns.
	 */
	public static final String[] columnNames = new String[] {
	"Time",
	"Team",
	"Type",
	"Play",
	"Visitor",
	"Host"
	};
	
		
	private int time = 0;
	private int quarter = 0;
	private String offense = null;
	private String defense = null;
	/**
	 * Numeric yard line used in punt distance arithmetic; yardline holds its display text, which
	 * setYdline keeps in step but the constructor takes as a separate argument.
	 */
	private int ydline = -1;
	private String yardline = null;
	private int down =  0;
	private int startYdsToGo = 0;
	/**
	 * Index 0 holds the offensive play and index 1 the defensive play, as describePlays and
	 * toString read them; both indexes must exist before either is called.
	 */
	private Play[] plays= null;
	private int ofScore = 0;
	private int dfScore = 0;
	
	/**
	 * Stays null until the first addPenalty, so describePenalties must only run once a penalty has
	 * been added.
	 */
	private ArrayList<Penalty> penalties = null;
	private ArrayList<MatchUp> matchUps = null;
	/**
	 * Remains -1 until setMatchUpChosen stores an index into matchUps.
	 */
	private int matchUpChosen = -1;
	
	/**
	 * Separate play for the following extra point; summarize adds its score change to this play's
	 * scoring side and appends its short description.
	 */
	private DrivePlay extraPointPlay = null;
	private String result = null;
	/**
	 * Keeps every result ever set, in order and with duplicates, so a "sack" recorded earlier is
	 * still found after the result is replaced.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
		
	private PrimaryPlayStat primPlayStat = new PrimaryPlayStat();
	/**
	 * Filled from index 0 up to supplPlayStatsIndex; slots at or beyond that count are unused.
	 */
	private PlayStat[] supplPlayStats = new PlayStat[1];
	private int supplPlayStatsIndex = 0; // number of supplementary stats, such as returns and fumbles
	
	private int scoreChange = 0; // positive when the offense scored, negative when the defense scored
		
	public DrivePlay(String offense, String defense, int down, int startYdsToGo, String yardline, int ydline, int quarter, int time, int ofScore, int dfScore) {

		this.offense = offense;
		this.defense = defense;
		this.down = down;
		this.startYdsToGo = startYdsToGo;
		this.ydline = ydline;
		this.yardline = yardline;
		this.quarter = quarter;
		this.time = time;
		this.ofScore = ofScore;
		this.dfScore = dfScore;
		
	}

	/**
	 * Appends at the current count; when the array is full it is first replaced by
	 * FootballUtils.copyArray's result, so the count can index the array that receives the new
	 * entry.
	 */
	public void addSupplPlayStat(String playType, Player recipient, int dist, Player defender) {
		if(this.supplPlayStatsIndex >= this.supplPlayStats.length) {
			this.supplPlayStats = (PlayStat[]) FootballUtils.copyArray(this.supplPlayStats);
		}
		
		this.supplPlayStats[supplPlayStatsIndex++] = new PlayStat(playType, recipient, dist, defender);
	}
	
	/**
	 * Works on clones from copyStats and walks them until the first null slot or the end. Stats
	 * with a missing player are skipped, and a missing primary stat leaves index 0 null, so
	 * nothing at all is credited.
	 */
	public void applyStats() {
		
		PlayStat[] stats = copyStats();
		int length = stats.length;
		
		// Only a change of exactly +6 marks an offensive touchdown and exactly -6 a defensive one;
		// a change such as 3 or -2 sets neither flag.
		boolean touchdown = (this.getScoreChange() == 6) ? true : false;
		boolean oppTD = (this.getScoreChange() == -6) ? true : false;
		String result = this.getResult();
		
		if(result == null) {
			System.out.println("play type: " + this.primPlayStat.getPlayType());
		}
		
		// Any result that FootballUtils does not class as incomplete counts as complete, which the
		// pass, PAT and field goal branches then test.
		boolean complete = !FootballUtils.isIncompleteResult(result);
		
		Penalty acceptedPenalty = findAcceptedPenalty();
		
		// Only the first accepted penalty is considered; if it is neither an end nor a swap
		// penalty, the play credits no stats at all.
		if((acceptedPenalty != null && !(acceptedPenalty.isEnd() || acceptedPenalty.isSwap()))) {
			return;
		} 
		
		int idx = 0;
		PlayerYearStat lastFumbler = null;
		while(idx < length && stats[idx] != null) {
		
			String type  = stats[idx].getPlayType();
			boolean oob = stats[idx].isOob();
			
			if(stats[idx] instanceof PrimaryPlayStat) {
				
				PrimaryPlayStat pps = (PrimaryPlayStat) stats[idx];
				Player deliverer = pps.getDeliverer();
				Player recipient = pps.getRecipient();
				Player defender = pps.getDefender();
				// Skipped when any of the three players is missing, since the stats of each one
				// are read below.
				if(deliverer == null || recipient == null || defender == null) {
					idx++;
					continue;
				
				}
				
				PlayerYearStat delivererStats = deliverer.getStats();
				PlayerYearStat recipientStats = recipient.getStats();
				PlayerYearStat defenderStats = defender.getStats();
				
				int deliveryDist = pps.getDeliveryDist();
				int recipientDist = pps.getRecipientDist();
				
				
				if(acceptedPenalty != null) {
										
					// a swap overrides the recipient's distance with the distance to the spot
					if(acceptedPenalty.isSwap()) {
						recipientDist = acceptedPenalty.getDistToSpot();
						// Clearing oppTD here lasts for the rest of this call, so later
						// supplementary interception or recovery entries also see no defensive
						// touchdown.
						oppTD = false;
					}	
				}
								
				if(type.equals("pass")) {
				
					// The sack test comes first and reads resultList, so a play whose result was
					// ever set to "sack" is scored as a sack whatever its final result;
					// recipientDist is the yardage charged.
					if(this.resultList.contains("sack")) {
						delivererStats.addSacked(1).addSackedYds(recipientDist);
						defenderStats.addDefSack(1.0);
						defenderStats.addDefTk(1.0);
						
					} else if (result.equalsIgnoreCase("int")) {
						delivererStats.addPassAtt(1).addPassInt(1);
						recipientStats.addReceiveTarget(1);
						
					} else if (complete) {
					 
						// Completion yards are air yards plus yards after the catch, e.g. 12 + 5
						// credits 17 to both passer and receiver.
						int yds = deliveryDist+recipientDist;
						delivererStats.addPassAtt(1).addPassCmp(1).addPassYds(yds);
						recipientStats.addReceiveTarget(1).addReceptions(1).addReceiveYds(yds);
						if(touchdown) {
							delivererStats.addPassTD(1);
							recipientStats.addReceiveTD(1);
						} else if (!oob) {
							// Without a touchdown the defender gets a tackle unless the ball
							// carrier went out of bounds; rushes and returns below follow the same
							// rule.
							defenderStats.addDefTk(1.0);
						}
					} else {
						delivererStats.addPassAtt(1);
						recipientStats.addReceiveTarget(1);
					}
					
				} else if (type.equals("rush")) {
					recipientStats.addRunAtt(1).addRunYds(recipientDist);
					if(touchdown) {
						recipientStats.addRunTD(1);
					} else if (!oob) {
						defenderStats.addDefTk(1.0);
					}
					
				} else if(FootballUtils.containsIgnoreCase(type, FootballUtils.KICKOFF_TYPES)) {
					
					delivererStats.addKickAtt(1).addKickYds(deliveryDist);
					recipientStats.addKickRetAtt(1).addKickRetYds(recipientDist);
					// the receiving team is the offense of a kickoff
					if(touchdown) {
						recipientStats.addKickRetTD(1);
					} else if (!oob) {
						defenderStats.addDefTk(1.0);
					}
					
				} else if(FootballUtils.isPuntType(type)) {
										
					delivererStats.addPuntAtt(1).addPuntYds(deliveryDist);
					// A safety kick is made by the defense, towards the offense's goal line.
					boolean safetyKick = FootballUtils.containsIgnoreCase(type, FootballUtils.SAFETY_KICK_TYPES);
					// Counts a kick inside the 20 by the yards left to the receiving goal line.
					// For a punt, if getFieldLength returns 100, a 45-yard punt from the 40 leaves
					// 100 - 85 = 15 and counts. A safety kick goes the other way, so from the 30 a
					// 15-yard kick leaves 15.
					if((safetyKick ? this.ydline - deliveryDist : TextFormatter.getFieldLength() - (this.ydline + deliveryDist)) < 20) {
						delivererStats.addPunt20(1);
					}
					recipientStats.addPuntRetAtt(1).addPuntRetYds(recipientDist);
					// The returner belongs to the offense on a safety kick and to the defense on a
					// punt, so the matching touchdown flag decides a return touchdown.
					if(safetyKick ? touchdown : oppTD) {
						recipientStats.addPuntRetTD(1);
					} else if (!oob) {
						defenderStats.addDefTk(1.0);
					}
				} else if (type.equals("pat")) {
					delivererStats.addXpa(1);
					if(complete) {
						delivererStats.addXpm(1);
					}
				} else if (type.equals("field-goal")) {
					delivererStats.addKickFGAtt(1);
					
					if(complete) {
						delivererStats.addKickFG(1);
						// The longest field goal is raised only when this made kick's distance
						// exceeds the stored longest.
						if(delivererStats.getKickFGLg() < deliveryDist) {
							delivererStats.setKickFGLg(deliveryDist);
						}
					} else if (result.equalsIgnoreCase("blocked")) {
						delivererStats.addKickFGBlk(1);
					}				
				}
				
			} else {
					
				// Supplementary stats use only recipient and defender; the recipient is the
				// interceptor, fumbler or recoverer depending on the type.
				Player recipient = stats[idx].getRecipient();
				Player defender = stats[idx].getDefender();
				
				if(recipient == null || defender == null) {
					idx++;
					continue;
				}
				
				PlayerYearStat recipientStats = recipient.getStats();
				PlayerYearStat defenderStats = defender.getStats();
				int recipientDist = stats[idx].getRecipientDist();
				
				if(type.equalsIgnoreCase("int")) {
					// The interceptor's return yards come from recipientDist, and a defensive
					// touchdown also credits an interception touchdown.
					recipientStats.addDefInt(1).addDefIntYds(recipientDist);
					if(oppTD) {
						recipientStats.addDefIntTD(1);
					} else if (!oob) {
						defenderStats.addDefTk(1.0);
					}
				} else if (type.equalsIgnoreCase("fumble")) {
					recipientStats.addFumbles(1);
					defenderStats.addFumblesForced(1);
					// Remembered so a later "fumble recovery" entry in the same array can charge
					// the loss; the fumble entry must therefore come before its recovery.
					lastFumbler = recipientStats;
				} else if (type.equalsIgnoreCase("fumble recovery")) {
					
					// Compared by reference, so a recovery credited to the fumbler's own stats
					// object counts as neither lost nor recovered.
					if(lastFumbler != recipientStats) {
						lastFumbler.addFumblesLost(1);
						recipientStats.addFumblesRecovered(1);
					}
					// no tackle is credited on a touchdown or when going out of bounds
					if(!(touchdown || oppTD || oob)) {
						defenderStats.addDefTk(1.0);					
					}
				}
			}
			
			idx++;
			continue;
			
		}
		
	}
	
	/**
	 * Every play passed in gets an entry, because summarize always returns a summary. The visitor's
	 * score is shown first.
	 */
	public static String buildScoringSummary(ArrayList<DrivePlay> plays, String visitor, String host) {
		
		StringBuilder sb  = new StringBuilder();
				
		for(DrivePlay play : plays) {
			
			// Summarized with host so the totals come out visitor first; each entry ends with two
			// separators, leaving a blank line between entries.
			ScoringSummary summary = play.summarize(host);
			
			if(summary != null) {			
				sb.append("Qtr ").append(summary.quarter).append(", ");
				sb.append("Time ").append(summary.time).append(", ");
				sb.append(summary.team).append(" scored a ").append(summary.scoreType).append(". ");
				sb.append(summary.detail).append(" ");
				sb.append(visitor).append(" (").append(summary.visitorScore).append(") - ").append(host);
				sb.append(" (").append(summary.hostScore).append(")");
				sb.append(SEPARATOR);
				sb.append(SEPARATOR);
			}
		}
		
		return sb.toString();
	}

	
	
	/**
	 * Scores are the totals before the play plus this play's change and any extra point. A change
	 * of zero or less goes to the defense. If the host had the ball, the totals are swapped so
	 * that visitorScore is the visitor's. E.g. the host on offense at 7-10 scores 6 + 1: 14, swapped
	 * to 10 and 14.
	 */
	public ScoringSummary summarize(String host) {
				
		// Starts from the pre-play totals stored on this play, which are from the offense's point
		// of view.
		int ofScore = this.getOfScore();
		int dfScore = this.getDfScore();
		
		String offense = this.getOffense();
		int scoreChange = getScoreChange();
		String teamScored = "";
		
		if(scoreChange > 0) {
			ofScore += scoreChange;
			if(this.extraPointPlay != null) {
				ofScore += this.extraPointPlay.getScoreChange();
			}
			teamScored = offense;
		} else{
			// Subtracting the negative change adds it to the defense, e.g. a -2 change raises a
			// defense score of 3 to 5; a zero change also lands here and moves neither total apart
			// from any extra point.
			dfScore -= scoreChange;
			if(this.extraPointPlay != null) {
				dfScore += this.extraPointPlay.getScoreChange();
			}
			teamScored = this.getDefense();
		}
		
		if(offense.equals(host)) {
			int temp = dfScore;
			dfScore = ofScore;
			ofScore = temp;
		}
		
		// The absolute value lets the abbreviation be looked up the same way whichever side
		// scored.
		String scoreType = FootballUtils.scoreTypeAbbrev(Math.abs(scoreChange), this.getResult());		
		ScoringSummary summary = new ScoringSummary();
		summary.quarter = "" + this.getQuarter();
		summary.time = TextFormatter.formatClock(this.getTime());
		summary.team = teamScored;
		summary.scoreType = scoreType;
		// Short form of the result; any extra point's short form is appended in parentheses below.
		summary.detail = describeResult(true);
		summary.visitorScore = "" + ofScore;
		summary.hostScore = "" + dfScore;
		
		if(this.extraPointPlay != null) {
			summary.detail += " (" + this.extraPointPlay.describeResult(true) + ")";
		}
		
		return summary;
	}
	
	/**
	 * Builds a table row in columnNames order, with the time as "Q", the quarter number, a dash
	 * and the formatted clock.
	 */
	public String[] summaryRow(String host) {
		
		ScoringSummary summary = summarize(host);

		String time = "Q" + summary.quarter + "-" + summary.time;
		String team = summary.team;
		String type = summary.scoreType;
		String detail = summary.detail;
		String visitorScore = summary.visitorScore;
		String hostScore = summary.hostScore;
		
		return new String[] {time, team, type, detail, visitorScore, hostScore};
		
	}
	
	public void setPlays(Play[] plays) {
		this.plays = plays;
	}
	
	/**
	 * Replaces the current result but also appends it to resultList, so earlier results stay
	 * visible to the sack checks in applyStats and describeResult.
	 */
	public void setResult(String result) {
		this.result = result;
		this.resultList.add(this.result);
	}
	
	/**
	 * Accumulates, so several calls on one play add up; applyStats treats only a total of exactly
	 * 6 or -6 as a touchdown.
	 */
	public void addScoreChange(int points) {
		this.scoreChange += points;
		
	}
	
	/**
	 * Stores and returns a clone, so later changes such as acceptance must be made on the returned
	 * object for findAcceptedPenalty to see them; a null penalty raises AbortException.
	 */
	public Penalty addPenalty(Penalty penalty) throws AbortException {
		
		if(penalty == null) {
			throw new AbortException("Could not find penalty.");
		}
		
		if(this.penalties == null) {
			this.penalties = new ArrayList<Penalty>();
		}
		
		// store a copy of the penalty rather than the original
		Penalty clone =  (Penalty) penalty.clone();		
		this.penalties.add(clone);
		
		return clone;
	}	
	
	public void setMatchUps(ArrayList<MatchUp> matchUps) {
		this.matchUps = matchUps;
	}
	
	public void setMatchUpChosen(int index) {
		this.matchUpChosen = index;
	}
	
	public void setExtraPointPlay(DrivePlay play) {
		this.extraPointPlay = play;
	}
	
	public void setYdline(int ydline) {
		this.ydline = ydline;
		// Re-derives the display text relative to offense and defense so it matches the new
		// numeric yard line.
		this.yardline = TextFormatter.formatYardLine(this.ydline, this.offense, this.defense); 
	}
	
	public String getResult() {
		return this.result;
	}
	
	/**
	 * Returns the live list, so changes made by a caller affect the sack checks.
	 */
	public ArrayList<String> getResultList() {
		return resultList;
	}
	
	
	public String getOffense() {
		return this.offense;
	}
	
	public String getDefense() {
		return this.defense;
	}
	
	public int getScoreChange() {
		return this.scoreChange;
	}

	public int getStartYdsToGo() {
		return this.startYdsToGo;
	}
	
	public int getDown() {
		return this.down;
	}
	
	public Play[] getPlays() {
		return this.plays;
	}
	
	public int getYdline() {
		return this.ydline;
	}

	public int getOfScore() {
		return this.ofScore;
	}
	
	public int getDfScore() {
		return this.dfScore;
	}
	
	public PrimaryPlayStat getPrimPlayStat() {
		return this.primPlayStat;
	}
	
	public ArrayList<Penalty> getPenalties() {
		return this.penalties;
	}
	
	/**
	 * Returns the first accepted penalty in insertion order, or null when no penalty was added or
	 * none is accepted.
	 */
	private Penalty findAcceptedPenalty() {
		
		Penalty acceptedPenalty = null;

		if(this.penalties != null) {
			int size = this.penalties.size();
			
			int idx = 0;
			Penalty penalty = null;
			while(idx < size && acceptedPenalty == null) {
				
				penalty = this.penalties.get(idx);
				if(penalty.isAccepted()) {
					acceptedPenalty = penalty;
				}
				idx++;
			}
		}
		
		return acceptedPenalty;
	}
	
	public int getTime() {
		return this.time;
	}
	
	public int getQuarter() {
		return this.quarter;
	}
	
	public ArrayList<MatchUp> getMatchUps() {
		return this.matchUps;
	}
	
	public int getMatchUpChosen() {
		return this.matchUpChosen;
	}
	
	/**
	 * Uses the stored yardline text, which only the constructor and setYdline set.
	 */
	public String describeSituation() {
		String offense = this.offense;
		String down = TextFormatter.formatDownAndDistance(this.down, this.ydline, this.startYdsToGo);
		String yardLine = this.yardline;
		String time = TextFormatter.formatClock(this.time);
		String quarter = TextFormatter.formatQuarter(this.quarter);
		String score = TextFormatter.formatScore(this.ofScore, this.dfScore, this.offense, this.defense);
	
		return "Offense: " + offense + ", " + down + " at the " + yardLine + ", " + time + " in " + quarter + ", " + score;
		
	}
	
	public String describeStart() {
		String startPlayType = this.primPlayStat.getPlayType();
		String offense = this.offense;
		
		if(startPlayType == null) {
			System.out.println(this.toString());
		}
		
		// Kickoffs and safety kicks are kicked by the defense, so the drive start names the
		// defense for those types and the offense for every other play.
		String kicker = (FootballUtils.containsIgnoreCase(startPlayType, FootballUtils.KICKOFF_TYPES) || FootballUtils.containsIgnoreCase(startPlayType, FootballUtils.SAFETY_KICK_TYPES) ) ? this.defense : offense;
		
		StringBuilder builder = new StringBuilder();
		builder.append(kicker).append(" at ").append(TextFormatter.formatClock(this.time)).append(" in ").append(TextFormatter.formatQuarter(this.quarter));
				
		return builder.toString();
	}

	/**
	 * Reads plays[0] as the offensive play and plays[1] as the defensive one; setPlays must have
	 * supplied an array with both indexes.
	 */
	public String describePlays() {
		
		StringBuilder sb = new StringBuilder();
		
		// describe the offensive and defensive plays
		
		if(this.plays[0] == null) {
			sb.append("No offensive play available.");
		} else {
			sb.append("Offensive play: " ).append(this.plays[0].getCategory()).append(" - ").append(this.plays[0].getName());
		}
		
		if(this.plays[1] == null) {
			sb.append("No defensive play available.");
		} else {
			sb.append(SEPARATOR).append("Defensive play: " ).append(this.plays[1].getCategory()).append(" - ").append(this.plays[1].getName());
		}
		
		return sb.toString();
	}
	
	/**
	 * justResult gives the short form used in scoring summaries; false gives the full form for
	 * getFullDescription, with yard splits, tackle or out-of-bounds notes, score abbreviations and
	 * penalties. A NullPointerException while building is caught, the play and trace are printed,
	 * and the text built so far is returned.
	 */
	public String describeResult(boolean justResult) {

		StringBuilder sb = new StringBuilder();
		try {
			String result = this.result;
	
			// A penalty result is described only by the penalty flags, skipping the play details.
			if(result.equals("penalty")) {
				return describePenalties();
			}
	
			String playType = this.primPlayStat.getPlayType();
			Player deliverer = this.primPlayStat.getDeliverer();
			String delivererName = (deliverer == null) ? "Deliverer" : deliverer.getName();
			
			int deliveryDist = this.primPlayStat.getDeliveryDist();
			Player recipient = this.primPlayStat.getRecipient();
			String recipientName = (recipient == null) ? "Recipient" : recipient.getName();
			int recipientDist = this.primPlayStat.getRecipientDist();
			
			Player defender = this.primPlayStat.getDefender();
			String defenderName = (defender != null) ? defender.getName() :  "the defense";
			String outcomeDesc = (this.primPlayStat.isOob()) ? "(out of bounds)" : "(tackled by " + defenderName + ")" ;
			
			String scoreType = FootballUtils.scoreTypeAbbrev(Math.abs(this.scoreChange), this.result);
			
			
			if(playType.equals("pass")) {
			
				// The short form gives total yards, e.g. 12 air and 5 after as "for 17 yds."; the
				// full form splits them and adds the outcome.
				if(result.equals("complete")) {
					if(justResult) {
						sb.append(delivererName).append(" pass to ").append(recipientName).append(" for ").append(deliveryDist+recipientDist).append(" yds.");
					} else {
						sb.append(delivererName).append(" pass to ").append(recipientName).append(" for ").append(deliveryDist).append(" yds, with ");
						sb.append(recipientDist).append(" yds after the catch");
						appendOutcome(sb, scoreType, outcomeDesc, false);
					}			
				} else if(this.resultList.contains("sack")) {
					sb.append(delivererName).append(" sacked for ").append(recipientDist).append(" yds");
					appendOutcome(sb, scoreType, outcomeDesc, justResult);
				} else if(result.equals("int")) {
					sb.append(delivererName).append(" pass to ").append(recipientName).append(" of ").append(deliveryDist).append(" yds intercepted by ").append(defenderName).append(".");
				} else {
					sb.append(delivererName).append(" incomplete pass to ").append(recipientName).append(" of ").append(deliveryDist).append(" yds (").append(defenderName).append(" defending).");
				}
			
			} else if (playType.equals("rush")) {
				sb.append(recipientName).append(" rushed ").append(recipientDist).append(" yds");
				appendOutcome(sb, scoreType, outcomeDesc, justResult);
	
			} else if (playType.equals("punt") || FootballUtils.containsIgnoreCase(playType, FootballUtils.SAFETY_KICK_TYPES)) {
					sb.append(delivererName).append(" punted ").append(deliveryDist).append(" yds to ").append(recipientName).append(", returned ").append(recipientDist).append(" yds");
	
					appendOutcome(sb, scoreType, outcomeDesc, justResult);
			} else if (FootballUtils.containsIgnoreCase(playType, FootballUtils.KICKOFF_TYPES)) {
				sb.append(delivererName).append(" kicked ").append(deliveryDist).append(" yds to ").append(recipientName).append(", returned ").append(recipientDist).append(" yds");
				
				appendOutcome(sb, scoreType, outcomeDesc, justResult);
			
			} else if (playType.equals("field-goal")) {
				
				sb.append(delivererName).append(" field goal of ").append(deliveryDist).append(" yds");
				
				// The result is left out only in the short form of a good kick; otherwise it is
				// shown in upper case after a colon.
				if(!justResult || !result.equals("good")) {
					sb.append(": ").append(result.toUpperCase());
				}
				sb.append(".");
			
			} else if (playType.equals("pat")) {
				sb.append(delivererName).append(" PAT");
	
				if(!justResult || !result.equals("good")) {
					sb.append(": ").append(result.toUpperCase());
				}
				sb.append(".");
				
			} else if (playType.equals("two-point-pass")) {
				sb.append("2-pt pass attempt by ").append(delivererName).append(" to ").append(recipientName);

				if(!justResult || !result.equals("good")) {
					sb.append(": ").append(result.toUpperCase());
				}
				
				if(!justResult && result.equals("no good")) {
					sb.append(" (").append(defenderName).append(" defending)");
				}
				
				sb.append(".");
				
			} else if (playType.equals("two-point-rush")) {
				sb.append("2-pt rush attempt by ").append(recipientName);

				if(!justResult || !result.equals("good")) {
					sb.append(": ").append(result.toUpperCase());
				}
				
				if(!justResult && result.equals("no good")) {
					sb.append(" ").append(outcomeDesc);
				}
				
				sb.append(".");
				
			} else {
				sb.append(delivererName).append(" attempted a ").append(playType).append(" of ");
				sb.append(deliveryDist).append(" yards to ").append(recipientName).append(" while ");
				sb.append(defenderName).append(" defended, resulting in a ").append(result).append(" with a carry for ");
				sb.append(recipientDist).append(" yards.");
				if(!justResult && !scoreType.equals("")) {
					sb.append(" ").append(scoreType.toUpperCase());
				}
			}
	
			// Each supplementary stat, such as a return or fumble, gets its own line after the
			// main description; in the full form each line also repeats the play's score
			// abbreviation.
			if(this.supplPlayStatsIndex > 0) {
				
				for(int i = 0; i < this.supplPlayStatsIndex; i++) {
			
					playType = this.supplPlayStats[i].getPlayType();
					recipient = this.supplPlayStats[i].getRecipient();
					defender = this.supplPlayStats[i].getDefender();
					recipientName = (recipient == null) ? "Recipient" : recipient.getName();
					recipientDist = this.supplPlayStats[i].getRecipientDist();
					defenderName = (defender == null) ? "Defender" : defender.getName();
					outcomeDesc = (this.supplPlayStats[i].isOob()) ? "(out of bounds)" : "(tackled by " + defenderName + ")" ;
					
					sb.append(" ").append(SEPARATOR).append(playType).append(" by ").append(recipientName).append(", returned ");
					sb.append(recipientDist).append(" yds ").append(outcomeDesc).append(".");
					
					if(!justResult && !scoreType.equals("")) {
						sb.append(" ").append(scoreType.toUpperCase());
					}
				}	
			}
			
			// The full form appends all penalty flags, accepted or declined.
			if(!justResult && this.penalties != null) {
				sb.append(SEPARATOR).append(describePenalties());
			}
			
		} catch (NullPointerException e) {
			System.out.println(this.toString());
			e.printStackTrace();
		}
		
	return sb.toString();
	}

	// appends the score type if any, otherwise the outcome unless only the result is wanted
	private void appendOutcome(StringBuilder sb, String scoreType, String outcomeDesc, boolean justResult) {
		if(!scoreType.equals("")) {
			sb.append(", ").append(scoreType.toUpperCase());
		} else if (!justResult) {
			sb.append(" ").append(outcomeDesc).append(".");
		}
	}
	
	/**
	 * Requires penalties to be non-null; lists each flag on its own line with its summary and
	 * whether it was accepted or declined.
	 */
	private String describePenalties() {
		
		String description = "";
		int size = this.penalties.size();
		for(int i = 0; i < size; i++) {
			Penalty penalty = this.penalties.get(i);

			if(i != 0) {
				description += SEPARATOR;
			}
			
			description += "FLAG: " + penalty.summary() + " (" + ((penalty.isAccepted()) ?  "accepted)." : "declined).");
		}
		
		return description;
	}
	
	@Override
	public String toString() {
		// Both plays entries must be non-null, since the category of each is read.
		String toString = "DrivePlay " +  
		"- time: " + this.time + 
		", quarter: " + this.quarter + 
		", offense: " + this.offense + 
		", defense: " + this.defense + 
		", yardline: " + this.yardline + 
		", down: " + this.down + 
		", startYdsToGo: " + this.startYdsToGo + 
		", plays[0]: " + this.plays[0].getCategory() + 
		", plays[1]: " + this.plays[1].getCategory() +
		", ofScore: " + this.ofScore + 
		", dfScore: " + this.dfScore;
		
		return toString;
	}
	
	/**
	 * Three sections, each preceded by a separator: situation, offensive and defensive plays, then
	 * the full result.
	 */
	public String getFullDescription() {
		
		StringBuilder desc = new StringBuilder();
		
		desc.append(SEPARATOR);
		desc.append(this.describeSituation()); 
		desc.append(SEPARATOR);
		desc.append(this.describePlays()); 
		desc.append(SEPARATOR);
		desc.append(this.describeResult(false)); 
			
		return desc.toString();
	}
	
	/**
	 * Stops at the first null entry, so a partly filled array describes only its leading plays;
	 * the start line comes from the first play alone.
	 */
	public static String describeDrive(DrivePlay[] plays) {
		
		StringBuilder desc = new StringBuilder();
				
		int length = plays.length;
		
		for(int i = 0; i < length; i++) {

			DrivePlay play = plays[i];
			
			if(play == null) {
				break;
			}
			
			if(i == 0) {

				desc.append(play.describeStart());
				desc.append(SEPARATOR);
			}
				
			desc.append(play.getFullDescription()); 
			desc.append(SEPARATOR);
			
		}
			
		return desc.toString();
	}
	
	// returns the description of all the given drives
	public static String describeDrives(DrivePlay[][] drives) {
		
		StringBuilder desc = new StringBuilder();
				
		int length = drives.length;
		
		for(int i = 0; i < length; i++) {
		
			DrivePlay[] plays = drives[i];
			
			// Stops at the first null drive; drives whose text is empty are left out, and the rest
			// are prefixed with a separator and "----".
			if(plays == null) {
				break;
			}
			
			String driveText = describeDrive(plays);
			
			if( driveText != null && !driveText.equals("")) {
				desc.append(SEPARATOR);
				desc.append("----").append(driveText);
			}
		}
			
		return desc.toString();
	}
	
	
	/**
	 * Returns a fresh array one longer than the supplementary count, e.g. length 3 for two
	 * supplementary stats, holding the cloned primary stat at index 0 and clones of the
	 * supplementary stats after it.
	 */
	public PlayStat[] copyStats() {
	
	  PlayStat[] arr = new PlayStat[1+this.supplPlayStatsIndex];
	  int idx = 0;
	  
	  // Without a primary stat, index 0 stays null, which ends the applyStats loop before any stat
	  // is read.
	  if(this.primPlayStat != null) {
		  arr[0] = (PrimaryPlayStat) this.primPlayStat.clone();
	  } else {
		  System.out.println("no primary play stat available for this play");
	  }
	  
	  while(idx < this.supplPlayStatsIndex) {
	  	arr[idx+1] = (PlayStat) this.supplPlayStats[idx++].clone();
	  }

	  return arr;
	}
		
}
