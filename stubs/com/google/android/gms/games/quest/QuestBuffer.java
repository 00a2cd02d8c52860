/** Stand-in for Google Play Games' QuestBuffer: a list of quests. */
package com.google.android.gms.games.quest;

import java.util.ArrayList;
import java.util.List;

public class QuestBuffer {

	private final List<Quest> quests;

	public QuestBuffer(List<Quest> quests) {
		this.quests = new ArrayList<Quest>(quests);
	}

	public int getCount() {
		return quests.size();
	}

	public Quest get(int position) {
		return quests.get(position);
	}

	public void release() {
		quests.clear();
	}
}
