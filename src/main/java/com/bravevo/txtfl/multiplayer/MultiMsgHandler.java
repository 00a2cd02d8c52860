/*
 * Serves both ends of a coded message exchange. buildResponse maps a request code to a payload
 * read from Options. applyMessage casts a reply payload to the type built for the same code and
 * calls the matching GameListener methods. serialize and deserialize carry messages as Java
 * object-stream bytes, and deserialize refuses any class name outside the com.bravevo.txtfl.,
 * java.lang. and java.util. prefixes.
 */
package com.bravevo.txtfl.multiplayer;

import com.bravevo.txtfl.DrivePlay;
import com.bravevo.txtfl.GameListener;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.PlayerStatTable;
import com.bravevo.txtfl.Scoreboard;
import com.bravevo.txtfl.State;
import com.bravevo.txtfl.Team;
import com.bravevo.txtfl.TeamGameStat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class MultiMsgHandler {

	/**
	 * A null message and any unlisted code give null, so callers must treat null as no reply; code
	 * 7 also returns null after notifying the listener, and code 0 reads static state rather than
	 * dataSource.
	 */
	public static Object buildResponse(MultiMsg incMsg, GameListener listener, Options dataSource) {
		if(incMsg == null){
			return null;
		}
		Object outMsg = null;
		int msgCode = incMsg.getMsgCode();
		if(msgCode == 0){
			outMsg = Options.currentState();
		} else if(msgCode == 1) {
			outMsg = dataSource.getScoreboard(true);
		}  else if(msgCode == 2) {
			outMsg = buildPlayerStats(dataSource);
		} else if(msgCode == 3) {
			outMsg = buildScoringDrives(dataSource);
		} else if(msgCode == 4) {
			outMsg = buildGameStats(dataSource);
		} else if(msgCode == 5) {
			outMsg = getDrives(dataSource);
		}  else if(msgCode == 6) {
			outMsg = getLastPlay(dataSource);
		} else if(msgCode == 7) {
			String msgStr = (String) incMsg.getMsg();
			listener.onMessage(msgStr.equals("") ? "-1" : msgStr);
		} else if(msgCode == 12) {
			outMsg = buildScoreTable(dataSource);
		}
		
		return outMsg;
	}
	
	public static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream  so = new ObjectOutputStream(bo);
	    so.writeObject(o);
	    return bo.toByteArray();
	}
	
	public static Object deserialize(byte[] b) throws IOException,ClassNotFoundException {
		ByteArrayInputStream bi = new ByteArrayInputStream(b);
		// resolveClass runs for each class descriptor read from the stream, so a rejected name
		// throws InvalidClassException before that class is loaded.
		ObjectInputStream si = new ObjectInputStream(bi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if(!isMessageClass(desc.getName())){
					throw new InvalidClassException(desc.getName(), "Unexpected class in message");
				}
				return super.resolveClass(desc);
			}
		};
		return si.readObject();
	}
	
	/**
	 * Checks a binary class name by prefix after stripping array syntax: "[I" has one bracket and
	 * one letter, so it passes as a primitive array; "[[Lcom.bravevo.txtfl.DrivePlay;" becomes
	 * "com.bravevo.txtfl.DrivePlay" and passes; "[Ljava.io.File;" becomes "java.io.File" and
	 * fails.
	 */
	private static boolean isMessageClass(String name) {
		int i = 0;
		while(i < name.length() && name.charAt(i) == '['){
			i++;
		}
		if(i > 0 && name.length() == i + 1){
			return true; // array of primitives
		}
		if(i > 0 && name.charAt(i) == 'L' && name.endsWith(";")){
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("com.bravevo.txtfl.") || name.startsWith("java.lang.") || name.startsWith("java.util.");
	}

	/**
	 * Payload types must match what buildResponse produces for the same code, or the cast throws
	 * ClassCastException; null messages and unlisted codes, including 7, are ignored.
	 */
	public static void applyMessage(GameListener destination, MultiMsg incMsg) {
		if(incMsg == null){
			return;
		}
		
		int msgCode = incMsg.getMsgCode();
		Object msg = incMsg.getMsg();
		if(msgCode == 0){
			destination.onState((State) msg);
			destination.onFinished();
		} else if(msgCode == 1) {
			Scoreboard score = (Scoreboard) msg;
			destination.onScoreboard(score);
			destination.onScoreboardUpdate(score);
		}  else if(msgCode == 2) {
			destination.onPlayerStats((PlayerStatHashtables) msg);
		} else if(msgCode == 3) {
			destination.onScoringDrives((ScoringDrives) msg);
		} else if(msgCode == 4) {
			destination.onGameStats((GameStats) msg, false);
		} else if(msgCode == 5) {
			destination.onDrivePlays((DrivePlay[][]) msg);
		}  else if(msgCode == 6) {
			destination.onPlay((DrivePlay) msg);
		} else if(msgCode == 12) {
			destination.onTable((String[][]) msg);
		}
	}
	
	/**
	 * One row per team: name in column 0, quarter scores from column 1, then the total. Returns
	 * null if either team is missing, discarding a row already filled.
	 */
	public static String[][] buildScoreTable(Options dataSource) {
		String[][] table = new String[2][7];
		Team[] teams = new Team[] { dataSource.teamA(), dataSource.teamB() };
		for(int i=0, icount=teams.length; i < icount; i++){
			Team t = teams[i];
			if(t == null){
				return null;
			}
			table[i][0] = t.getName();
			int[] quarterScores = t.getQuarterScores();
			int j=0;
			for(int jcount=quarterScores.length; j < jcount; j++){
				table[i][j+1] = "" + quarterScores[j];
			}
			// j equals the number of quarter scores here, so the total lands just after them: with
			// four scores it goes to column 5 and column 6 stays null; more than five scores would
			// not fit.
			table[i][j+1] = "" + t.getScore();
		}
		return table;
	}

	public static ScoringDrives buildScoringDrives(Options dataSource) {
		ScoringDrives payload = new ScoringDrives();
		// Only teamB is checked, and its name becomes hostName; without it drives stay null too.
		Team team = dataSource.teamB();
		if(team != null){
			payload.drives = dataSource.getScoringPlays();
			payload.hostName = team.getName();
		}
		return payload;
	}

	public static PlayerStatHashtables buildPlayerStats(Options dataSource) {
		PlayerStatHashtables payload = new PlayerStatHashtables();
		Team a = dataSource.teamA();
		Team b = dataSource.teamB();
		if(a != null){
			payload.statA = PlayerStatTable.buildTables(a.getPlayers());
			payload.teamAName = a.getName();
		}
		if(b != null){
			payload.statB = PlayerStatTable.buildTables(b.getPlayers());
			payload.teamBName = b.getName();
		}
		return payload;
	}

	public static DrivePlay[][] getDrives(Options dataSource) {
		return dataSource.getDrivePlays();
	}

	public static GameStats buildGameStats(Options dataSource) {
		Team a = dataSource.teamA();
		Team b = dataSource.teamB();
		GameStats stats = new GameStats();
		if(a != null && b != null){
			stats.stats = TeamGameStat.compareStats(a, b);
			stats.teamAName = a.getName();
			stats.teamBName = b.getName();
		}
		return stats;
	}
	
	public static DrivePlay getLastPlay(Options dataSource) {
		return dataSource.lastDrivePlay();
	}
	
	public static boolean isAtLeastOne(int i){
		return i >= 1;
	}
}
