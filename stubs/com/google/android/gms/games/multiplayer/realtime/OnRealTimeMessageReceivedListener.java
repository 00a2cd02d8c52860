/** Stand-in for Google Play Games' OnRealTimeMessageReceivedListener. */
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
