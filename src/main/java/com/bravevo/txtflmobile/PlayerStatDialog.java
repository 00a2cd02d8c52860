/*
 * Shows one player in a dialog where the name and four skills can be edited, with a tabbed table
 * of that player's per-game stats. onCreate wires the widgets, loads the season totals and picks
 * the first tab from the player's first listed position. Each tab button runs one query against
 * PlayerGameStats and hands the cursor to showStats, which swaps the list adapter and reuses one
 * bold header row and one bold footer row of totals. Edits set the changed flag; OK writes the
 * player through the game host only when that flag is set, and cancel clears it.
 */
package com.bravevo.txtflmobile;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.FootballUtils;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerDepth;
import com.bravevo.txtfl.PlayerYearStat;
import com.bravevo.txtfl.Team;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PlayerStatDialog extends Dialog {
	
	/**
	 * The six cell ids of one stat row. They are the adapter's target views and also the cells of
	 * the header and footer rows, so every from, header and footer array passed to showStats must
	 * have exactly six entries.
	 */
	private static final int[] statRowIds = {
		R.id.player_stat_row_00_tv, R.id.player_stat_row_01_tv, R.id.player_stat_row_02_tv, R.id.player_stat_row_03_tv, R.id.player_stat_row_04_tv, R.id.player_stat_row_05_tv
	};
	
	private TxtflMobileApplication app = null;
	private TxtflDatabase dataStore = null;
	private SQLiteDatabase database = null;
	
	private GameStatBinder statBinder = null;
	
	private EditText nameEdit = null;
	
	private SeekBar handsSeekBar = null;
	private SeekBar feetSeekBar = null;
	private SeekBar buildSeekBar = null;
	private SeekBar smartsSeekBar = null;
	
	private TextView posText = null;
	private TextView experienceText = null;
	
	private TextView handsText = null;
	private TextView feetText = null;
	private TextView buildText = null;
	private TextView smartsText = null;
	
	private Button passButton = null;
    private Button recButton = null;
    private Button runButton = null;
    private Button defButton = null;
    private Button specButton = null;
    
    private View headerRow = null;
    private TextView[] headerCells = new TextView[6];
    
    private View footerRow = null;
    private TextView[] footerCells = new TextView[6];
	
	private ListView statList = null;
	
	private Button cancelButton = null;
    private Button okButton = null;
	
	/**
	 * The player being shown; savePlayer changes it in place before it is stored.
	 */
	private Player player = null;
	/**
	 * Season totals for the player, read once in onCreate and used for the footer of every tab.
	 */
	private PlayerYearStat yearStat = null;
	
	/**
	 * Set by name edits and by the end of a seek bar drag; savePlayer does nothing while it is
	 * false.
	 */
	private boolean changed = false;

	/**
	 * Formats a seek bar value as a skill with at most one decimal, e.g. progress 73 becomes
	 * "7.3".
	 */
	private NumberFormat numberFormat = null;

	/** The shown tab's cursor, closed when another tab replaces it or the dialog stops. */
	private Cursor statCursor = null;
	
	public PlayerStatDialog(Context context, Player player) {
		super(context);
		this.player = player;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_stat);
        setTitle("Player Stats");
        
        // Pull the database from the app
        app = (TxtflMobileApplication)getContext().getApplicationContext();
        dataStore = TxtflMobileApplication.getGameHost();
        database = dataStore.getDatabase();
        
        // Bind the name
		nameEdit = (EditText)findViewById(R.id.player_stat_name_tv);
		// The name is set before the watcher is attached, so filling in the current name does not
		// mark the player as changed.
		nameEdit.setText(player.getName());
		
		TextWatcher nameWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				markChanged();
			}
			
		};
		
		nameEdit.addTextChangedListener(nameWatcher);
        
        // Configure the position text and experience
        posText = (TextView)findViewById(R.id.player_stat_pos_tv);
        
        // Find the positions that the player has
        ArrayList<PlayerDepth> depths = player.getPlayerDepths();
        // Builds a label such as "qb1 rb2 " from position plus depth for each depth entry; the
        // first entry's position is taken as the primary one.
        StringBuilder posString = new StringBuilder();
        String primaryPosition = "";
        for (PlayerDepth pd : depths) {
        	if (primaryPosition.equals("")) primaryPosition = pd.getPosition();
        	posString.append(pd.getPosition());
        	posString.append(pd.getDepth());
        	posString.append(" ");
        }
        String positions = posString.toString();
        
        // The builder never yields null, so the check always passes; an empty depth list shows
        // just "Pos: ".
        posText.setText("Pos: " + (positions != null ? positions.toUpperCase(Locale.US) : ""));
        
        experienceText = (TextView)findViewById(R.id.player_stat_year_tv);
        int years = player.getYear();
        // Only values above 1 get the plural, so 0 and 1 both read "year".
        experienceText.setText("Experience: " + years + (years > 1 ? " years" : " year"));
        
        // Create a number formatter for the display of the player's skills
        // A fixed locale keeps the decimal point that savePlayer's Double.parseDouble reads.
        numberFormat = NumberFormat.getInstance(Locale.US);
        // One decimal digit matches the seek bar scale of ten steps per skill point.
        numberFormat.setMaximumFractionDigits(1);
        
        // Bind all the skills
		handsText = (TextView)findViewById(R.id.playerStat_val_hands);
		// The four skill blocks share one pattern: progress changes rewrite the value text, and
		// only the end of a touch drag marks the player changed.
		handsSeekBar = (SeekBar)findViewById(R.id.playerStat_seekBar_hands);
		handsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The text view, not the seek bar, is what savePlayer parses, so this text is the
				// saved skill value.
				String newValue = numberFormat.format(progress / 10.0);
				handsText.setText(newValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				markChanged();
			}
		});
		
		// Populate the skill value
		int newProgress = (int)(player.getHands() * 10.0);
		// The skill is scaled by ten and truncated, e.g. 7.35 becomes 73; values above the bar's
		// maximum are clamped so the bar can show them.
		if (newProgress > handsSeekBar.getMax()) newProgress = handsSeekBar.getMax();
		handsSeekBar.setProgress(newProgress);
		
		feetText = (TextView)findViewById(R.id.playerStat_val_feet);
		feetSeekBar = (SeekBar)findViewById(R.id.playerStat_seekBar_feet);
		feetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String newValue = numberFormat.format(progress / 10.0);
				feetText.setText(newValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				markChanged();
			}
		});
		
		// Populate the skill value
		newProgress = (int)(player.getFeet() * 10.0);
		if (newProgress > feetSeekBar.getMax()) newProgress = feetSeekBar.getMax();
		feetSeekBar.setProgress(newProgress);
		
		buildText = (TextView)findViewById(R.id.playerStat_val_build);
		buildSeekBar = (SeekBar)findViewById(R.id.playerStat_seekBar_build);
		buildSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String newValue = numberFormat.format(progress / 10.0);
				buildText.setText(newValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				markChanged();
			}
		});
		
		// Populate the skill value
		newProgress = (int)(player.getBuild() * 10.0);
		if (newProgress > buildSeekBar.getMax()) newProgress = buildSeekBar.getMax();
		buildSeekBar.setProgress(newProgress);
		
		smartsText = (TextView)findViewById(R.id.playerStat_val_smarts);
		smartsSeekBar = (SeekBar)findViewById(R.id.playerStat_seekBar_smarts);
		smartsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String newValue = numberFormat.format(progress / 10.0);
				smartsText.setText(newValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				markChanged();
			}
		});
		
		// Populate the skill value
		newProgress = (int)(player.getSmarts() * 10.0);
		if (newProgress > smartsSeekBar.getMax()) newProgress = smartsSeekBar.getMax();
		smartsSeekBar.setProgress(newProgress);
		
		// Bind the buttons
		passButton = (Button)findViewById(R.id.player_stat_pass_btn);
		passButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPassingStats();
			}
		});
		recButton = (Button)findViewById(R.id.player_stat_rec_btn);
		recButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReceivingStats();
			}
		});
		runButton = (Button)findViewById(R.id.player_stat_run_btn);
		runButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRushingStats();
			}
		});
		defButton = (Button)findViewById(R.id.player_stat_def_btn);
		defButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDefenseStats();
			}
		});
		specButton = (Button)findViewById(R.id.player_stat_spec_btn);
		specButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadKickingStats();
			}
		});
		
		// The header row is inflated once with no parent and kept, so later tabs only rewrite its
		// text.
		LayoutInflater inflater = getLayoutInflater();
		headerRow = inflater.inflate(R.layout.player_stat_row, null, false);
		int statRowIdLength = statRowIds.length;
		for (int index = 0; index < statRowIdLength; index++) {
			headerCells[index] = (TextView)headerRow.findViewById(statRowIds[index]);
			headerCells[index].setTypeface(null, Typeface.BOLD);
		}

        statList = (ListView)findViewById(R.id.player_stat_list);
        statList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows were added without data, so tapping them yields null and
				// is ignored.
				Cursor cursor = (Cursor)parent.getItemAtPosition(position);
				if (cursor == null) return;
				// Index 1 is GameID in every tab query, since each projection lists _id then
				// GameID first.
				String gameID = "" + cursor.getInt(1);
				System.out.println("gameID : " + gameID);
				GameSummaryDialogs.showGameSummary(getContext(), gameID);
			}
		});
        
        // The footer row is built the same way as the header and is likewise reused across tabs.
        footerRow = getLayoutInflater().inflate(R.layout.player_stat_row, null, false);
        for (int index = 0; index < statRowIdLength; index++) {
			footerCells[index] = (TextView)footerRow.findViewById(statRowIds[index]);
			footerCells[index].setTypeface(null, Typeface.BOLD);
		}
        
        // Pull the yearly stats
        yearStat = dataStore.getPlayerTotals(player);
        
        // The binder must exist before the first showStats call, which attaches it to the new
        // adapter.
        statBinder = new GameStatBinder();
        
        // Launch the correct tab based on the primary position
        if (primaryPosition != null && !primaryPosition.equals("")) {
        	if (primaryPosition.equalsIgnoreCase("qb"))
        		loadPassingStats();
        	else if ((FootballUtils.containsIgnoreCase(primaryPosition, FootballUtils.WIDE_RECEIVERS)) || (FootballUtils.containsIgnoreCase(primaryPosition, FootballUtils.TIGHT_ENDS)))
        		loadReceivingStats();
        	else if (primaryPosition.equalsIgnoreCase("rb") || primaryPosition.equalsIgnoreCase("fb"))
        		loadRushingStats();
        	else if (FootballUtils.containsIgnoreCase(primaryPosition, FootballUtils.SPECIAL_TEAMS_POSITIONS))
        		loadKickingStats();
        	else
        		loadDefenseStats();
        }
        
        cancelButton = (Button)findViewById(R.id.player_dialog_btnCancel);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
        
        okButton = (Button)findViewById(R.id.player_dialog_btnOk);
        okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving runs before dismiss, so its toasts are raised while the dialog is still
				// showing.
				savePlayer();
				dismiss();
			}
		});
	}
	
	@Override
	@TargetApi(5)	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 there is no onBackPressed callback from the system, so a first back
		// key press is routed there by hand; later levels use the default handling.
		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
		        && event.getRepeatCount() == 0) {
		    onBackPressed();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Back behaves like the Cancel button and leaves the player unsaved.
	 */
	@Override
	public void onBackPressed() {
	    // Dismiss without updating the stats
	    cancel();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the cursor of the tab still on screen; earlier cursors were closed as tabs
		// changed.
		if (statCursor != null) statCursor.close();
	}
	
	@Override
	public void cancel() {
		// Clearing the flag means isChanged reports false after a cancel even if edits were made.
		setChanged(false);
		super.cancel();
	}
	
	/**
	 * Copies the edited name and the four parsed skill texts onto the player, then stores it. A
	 * failed parse or a false result from adjustSkills shows an error toast, but the insert still
	 * runs with the new name and whatever the player holds.
	 */
	private void savePlayer() {
		boolean skillsValid = false;
		if (changed) {
			player.setName(nameEdit.getText().toString());
			
			try {
				// The texts come from numberFormat with a US locale, so a decimal point is what
				// Double.parseDouble expects.
				skillsValid = player.adjustSkills(Double.parseDouble(handsText.getText().toString()),
						Double.parseDouble(feetText.getText().toString()), 
						Double.parseDouble(buildText.getText().toString()), 
						Double.parseDouble(smartsText.getText().toString()));
			} catch (NumberFormatException nfe) {
				// skillsValid stays false here, so the skills error toast follows.
				Log.e("PlayerDialog", "Could not parse player skill values");
			}
			
			if (!skillsValid) {
				Toast.makeText(getContext(), getContext().getString(R.string.player_stat_err_skills), Toast.LENGTH_LONG).show();
			}
			
			// Update the database
			Log.d("PlayerDialog", "initiating player update");
			try {
				// A failed insert is reported by a toast; the dialog is still dismissed by the OK
				// handler.
				dataStore.insertPlayer(player, 1);
			} catch (AbortException ae) {
				Log.d("PlayerDialog", "Could not insert player " + player.getName());
				Toast.makeText(getContext(), getContext().getString(R.string.player_stat_err_insertion), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void markChanged() {
		changed = true;
		Log.d("PlayerDialog", "flagged player change");
	}
	
	/**
	 * Writes the six header labels. The header view is added only on the first call, because
	 * adding it again would show it twice; it is also added before setAdapter runs in showStats.
	 */
	public void fillHeader(String[] headerValues) {
    	for (int index = 0; index < headerCells.length; index++) {
    		headerCells[index].setText(headerValues[index]);
    	}

    	// Older list views refuse a header added after an adapter is set, which is why showStats
    	// fills the header first.
    	if (statList.getHeaderViewsCount() <= 0) statList.addHeaderView(headerRow);
    }
	
	/**
	 * Same as fillHeader for the totals row; the footer is added only once and then its text is
	 * reused.
	 */
	public void fillFooter(String[] footerValues) {
    	for (int index = 0; index < footerCells.length; index++) {
    		footerCells[index].setText(footerValues[index]);
    	}

    	if (statList.getFooterViewsCount() <= 0) statList.addFooterView(footerRow);
    }
	
	/**
	 * Builds a new adapter over the cursor with the game binder, fills header and footer, and
	 * shows it. The previous cursor is closed only after the new adapter replaces it, so the list
	 * never holds a closed cursor. The dialog keeps the cursor from then on.
	 */
	public void showStats(Cursor data, String[] from, int[] to, String[] header, String[] footer) {
        // The trailing 0 passes no flags, so the adapter does not requery or watch the cursor
        // itself.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), R.layout.player_stat_row, data, from, to, 0);
        adapter.setViewBinder(statBinder);
        fillHeader(header);
        fillFooter(footer);
        statList.setAdapter(adapter);
        if (statCursor != null) statCursor.close();
        statCursor = data;
    }
	
	public void loadPassingStats() {
		// All five loaders query the same table for this player's rows. The projection starts with
		// _id, which the adapter needs, then GameID, then five stats. No sort order is given, so
		// row order is whatever SQLite returns.
		Cursor data = database.query("PlayerGameStats", new String[] {"_id", "GameID", "passAtt", "passCmp", "passYds", "passTDs", "passInt"}, "PlayerGameStats.PlayerID = ?", new String[] {"" + player.getId()}, null, null, null);
		String[] from = {"GameID", "passAtt", "passCmp", "passYds", "passTDs", "passInt"};
		String[] header = {"Game", "Att", "Cmp", "Yds", "TDs", "Int"};
		// The first footer cell labels the row and the other five line up with the five stat
		// columns above.
		String[] footer = {"Total", "" + yearStat.getPassAtt(), "" + yearStat.getPassCmp(), "" + yearStat.getPassYds(), "" + yearStat.getPassTD(), "" + yearStat.getPassInt()}; 
		showStats(data, from, statRowIds, header, footer);
	}
	
	/**
	 * Receiving columns: targets, catches, yards, touchdowns and fumbles, with matching season
	 * totals.
	 */
	public void loadReceivingStats() {
		Cursor data = database.query("PlayerGameStats", new String[] {"_id", "GameID", "recTarget", "recRec", "recYds", "recTDs", "fbl"}, "PlayerGameStats.PlayerID = ?", new String[] {"" + player.getId()}, null, null, null);
		String[] from = {"GameID", "recTarget", "recRec", "recYds", "recTDs", "fbl"};
		String[] header = {"Game", "Tar", "Rec", "Yds", "TDs", "Fbl"};
		String[] footer = {"Total", "" + yearStat.getReceiveTarget(), "" + yearStat.getReceptions(), "" + yearStat.getReceiveYds(), "" + yearStat.getReceiveTD(), "" + yearStat.getFumbles()}; 
		showStats(data, from, statRowIds, header, footer);
	}
	
	/**
	 * Rushing columns, plus kick and punt return yards.
	 */
	public void loadRushingStats() {
		Cursor data = database.query("PlayerGameStats", new String[] {"_id", "GameID", "rushAtt", "rushYds", "rushTDs", "kickRetYds", "puntRetYds"}, "PlayerGameStats.PlayerID = ?", new String[] {"" + player.getId()}, null, null, null);
		String[] from = {"GameID", "rushAtt", "rushYds", "rushTDs", "kickRetYds", "puntRetYds"};
		String[] header = {"Game", "Rush", "Yds", "TDs", "KRtYd", "PRtYd"};
		String[] footer = {"Total", "" + yearStat.getRunAtt(), "" + yearStat.getRunYds(), "" + yearStat.getRunTD(), "" + yearStat.getKickRetYds(), "" + yearStat.getPuntRetYds()}; 
		showStats(data, from, statRowIds, header, footer);
	}
	
	/**
	 * Defense columns: tackles, sacks, interceptions, interception yards and forced fumbles.
	 */
	public void loadDefenseStats() {
		Cursor data = database.query("PlayerGameStats", new String[] {"_id", "GameID", "tackle", "sack", "defInt", "defIntYds", "FF"}, "PlayerGameStats.PlayerID = ?", new String[] {"" + player.getId()}, null, null, null);
		String[] from = {"GameID", "tackle", "sack", "defInt", "defIntYds", "FF"};
		String[] header = {"Game", "Tck", "Sck", "INT", "Yds", "FF"};
		String[] footer = {"Total", "" + yearStat.getDefTk(), "" + yearStat.getDefSack(), "" + yearStat.getDefInt(), "" + yearStat.getDefIntYds(), "" + yearStat.getFumblesForced()};
		showStats(data, from, statRowIds, header, footer);
	}
	
	/**
	 * Kicking columns: field goals tried and made, longest field goal, punts and punt yards.
	 */
	public void loadKickingStats() {
		Cursor data = database.query("PlayerGameStats", new String[] {"_id", "GameID", "FGA", "FGM", "FGLG", "puntAtt", "puntYds"}, "PlayerGameStats.PlayerID = ?", new String[] {"" + player.getId()}, null, null, null);
		String[] from = {"GameID", "FGA", "FGM", "FGLG", "puntAtt", "puntYds"};
		String[] header = {"Game", "FGA", "FGM", "Lng", "Punt", "Yds"};
		String[] footer = {"Total", "" + yearStat.getKickFGAtt(), "" + yearStat.getKickFG(), "" + yearStat.getKickFGLg(), "" + yearStat.getPuntAtt(), "" + yearStat.getPuntYds()};
		showStats(data, from, statRowIds, header, footer);
	}
	
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Replaces the numeric GameID cell with a matchup label and leaves every other column to the
	 * adapter's default text binding.
	 */
	private class GameStatBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int column) {
			if (cursor.getColumnName(column).equals("GameID")) {
				TextView gameInfo = (TextView)view;
				// Reads index 1, which holds GameID in every tab query, so it matches the column
				// being bound.
				int gameID = cursor.getInt(1);
				Team[] teams = dataStore.getGameTeams(gameID);
				// A first team named "summary" marks the starting row and shows "Initial";
				// otherwise two teams show as "AWAY@HOME" from their abbreviations, e.g.
				// "NYG@DAL".
				if (teams.length > 0 && teams[0] != null) {
					if (teams[0].getName().equalsIgnoreCase("summary"))
						gameInfo.setText("Initial");
					else if (teams[1] != null)
						gameInfo.setText(teams[0].getAbbr() + "@" + teams[1].getAbbr());
					else
						return false;
					// True tells the adapter this cell is done; the false returns let it write the
					// raw GameID instead.
					return true;
				}
			}
			return false;
		}
		
	}
}
