/*
 * Serializable payload of per-team player stat tables keyed by string, with team names;
 * buildPlayerStats fills each side only if that team exists.
 */
package com.bravevo.txtfl.multiplayer;

import com.bravevo.txtfl.PlayerStatTable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Container for player stat tables
 *
 */
public class PlayerStatHashtables implements Serializable {
	private static final long serialVersionUID = -1348954914726094793L;

	public Hashtable<String, PlayerStatTable> statA;
	public Hashtable<String, PlayerStatTable> statB;
	public String teamAName;
	public String teamBName;
}
