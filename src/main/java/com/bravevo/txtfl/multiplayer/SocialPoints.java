/*
 * Serializable pair of public Hashtables mapping string keys to Integer values, shipped as one
 * object.
 */
package com.bravevo.txtfl.multiplayer;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Leader and achievement points
 *
 */
public class SocialPoints implements Serializable {
	private static final long serialVersionUID = -4597083875620725212L;

	public Hashtable<String, Integer> leadersTable;
	public Hashtable<String, Integer> achievementsTable;
}
