/** Stand-in for Google Play Games' RealTimeMessage. */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Carries the data only, with no sender or reliability flag.
 */
public final class RealTimeMessage {

	private final byte[] messageData;

	public RealTimeMessage(byte[] messageData) {
		this.messageData = messageData;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
