/** Stand-in for Google Play Games' Games: hands out clients that have no service behind them. */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Each getter ignores its activity and account and returns a new client with no Play Games service
 * behind it, unlike the library's connected clients.
 */
public final class Games {

	public static final String EXTRA_PLAYER_IDS = "players";
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

	static final String TAG = "Games";

	private Games() {
	}

	/** The failed task of every request that needs a Play Games player in a room (rooms never form). */
	static <T> Task<T> notSignedIn() {
		return Tasks.forException(new IllegalStateException("no Play Games player is in a room"));
	}

	public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity, GoogleSignInAccount account) {
		return new RealTimeMultiplayerClient();
	}

	public static InvitationsClient getInvitationsClient(Activity activity, GoogleSignInAccount account) {
		return new InvitationsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
		return new EventsClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient();
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		return new GamesClient();
	}
}
