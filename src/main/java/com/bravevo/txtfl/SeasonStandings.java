/*
 * Keeps win, loss and tie records per team ID in a table of TeamRecord objects, with named sub
 * standings (each a full SeasonStandings) for splits such as home or road. Results go in through
 * recordWin, recordLoss, recordTie and the points methods. Every lookup goes through
 * getOrCreateRecord, so reading an unknown team adds an empty record for it. merge and
 * forConference combine standings, filterByTeams narrows them, and finalizeAll asks each record to
 * calculate its percentage. buildStandingsTable and buildHeaderRow then turn the standings into
 * string rows whose columns line up.
 */
package com.bravevo.txtfl;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps score of the number of wins and losses for teams during the season. 
 * Allows for maintaining a table of stats for several different catergories.
 *
 */
public class SeasonStandings implements Serializable {

    private static final long serialVersionUID = -8916533741904559435L;

    /**
     * Shared static formatter; "#.000" drops the leading zero, so 0.5 prints as ".500" and 1.0 as
     * "1.000".
     */
    private static final NumberFormat percentFormat
            = new DecimalFormat("#.000");

    /**
     * Standings categories of the standings table
     */
    private static final List<String> columnLabels = Arrays.asList("Total", "Home", "Road", "Conf", "Div");

    /**
     * Keyed by team ID; getTeamRecords hands out this table itself, which filterByTeams uses to
     * fill a new instance.
     */
    private Hashtable<Integer, TeamRecord> teamRecords = new Hashtable<>();
    /**
     * e.g. home and road split during the season
     */
    private Hashtable<String, SeasonStandings> subStandings = new Hashtable<>();

    public SeasonStandings() {
    }

    /**
     * Stores the given table as is, so later changes made through either reference show in both;
     * merge builds its result this way.
     */
    public SeasonStandings(Hashtable<Integer, TeamRecord> teamRecords) {
        this.teamRecords = teamRecords;
    }

    public void recordWin(int teamID) {
        TeamRecord teamRecord = getOrCreateRecord(teamID);
        teamRecord.incrementWins();
        // The streak sign carries the result: buildStandingsTable reads a positive streak as wins
        // and a negative one as losses.
        teamRecord.updateStreak(1);
    }

    public void recordLoss(int teamID) {
        TeamRecord teamRecord = getOrCreateRecord(teamID);
        teamRecord.incrementLosses();
        teamRecord.updateStreak(-1);
    }

    public void recordTie(int teamID) {
        TeamRecord teamRecord = getOrCreateRecord(teamID);
        teamRecord.incrementTies();
        // A tie resets the streak to 0, which the table shows as "Tied".
        teamRecord.setStreak(0);
    }

    /**
     * Adds to the team's record, creating the record first if it is absent.
     */
    public void addPointsFor(int teamID, int points) {
        TeamRecord record = getOrCreateRecord(teamID);
        record.addPointsFor(points);
    }

    public void addPointsAgainst(int teamID, int points) {
        TeamRecord record = getOrCreateRecord(teamID);
        record.addPointsAgainst(points);
    }

    /**
     * Combines two standings, including their sub standings, into a new
     * standings object.
     */
    public static SeasonStandings merge(SeasonStandings first,
                                        SeasonStandings second) {

        Hashtable<Integer, TeamRecord> firstTable = first.getTeamRecords();
        Hashtable<Integer, TeamRecord> secondTable = second.getTeamRecords();

        /* combine the team records into a new hashtable */

        Hashtable<Integer, TeamRecord> combined = new Hashtable<>();
        // Starts from all of second's records; entries are the same TeamRecord objects, not
        // copies, so a team found in only one input keeps that input's record object.
        combined.putAll(secondTable);

        Enumeration<Integer> keys = firstTable.keys();

        while (keys.hasMoreElements()) {
            Integer key = keys.nextElement();
            TeamRecord firstTeamRecord = firstTable.get(key);
            TeamRecord secondTeamRecord = secondTable.get(key);

            if (secondTeamRecord == null) {
                combined.put(key, firstTeamRecord);
            } else {
                // For a team in both inputs, TeamRecord.combine receives second's record first,
                // then first's.
                combined.put(key,
                        TeamRecord.combine(secondTeamRecord, firstTeamRecord));
            }
        }

        SeasonStandings merged = new SeasonStandings(combined);

        /* combine all sub standings together into the new object */

        Hashtable<String, SeasonStandings> firstSubStandings =
                first.getSubStandingsMap();
        Hashtable<String, SeasonStandings> secondSubStandings =
                second.getSubStandingsMap();

        // The categories of both are walked, so a category that exists in only one of them
        // reaches the result as it is.
        Hashtable<String, SeasonStandings> allSubStandings = new Hashtable<>(secondSubStandings);
        // putAll lets first's entry overwrite second's for a shared name, but only the key set is
        // used below, so which value wins does not matter.
        allSubStandings.putAll(firstSubStandings);
        Enumeration<String> subKeys = allSubStandings.keys();

        while (subKeys.hasMoreElements()) {
            String key = subKeys.nextElement();
            SeasonStandings firstStandings = firstSubStandings.get(key);
            SeasonStandings secondStandings = secondSubStandings.get(key);

            // A shared category merges recursively, so nested sub standings at any depth combine
            // too; a category in only one input is put in as that same object.
            if (firstStandings != null && secondStandings != null) {
                SeasonStandings mergedStandings = merge(firstStandings, secondStandings);
                merged.putSubStandings(key, mergedStandings);
            } else if (firstStandings == null) {
                merged.putSubStandings(key, secondStandings);
            } else if (secondStandings == null) {
                merged.putSubStandings(key, firstStandings);
            }
        }

        return merged;
    }

    /**
     * Folds each division's standings, in list order, into an accumulator that starts empty; with
     * no divisions the result is empty. merge computes no percentages, hence the finalizeAll at
     * the end.
     */
    public static SeasonStandings forConference(LeagueConference conf) {
        ArrayList<LeagueDivision> divisions = conf.getDivisions();
        SeasonStandings confStandings = new SeasonStandings();
        LeagueDivision division;
        SeasonStandings divStandings;

        for (int i = 0, size = divisions.size(); i < size; i++) {
            division = divisions.get(i);
            divStandings = division.getStandings();
            // The division is passed as first and the running total as second; each result
            // replaces confStandings.
            confStandings = merge(divStandings, confStandings);
        }

        // calculate percentages from the combined records
        confStandings.finalizeAll();

        return confStandings;
    }

    /**
     * Returns a 2D array of strings so that
     * a table can be constructed easily with Java.
     * @param teams    one row for each team
     */
    public String[][] buildStandingsTable(List<Team> teams,
                                          List<String> statCategories) {

        // sort teams so that a team on top of the table is listed first
        Collections.sort(teams, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareByPct((Team) o1, (Team) o2);
            }

            public int compareByPct(Team t1, Team t2) {
                // Sorts in descending order because the arguments are swapped in Double.compare,
                // so .750 comes before .500. Collections.sort is stable, so equal percentages keep
                // their input order. The caller's list is sorted in place, and getPct adds a
                // record for any team not yet present.
                double pctA = getPct(t1.getTeamID());
                double pctB = getPct(t2.getTeamID());
                return Double.compare(pctB, pctA);
            }
        });

        // One row per team, in the order just sorted.
        int teamCount = teams.size();
        String[][] table = new String[teamCount][];

        /* map from stat categories to sub standings objects */

        HashMap<String, SeasonStandings> catToStandings = new HashMap<>();

        Iterator<String> catIterator = statCategories.iterator();
        String category;

        while (catIterator.hasNext()) {
            category = catIterator.next();

            // Total reads this object's own records, so it needs no entry; an unknown category
            // maps to null and later yields zeros.
            if (!category.equals("Total")) {
                catToStandings.put(category,
                        getSubStandingsByName(category));
            }
        }

        for (int i = 0; i < teamCount; i++) {
            Team team = teams.get(i);
            int teamID = team.getTeamID();
            List<String> rowData = new ArrayList<>();

            // Always the team name first

            rowData.add(team.getName());

            /* determine some numbers used for multiple stat categories */

            catIterator = statCategories.iterator();
            SeasonStandings standings;
            int wins;
            int losses;
            int ties;
            int games;
            String pctStr;
            double pct;
            int currentStreak;
            String currentStreakDisplay;

            while (catIterator.hasNext()) {
                category = catIterator.next();

                if (category.equals("Total")) {
                    wins = getWins(teamID);
                    losses = getLosses(teamID);
                    ties = getTies(teamID);
                    games = wins + losses + ties;
                    pct = getPct(teamID);

                    // With no games played the percentage is shown as ".000", whatever getPct
                    // returns.
                    if (games != 0) {
                        pctStr = percentFormat.format(pct);
                    } else {
                        pctStr = ".000";
                    }

                    int pointsFor = getPointsFor(teamID);
                    int pointsAgainst = getPointsAgainst(teamID);

                    /* get the current win/loss streak */

                    currentStreak = getStreak(teamID);
                    // Magnitude and sign are split, so a streak of -3 prints as "Lost 3" and +2 as
                    // "Won 2".
                    int absVal = Math.abs(currentStreak);

                    // determine win/loss or tie to display
                    if (currentStreak > 0) {
                        currentStreakDisplay = "Won " + absVal;
                    } else if (currentStreak < 0) {
                        currentStreakDisplay = "Lost " + absVal;
                    } else {
                        currentStreakDisplay = "Tied";
                    }

                    // The trailing empty string separates this block from the next category; the
                    // row's final separator is removed after the loop.
                    String totalFields[] = {
                            wins + "", // Total: W, L, T, Pct, PF, PA, Streak
                            losses + "",
                            ties + "",
                            pctStr,
                            pointsFor + "",
                            pointsAgainst + "",
                            currentStreakDisplay,
                            ""
                    };

                    rowData.addAll(Arrays.asList(totalFields));

                } else {
                    standings = catToStandings.get(category);

                    // Missing sub standings give zeros; a present one creates an empty record for
                    // the team on lookup.
                    if (standings != null) {
                        wins = standings.getWins(teamID);
                    } else {
                        wins = 0;
                    }

                    if (standings != null) {
                        losses = standings.getLosses(teamID);
                    } else {
                        losses = 0;
                    }

                    if (standings != null) {
                        ties = standings.getTies(teamID);
                    } else {
                        ties = 0;
                    }

                    games = wins + losses + ties;

                    if (standings != null) {
                        pct = standings.getPct(teamID);
                    } else {
                        pct = 0.0;
                    }

                    if (games != 0) {
                        pctStr = percentFormat.format(pct);
                    } else {
                        pctStr = ".000";
                    }

                    String fields[] = {
                            wins + "",
                            losses + "",
                            ties + "",
                            pctStr,
                            ""
                    };

                    rowData.addAll(Arrays.asList(fields));
                }
            }

            // Drops the last separator so the row matches buildHeaderRow. For ["Total", "Home"]
            // both hold 13 entries, with the team name under "Team" and the empty separator under
            // "Home".
            rowData.remove(rowData.size() - 1); // remove last element
            String[] rowStr = new String[rowData.size()];
            rowStr = rowData.toArray(rowStr);
            table[i] = rowStr;
        }

        return table;
    }

    public static String[] buildHeaderRow(List<String> statCategories) {
        List<String> fields = new ArrayList<>();
        Iterator<String> catIterator = statCategories.iterator();
        String category;

        while (catIterator.hasNext()) {
            category = catIterator.next();

            // Total yields eight labels starting with "Team", matching the row's name plus seven
            // values. Any other category yields its own name, which sits above the row's
            // separator, then W, L, T, Pct.
            if (category.equals("Total")) {
                String totalFields[] = {
                        "Team",
                        "W",
                        "L",
                        "T",
                        "Pct",
                        "PF",
                        "PA",
                        "Streak"
                };

                fields.addAll(Arrays.asList(totalFields));
            } else {
                String fields2[] = {
                        category,
                        "W",
                        "L",
                        "T",
                        "Pct"
                };

                fields.addAll(Arrays.asList(fields2));
            }
        }

        // convert to array

        String[] fieldsStr = new String[fields.size()];
        fieldsStr = fields.toArray(fieldsStr);

        return fieldsStr;
    }

    /**
     * Returns new standings which only contain team records for teams which are in the
     * given array.
     */
    public SeasonStandings filterByTeams(int[] teamIDs) {
        // Records are shared with this object, not copied. hasTeam is checked first, so IDs absent
        // here are skipped instead of being created; a repeated ID just puts the same record
        // again.
        SeasonStandings filtered = new SeasonStandings();
        Hashtable<Integer, TeamRecord> teamRecords = filtered.getTeamRecords();

        for (int i = 0; i < teamIDs.length; i++) {
            int curTeamID = teamIDs[i];

            if (hasTeam(curTeamID)) {
                TeamRecord record = getOrCreateRecord(curTeamID);
                teamRecords.put(curTeamID, record);
            }
        }

        /* do the same for sub-standings */

        Enumeration<String> keys = subStandings.keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            SeasonStandings subStandings = this.subStandings.get(key);

            if (subStandings != null) {
                // Every sub standings is filtered with the same IDs and kept even if none of them
                // appear in it.
                SeasonStandings filteredSubStandings = subStandings.filterByTeams(teamIDs);
                filtered.putSubStandings(key, filteredSubStandings);
            }
        }

        return filtered;
    }

    /**
     * Tells all team records to finish and calculate their values.
     */
    public void finalizeAll() {
        // Covers this table and its direct sub standings only; sub standings nested deeper are not
        // visited.
        finalizeRecords(this);

        Enumeration<String> keys = subStandings.keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            SeasonStandings subStandings = this.subStandings.get(key);
            finalizeRecords(subStandings);
        }
    }

    private static void finalizeRecords(SeasonStandings standings) {
        Hashtable<Integer, TeamRecord> teamRecords = standings.getTeamRecords();
        Enumeration<Integer> keys = teamRecords.keys();

        while (keys.hasMoreElements()) {
            Integer teamID = (Integer) keys.nextElement();
            TeamRecord record = teamRecords.get(teamID);
            record.calculatePercentage();
        }
    }

    public ArrayList<Map.Entry<Integer, TeamRecord>> getSortedEntries() {
        ArrayList<Map.Entry<Integer, TeamRecord>> sortedEntries
                = new ArrayList<>(teamRecords.entrySet());
        // Sorts a new list built from the table's entries and leaves the table unchanged.
        Collections.sort(sortedEntries, new TeamWinPctComparator());
        return sortedEntries;
    }

    public void putSubStandings(String category,
                                SeasonStandings standings) {
        subStandings.put(category, standings);
    }

    /**
     * Unlike the getters, this only checks the key and never adds a record.
     */
    public boolean hasTeam(int teamID) {
        return teamRecords.containsKey(teamID);
    }

    public Hashtable<Integer, TeamRecord> getTeamRecords() {
        return teamRecords;
    }

    public int getWins(int teamID) {
        return getOrCreateRecord(teamID).getWins();
    }

    public int getLosses(int teamID) {
        return getOrCreateRecord(teamID).getLosses();
    }

    public int getTies(int teamID) {
        return getOrCreateRecord(teamID).getTies();
    }

    public double getPct(int teamID) {
        return getOrCreateRecord(teamID).getPercentage();
    }

    public int getPointsFor(int teamID) {
        return getOrCreateRecord(teamID).getPointsFor();
    }

    public int getPointsAgainst(int teamID) {
        return getOrCreateRecord(teamID).getPointsAgainst();
    }

    public int getStreak(int teamID) {
        return getOrCreateRecord(teamID).getStreak();
    }

    /**
     * Every getter below goes through here, so reading a team that has no record inserts a new
     * TeamRecord and raises getTeamCount by one.
     */
    public TeamRecord getOrCreateRecord(int teamID) {
        Integer key = teamID;
        TeamRecord record = teamRecords.get(key);

        if (record == null) {
            record = new TeamRecord(teamID);
            teamRecords.put(key, record);
        }

        return record;
    }

    public int getTeamCount() {
        return teamRecords.size();
    }

    public Hashtable<String, SeasonStandings> getSubStandingsMap() {
        return subStandings;
    }

    /**
     * Returns null for a category that was never put; buildStandingsTable turns that into zero
     * columns.
     */
    public SeasonStandings getSubStandingsByName(String category) {
        return subStandings.get(category);
    }
}
