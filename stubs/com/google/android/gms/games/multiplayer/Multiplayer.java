/** Stand-in for Google Play Games' Multiplayer: the invitation extra's key. */
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
	String EXTRA_INVITATION = "invitation";
}
