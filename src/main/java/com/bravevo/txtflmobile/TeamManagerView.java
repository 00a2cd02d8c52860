/*
 * Shows one team for viewing, editing or creation, and lists that team's games for a chosen
 * season. The caller sets the team, franchise and mode, then calls bindTeam, which fills the name,
 * city, season, conference and division controls and the five coaching seek bars from the team and
 * the shared database. Picking a season starts StatsLoader, which builds the game table in the
 * background, and StatRowAdapter draws it through buildRow. Edits set the changed flag, which
 * saveChanges reads in edit mode; in add mode createTeam runs TeamCreator, which inserts the team
 * and a starter roster.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.FootballUtils;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.LeagueConference;
import com.bravevo.txtfl.LeagueDivision;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerYearStat;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * TeamManagerView.java
 *
 * <br>------------------------------------------------------<br>
 * Component containing the views used to view or edit a Team.
 * 
 * 
 */
public class TeamManagerView extends FrameLayout {

    // Player stats table IDs
    private static final int[] statRowIds = { R.id.player_stat_row_id_tv,
            R.id.player_stat_row_00_tv, R.id.player_stat_row_01_tv,
            R.id.player_stat_row_02_tv, R.id.player_stat_row_03_tv,
            R.id.player_stat_row_04_tv };

    private TxtflMobileApplication app = null;

    /**
     * Shared game database taken from the application in bindTeam; every load and save in this
     * view goes through it.
     */
    private TxtflDatabase database = null;
    // Progress bar used while loading/saving
    private ProgressBar progressBar = null;

    // Controls for team attribute
    private EditText nameField = null;
    private EditText cityField = null;
    private Spinner seasonSpinner = null;
    private Spinner conferenceSpinner = null;
    private Spinner divisionSpinner = null;
    private SeekBar passSeekBar = null;
    private SeekBar runSeekBar = null;
    private SeekBar passRushSeekBar = null;
    private SeekBar dfBacksSeekBar = null;
    private SeekBar specialSeekBar = null;
    private TextView passValue = null;
    private TextView runValue = null;
    private TextView passRushValue = null;
    private TextView dfBacksValue = null;
    private TextView specialValue = null;

    /**
     * Set by text edits, finished seek bar drags and conference or division picks; saveChanges
     * writes to the database only while it is true.
     */
    private boolean changed = false;

    /** The name and city fields' watcher, removed again when the team is bound anew. */
    private TextWatcher watcher = null;

    // 1 when adding a new team
    private int manageMode = 0;

    private boolean created = false;

    /**
     * Shows seek bar progress as a coaching value with at most one decimal place; it is created in
     * bindTeam, so that method must run before the seek bars report changes.
     */
    private NumberFormat numberFormat = null;

    // View used for stat rows
    private View statRowView = null;
    // Text views used for stat rows
    private TextView[] statRowViews = new TextView[statRowIds.length];

    private ListView statList = null;

    private Franchise franchise = null;
    private Season season = null;
    private Team team = null;
    private ArrayList<Season> seasons = null;
    /**
     * Kept across calls to bindTeam, so binding again reselects the same season entry if the new
     * list is still long enough.
     */
    private int seasonIndex = 0;
    /**
     * Holds the same order as the conference spinner's entries, so a spinner position indexes
     * straight into it.
     */
    private ArrayList<LeagueConference> conferences = null;
    /**
     * Holds the same order as the division spinner's entries; it is replaced on each loadDivisions
     * call.
     */
    private ArrayList<LeagueDivision> divisions = null;

    // Layout inflater for creating views
    private LayoutInflater inflater = null;

    /**
     * Constructor
     * 
     * @param context
     *            Activity context
     */
    public TeamManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the team layout into this view so that bindTeam can find its controls by ID.
        inflater.inflate(R.layout.team_manager, this);
    }

    /**
     * Bind team attributes/layout elements and set up listeners, etc...
     */
    public void bindTeam() {

        // Starts each bind with both flags cleared, so a new bind does not carry an earlier edit
        // or creation over.
        setChanged(false);

        setCreated(false);

        app = (TxtflMobileApplication) getContext().getApplicationContext();

        database = TxtflMobileApplication.getGameHost();

        // setTeam must be called before bindTeam; without a team the view shows an error, logs an
        // AbortException and leaves the controls unbound.
        if (team == null) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(
                            R.string.team_stat_notfound),
                    Toast.LENGTH_LONG).show();
            Crashlytics.logException(new AbortException("team not set"));
            return;

        }

        progressBar = (ProgressBar) findViewById(R.id.team_manager_progress);

        // In add mode the new team's name and city are replaced with placeholder strings, which
        // setSelectAllOnFocus later lets the user overwrite in one tap.
        if (manageMode == 1) {
            team.setName(getContext().getString(
                    R.string.team_name));
            team.setHometown(getContext().getString(
                    R.string.city));

        }

        nameField = (EditText) findViewById(R.id.team_stat_name_tv);
        cityField = (EditText) findViewById(R.id.team_stat_city_tv);
        // Removes the watcher from an earlier bind before setText runs, so filling in the stored
        // values does not count as a user edit.
        nameField.removeTextChangedListener(watcher);
        cityField.removeTextChangedListener(watcher);
        nameField.setText(team.getName());

        watcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                markChanged();

            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }
        };

        // Attached only after the name text is set, and the city watcher only after the city text
        // is set, so loading values does not set the changed flag.
        nameField.addTextChangedListener(watcher);

        cityField.setText(team.getHometown());
        cityField.addTextChangedListener(watcher);

        //
        // Set up season spinner
        //
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                    int pos, long id) {
                // One listener serves all three spinners, and the parent's ID decides which branch
                // runs.
                if (parent.getId() == R.id.team_stat_season_spinner) {
                    seasonIndex = pos;

                    // Only a franchise with ID -1 gets an extra entry past the last season;
                    // picking it builds a Season with both ID and type set to 1 in place of a
                    // stored season.
                    if (franchise != null && franchise.getId() == -1
                            && pos >= seasons.size()) {
                        // Last item was selected, which is
                        // season across all. Set season
                        // accordingly
                        season = new Season();
                        season.setId(1);
                        season.setType(1);
                    } else {
                        season = seasons.get(pos);

                        MobileUtils.ignore("TeamManagerView",
                                "got seasonID: " + season.getId()
                                        + ", franchiseID: "
                                        + season.getFranchiseID());
                    }
                    // The game table is filled only from here, so it appears once the season
                    // spinner reports a selection.
                    new StatsLoader().execute();
                 // updated the passed-in reference to the Team being represented by this view
                    team.loadStats(database, false, season);

                }

                //
                // Set up team's conference
                //
                if (parent.getId() == R.id.team_stat_conference_spinner) {

                    // A new conference reloads the division list, because divisions are fetched
                    // per conference ID.
                    int confID = conferences.get(pos).getId();

                    if (team.getConferenceId() != confID) {
                        MobileUtils.ignore("TeamManagerView",
                                "new confID: " + confID);

                        team.setConferenceId(confID);
                        loadDivisions();
                        changed = true;
                    }

                }

                //
                // Set up team's division
                //
                else if (parent.getId() == R.id.team_stat_division_spinner) {
                    // Records the picked division on the team and flags the change only when the
                    // ID differs, so the same pick reported again does not count as an edit.
                    int divID = divisions.get(pos).getId();

                    if (team.getDivisionId() != divID) {
                        Log.d("TeamManagerView",
                                "new divID: " + divID);

                        team.setDivisionId(divID);
                        changed = true;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignore
            }

        };

        seasonSpinner = (Spinner) findViewById(R.id.team_stat_season_spinner);

        // Seasons come from the team's league, and the filter then narrows them by franchise, with
        // -1 passed when no franchise is set.
        seasons = new ArrayList<Season>(
                Arrays.asList(database.getSeasons(team.getLeagueName())));

        int franchiseID = (franchise == null ? -1 : franchise
                .getId());
        Franchise.filterSeasonsByFranchise(seasons, franchiseID);

        ArrayList<String> seasonYears = Season.getYearList(seasons);

        // This label lines up with position seasons.size() in the season listener.
        if (franchise != null && franchise.getId() == -1) {
        	seasonYears.add(app.getString(
                    R.string.team_allseasons));
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item,
                seasonYears);

        yearAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        seasonSpinner.setAdapter(yearAdapter);

        // Guards against a stored index from an earlier bind that is beyond the new list.
        if (seasonIndex < yearAdapter.getCount()) {
            seasonSpinner.setSelection(seasonIndex);

        }

        seasonSpinner.setOnItemSelectedListener(spinnerListener);

        //
        // Set up conference spinner
        //
        conferenceSpinner = (Spinner) findViewById(R.id.team_stat_conference_spinner);

        conferences = database.getConferences(team.getLeagueName());

        ArrayList<String> conferenceNameList = new ArrayList<String>();

        // Picks the spinner position whose conference ID matches the team's; with no match it
        // stays at 0, the first conference.
        int teamConfID = team.getConferenceId();
        int selectedIndex = 0;

        int nConference = conferences.size();

        for (int i = 0; i < nConference; i++) {
            LeagueConference conference = conferences.get(i);
            conferenceNameList.add(conference.getName());

            if (teamConfID == conference.getId()) {
                selectedIndex = i;

            }
        }

        ArrayAdapter<String> conferenceAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item,
                conferenceNameList);

        conferenceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        conferenceSpinner.setAdapter(conferenceAdapter);

        conferenceSpinner.setSelection(selectedIndex);
        conferenceSpinner.setOnItemSelectedListener(spinnerListener);

        //
        // Set up team's division
        //
        divisionSpinner = (Spinner) findViewById(R.id.team_stat_division_spinner);

        // Needs conferences and divisionSpinner to be set first, since loadDivisions may fall back
        // to the first conference and fills that spinner.
        loadDivisions();

        divisionSpinner.setOnItemSelectedListener(spinnerListener);

        //
        // Set up team strengths
        //
        // A fixed locale keeps the decimal point that coachingValuesValid's Double.parseDouble reads.
        numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(1);

        passValue = (TextView) findViewById(R.id.teamStat_val_pass);
        passSeekBar = (SeekBar) findViewById(R.id.teamStat_seekBar_pass);
        // Coaching values are held on the bar as tenths, so 3.5 becomes progress 35; the cast
        // drops any further digits, so 3.57 also becomes 35.
        setSeekBarValue(passSeekBar,
                (int) (team.getPassCoaching() * 10));

        runValue = (TextView) findViewById(R.id.teamStat_val_run);
        runSeekBar = (SeekBar) findViewById(R.id.teamStat_seekBar_run);
        setSeekBarValue(runSeekBar,
                (int) (team.getRunCoaching() * 10));

        passRushValue = (TextView) findViewById(R.id.teamStat_val_passRush);
        passRushSeekBar = (SeekBar) findViewById(R.id.teamStat_seekBar_passRush);
        setSeekBarValue(passRushSeekBar,
                (int) (team.getPassRushCoaching() * 10));

        dfBacksValue = (TextView) findViewById(R.id.teamStat_val_dfBacks);
        dfBacksSeekBar = (SeekBar) findViewById(R.id.teamStat_seekBar_dfBacks);
        setSeekBarValue(dfBacksSeekBar,
                (int) (team.getDefensiveBacksCoaching() * 10));

        specialValue = (TextView) findViewById(R.id.teamStat_val_special);
        specialSeekBar = (SeekBar) findViewById(R.id.teamStat_seekBar_special);
        setSeekBarValue(specialSeekBar,
                (int) (team.getSpecialTeamsCoaching() * 10));

        //
        // Set up player stat table
        //
        statRowView = inflater.inflate(R.layout.player_stat_row, null, false);

        for (int i = 0; i < statRowViews.length; i++) {
            statRowViews[i] = (TextView) statRowView.findViewById(statRowIds[i]);
            statRowViews[i].setTypeface(null, Typeface.BOLD);
        }

        statList = (ListView) findViewById(R.id.team_stat_list);

        statList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's first element is the game ID written by StatsLoader, which opens that
                // game's summary.
                String[] values = (String[]) parent.getItemAtPosition(position);
                String gameID = values[0];

                GameSummaryDialogs.showGameSummary(
                        getContext(), gameID);

            }
        });

        // In add mode, focusing a field selects the placeholder text so typing replaces it.
        if (manageMode == 1) {
            setSelectAllOnFocus(true);

        }
    }


    private void setSelectAllOnFocus(boolean selectAllOnFocus) {
        nameField.setSelectAllOnFocus(selectAllOnFocus);
        cityField.setSelectAllOnFocus(selectAllOnFocus);


    }

    /**
     * Mirrors each bar's progress into its text view, which coachingValuesValid later parses, so
     * the text views are where the coaching values are read back.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Turns progress back into a coaching value, for example 35 / 10.0 gives "3.5".
            String value = numberFormat.format(progress / 10.0);

            switch (seekBar.getId()) {
            case R.id.teamStat_seekBar_pass:
                passValue.setText(value);
                break;
            case R.id.teamStat_seekBar_run:
                runValue.setText(value);
                break;
            case R.id.teamStat_seekBar_passRush:
                passRushValue.setText(value);
                break;
            case R.id.teamStat_seekBar_dfBacks:
                dfBacksValue.setText(value);
                break;
            case R.id.teamStat_seekBar_special:
                specialValue.setText(value);
                break;

            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only a finished user drag marks a change; setProgress calls from bindTeam update the
            // text without setting the flag.
            markChanged();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // ignored
        }

    };

    /**
     * Configure coaching seek bar and set its calculated value.
     * 
     * @param seekBar
     *            SeekBar to configure
     * @param coachingVal
     *            Coaching seek bar value to set
     */
    private void setSeekBarValue(SeekBar seekBar, int coachingVal) {
        // The listener is attached before the progress is set, so a progress change at this point
        // also updates the matching text view.
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Values above the bar's maximum are clamped to it, for example 120 becomes the maximum.
        seekBar.setProgress(coachingVal > seekBar.getMax() ? seekBar.getMax()
                : coachingVal);
    }

    /**
     * Save team attribute values by updating values in database
     */
    void saveChanges() {
        // Runs only in edit mode and only after a change; in add mode the team is saved by
        // createTeam instead.
        if (manageMode != 1) {
            if (changed) {
                try {
                    team.setName(nameField.getText().toString());
                    team.setHometown(cityField.getText().toString());

                    // Warn if the coaching values are not valid
                    if (!coachingValuesValid()) {
                        showCoachingError();

                    }

                    Log.d("TeamManagerView",
                            "initiating team update");

                    // The team is written even when coachingValuesValid returned false; the user
                    // only sees the warning toast.
                    database.insertTeam(team, 1);

                } catch (AbortException e) {
                    Toast.makeText(
                            getContext(),
                            getContext().getString(
                                    R.string.team_stat_err_insertion),
                            Toast.LENGTH_LONG).show();
                }
            }

      }

    }

    /**
     * Validate team's coaching strengths
     * 
     * @return true if valid, false otherwise
     */
    public boolean coachingValuesValid() {
        // Reads the five coaching values from the displayed text and hands them to the team, which
        // reports whether they are valid; text that does not parse as a number gives false.
        boolean result = true;

        try {
            result = team.setCoachingValues(Double.parseDouble(passValue.getText().toString()),
                    Double.parseDouble(runValue.getText().toString()),
                    Double.parseDouble(passRushValue.getText().toString()),
                    Double.parseDouble(dfBacksValue.getText().toString()),
                    Double.parseDouble(specialValue.getText().toString()));

        } catch (NumberFormatException e) {
            result = false;
            Log.e("TeamManagerView",
                    "Could not parse coaching values");
        }

        return result;
    }

    /**
     * Show toast indicating coaching values were not in range
     */
    private void showCoachingError() {
        Toast.makeText(
                getContext(),
                getContext()
                        .getString(R.string.team_stat_err_coaching),
                Toast.LENGTH_LONG).show();

    }

    /**
     * Mark team attribute values as changed.
     */
    private void markChanged() {
        changed = true;
        Log.d("TeamManagerView", "flagged team change");

    }

    /**
     * Save team data to the database
     */
    void createTeam(Callback<Void> callback) {
        // Insertion runs in TeamCreator off the UI thread, and the callback runs only when the
        // team was inserted.
        new TeamCreator(callback).execute();
    }

    /**
     * Builds a gridded view row using the given view IDs and values
     * 
     * @param rowLayout
     *            Resource ID for the row type, such as
     *            R.layout.player_stat_row
     * @param colIds
     *            Resource IDs used for the columns in this row. These IDs are
     *            dependent on the layout that the row represents.
     * @param values
     *            Column values
     * @param header
     *            True if this row should be displayed as a header. False if it
     *            should not.
     * @return View constructed from the given parameters.
     */
    private View buildRow(int rowLayout, int[] colIds, String[] values, boolean header) {

        int nCol = values.length;

        TextView[] rowCols = new TextView[nCol];
        View newRow = inflater.inflate(rowLayout, null, false);

        for (int i = 0; i < nCol; i++) {
            rowCols[i] = (TextView) newRow.findViewById(colIds[i]);

            String value = values[i];

            // Column 2 of a data row holds the game result: "W" is green, "L" is red and anything
            // else, such as "T", is white.
            if (!header && i == 2) {
                int textColor = Color.WHITE;

                if (value.equals("W")) {
                    textColor = Color.GREEN;

                } else if (value.equals("L")) {
                    textColor = Color.RED;

                }

                rowCols[i].setTextColor(textColor);
            }

            // Set text
            rowCols[i].setText(value);

            // Header cells, which StatRowAdapter passes for position 0 only, are bold.
            if (header) {
                rowCols[i].setTypeface(null, Typeface.BOLD);

            }
        }

        return newRow;
    }

    /**
     * Load divisions into the spinner
     */
    public void loadDivisions() {
        // A conference ID of -1 falls back to the first conference for the lookup only; the team's
        // conference ID is left unchanged here.
        int teamConfID = team.getConferenceId();


        // No conference set yet: fall back to the first conference
        if (teamConfID == -1) {
            if (conferences != null && conferences.size() > 0) {
                LeagueConference conf = conferences.get(0);
                teamConfID = conf.getId();

            }

        }

        divisions = database.getDivisions(teamConfID);

        ArrayList<String> divisionNameList = new ArrayList<String>();

        int teamDivID = team.getDivisionId();
        int selectedIndex = 0;

        int nDivs = divisions.size();

        // With no divisions the spinner is hidden and keeps its old adapter, and TeamCreator then
        // skips setting a division because the list is empty.
        if (nDivs <= 0) {
            divisionSpinner.setVisibility(View.GONE);

        } else {
            divisionSpinner.setVisibility(View.VISIBLE);
            for (int i = 0; i < nDivs; i++) {
                LeagueDivision division = divisions.get(i);
                divisionNameList.add(division.getName());
    
                // The team's division ID picks the spinner position; with no match the first
                // division is shown.
                if (teamDivID == division.getId()) {
                    selectedIndex = i;
                }
            }

            ArrayAdapter<String> divisionAdapter = new ArrayAdapter<String>(
                    getContext(), android.R.layout.simple_spinner_item,
                    divisionNameList);

            divisionAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            divisionSpinner.setAdapter(divisionAdapter);
    
            divisionSpinner.setSelection(selectedIndex);
        }

    }

    /**
     * Set team attribute changed status
     * 
     * @param changed
     *            Boolean value indicating whether team attributes have changed
     *            (true) or not (false).
     */
    public void setChanged(boolean changed) {
        this.changed = changed;

    }

    /**
     * Set team created status
     * 
     * @param created
     *            Boolean value indicating whether team has been created (true)
     *            or not (false).
     */
    public void setCreated(boolean created) {
        this.created = created;

    }

    /**
     * Set the purpose of this View
     * 
     * @param manageMode
     *            Value representing purpose of this view; 1 adds a new team.
     */
    public void setManageMode(int manageMode) {
        this.manageMode = manageMode;

    }

    public void setTeam(Team team) {
        this.team = team;

    }

    public void setFranchise(Franchise franchise) {
        this.franchise = franchise;

    }

    public boolean isChanged() {
        return changed;

    }

    public Team getTeam() {
        return team;

    }

    //
    // Used to load game stats
    //
    private class StatsLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Rows shown in the list, with the header at index 0; each data row is laid out by
         * position in statRowIds.
         */
        ArrayList<String[]> rows = new ArrayList<String[]>();
        String[] headerRow = new String[] {
                "",
                "Game",
                "Result",
                "Score",
                "Week",
                "Type" };

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress bar shows while
            // games load.
            progressBar.setVisibility(View.VISIBLE);

        }

        protected Void buildRows(Void... params) {
            rows.add(headerRow);

            // Maps team IDs to teams so each game can show both teams' abbreviations.
            final HashMap<Integer, Team> teamMap = Team.getTeamMap(team.getLeagueName(), database);

            ArrayList<Game> games = new ArrayList<Game>();

            int teamID = team.getTeamID();

            // For a season, each week from 0 up to the season's week count is queried and only
            // games where this team is visitor or host are kept.
            if (season != null) {

                int nWeeks = season.getWeeks();

                for (int i = 0; i < nWeeks; i++) {

                    Game[] gamesInWeek = database.getGames(season.getId(),
                            i,
                            1);

                    for (Game game : gamesInWeek) {

                        if (game.getTeamVisitorID() == teamID || game.getTeamHostID() == teamID) {
                            games.add(game);
                        }
                    }
                }
            } else {
                // Without a season, games are fetched by team ID and a status argument instead of
                // week by week.
                games.addAll(Arrays.asList(database.getGamesByStatus(
                        teamID, "1")));
            }

            int nRows = statRowIds.length;

            for (Game game : games) {
                String[] row = new String[nRows];

                // Row layout: game ID, matchup, result, score, week and game type.
                row[0] = "" + game.getGameID();
                // Matchup is the visitor's abbreviation, "@", then the host's.
                row[1] = teamMap.get(game.getTeamVisitorID()).getAbbr()
                        + "@" + teamMap.get(game.getTeamHostID()).getAbbr();

                // A result of 1 is a win, -1 a loss, and any other value is shown as a tie.
                int result = game.getResultFor(team.getTeamID());

                if (result == 1) {
                    row[2] = "W";
                } else if (result == -1) {
                    row[2] = "L";
                } else {
                    row[2] = "T";
                }

                // Score is always visitor total then host total, whichever side this team was.
                row[3] = game.getVisitorTotal() + "-" + game.getHostTotal();
                // Weeks are counted from 0 in the data, so week 0 is shown as 1.
                row[4] = "" + (game.getWeek() + 1);
                row[5] = game.getGameType();

                rows.add(row);

            }

            return null;

        }

        @Override
        protected Void doInBackground(Void... params) {

            return buildRows(params);

        }

        /**
         * Runs on the UI thread after loading: it binds the rows to the list and hides the
         * progress bar.
         */
        protected void showRows(Void result) {

            // Instantiate an ArrayAdapter
            StatRowAdapter adapter = new StatRowAdapter(getContext(),
                    R.layout.player_stat_row, statRowIds, rows);

            statList.setAdapter(adapter);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void result) {
            showRows(result);

        }
    }

    //
    // Converts result array to view
    //
    private class StatRowAdapter extends ArrayAdapter<String[]> {
        /**
         * Builds every row fresh through buildRow without reusing convertView, and only position 0
         * is drawn as a header.
         */
        int rowLayout = -1;
        int[] columnIds = null;
        ArrayList<String[]> rows = null;

        public StatRowAdapter(Context context, int rowLayout, int[] columnIds, ArrayList<String[]> rows) {
            super(context, rowLayout, rows);

            this.rowLayout = rowLayout;
            this.columnIds = columnIds;
            this.rows = rows;
        }

        @Override
        public View getView(int positionIndex, View convertView, ViewGroup parent) {

            String[] row = rows.get(positionIndex);

            return buildRow(rowLayout, columnIds, row, (positionIndex == 0));
        }

    }

    //
    // Used to create the team
    //
    private class TeamCreator extends AsyncTask<Void, Void, Void> {

        /**
         * Result flags set in the background and read back on the UI thread in onTeamCreated.
         */
        private boolean success = false;
        private boolean coachingValid = true;

        private Callback<Void> callback = null;

        private String teamName = null;
        private int teamId = -1;

        public TeamCreator(Callback<Void> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread, so all control values are copied onto the team here and the
            // background step does not read any views.
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.team_stat_msg_creating),
                    Toast.LENGTH_SHORT).show();

            teamName = nameField.getText().toString();
            team.setName(teamName);

            String city = cityField.getText().toString();
            team.setHometown(city);
            // ArrayAdapter item IDs equal positions, so the selected item ID indexes the
            // conference and division lists directly.
            team.setConferenceId(conferences.get((int) conferenceSpinner
                    .getSelectedItemId()).getId());

            if (divisions.size() > 0) {
                team.setDivisionId(divisions.get((int) divisionSpinner
                    .getSelectedItemId()).getId());
            }

            // The abbreviation is the first three letters of the city in upper case, for example
            // "Boston" gives "BOS"; shorter cities are kept whole.
            if (city.length() >= 3) {
                city = city.substring(0, 3);
            }

            city = city.toUpperCase(Locale.US);

            team.setAbbr(city);

            // Checked here because it reads the coaching text views, which must happen on the UI
            // thread.
            coachingValid = coachingValuesValid();

        }

        protected Void insertTeam(Void... params) {

            try {

                Log.d("TeamManagerView", "initiating new team insertion");

                database.insertTeam(TeamManagerView.this.team, 2);

                // The team's ID is read after the insert and used as the owner of the starter
                // players.
                teamId = team.getTeamID();

                // Three groups of starter players are added, one player for each position in each
                // array.
                insertPlayers(FootballUtils.OFFENSE_POSITIONS, teamId,
                        teamName);

                insertPlayers(FootballUtils.DEFENSE_POSITIONS, teamId,
                        teamName);

                insertPlayers(FootballUtils.SPECIAL_TEAMS_POSITIONS, teamId,
                        teamName);

                success = true;

            } catch (AbortException e) {
                success = false;
            }

            return null;
        }

        protected void onTeamCreated(Void result) {
            if (success) {
                // Reloads the team from the database by its new ID and loads its stats for a
                // Season with ID 1.
                team = database.getTeam(teamId);

                Season firstSeason = new Season();
                firstSeason.setId(1);
                team.loadStats(database, false, firstSeason);

                TeamManagerView.this.setCreated(true);

                Toast.makeText(
                        getContext(),
                        team.getName()
                                + " "
                                + getContext().getString(
                                        R.string.team_stat_msg_created),
                        Toast.LENGTH_LONG).show();

                callback.onResult(null);

                // Switches to edit mode, so saveChanges handles later edits and select-all on
                // focus is turned off.
                manageMode = 0;

                TeamManagerView.this.setSelectAllOnFocus(false);

            } else {
                Toast.makeText(
                        getContext(),
                        getContext().getString(
                                R.string.team_stat_err_insertion),
                        Toast.LENGTH_LONG).show();

            }

            // The coaching warning is shown whether or not the insert succeeded.
            if (!coachingValid) {
                showCoachingError();

            }
        }

        /**
         * Creates one player per position, named with the team name, a space and the position,
         * listed at depth 1 for that position with empty year stats.
         */
        private Player[] insertPlayers(final String[] positions, int teamID,
                String teamName) {
            int nPlayers = positions.length;
            Player[] players = new Player[nPlayers];

            for (int i = 0; i < nPlayers; i++) {
                players[i] = new Player();

                players[i].setName(teamName + " "
                        + positions[i]);

                players[i].setPosition(positions[i]);
                players[i].addDepth(positions[i], 1);

                players[i].updateFromStats(new PlayerYearStat());

                // A player that fails to insert is only logged. It still goes on to savePlayerTotals
                // (the summary totals) and insertDepthCharts.
                try {
                    database.insertPlayer(players[i], 2);
                } catch (AbortException e) {
                    // ignore
                    Log.d("TeamManagerView",
                            "Could not insert player "
                                    + players[i].getName());
                }
            }

            // Totals, depth charts and roster are saved for the whole array after the loop,
            // whether or not each player insert succeeded.
            database.savePlayerTotals(players);

            int franchiseID = -1;

            if (franchise != null)
                franchiseID = franchise.getId();

            // The depth chart is tied to the franchise's ID, or to -1 when no franchise is set.
            database.insertDepthCharts(teamID, players, franchiseID);
            // getRoster joins PlayerSeasons, so the players join season 1, the one loadStats reads.
            database.savePlayerRoster(players, 1);

            return players;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return insertTeam(params);

        }

        @Override
        protected void onPostExecute(Void result) {
            onTeamCreated(result);

        }

    }

}
