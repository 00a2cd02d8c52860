/*
 * Holds a label, a number and a SQL date through plain accessors; setting the label also splits it
 * at dots into up to three parts kept beside it.
 */
package com.bravevo.txtfl;

import java.sql.Date;

/**DottedKey class holding a dot-separated label, a number and a date
 */
public class DottedKey {

	private Date date = null;
	private String label = "";
	private String firstPart = "";
	private String secondPart = "";
	private String thirdPart = "";
	private String tag = "";
	private int number = -1;
	
	public String getLabel() {
		return label;
	}
	public int getNumber() {
		return number;
	}	
	public Date getDate() {
		return date;
	}
	/**
	 * For example "a.b.c.d" gives parts a, b and c; a label with fewer pieces leaves the later
	 * parts as they were, so "x" after "a.b" keeps b.
	 */
	public void setLabel(String label) {
		this.label = label;
		String[] splits = this.label.split("\\.");
		if(splits.length > 0) {
			firstPart = splits[0];
		}
		if(splits.length > 1) {
			secondPart = splits[1];
		}
		if(splits.length > 2) {
			thirdPart = splits[2];
		}
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setDate(Date date) {
		this.date = date;
	}	
}
