package com.bravevo.txtfl;

import com.bravevo.txtfl.multiplayer.GameStats;
import com.bravevo.txtfl.multiplayer.PlayerStatHashtables;
import com.bravevo.txtfl.multiplayer.ScoringDrives;

/** Interface for objects that receive game updates */
public interface GameListener
{
    /** A single play in the game */
    public void onPlay(DrivePlay onePlay);

    /** A new scoreboard */
    public void onScoreboard(Scoreboard newScoreboard);

    /** A new game state */
    public void onState(State newState);

    /** Updated game statistics */
    public void onGameStats(GameStats newGameStats, boolean isHalftime);

    /** Statistics for players on both teams */
    public void onPlayerStats(PlayerStatHashtables newPlayerStats);

    /** Updated scoring drives */
    public void onScoringDrives(ScoringDrives newScoringDrives);

    /** A text message */
    public void onMessage(String newMessage);

    /** Plays grouped by drive */
    public void onDrivePlays(DrivePlay[][] drivePlays);

    /** A text table to display */
    public void onTable(String[][] newTable);

    /** Updates a scoreboard */
    public void onScoreboardUpdate(Scoreboard scoreboard);

    /** Called when the game has finished */
    public void onFinished();
}
