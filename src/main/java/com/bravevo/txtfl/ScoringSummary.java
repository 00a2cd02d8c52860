package com.bravevo.txtfl;

/**
 * One scoring play as text, built by DrivePlay.summarize for the scoring summary and its rows.
 */
public class ScoringSummary {

	public String quarter = "";
	public String time = "";
	public String team = "";
	public String scoreType = "";
	public String detail = "";
	/** The scores after the play (DrivePlay.summarize swaps the totals when the host had the ball). */
	public String visitorScore = "";
	public String hostScore = "";

	public ScoringSummary() {

	}

}
