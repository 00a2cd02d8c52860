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
	/** The host's score after the play (DrivePlay.summarize swaps when the visitor scored). */
	public String ofScore = "";
	public String dfScore = "";

	public ScoringSummary() {

	}

}
