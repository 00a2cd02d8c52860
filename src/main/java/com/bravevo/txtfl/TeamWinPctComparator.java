package com.bravevo.txtfl;

import java.util.Comparator;
import java.util.Map;

/** Sorts TeamRecords according to percentage */
public class TeamWinPctComparator implements Comparator
{
    /** Calls the compare function for team sorting */
    @Override
    public int compare(Object entry1Object, Object entry2Object)
    {
     // The raw Comparator accepts any object. Anything other than a Map.Entry holding a TeamRecord
     // throws ClassCastException.
     Map.Entry<Integer, TeamRecord> entry1 =
         (Map.Entry<Integer, TeamRecord>)entry1Object;
     Map.Entry<Integer, TeamRecord> entry2 =
         (Map.Entry<Integer, TeamRecord>)entry2Object;

     return compareWinPct(entry1, entry2);
    }

     /** Compares two team records by winning percentage, in hundredths. */
    public int compareWinPct(Map.Entry<Integer, TeamRecord> entry1, Map.Entry<Integer, TeamRecord> entry2)
    {
     TeamRecord team1Record = entry1.getValue();
     TeamRecord team2Record = entry2.getValue();

     // Each percentage is rounded to hundredths before the two are compared, so .503 and .500
     // count as equal.
     double team1WinPct = team1Record.getPercentage();
     double team2WinPct = team2Record.getPercentage();

     // Order by win percentage.
     return (int)Math.round(team1WinPct * 100) - (int)Math.round(team2WinPct * 100);
    }
}
