/*
 * Drives a screen that browses game data as a drill-down list: leagues, then franchises, then one
 * of three groupings (seasons, league leaders, teams), then dialogs for a season, player or team.
 * The fields league, franchise, playerGrouping, seasonId and playerPosition hold the path taken.
 * drillDown fills the first of them that is still empty, and the reset methods clear them from one
 * level down while hiding the matching breadcrumb buttons. Rows come from array adapters or
 * in-memory cursors under one shared header row, and AsyncTasks build leaderboards, delete leagues
 * and fetch the import list before the UI thread swaps the list in. Dismissed dialogs and
 * deletions raise resultCode, which finish returns to the caller together with resultIntent.
 */
package com.bravevo.txtflmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.FootballUtils;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerYearStat;
import com.bravevo.txtfl.Season;
import com.bravevo.txtfl.Team;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class StatsScreen extends Activity
{
	private TxtflMobileApplication	app					= null;
	/**
	 * Game database taken from the application; when it is absent, onCreate finishes before any
	 * handler is set.
	 */
	private TxtflDatabase			data				= null;
	/**
	 * Starts as canceled and becomes RESULT_FIRST_USER once a league, season, team or player
	 * change is seen; finish hands it to the caller.
	 */
	private int						resultCode			= Activity.RESULT_CANCELED;

	// buttons
	private Button					leagueButton		= null;
	private Button					franchisesButton	= null;
	private Button					groupingButton		= null;
	private Button					positionsButton		= null;
	private Button					generateButton		= null;

	// list view stuff
	private View					headerRow			= null;
	/**
	 * Four header cells matching the four visible columns of stat_row; setRowLabels therefore
	 * needs label arrays of at least this length.
	 */
	private TextView[]				headerTextViews		= new TextView[4];
	private ListView				listView			= null;
	private ProgressBar				progressBar			= null;
	/**
	 * The dialog shown last, kept so onSaveInstanceState can dismiss it and onActivityResult can
	 * show an import dialog again.
	 */
	private Dialog					activeDialog		= null;

	// selection stuff
	private String					league				= null;
	private String					franchiseName		= null;
	private String					playerGrouping		= null;
	private String					playerPosition		= null;
	private String				  	team				= null;
	private String				  	playerName			= null;

	/**
	 * Id and text of the row picked last: cursor rows give their _id, array rows give -1.
	 */
	private int						selectedId			= -1;
	private String					selectedText		= null;

	// activity communication
	private Intent					resultIntent		= null;

	// data updates
	private Franchise				franchise			= null;
	/**
	 * Season chosen on the league-leaders path, -1 while none is chosen; loadPlayers reads players
	 * for this season.
	 */
	private int						seasonId			= -1;
	/**
	 * Name of that season; resetToPositions puts it back as the selected text.
	 */
	private String					seasonSelection		= null;
	/**
	 * When on, the league list and import dialogs use the testing/ prefix.
	 */
	private boolean					testingMode			= false;

	/**
	 * The pattern prints one decimal and no leading zero below 1, so 0.5 shows ".5" and 0 shows
	 * ".0".
	 */
	private static final NumberFormat	oneDecimalFormat	= new DecimalFormat("###.0");
	private static final String[]		defensivePositions;

	/**
	 * Builds the position codes searched for the defensive leaderboards: the library's defensive
	 * list plus seven group codes, each queried in turn by loadPlayersByPositions.
	 */
	static
	{
		ArrayList<String> positions = new ArrayList<String>(Arrays.asList(FootballUtils.DEFENSE_POSITIONS));
		positions.add("db");
		positions.add("lb");
		positions.add("dl");
		positions.add("cb");
		positions.add("olb");
		positions.add("de");
		positions.add("dt");
		defensivePositions = positions.toArray(new String[positions.size()]);
	}

	/**
	 * Rebuilds the list the closed dialog may have affected and records changes in resultCode;
	 * each dialog type has its own branch.
	 */
	private DialogInterface.OnDismissListener	dismissListener	= new DialogInterface.OnDismissListener()
												{
													@Override
													public void onDismiss(DialogInterface dialog)
													{
														Log.d("StatsScreen", "dismissing dialog");

														if (dialog instanceof PlayerStatDialog)
														{
															// The leaderboard is rebuilt from the database
															// because the player's stats may have changed;
															// showing the positions button keeps that
															// breadcrumb.
															if (playerGrouping.equals("League leaders"))
															{
																new LeaderboardTask().execute();
																setButtonText(positionsButton, null);
															}
															PlayerStatDialog playerStatDialog = (PlayerStatDialog) dialog;
															if (playerStatDialog.isChanged())
															{
																// Clearing the flag after recording it means a later
																// dismissal of the same dialog counts only new
																// changes.
																resultCode = RESULT_FIRST_USER;
																playerStatDialog.setChanged(false);
															}
														}
														else if (dialog instanceof TeamDialog)
														{
															// a team created from another list is shown in the teams list, whose rows open teams
															if (!"Teams".equals(playerGrouping))
															{
																// resetToGroupings leaves playerGrouping null, so
																// drillDown then takes the grouping branch, sets it
																// to Teams and lists the teams.
																resetToGroupings();
																drillDown(-1, "Teams");
															}
															else
															{
																loadTeams();
															}

															TeamDialog teamDialog = (TeamDialog) dialog;

															// While the generate button reads create-team the
															// result is marked changed without asking the
															// dialog; otherwise only a reported change counts.
															if (generateButton.getText().toString().equals(getString(R.string.stats_screen_createTeam)))
															{
																resultCode = RESULT_FIRST_USER;
															}
															else if (teamDialog.isChanged())
															{
																resultCode = RESULT_FIRST_USER;
																teamDialog.setChanged(false);
															}
														}
														else if (dialog instanceof ImportDialog)
														{
															ImportDialog importDialog = (ImportDialog) dialog;
															if (importDialog.isImported())
															{
																// Hands the imported league's display name back to
																// the caller under the league_import key.
																resultIntent.putExtra("league_import", importDialog.getDisplayName());

																// Leaves the import path and lists the leagues
																// again, so the imported one now appears.
																league = null;
																showLeagues();

																resultCode = RESULT_FIRST_USER;
																importDialog.setImported(false);
															}
														}
														else if (dialog instanceof SeasonDialog)
														{
															// A season may have been changed, so the season list
															// is rebuilt.
															loadSeasons();
														}
													}

												};

	/**
	 * Wires the views and handlers and shows the league list. It then either starts an import
	 * asked for by the launching intent, or rebuilds a saved selection path from state.
	 */
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.statsscreen);

		Log.d("StatsScreen", "StatsScreen background: ");
		Bitmap bmp = MobileUtils.loadScaledBitmap(this, 2, R.drawable.stadium);
		LinearLayout statsScreenLayout = (LinearLayout) findViewById(R.id.statsscreen_layout);
		statsScreenLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		// Obtain handle to application and database
		app = (TxtflMobileApplication) getApplication();
		data = app.getGameHost();
		// Without a database nothing can be listed, so the screen closes at once.
		if (data == null)
		{
			finish();
			return;
		}

		// Set event handlers
		leagueButton = (Button) findViewById(R.id.stats_league_btn);
		leagueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLeagues();
			}
		});
		franchisesButton = (Button) findViewById(R.id.stats_franchises_btn);
		franchisesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFranchises();
			}
		});
		groupingButton = (Button) findViewById(R.id.stats_grouping_btn);
		groupingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The grouping list is shown first; resetToGroupings then clears playerGrouping
				// and everything below it, so the next tap picks a grouping.
				showGroupings();
				resetToGroupings();
			}
		});
		positionsButton = (Button) findViewById(R.id.stats_positions_btn);
		positionsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Lists the stat types again and clears the chosen position, going back one step
				// on the leaders path.
				loadPositions();
				resetToPositions();
			}
		});

		// One header row is inflated from the same stat_row layout as the data rows, so its four
		// cells line up with theirs.
		headerRow = getLayoutInflater().inflate(R.layout.stat_row, null, false);

		TextView headerText = null;
		int cols[] = new int[] {
				R.id.stat_row_00_tv,
				R.id.stat_row_01_tv,
				R.id.stat_row_02_tv,
				R.id.stat_row_03_tv
		};
		for (int i = 0; i < headerTextViews.length; i++)
		{
			headerText = headerTextViews[i] = (TextView) headerRow.findViewById(cols[i]);
			headerText.setTypeface(null, Typeface.BOLD);
			headerText.setTextColor(Color.YELLOW);
		}

		listView = (ListView) findViewById(R.id.stats_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Position 0 is the header row added by setRowLabels, so only real rows are
				// selected and followed.
				if (position > 0)
				{
					selectItem(position);
					drillDown(selectedId, selectedText);
				}
			}
		});
		// Long presses open the menu built in onCreateContextMenu for the pressed row.
		registerForContextMenu(listView);

		progressBar = (ProgressBar) findViewById(R.id.stats_screen_progress);
		progressBar.setVisibility(View.GONE);

		generateButton = (Button) findViewById(R.id.stats_genBtn);
		generateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// the same button either imports leagues or creates a team,
				// depending on its caption
				String caption = ((Button) v).getText().toString();

				if (caption.equals(getString(R.string.stats_screen_importLeagues)))
				{
					importLeagues();
				}
				else if (caption.equals(getString(R.string.stats_screen_createTeam)))
				{
					showTeamDialog(-1);
				}
			}
		});

		// The league list is built first, which clears every selection field; restoring below then
		// sets them again.
		showLeagues();

		Bundle extras = getIntent().getExtras();
		String selText = null;
		if (extras != null)
		{
			selText = extras.getString("sel_text");
			Log.d("StatsScreen", "got extra: " + selText);
			// A launch that asks for league_import goes straight to the import list.
			if (selText != null && selText.equals("league_import"))
			{
				importLeagues();
			}
		}
		else if (state != null)
		{
			// Restoring needs a saved selected text. The other saved fields hold the path above
			// it, and the field equal to it was left out, so that one is null now.
			selText = selectedText = state.getString("sel_text");
			if (selText != null)
			{
				selectedId = state.getInt("sel_id", -1);
				league = state.getString("league");
				franchiseName = state.getString("franchise_name");
				playerGrouping = state.getString("player_grouping");
				playerPosition = state.getString("player_position");
				team = state.getString("team");
				playerName = state.getString("player_name");
				seasonId = state.getInt("season_id", -1);

				MobileUtils.ignore("StatsScreen", "restored selText: " + selText + ", selID: " + selectedId + ", league: " + league
						+ ", franchiseName: " + franchiseName + ", playerGrouping: " + playerGrouping + ", pos: " + playerPosition
						+ ", team: " + team + ", playerName: " + playerName + ", seasonID: " + seasonId);

				// franchise itself is not saved, so it is looked up again from its name; the
				// grouping button is shown again when a grouping was saved.
				if (league != null && franchiseName != null)
				{
					selectFranchise(franchiseName);
					if (playerGrouping != null)
					{
						setButtonText(groupingButton, String.format(getString(R.string.stats_screen_grpBtn), league));
					}
				}

				// Replays the last tap: drillDown fills the first null field with the saved text
				// and shows that level. If Teams was selected, for example, playerGrouping was not
				// saved, so drillDown sets it to Teams and lists the teams.
				drillDown(selectedId, selectedText);
			}
		}

		// Created last, so a finish called earlier in onCreate sets the result with no intent.
		resultIntent = new Intent();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Sends a screen view to the app tracker each time the screen starts.
		com.google.android.gms.analytics.Tracker tracker = app.getTracker(TxtflMobileApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.game_screen));
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		try
		{
			super.onSaveInstanceState(state);

			// An open dialog is dismissed rather than saved, and its dismiss listener runs as
			// usual.
			if (activeDialog != null && activeDialog.isShowing())
			{
				activeDialog.dismiss();
			}

			// Each path field is stored only when it differs from the selected text, so on restore
			// that level stays null and drillDown refills it from sel_text. Nothing is stored
			// while no league is chosen.
			if (league != null && selectedText != null)
			{
				state.putInt("sel_id", selectedId);
				state.putString("sel_text", selectedText);
				if (!selectedText.equals(league))
				{
					state.putString("league", league);
				}
				if (!selectedText.equals(playerGrouping))
				{
					state.putString("player_grouping", playerGrouping);
				}
				if (!selectedText.equals(playerPosition))
				{
					state.putString("player_position", playerPosition);
				}
				if (!selectedText.equals(team))
				{
					state.putString("team", team);
				}
				if (!selectedText.equals(franchiseName))
				{
					state.putString("franchise_name", franchiseName);
				}
				if (!selectedText.equals(playerName))
				{
					state.putString("player_name", playerName);
				}
				// seasonId is compared through seasonSelection, the chosen season's name.
				if (!selectedText.equals(seasonSelection))
				{
					state.putInt("season_id", seasonId);
				}
			}

			Log.d("StatsScreen", "saved instance state...");
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);

		Log.d("StatsScreen", "restored instance state...");
	}

	@Override
	public void finish()
	{
		// The result must be set before super.finish for the caller to receive it.
		setResult(resultCode, resultIntent);
		super.finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Selecting here sets selectedId and selectedText, which onContextItemSelected relies on
		// because it gets only the menu item.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectItem(adapterMenuInfo.position);
		if (adapterMenuInfo.position > 0)
		{
			// leagues, teams and seasons can be deleted; other rows can only
			// be expanded
			if (league == null && !selectedText.equals("league_import"))
			{
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.stats_screen_context_menu, menu);
			}
			else if (playerGrouping != null && (playerGrouping.equals("Teams") || playerGrouping.equals("Seasons")))
			{
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.stats_screen_context_menu, menu);
			}
			else
			{
				menu.add(Menu.NONE, R.id.stats_screen_expand, 0, getString(R.string.stats_screen_expand));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// Nothing was selected when the menu was built, so the choice is ignored.
		if (selectedText == null)
		{
			return true;
		}
		else
		{
			switch (menuItem.getItemId())
			{
				case R.id.stats_screen_delete:
				{
					if (league == null)
					{
						if (selectedText.equals("league_import"))
						{
							// cannot delete the import item
							return true;
						}

						// LeagueDeleteTask reads the league field, so the chosen name is stored
						// there before the task starts.
						league = selectedText;
						new LeagueDeleteTask().execute();
					}
					else if (playerGrouping.equals("Teams"))
					{
						// delete the selected team
						Team team = data.getTeam(selectedId);
						data.deleteTeamCompletely(team);

						showTeams();
						resultCode = RESULT_FIRST_USER;
					}
					else if (playerGrouping.equals("Seasons"))
					{
						// delete the season
						data.deleteSeason(selectedId);

						loadSeasons();
						resultCode = RESULT_FIRST_USER;
					}

					return true;
				}
				case R.id.stats_screen_expand:
				{
					drillDown(selectedId, selectedText);
					return true;
				}
				default:
					return super.onContextItemSelected(menuItem);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// When the result for request 100 arrives while an import dialog is the active one, that
		// dialog is shown again.
		if (requestCode == 100 && activeDialog != null && activeDialog instanceof ImportDialog)
		{
			activeDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.stats_screen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.stats_screen_menu_import:
			{
				importLeagues();
				return true;
			}
			case R.id.stats_screen_menu_testing:
			{
				// Toggles the testing/ prefix for later league fetches and import dialogs;
				// onPrepareOptionsMenu shows the state as a check mark.
				testingMode = !testingMode;
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem testingItem = menu.findItem(R.id.stats_screen_menu_testing);
		if (testingItem != null)
		{
			testingItem.setChecked(testingMode);
		}

		return true;
	}

	/**
	 * Reads the row at a list position, header included. A cursor row gives column 0 (_id) as the
	 * id and column 1 as the text, a string row gives its text and id -1, and anything else clears
	 * both.
	 */
	private void selectItem(int index)
	{
		Object item = listView.getItemAtPosition(index);
		if (item instanceof Cursor)
		{
			Cursor c = ((Cursor) item);
			selectedId = c.getInt(0);
			selectedText = c.getString(1);
		}
		else if (item instanceof String)
		{
			selectedText = ((String) item);
			selectedId = -1;
		}
		else
		{
			selectedId = -1;
			selectedText = null;
		}
	}

	/**
	 * Applies a tapped row to the first empty level, in the order league, franchise, grouping,
	 * then the grouping's own chain, and shows the next list or a dialog. A null item does
	 * nothing. With league and franchise set, tapping League leaders lists seasons; the next tap
	 * sets seasonId, a stat type then starts LeaderboardTask, and a player opens its dialog.
	 */
	public void drillDown(int id, String item)
	{
		if (item == null)
		{
			return;
		}

		if (league == null)
		{
			league = item;
			loadFranchises();
		}
		else if (league.equals("league_import"))
		{
			showImportDialog(item);
		}
		else if (franchise == null)
		{
			franchiseName = item;
			selectFranchise(franchiseName);
			showGroupings();
		}
		else if (playerGrouping == null)
		{
			playerGrouping = item;
			setButtonText(groupingButton, String.format(getString(R.string.stats_screen_grpBtn), league));

			if (playerGrouping.equals("Seasons"))
			{
				loadSeasons();
			}
			else if (playerGrouping.equals("League leaders"))
			{
				loadSeasons();
			}
			else if (playerGrouping.equals("Teams"))
			{
				showTeams();
			}
		}
		else if (playerGrouping.equals("Seasons"))
		{
			showSeasonDialog(id);
		}
		else if (playerGrouping.equals("League leaders"))
		{
			// -1 means no season yet, so this tap chooses the season and the stat types are listed
			// next.
			if (seasonId == -1)
			{
				seasonId = id;
				seasonSelection = item;
				loadPositions();
			}
			else if (playerPosition == null)
			{
				playerPosition = item;
				setButtonText(positionsButton, null);

				new LeaderboardTask().execute();
			}
			else if (playerName == null)
			{
				showPlayerDialog(item, id);
			}
		}
		else if (playerGrouping.equals("Teams"))
		{
			showTeamDialog(id);
		}
	}

	public void showImportDialog(String league)
	{
		// Import rows show spaces where the fetched file had underscores, so they are turned back:
		// Big League becomes Big_League.
		league = league.replaceAll(" ", "_");
		ImportDialog importDialog = new ImportDialog(this, league, data);
		this.activeDialog = importDialog;
		importDialog.setOnDismissListener(dismissListener);
		if (testingMode)
		{
			importDialog.setBasePath("testing/");
		}
		importDialog.show();
	}

	public void showPlayerDialog(String name, int playerId)
	{
		// playerName is set only while the dialog is built and cleared right after, because show
		// returns at once; the next player tap therefore opens another dialog.
		playerName = name;
		Player player = data.getPlayer(playerId);
		PlayerStatDialog playerDialog = new PlayerStatDialog(this, player);
		this.activeDialog = playerDialog;
		playerDialog.setOnDismissListener(dismissListener);
		playerDialog.show();
		playerName = null;
	}

	public void showTeamDialog(int id)
	{
		Log.d("StatsScreen", "team dialog id: " + id);

		Team team = null;
		int flags;
		// -1, as passed by the create-team button, builds a new team in the current league with
		// flags 1; any other id loads that team with flags 0.
		if (id == -1)
		{
			team = new Team();
			team.setLeagueName(league);
			flags = 1;
		}
		else
		{
			team = data.getTeam(id);
			flags = 0;
		}

		TeamDialog teamDialog = new TeamDialog(this, team, franchise, flags);
		this.activeDialog = teamDialog;
		teamDialog.setOnDismissListener(dismissListener);
		teamDialog.show();
	}

	public void showSeasonDialog(int id)
	{
		if (id == -1)
		{
			// no season selected
			return;
		}

		// Looks the League up by the name in the league field; seasonId is updated so a later
		// state save keeps it.
		League league = data.getLeague(this.league);
		seasonId = id;
		Season season = data.getSeason(seasonId);

		SeasonDialog seasonDialog = new SeasonDialog(this, league, season);
		this.activeDialog = seasonDialog;
		seasonDialog.setOnDismissListener(dismissListener);
		seasonDialog.show();
		seasonDialog.showStandings(false);
	}

	/**
	 * Makes a breadcrumb button visible in every case, so a null caption just reveals it as it is.
	 */
	private void setButtonText(Button button, String caption)
	{
		// only replace the caption when one is given
		if (caption != null)
		{
			button.setText(caption);
		}

		button.setVisibility(View.VISIBLE);
	}

	public void showLeagues()
	{
		loadLeagues();
		resetToLeagues();
		// On the league list the shared button imports leagues; its caption is what its click
		// handler checks.
		generateButton.setText(R.string.stats_screen_importLeagues);
		generateButton.setVisibility(View.VISIBLE);
	}

	public void showFranchises()
	{
		loadFranchises();
		resetToFranchises();
		generateButton.setVisibility(View.GONE);
	}

	public void importLeagues()
	{
		// league set to league_import routes later row taps to showImportDialog instead of the
		// franchise level.
		league = "league_import";
		generateButton.setVisibility(View.GONE);
		new LeagueImportTask().execute();
	}

	private void showTeams()
	{
		loadTeams();
		team = null;
	}

	/**
	 * Each reset clears its own level, calls the next one down, then sets selectedText to the item
	 * that led to the level it exposes. The inner call runs first, so the outermost assignment
	 * wins: resetToFranchises ends with selectedText equal to league.
	 */
	private void resetToLeagues()
	{
		league = null;
		resetToFranchises();
	}

	private void resetToFranchises()
	{
		franchise = null;
		franchisesButton.setVisibility(View.GONE);

		resetToGroupings();
		selectedText = league;
	}

	private void resetToGroupings()
	{
		playerGrouping = null;
		groupingButton.setVisibility(View.GONE);
		team = null;
		seasonId = -1;

		resetToPositions();
		selectedText = franchiseName;
	}

	private void resetToPositions()
	{
		playerPosition = null;
		// selectedId and selectedText go back to the chosen season, the row that led to the stat
		// type list.
		selectedId = seasonId;
		selectedText = seasonSelection;
		positionsButton.setVisibility(View.GONE);
	}

	/**
	 * Fills the four header cells from columnLabels and adds the header row to the list only if it
	 * has none yet.
	 */
	private void setRowLabels(String[] columnLabels)
	{
		TextView labelText = null;
		for (int i = 0; i < headerTextViews.length; i++)
		{
			labelText = headerTextViews[i];
			labelText.setText(columnLabels[i]);
		}

		if (listView.getHeaderViewsCount() <= 0)
		{
			listView.addHeaderView(headerRow);
		}
	}

	private void showCursorList(Cursor cursor, String[] from, int layout, int[] to, SimpleCursorAdapter.ViewBinder viewBinder, String[] columnLabels)
	{
		// The cursor needs an _id column for this adapter; flag 0 asks for neither auto-requery
		// nor a content observer.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, layout, cursor, from, to, 0);
		if (viewBinder != null)
		{
			adapter.setViewBinder(viewBinder);
		}

		setRowLabels(columnLabels);
		if (listView.getHeaderViewsCount() <= 0)
		{
			listView.addHeaderView(headerRow);
		}

		listView.setAdapter(adapter);
	}

	private void showArrayList(String[] values, String[] columnLabels)
	{
		// Each string fills only the first cell of a stat_row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.stat_row, R.id.stat_row_00_tv, values);
		setRowLabels(columnLabels);
		listView.setAdapter(adapter);
	}

	private void loadLeagues()
	{
		League[] leagues = data.getLeagues();
		int size = leagues.length;
		String[] leagueNames = new String[size];
		for (int i = 0; i < size; i++)
		{
			leagueNames[i] = leagues[i].getName();
		}

		showArrayList(leagueNames, new String[] {"League", "", "", ""});
	}

	private void loadFranchises()
	{
		ArrayList<Franchise> franchises = data.getFranchises(league);
		// One slot more than there are franchises, for the none entry; with no franchises the list
		// holds only that entry.
		String[] franchiseNames = new String[franchises.size() + 1];
		int index = 0;
		for (Franchise f : franchises)
		{
			franchiseNames[index] = f.getName();
			++index;
		}

		// add special "no franchise" selection
		franchiseNames[index] = league + " " + getString(R.string.stats_screen_franchiseNone);
		showArrayList(franchiseNames, new String[] {"Franchise", "", "", ""});
	}

	private void showGroupings()
	{
		// drillDown compares against exactly these three texts; the header shows the franchise's
		// name, so selectFranchise must have set franchise first.
		showArrayList(new String[] {"Seasons", "League leaders", "Teams"}, new String[] {franchise.getName(), "", "", ""});
		generateButton.setText(R.string.stats_screen_createTeam);
		generateButton.setVisibility(View.VISIBLE);
	}

	private void loadSeasons()
	{
		int[] to = new int[] {R.id.stat_row_id_tv, R.id.stat_row_00_tv, R.id.stat_row_01_tv};
		String[] from = new String[] {"_id", "SeasonName", "Weeks"};

		MatrixCursor cursor = new MatrixCursor(from);
		ArrayList<Season> seasons = new ArrayList<Season>(Arrays.asList(data.getSeasons(league)));
		// Keeps only the chosen franchise's seasons; -1 is passed when no franchise is set.
		Franchise.filterSeasonsByFranchise(seasons, franchise == null ? -1 : franchise.getId());

		final ArrayList<String> seasonNames = Season.getNames(seasons);

		String[] columnLabels = new String[] {league + " seasons", "# wks", "", ""};

		// Rows pair seasons.get(i) with seasonNames.get(i), so the names are taken to follow the
		// seasons in order.
		int numSeasonNames = seasonNames.size();
		for (int i = 0; i < numSeasonNames; i++)
		{
			Season season = seasons.get(i);
			cursor.addRow(new Object[] {season.getId(), seasonNames.get(i), season.getWeeks()});
		}

		showCursorList(cursor, from, R.layout.stat_row, to, null, columnLabels);
	}

	private void loadPositions()
	{
		showArrayList(new String[] {
				"Passing",
				"Rushing",
				"Receiving",
				"Tackles",
				"Sacks",
				"INTs",
				"Field Goals",
				"Punts"
		}, new String[] {
				league + " positions",
				"",
				"",
				""
		});
	}

	private void loadTeams()
	{
		int[] to = new int[] {R.id.stat_row_id_tv, R.id.stat_row_00_tv, R.id.stat_row_01_tv};
		String[] from = new String[] {"_id", "Name", "Abbr"};

		MatrixCursor cursor = new MatrixCursor(from);
		ArrayList<Team> teams = data.getTeamsForLeague(league);

		String[] columnLabels = new String[] {league + " teams", "W-L-T", "", ""};

		for (Team t : teams)
		{
			// tally the team's win-loss-tie record
			int teamId = t.getTeamID();

			// Only games fetched with status 1 are counted, each giving a result for this team.
			Game[] winLossGames = data.getGamesByStatus(teamId, "1");
			int wins = 0;
			int losses = 0;
			int ties = 0;
			for (Game g : winLossGames)
			{
				// -1 is a loss, 1 a win, anything else a tie
				int result = g.getResultFor(teamId);

				if (result == -1)
				{
					losses++;
				}
				else if (result == 1)
				{
					wins++;
				}
				else
				{
					ties++;
				}
			}

			// Results 1, 1, -1 and 0 give the record 2-1-1.
			cursor.addRow(new Object[] {
					t.getTeamID(), t.getName(),
					wins + "-" + losses + "-" + ties
			});

			ties = 0;
		}

		showCursorList(cursor, from, R.layout.stat_row, to, null, columnLabels);
	}

	/**
	 * Reads the players at one position for the season in seasonId, then fills each one's totals.
	 */
	private ArrayList<Player> loadPlayers(String position)
	{
		Season season = data.getSeason(seasonId);
		ArrayList<Player> players = data.getPlayers(position, season);
		return loadPlayerStats(players);
	}

	/**
	 * Concatenates the lists for each position in the given order; the leaderboard sorts the
	 * result afterwards.
	 */
	private ArrayList<Player> loadPlayersByPositions(String[] positions)
	{
		ArrayList<Player> players = new ArrayList<Player>();
		for (String pos : positions)
		{
			players.addAll(loadPlayers(pos));
		}
		return players;
	}

	private ArrayList<Player> loadPlayerStats(ArrayList<Player> players)
	{
		for (Player player : players)
		{
			// Totals are fetched per player and applied through updateFromStats before any
			// leaderboard sorts on getTotStats.
			PlayerYearStat stats = data.getPlayerTotals(player);
			player.updateFromStats(stats);
		}

		return players;
	}

	/**
	 * Sets franchise to the franchise of the current league whose name matches, keeping the last
	 * match when names repeat. The none row matches nothing, so a Franchise named like that row is
	 * built instead; the franchises button is then shown.
	 */
	private void selectFranchise(String franchiseName)
	{
		ArrayList<Franchise> franchises = data.getFranchises(league);
		for (Franchise f : franchises)
		{
			if (franchiseName.equals(f.getName()))
			{
				franchise = f;
			}
		}

		// handle special "no franchise" option
		if (franchise == null)
		{
			franchise = new Franchise();
			franchise.setName(league + " " + getString(R.string.stats_screen_franchiseNone));
		}

		// show the franchises button
		setButtonText(franchisesButton, null);
	}

	/**
	 * Builds a leaders table for the stat type in playerPosition: players are loaded and sorted in
	 * the background, and the list is swapped in on the UI thread. Each known type sets
	 * columnLabels; an unknown one leaves them null, and onPostExecute reports an error instead.
	 */
	private class LeaderboardTask extends AsyncTask<Void, Void, Void>
	{
		private String[]		columnNames		= {"_id", "Name", "Pos", "Hands", "Feet"};
		/**
		 * The order must match columnNames one for one: the _id column goes to the hidden id view and
		 * the rest go to the four visible cells.
		 */
		private int[]			cellIds	= new int[] {
													R.id.stat_row_id_tv,
													R.id.stat_row_00_tv,
													R.id.stat_row_01_tv,
													R.id.stat_row_02_tv,
													R.id.stat_row_03_tv
											};
		/**
		 * Filled in doInBackground and handed to an adapter only in onPostExecute.
		 */
		private MatrixCursor	cursor		= new MatrixCursor(columnNames);
		private String[]		columnLabels	= null;
		private String 			statType	= null;

		@Override
		protected Void doInBackground(Void... params)
		{
			// First header cell, such as "X players" for league X.
			String title = league + " players";

			if (statType.equals("Passing"))
			{
				ArrayList<Player> qbs = loadPlayers("qb");

				columnLabels = new String[] {title, "Yds", "TDs", "Rating"};

				// sort descending
				Collections.sort(qbs, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						double r1 = p1.getTotStats().passerRating();
						double r2 = p2.getTotStats().passerRating();

						// The arguments are swapped so higher ratings sort first.
						return Double.compare(r2, r1);
					}
				});

				PlayerYearStat stats;
				for (Player qb : qbs)
				{
					stats = qb.getTotStats();
					cursor.addRow(new Object[] {qb.getId(), qb.getName(), "" + stats.getPassYds(), "" + stats.getPassTD(),
							oneDecimalFormat.format(qb.getTotStats().passerRating())});
				}
			}
			else if (statType.equals("Rushing"))
			{
				ArrayList<Player> rbs = loadPlayersByPositions(new String[] {"rb", "fb"});

				columnLabels = new String[] {title, "Yds", "TDs", "Avg Yds"};

				// sort descending
				Collections.sort(rbs, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						int yards1 = p1.getTotStats().getRunYds();
						int yards2 = p2.getTotStats().getRunYds();

						// Returns -1 for more yards, so 120 yards sorts before 80.
						return yards1 == yards2 ? 0 : yards1 > yards2 ? -1 : 1;
					}
				});

				PlayerYearStat stats;
				for (Player rb : rbs)
				{
					stats = rb.getTotStats();
					cursor.addRow(new Object[] {rb.getId(), rb.getName(), "" + stats.getRunYds(), "" + stats.getRunTD(),
							oneDecimalFormat.format(rb.getTotStats().yardsPerCarry())});
				}
			}
			else if (statType.equals("Receiving"))
			{
				ArrayList<Player> wrs = loadPlayersByPositions(new String[] {"wr", "rwr", "lwr", "te", "rte", "lte"});

				columnLabels = new String[] {title, "Yds", "TDs", "Avg Yds"};

				// sort descending
				Collections.sort(wrs, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						int yards1 = p1.getTotStats().getReceiveYds();
						int yards2 = p2.getTotStats().getReceiveYds();

						return yards1 == yards2 ? 0 : yards1 > yards2 ? -1 : 1;
					}
				});

				PlayerYearStat stats;
				for (Player wr : wrs)
				{
					stats = wr.getTotStats();
					cursor.addRow(new Object[] {wr.getId(), wr.getName(), "" + stats.getReceiveYds(), "" + stats.getReceiveTD(),
							oneDecimalFormat.format(wr.getTotStats().yardsPerReception())});
				}
			}
			else if (statType.equals("Tackles"))
			{
				ArrayList<Player> defenders = loadPlayersByPositions(defensivePositions);

				columnLabels = new String[] {title, "Tackles", "FF", "FR"};

				// sort descending
				Collections.sort(defenders, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						double t1 = p1.getTotStats().getDefTk();
						double t2 = p2.getTotStats().getDefTk();

						return Double.compare(t2, t1);
					}
				});

				PlayerYearStat stats;
				for (Player defender : defenders)
				{
					stats = defender.getTotStats();
					// Rounds tackles to the nearest half: 7.3 doubles to 14.6, rounds to 15 and
					// halves to 7.5.
					double roundedTackles = Math.round(stats.getDefTk() * 2) / 2.0;
					cursor.addRow(new Object[] {defender.getId(), defender.getName(), oneDecimalFormat.format(roundedTackles),
							"" + stats.getFumblesForced(), "" + stats.getFumblesRecovered()});
				}
			}
			else if (statType.equals("Sacks"))
			{
				ArrayList<Player> defenders = loadPlayersByPositions(defensivePositions);

				columnLabels = new String[] {title, "Sacks", "", ""};

				// sort descending
				Collections.sort(defenders, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						double s1 = p1.getTotStats().getDefSack();
						double s2 = p2.getTotStats().getDefSack();

						return Double.compare(s2, s1);
					}
				});

				PlayerYearStat stats;
				for (Player defender : defenders)
				{
					stats = defender.getTotStats();
					cursor.addRow(new Object[] {defender.getId(), defender.getName(), "" + stats.getDefSack(), "", ""});
				}
			}
			else if (statType.equals("INTs"))
			{
				ArrayList<Player> defenders = loadPlayersByPositions(defensivePositions);

				columnLabels = new String[] {title, "INTs", "Yds", "TDs"};

				// sort descending
				Collections.sort(defenders, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						double i1 = p1.getTotStats().getDefInt();
						double i2 = p2.getTotStats().getDefInt();

						return Double.compare(i2, i1);
					}
				});

				PlayerYearStat stats;
				for (Player defender : defenders)
				{
					stats = defender.getTotStats();
					cursor.addRow(new Object[] {defender.getId(), defender.getName(), "" + stats.getDefInt(), "" + stats.getDefIntYds(),
							"" + stats.getDefIntTD()});
				}
			}
			else if (statType.equals("Field Goals"))
			{
				ArrayList<Player> ks = loadPlayers("k");

				columnLabels = new String[] {title, "FGA", "FGM", "Pct"};

				// sort descending
				Collections.sort(ks, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						int fg1 = p1.getTotStats().getKickFG();
						int fg2 = p2.getTotStats().getKickFG();

						// Kickers are ranked by field goals made, not by percentage.
						return fg1 == fg2 ? 0 : fg1 > fg2 ? -1 : 1;
					}
				});

				PlayerYearStat stats;
				int fga, fgm;
				for (Player k : ks)
				{
					stats = k.getTotStats();
					fga = stats.getKickFGAtt();
					fgm = stats.getKickFG();

					// The percentage is made over attempted, so 18 made of 24 attempted shows
					// "75.0", and no attempts show ".0".
					cursor.addRow(new Object[] {k.getId(), k.getName(), "" + fga, "" + fgm,
							oneDecimalFormat.format(fga == 0 ? 0 : 100 * ((double) fgm / fga))});
				}
			}
			else if (statType.equals("Punts"))
			{
				ArrayList<Player> ps = loadPlayers("p");

				columnLabels = new String[] {title, "Punts", "Yds", "Avg Yds"};

				// sort descending
				Collections.sort(ps, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						return comparePlayers((Player) o1, (Player) o2);
					}

					public int comparePlayers(Player p1, Player p2)
					{
						// Punters are ranked by average yards per punt, highest first.
						double s1 = p1.getTotStats().puntAverage();
						double s2 = p2.getTotStats().puntAverage();

						return Double.compare(s2, s1);
					}
				});

				PlayerYearStat stats;
				for (Player p : ps)
				{
					stats = p.getTotStats();
					cursor.addRow(new Object[] {p.getId(), p.getName(), "" + stats.getPuntAtt(), "" + stats.getPuntYds(),
							oneDecimalFormat.format(stats.puntAverage())});
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			// Copied on the UI thread before the background work starts, so a later change to
			// playerPosition does not alter this run.
			statType = playerPosition;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// columnLabels stays null when the stat type matched no branch.
			if (columnLabels != null && columnLabels.length > 0)
			{
				showCursorList(cursor, columnNames, R.layout.stat_row, cellIds, null, columnLabels);
			}
			else
			{
				Crashlytics.logException(new AbortException("Unable to show league leaders"));
				Toast.makeText(StatsScreen.this, R.string.stats_screen_error, Toast.LENGTH_LONG).show();
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	private class LeagueDeleteTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Deletes whichever league the league field names when the task runs.
			data.deleteLeagueCompletely(league);
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			Toast.makeText(app, R.string.delete_league_start, Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The name is kept first because showLeagues clears league.
			String deletedLeague = league;
			showLeagues();

			resultCode = RESULT_FIRST_USER;
			Toast.makeText(StatsScreen.this, deletedLeague + " deleted.", Toast.LENGTH_LONG).show();

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the list of importable leagues in the background and shows each one with a status
	 * measured against the leagues already stored.
	 */
	private class LeagueImportTask extends AsyncTask<Void, Void, Void>
	{
		private boolean					loaded		= false;
		private ArrayList<String>		leagueLines	= null;

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Each line of the fetched file describes one league; in testing mode the path
				// gets the testing/ prefix.
				BufferedReader br = MobileUtils.fetchLeagueFile(StatsScreen.this, (testingMode ? "testing/" : "") + "names2.csv");
				if (br != null)
				{
					// read the league list line by line
					leagueLines = new ArrayList<String>();

					String line = null;
					try
					{
						while ((line = br.readLine()) != null)
						{
							leagueLines.add(line);
						}
					}
					finally
					{
						// The reader is closed even when a read fails.
						br.close();
					}
				}
				// A null reader still counts as loaded, but with no lines the post step shows the
				// fetch error.
				loaded = true;
			}
			catch (AbortException e)
			{
				e.printStackTrace();
				loaded = false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				loaded = false;
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			Toast.makeText(app, R.string.import_fetch_start, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (loaded && leagueLines != null && leagueLines.size() > 0)
			{
				// compare to whatever leagues are available
				String[] split = null;
				String name = null, version = null, status = null;
				League league = null;

				// string literals
				final String updateStr = getString(R.string.stats_screen_leaguesUpdate);
				final String addedStr = getString(R.string.stats_screen_leaguesAdded);
				getString(R.string.stats_screen_leaguesUpToDate);

				// cursor stuff
				String[] from = new String[] {"_id", "LeagueName", "Status"};
				int[] to = new int[] {
						R.id.import_league_row_id_tv,
						R.id.import_league_row_00_tv,
						R.id.import_league_row_01_tv
				};

				MatrixCursor cursor = new MatrixCursor(from);
				String[] columnLabels = {getString(R.string.stats_screen_leaguesCol), getString(R.string.stats_screen_leaguesStatus), "", ""};

				int id = 0;
				for (String leagueLine : leagueLines)
				{
					// Each line holds a name with underscores, then an optional version. A line of
					// commas only splits into no fields and is skipped.
					split = leagueLine.split(",");
					if (split.length < 1)
					{
						continue;
					}

					name = split[0];
					// Underscores become spaces so the name matches how stored leagues are named.
					name = name.replaceAll("_", " ");
					league = data.getLeague(name);

					if (split.length < 2)
					{
						version = "";
					}
					else
					{
						version = split[1];
					}

					// A league not stored is available. A stored one counts as added when its
					// version is 0, the file gives none, or the stored version is not older;
					// otherwise it needs an update.
					if (league == null)
					{
						status = getString(R.string.stats_screen_leaguesAvail);
					}
					else
					{
						String currentVersion = league.getVersion();
						if (currentVersion.equals("0") || version.equals("")
								|| FootballUtils.compareVersions(currentVersion, version) >= 0)
						{
							status = addedStr;
						}
						else
						{
							status = updateStr;
						}
					}

					// Ids are row numbers from 0, not database ids, so a tapped row's selectedId
					// is its index; only its text reaches showImportDialog.
					cursor.addRow(new Object[] { id++, name, status});
				}

				// Colors the status cell yellow for update, green for added and white otherwise.
				// Returning false lets the adapter still set the text.
				SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder()
				{
					@Override
					public boolean setViewValue(View view, Cursor cursor, int columnIndex)
					{
						if (columnIndex == cursor.getColumnIndex("Status"))
						{
							String status = cursor.getString(columnIndex);
							TextView textView = (TextView) view;
							if (status.equals(updateStr))
							{
								textView.setTextColor(Color.YELLOW);
							}
							else if (status.equals(addedStr))
							{
								textView.setTextColor(Color.GREEN);
							}
							else
							{
								textView.setTextColor(Color.WHITE);
							}
						}

						return false;
					}

				};

				// Uses the import row layout, whose cells differ from stat_row, with the coloring
				// binder.
				showCursorList(cursor, from, R.layout.import_league_row, to, viewBinder, columnLabels);
			}
			else
			{
				Toast.makeText(StatsScreen.this, getString(R.string.stats_screen_fetch_err),
						Toast.LENGTH_LONG).show();
				// The leagues list is shown with league cleared, so the next tap is handled at the
				// league level and does not open the import dialog.
				showLeagues();
			}

			progressBar.setVisibility(View.GONE);
		}
	}
}
