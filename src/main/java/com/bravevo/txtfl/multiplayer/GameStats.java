/*
 * Serializable holder of compared team stat rows and both team names; buildGameStats leaves them
 * null unless both teams exist.
 */
package com.bravevo.txtfl.multiplayer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stats comparing the two teams
 *
 */
public class GameStats implements Serializable {
	private static final long serialVersionUID = 1243633655979178039L;

	public ArrayList<String[]> stats;
	public String teamAName;
	public String teamBName;
}
