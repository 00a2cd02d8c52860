/** Stand-in for Google Play Games' RoomConfig: holds whom a room would be made for. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.Games;

import java.util.ArrayList;

public final class RoomConfig {

	private final ArrayList<String> invitedPlayerIds;
	private final Bundle autoMatchCriteria;
	private final String invitationId;

	private RoomConfig(Builder b) {
		invitedPlayerIds = b.invitedPlayerIds;
		autoMatchCriteria = b.autoMatchCriteria;
		invitationId = b.invitationId;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Games.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Games.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	/**
	 * The callback is dropped, so no room update ever reaches it; the library's builder keeps it
	 * for the room's life.
	 */
	public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
		return new Builder();
	}

	@Override
	public String toString() {
		return "invited=" + invitedPlayerIds + " autoMatch=" + autoMatchCriteria + " invitation=" + invitationId;
	}

	/** Rooms never form, so the listener and callbacks given here are never called. */
	public static final class Builder {
		private ArrayList<String> invitedPlayerIds = new ArrayList<String>();
		private Bundle autoMatchCriteria;
		private String invitationId;

		private Builder() {
		}

		public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
			return this;
		}

		public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			invitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
