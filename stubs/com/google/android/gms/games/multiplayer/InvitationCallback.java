/** Stand-in for Google Play Games' InvitationCallback: no invitations ever arrive. */
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {
	public abstract void onInvitationReceived(Invitation invitation);

	public abstract void onInvitationRemoved(String invitationId);
}
