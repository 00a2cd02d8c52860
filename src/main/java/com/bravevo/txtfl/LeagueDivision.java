/*
 * A TeamGroup that also records the id of its conference, which is -1 until setConferenceID is
 * called.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class LeagueDivision extends TeamGroup implements Serializable {
	
	private static final long serialVersionUID = 4295162406204101007L;
	
	private int conferenceID = -1;
	
	public LeagueDivision() {
		
	}
	
	public LeagueDivision(String name) {
		super(name);
	}
	
	public void setConferenceID(int conferenceID) {
		this.conferenceID = conferenceID;
	}
	public int getConferenceID() {
		return this.conferenceID;
	}
	
}
