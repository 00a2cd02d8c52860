/*
 * Serializable payload of scoring plays plus a host name, which buildScoringDrives takes from
 * teamB.
 */
package com.bravevo.txtfl.multiplayer;

import com.bravevo.txtfl.DrivePlay;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Drives that scored
 *
 */
public class ScoringDrives implements Serializable {
	private static final long serialVersionUID = -7853515908989022660L;
	
	public ArrayList<DrivePlay> drives;
	public String hostName;
}
