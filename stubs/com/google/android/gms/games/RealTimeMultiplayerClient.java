/** Stand-in for Google Play Games' RealTimeMultiplayerClient: rooms never form; requests are only logged, and the opponents screen comes back cancelled. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RealTimeMultiplayerClient {

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	RealTimeMultiplayerClient() {
	}

	/** No room is made and no callback of the config is called. */
	public void create(RoomConfig config) {
		Log.i(Games.TAG, "room not created (" + config + "): multiplayer is not available");
	}

	/** No room is joined and no callback of the config is called. */
	public void join(RoomConfig config) {
		Log.i(Games.TAG, "room not joined (" + config + "): multiplayer is not available");
	}

	public void leave(RoomConfig config, String roomId) {
		Log.i(Games.TAG, "leaving room " + roomId);
	}

	public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
		return Games.notSignedIn();
	}

	/** A screen that no app shows: started for a result, it comes back cancelled. */
	public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
		return Tasks.forResult(Intent.createChooser(new Intent("com.google.android.gms.games.SELECT_OPPONENTS"), null));
	}

	/** There is no room to send into, so the task fails and the callback is not called. */
	public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
			ReliableMessageSentCallback callback) {
		return Games.notSignedIn();
	}
}
