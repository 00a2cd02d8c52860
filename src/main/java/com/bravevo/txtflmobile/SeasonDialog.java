/*
 * A dialog that shows a league season's standings or its schedule in one ListView, and lets the
 * user rename the season. Button clicks and spinner picks start an AsyncTask loader. The loader
 * builds two parallel lists in the background: row types and row value arrays. On completion these
 * feed a SeasonRowAdapter, which lays out and styles each row by its type through createRow and
 * rowStyles. Loaders read the dialog's standingsType and postSeason, so both must be set before a
 * loader is built. Editing the name sets nameChanged, which OK writes to the Seasons table and
 * cancel clears.
 */
package com.bravevo.txtflmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.LeagueConference;
import com.bravevo.txtfl.LeagueDivision;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.SeasonStandings;
import com.bravevo.txtfl.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SeasonDialog extends Dialog {
	
	/**
	 * createRow pairs value j with id j, so a standings row can hold at most eight values.
	 */
	private static final int[] standingsRowIds = new int[] {R.id.standings_row_00_tv,
													 	R.id.standings_row_01_tv,
													 	R.id.standings_row_02_tv,
													 	R.id.standings_row_03_tv,
													 	R.id.standings_row_04_tv,
													 	R.id.standings_row_05_tv,
													 	R.id.standings_row_06_tv,
													 	R.id.standings_row_07_tv};

	/**
	 * Four schedule columns, in order: visitor name, visitor score or "a", host score or "t", host
	 * name.
	 */
	private static final int[] scheduleRowIds = new int[] {R.id.schedule_row_00_tv,
														R.id.schedule_row_01_tv,
														R.id.schedule_row_02_tv,
														R.id.schedule_row_03_tv };

	/**
	 * Conference and Division rows use this single text view, so they carry one value.
	 */
	private static final int[] titleRowIds = new int[] {R.id.standings_row_title_tv};
	
	private TxtflMobileApplication app = null;
	private Activity activity = null;
	private TxtflDatabase gameDatabase = null;
	private League league = null;
	private Season season = null;
	private boolean nameChanged = false;
	/**
	 * Holds the spinner's current label. A StandingsLoader captures it in its field initializers
	 * when the loader is constructed.
	 */
	private String standingsType = "Total";
	/**
	 * Remembers the last mode picked with the reg or post button, so a spinner change reloads in
	 * the same mode.
	 */
	private boolean postSeason = false;
	
	private EditText nameEdit = null;
	private TextView postText = null;
	private Spinner standingsSpinner = null;
	private Button regButton = null;
	private Button postButton = null;
	private Button scheduleButton = null;
	private Button cancelButton = null;
	private Button okButton = null;
	private ProgressBar progressBar = null;
	private ListView listView = null;
	
	/**
	 * Maps a row type to its style. "Team" rows, and any type missing from the map, are drawn
	 * without a style.
	 */
	private HashMap<String,RowStyle> rowStyles = null;
	
	public SeasonDialog(Context context, League selectedLeague, Season selectedSeason) {
		super(context);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		activity = (Activity) context;
		league = selectedLeague;
		season = selectedSeason;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.season_dialog);
		setTitle(league.getName() + " Season");
		
		app = (TxtflMobileApplication) getContext().getApplicationContext();
		gameDatabase = app.getGameHost();
		
		nameEdit = (EditText) findViewById(R.id.season_dialog_name_tv);
		String seasonName = season.getName();
		// A null or empty name is shown as "Season". This happens before the watcher is added, so
		// it does not count as an edit.
		if ((seasonName == null) || (seasonName.equals(""))) {
			seasonName = "Season";
		}
		nameEdit.setText(seasonName);
		TextWatcher watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setNameChanged(true);
			}
		};
		// The watcher is added after setText, so only user edits mark the name as changed.
		nameEdit.addTextChangedListener(watcher);
		
		league.load(app.getGameHost());
		
		regButton = (Button) findViewById(R.id.season_dialog_reg_btn);
		regButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showStandings(false);
			}
		});
		postButton = (Button) findViewById(R.id.season_dialog_post_btn);
		postButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showStandings(true);
			}
		});
		scheduleButton = (Button) findViewById(R.id.season_dialog_sched_btn);
		scheduleButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The spinner and the postseason text only apply to standings, so the schedule
				// view hides them.
				standingsSpinner.setVisibility(View.GONE);
				postText.setVisibility(View.GONE);
				ScheduleLoader loader = new ScheduleLoader();
				loader.execute();
			}
		});
		
		standingsSpinner = (Spinner) findViewById(R.id.season_dialog_spinnerStandingsType);
		ArrayList<String> spinnerTypes = new ArrayList<String>(Arrays.asList(new String[]
									    {"Total", "Home", "Road", "Conf", "Div"} ));
		ArrayAdapter<String> spinnerAdapter =
										new ArrayAdapter<String>(getContext(),
										   android.R.layout.simple_spinner_item,
										   spinnerTypes);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		standingsSpinner.setAdapter(spinnerAdapter);
		AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The type must be stored before the loader is constructed, because the loader
				// fixes its header row and type list at construction.
				standingsType = standingsSpinner.getSelectedItem().toString();
				StandingsLoader loader = new StandingsLoader();
				loader.execute(postSeason);
			}
			public void onNothingSelected(AdapterView<?> adapterView) {}
		};
		standingsSpinner.setOnItemSelectedListener(selectionListener);
		
		postText = (TextView) findViewById(R.id.season_dialog_post_tv);
		cancelButton = (Button) findViewById(R.id.season_dialog_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				cancel();
			}
		});
		okButton = (Button) findViewById(R.id.season_dialog_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				saveName();
				dismiss();
			}
		});
		
		listView = (ListView) findViewById(R.id.season_dialog_listview);
		progressBar = (ProgressBar) findViewById(R.id.season_dialog_progress);

		// -1 leaves the corresponding attribute unchanged
		rowStyles = new HashMap<String,RowStyle>();
		RowStyle rowStyle = new RowStyle(Typeface.BOLD, Color.YELLOW, Color.DKGRAY);
		rowStyles.put("Conference", rowStyle);
		rowStyle = new RowStyle(-1, Color.GREEN, Color.WHITE);
		rowStyles.put("Division", rowStyle);
		rowStyle = new RowStyle(-1, Color.YELLOW, Color.WHITE);
		rowStyles.put("Playoff Week", rowStyle);
		rowStyle = new RowStyle(Typeface.BOLD, Color.WHITE, Color.WHITE);
		rowStyles.put("Column Headers", rowStyle);
		
		// The first load shows regular-season standings of type "Total".
		StandingsLoader loader = new StandingsLoader();
		loader.execute(false);
	}
	
	/**
	 * Writes only when the text was edited since the dialog opened or since the last cancel. It
	 * updates the Seasons row whose SeasonID matches, passing the id as a string argument.
	 */
	public void saveName() {
		if (nameChanged) {
			SQLiteDatabase db = gameDatabase.getDatabase();
			String seasonName = nameEdit.getText().toString();
			ContentValues values = new ContentValues();
			values.put("SeasonName", seasonName);
			db.update("Seasons", values, "SeasonID = ?", new String[] { "" + season.getId() });
		}
	}
	
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	public void cancel() {
		// Clearing the flag keeps a later saveName from writing the discarded edit. The back
		// button also routes here.
		setNameChanged(false);	// No changes
		super.cancel();
	}
	
	public void showStandings(boolean postSeason) {
		standingsSpinner.setVisibility(View.VISIBLE);
		// Stored so that later spinner selections reuse this mode.
		this.postSeason = postSeason;
		if (postSeason) {
			postText.setVisibility(View.VISIBLE);
		} else {
			postText.setVisibility(View.GONE);
		}
		new StandingsLoader().execute(this.postSeason);
	}

	/**
	 * For each week that has games, adds one heading row followed by one "Team" row per game.
	 */
	private class ScheduleLoader extends AsyncTask<Void,Object,Object> {
		
		ArrayList<String> rowTypes = new ArrayList<String>();
		ArrayList<String[]> rowValues = new ArrayList<String[]>();
		
		protected Void buildRows(Void... voids) {
			String leagueName = league.getName();
			int seasonId = season.getId();
			// When this is below 1, no rows are built and the adapter shows an empty list.
			int lastWeek = gameDatabase.getLastWeek(seasonId, -1);
			if (lastWeek < 1) {
				return null;
			}
			HashMap<Integer,Team> teamMap = Team.getTeamMap(leagueName, gameDatabase);
			Game[] gameArray;
			int playoffNum = 1;
			// Week indexes start at 0 and include lastWeek; headings show i+1. Playoff weeks are
			// numbered separately by playoffNum, so the first reads "PLAYOFFS 1", the next
			// "PLAYOFFS 2".
			for (int i = 0; i <= lastWeek; i++) {
				gameArray = gameDatabase.getGames(seasonId, i, -1);
				if (gameArray.length < 1) {
					continue;
				}
				String title = String.format(activity.getString(R.string.season_dialog_schedwk), i+1);
				// The first game's type sets the heading for the whole week.
				String subtype = gameArray[0].getGameType();
				if (subtype.equals("playoffs")) {
					title = subtype.toUpperCase(Locale.US) + " " + playoffNum;
					playoffNum++;
				} else if (subtype.equals("tXtFL Bowl")) {
					title = subtype.toUpperCase(Locale.US);
				}
				// Week headings use the "Conference" type, so they get the one-column title layout
				// and the bold yellow on dark gray style.
				rowTypes.add("Conference");
				int numColumns = scheduleRowIds.length;
				String[] rowValue = new String[] {title};
				rowValues.add(rowValue);
				for (Game game : gameArray) {
					String[] row = new String[numColumns];
					row[0] = teamMap.get(game.getTeamVisitorID()).getDisplayName();
					// Played games show the scores, others show "a" "t"
					boolean played = (game.getDone() == 1);
					// For a finished game at 21 to 14, the middle columns read "21 " and " 14".
					// For an unplayed game they read "a" and "t".
					row[1] = played ? game.getVisitorTotal() + " " : "a";
					row[2] = played ? " " + game.getHostTotal() : "t";
					row[3] = teamMap.get(game.getTeamHostID()).getDisplayName();
					rowTypes.add("Team");
					rowValues.add(row);
				}
			}
			return null;
		}
		protected Object doInBackground(Void... voids) {
			return buildRows(voids);
		}
		/**
		 * Runs on the UI thread; result is always null, and the cast only forwards it.
		 */
		protected void onPostExecute(Object result) {
			showSchedule((Void) result);
		}
		protected void onPreExecute() {
			if ((league == null) || (season == null)) {
				// Cancelling here means onPostExecute is not called, so the list is not replaced
				// and the progress bar is never shown.
				cancel(true);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		protected void showSchedule(Void result) {
			SeasonRowAdapter adapter = new SeasonRowAdapter(getContext(), R.layout.schedule_row, scheduleRowIds, rowTypes, rowValues);
			listView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The Boolean parameter is the postseason flag. Rows go into this loader's own lists, so each
	 * execution needs a new instance.
	 */
	private class StandingsLoader extends AsyncTask<Boolean,Object,Object> {

		ArrayList<String> rowTypes = new ArrayList<String>();
		ArrayList<String[]> rowValues = new ArrayList<String[]>();
		String message = null;
		/**
		 * These initializers run on the UI thread at construction, capturing standingsType at that
		 * moment.
		 */
		List<String> standingsTypeList = Arrays.asList(new String[] {standingsType});
		String[] headerRow = SeasonStandings.buildHeaderRow(standingsTypeList);
		
		protected Void loadRows(Boolean... booleans) {
			gameDatabase = app.getGameHost();
			boolean postSeason = booleans[0];
			boolean beforePlayoffs = false;
			if (postSeason) {
				int firstWeek = gameDatabase.getLastWeek(season.getId(), 1);
				// stopWeek is the index of the last regular-season week. For example, 17 weeks
				// gives 16. firstWeek 14 leaves 2 weeks and uses the plural message with count 2.
				// firstWeek 16 uses the startpost message. firstWeek 18 uses the inpost message
				// with 2.
				int stopWeek = season.getWeeks() - 1;
				if (firstWeek <= stopWeek) {
					int weeksLeft = stopWeek - firstWeek;
					message = activity.getString(R.string.season_dialog_startpost);
					if (weeksLeft > 0) {
						message = activity.getResources().getQuantityString(R.plurals.season_dialog_nopost, weeksLeft, weeksLeft);
					}
					league.seasonReport(gameDatabase, season);
					// Before the playoffs, the postseason view previews whole-conference standings
					// from the season report.
					beforePlayoffs = true;
				} else {
					message = String.format(activity.getString(R.string.season_dialog_inpost), firstWeek-stopWeek);
					league.wildCardReport(gameDatabase, season, firstWeek);
				}
			} else {
				league.seasonReport(gameDatabase, season);
			}
			
			ArrayList<LeagueConference> conferences = league.getConferences();
			int numConferences = conferences.size();
			// Each conference adds a title row and a header row, then its team rows.
			for (int conferenceIndex = 0; conferenceIndex < numConferences; conferenceIndex++) {
				LeagueConference conference = conferences.get(conferenceIndex);
				String conferenceName = conference.getName();
				rowTypes.add("Conference");
				rowValues.add(new String[] {conferenceName});
				rowTypes.add("Column Headers");
				rowValues.add(headerRow);

				// Regular season groups teams by division when divisions exist. Postseason before
				// the playoffs ranks the whole conference. During the playoffs, only teams found
				// in the conference standings after wildCardReport are listed.
				if (postSeason) {
					if (beforePlayoffs) {
						if (conference.getDivisions().size() > 0) {
							addConferenceStandings(conference);
						} else {
							addStandingsOfConference(conference);
						}
					} else {
						addQualifyingTeams(conference);
					}
				} else {
					if (conference.getDivisions().size() > 0) {
						addDivisions(conference);
					} else {
						addStandingsOfConference(conference);
					}
				}
			}
			return null;
		}
		
		void addDivisions(LeagueConference conference) {
			ArrayList<LeagueDivision> divisions = conference.getDivisions();
			int numDivisions = divisions.size();
			for (int divisionIndex = 0; divisionIndex < numDivisions; divisionIndex++) {
				LeagueDivision division = divisions.get(divisionIndex);
				String divisionName = division.getName();
				// For example, "North" becomes "North Division", while "East Division" stays as
				// is.
				if (!divisionName.endsWith("Division")) {
					divisionName += " Division";
				}
				rowTypes.add("Division");
				rowValues.add(new String[] {divisionName});
				ArrayList<Team> teams = division.getTeams();
				SeasonStandings divisionStandings = division.getStandings();
				// A division without standings adds only its title row.
				if (divisionStandings != null) {
					divisionStandings.finalizeAll();
					addTeamRows(teams, divisionStandings);
				}
			}
		}

		void addConferenceStandings(LeagueConference conference) {
			ArrayList<Team> teams = conference.getTeams();
			// This path builds standings with SeasonStandings.forConference, whereas the other
			// conference paths read conference.getStandings().
			SeasonStandings standings = SeasonStandings.forConference(conference);
			addTeamRows(teams, standings);
		}
		
		void addStandingsOfConference(LeagueConference conference) {
			ArrayList<Team> teams = conference.getTeams();
			SeasonStandings standings = conference.getStandings();
			if (standings == null) {
				return;
			}
			standings.finalizeAll();
			addTeamRows(teams, standings);
		}
		
		void addQualifyingTeams(LeagueConference conference) {
			ArrayList<Team> teams = conference.getTeams();
			SeasonStandings standings = conference.getStandings();
			if (standings == null) {
				return;
			}
			standings.finalizeAll();
			ArrayList<Team> playoffTeams = new ArrayList<Team>();
			for (Team team : teams) {
				// Filtering keeps the conference's team order and drops teams absent from the
				// standings.
				if (standings.hasTeam(team.getTeamID())) {
					playoffTeams.add(team);
				}
			}
			// If no team qualifies, the conference shows only its title and header rows.
			if (playoffTeams.size() > 0) {
				addTeamRows(playoffTeams, standings);
			}
		}
		
		void addTeamRows(ArrayList<Team> teams, SeasonStandings standings) {
			String[][] rows = standings.buildStandingsTable(teams, standingsTypeList);
			for (String[] row: rows) {
				rowTypes.add("Team");
				rowValues.add(row);
			}
		}
		
		protected Object doInBackground(Boolean... booleans) {
			return loadRows(booleans);
		}
		protected void onPostExecute(Object result) {
			showStandings((Void) result);
		}
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
		protected void showStandings(Void result) {
			postText.setText(message);
			SeasonRowAdapter adapter = new SeasonRowAdapter(getContext(), R.layout.standings_row, standingsRowIds, rowTypes, rowValues);
			listView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps rowTypes parallel to the value list passed to super, so getView reads both at the same
	 * position.
	 */
	private class SeasonRowAdapter extends ArrayAdapter<String[]> {
		
		int rowLayout = -1;
		int[] textIds = null;
		ArrayList<String> rowTypes = null;
		ArrayList<String[]>rowValues = null;

		public SeasonRowAdapter(Context context, int resource, int[] textViewResourceIds,
									ArrayList<String> rowTypesList, ArrayList<String[]> rowValuesList) {
			super(context, resource, rowValuesList);
			rowLayout = resource;
			textIds = textViewResourceIds;
			rowTypes = rowTypesList;
			rowValues = rowValuesList;
		}
		
		/**
		 * Builds a new view on every call and does not reuse convertView, because neighbouring
		 * rows may use different layouts. Division and Conference rows get the one-column title
		 * layout. Column Headers and Team rows get the loader's layout and ids.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			String rowType = rowTypes.get(position);
			String[] rowData = rowValues.get(position);
			RowStyle rowStyle = null;
			if (!rowType.equals("Team")) {
				rowStyle = rowStyles.get(rowType);
			}
			View rowView = null;
			if (rowType.equals("Division") || rowType.equals("Conference")) {
				rowView = createRow(R.layout.standings_row_title, titleRowIds, rowData, rowStyle); 
			} else {
				rowView = createRow(rowLayout, textIds, rowData, rowStyle);
			}
			return rowView;
		}
	}
	
	/**
	 * The number of values sets how many ids are used. Text view j comes from ids[j], so ids must
	 * be at least as long as text. A style field of -1 is skipped.
	 */
	private View createRow(int layout, int[] ids, String[] text, RowStyle style) {
		int numColumns = text.length;
		TextView[] textViews = new TextView[numColumns];
		LayoutInflater inflater = getLayoutInflater();
		View rowView = inflater.inflate(layout, null, false);
		for (int j = 0; j < numColumns; j++) {
			textViews[j] = (TextView) rowView.findViewById(ids[j]);
			textViews[j].setText(text[j]);
			if (style == null) {
				continue;
			}
			if (style.typeface != -1) {
				// A null family with a style applies that style to the default typeface.
				textViews[j].setTypeface(null, style.typeface);
			}
			if (style.textColor != -1) {
				textViews[j].setTextColor(style.textColor);
			}
			if (style.backgroundColor != -1) {
				textViews[j].setBackgroundColor(style.backgroundColor);
			}
		}
		return rowView;
	}
	
	private void setNameChanged(boolean newValue) {
		nameChanged = newValue;
	}
	
	private class RowStyle {
		public int typeface = -1;
		public int textColor = -1;
		public int backgroundColor = -1;
		public RowStyle(int typefaceValue, int textColorValue, int backgroundColorValue) {
			typeface = typefaceValue;
			textColor = textColorValue;
			backgroundColor = backgroundColorValue;
		}
	}
}
