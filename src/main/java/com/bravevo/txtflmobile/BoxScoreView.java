/*
 * Shows a quarter-score table above four detail panels (player stats, scoring drives, drive list,
 * team stats), of which the four buttons select one at a time. visibleView and visibleIndex record
 * the shown panel: onClick hides it, shows the chosen one, updates both and then notifies the
 * callback. The set methods take the multiplayer payload types and refill one panel each, and
 * clear empties all of them. Score rows are inflated fresh on each update and styled with a
 * digital font loaded from assets.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevo.txtfl.DrivePlay;
import com.bravevo.txtfl.multiplayer.GameStats;
import com.bravevo.txtfl.multiplayer.PlayerStatHashtables;
import com.bravevo.txtfl.multiplayer.ScoringDrives;

public class BoxScoreView extends LinearLayout implements View.OnClickListener {
	/**
	 * Column i of a score row goes to the view with qtrScoreIds[i]; the seven slots match
	 * headerLabels and the seven columns of buildScoreTable.
	 */
	private static final int[] qtrScoreIds = { R.id.qtr_score_row_00_tv, R.id.qtr_score_row_01_tv, R.id.qtr_score_row_02_tv, 
												R.id.qtr_score_row_03_tv, R.id.qtr_score_row_04_tv, R.id.qtr_score_row_05_tv,
												R.id.qtr_score_row_06_tv }; // 0=team name
	private static final String[] headerLabels = { "Team", "1", "2", "3", "4", "OT", "Tot" };
	private LayoutInflater inflater = null;
	private Callback<?> callback = null;
	private Typeface typeface = null;
	
	// quarter scores
	private LinearLayout qtrScoreLayout = null;
	
	// buttons
	private Button statsButton = null;
	private StatsView statsView = null;
	
	private Button scoringButton = null;
	private ScoringView scoringView = null;
	
	private Button drivesButton = null;
	private DrivesView drivesView = null;
	
	private Button teamStatsButton = null;
	private TeamStatsView teamStatsView = null;
	
	/**
	 * Panel now shown, so onClick knows which one to hide; visibleIndex numbers the panels 0 to 3
	 * in button order.
	 */
	private FrameLayout visibleView = null;
	private int visibleIndex = -1;
	
	public BoxScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.box_score, this);
		
		qtrScoreLayout = (LinearLayout) findViewById(R.id.box_score_qtrscore_layout);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Digital.otf");
		
		statsButton = (Button) findViewById(R.id.box_score_stats_btn);
		statsButton.setOnClickListener(this);
		scoringButton = (Button) findViewById(R.id.box_score_scoring_btn);
		scoringButton.setOnClickListener(this);
		drivesButton = (Button) findViewById(R.id.box_score_drives_btn);
		drivesButton.setOnClickListener(this);
		teamStatsButton = (Button) findViewById(R.id.box_score_teamstats_btn);
		teamStatsButton.setOnClickListener(this);
		
		statsView = (StatsView) findViewById(R.id.box_score_statsview);
		// The stats panel is recorded as shown at start, so the first click hides it.
		visibleView = statsView;
		visibleIndex = 0;
		scoringView = (ScoringView) findViewById(R.id.box_score_scoringview);
		drivesView = (DrivesView) findViewById(R.id.box_score_drivesview);
		teamStatsView = (TeamStatsView) findViewById(R.id.box_score_teamstatsview);
	}
	
	@Override
	public void onClick(View v) {
		// Hides the current panel before showing the chosen one, so clicking the shown panel's
		// button hides and reshows it.
		visibleView.setVisibility(View.GONE);
		
		// Display the respective view
		switch(v.getId()){
			case R.id.box_score_stats_btn:
				statsView.setVisibility(View.VISIBLE);
				visibleView = statsView;
				visibleIndex = 0;
				break;
				
			case R.id.box_score_scoring_btn:
				scoringView.setVisibility(View.VISIBLE);
				visibleView = scoringView;
				visibleIndex = 1;
				break;
				
			case R.id.box_score_drives_btn:
				drivesView.setVisibility(View.VISIBLE);
				visibleView = drivesView;
				visibleIndex = 2;
				break;
				
			case R.id.box_score_teamstats_btn:
				teamStatsView.setVisibility(View.VISIBLE);
				visibleView = teamStatsView;
				visibleIndex = 3;
				break;
		}
		
		if(callback != null){
			// The callback gets no result. It only learns that the panel changed, and can read
			// which one through getVisibleIndex.
			callback.onResult(null);
		}
	}
	
	/**
	 * Rebuilds the table from scratch: the header row, then one row per entry; scores must not be
	 * null, or the loop throws NullPointerException.
	 */
	public void setQuarterScores(String[][] scores) {
		qtrScoreLayout.removeAllViews();
		
		// header row
		View qtr = createScoreRow(qtrScoreIds, headerLabels, true);
		qtrScoreLayout.addView(qtr);

		for(String[] score : scores) {
			qtr = createScoreRow(qtrScoreIds, score, false);
			qtrScoreLayout.addView(qtr);
		}
	}
	
	public void setPlayerStats(PlayerStatHashtables tables) {
		// A null payload leaves the current rows in place.
		if(statsView != null && tables != null){
			statsView.clearRows();
			statsView.addStats(tables.teamAName, tables.statA);
			statsView.addStats(tables.teamBName, tables.statB);
		}
	}
	
	public void setScoringDrives(ScoringDrives drives) {
		// Unlike setPlayerStats, a null payload is passed on to the panel after its rows are
		// cleared.
		if(scoringView != null){
			scoringView.clearRows();
			scoringView.addDrives(drives);
		}
	}
	
	public void setDrives(DrivePlay[][] drives) {
		if(drivesView != null){
			drivesView.setDrives(drives);
		}
	}
	
	public void setGameStats(GameStats stats) {
		if(teamStatsView != null && stats != null){
			teamStatsView.clearStats();
			teamStatsView.addStats(stats);
		}
	}
	
	public void clear() {
		qtrScoreLayout.removeAllViews();
		if(statsView != null){
			statsView.clearRows();
		}
		if(scoringView != null){
			scoringView.clearRows();
		}
		if(drivesView != null){
			drivesView.setDrives(null);
			// setDrives(null) drops the data and setupSpinner installs a new empty adapter, so the
			// next setDrives lists drives from index 0 again.
			drivesView.setupSpinner();
			drivesView.setText("");
		}
		if(teamStatsView != null){
			teamStatsView.clearStats();
		}
	}
	
	/**
	 * Fills min(entries, ids) cells of a newly inflated row, ignoring extra entries. Header cells
	 * get setTypeface(null, BOLD), which replaces the asset font with the default bold face; other
	 * cells keep the asset font in yellow.
	 */
	private View createScoreRow(int[] ids, String[] entries, boolean isHeader) {
		int count = entries.length;
		int refCount = ids.length;
		TextView[] tvs = new TextView[count];
		View scoreBar = inflater.inflate(R.layout.qtr_score_row, null, false);
		for(int i=0; i < count && i < refCount; i++){
			tvs[i] = (TextView) scoreBar.findViewById(ids[i]);
			tvs[i].setText(entries[i]);
			tvs[i].setTypeface(typeface);
			if(isHeader){ // only bold header
				tvs[i].setTypeface(null, Typeface.BOLD);
			} else {
				tvs[i].setTextColor(Color.rgb(255, 208, 21)); // yellowish
			}
		}
		return scoreBar;
	}

	public void setBoxScoreCallback(Callback<?> callback) {
		this.callback = callback;
	}
	
	public int getVisibleIndex() {
		return visibleIndex;
	}
}
