/*
 * Compound view for one team whose three buttons switch among manager, stats and roster subviews,
 * showing one at a time. setTeam and setFranchise must be called before a button is pressed, since
 * each show method reads them to fill its subview. Every click, whatever the button, calls the
 * box-score callback with null. visibleIndex records the last subview shown: 0 manager, 1 stats, 2
 * roster, or -1 before any.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.PlayerStatTable;
import com.bravevo.txtfl.Team;

import java.util.Hashtable;

public class TeamView extends LinearLayout implements
    View.OnClickListener
{
  private LayoutInflater inflater = null;

  private Callback<?> boxScoreCallback = null;

  private Button managerButton = null;
  private TeamManagerView managerView = null;

  private Button statsButton = null;
  private StatsView statsView = null;

  private Button rosterButton = null;
  private RosterView rosterView = null;

  /**
   * The subview shown now, null before the first switch. The show methods compare against it, so
   * pressing the current tab again rebinds nothing.
   */
  private FrameLayout currentView = null;
  private int visibleIndex = -1;

  private Team team = null;
  private Franchise franchise = null;

  public TeamView(Context context, AttributeSet attrs) {
    super(context, attrs);

    inflater = (LayoutInflater)context.getSystemService(
                                          Context.LAYOUT_INFLATER_SERVICE);

    // Inflating with this as root adds the layout's children here, so the lookups below find them.
    inflater.inflate(R.layout.team, this);

    statsButton = (Button)findViewById(R.id.team_stats_btn);
    statsButton.setOnClickListener(this);
    managerButton = (Button)findViewById(R.id.team_manager_btn);
    managerButton.setOnClickListener(this);
    rosterButton = (Button)findViewById(R.id.team_roster_btn);
    rosterButton.setOnClickListener(this);

    managerView = (TeamManagerView)findViewById(R.id.team_managerview);
    statsView = (StatsView)findViewById(R.id.team_statsview);
    rosterView = (RosterView)findViewById(R.id.team_rosterview);
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.team_stats_btn:
        showStatsView();
        break;

      case R.id.team_manager_btn:
        showManagerView();
        break;

      case R.id.team_roster_btn:
        showRosterView();
        break;

      default:
        // do nothing
    }

    // Runs even when the tab did not change.
    if (boxScoreCallback != null) {
      boxScoreCallback.onResult(null);
    }
  }

  /**
   * Hides only the previous subview; ones never shown keep the visibility the layout gave them.
   */
  void showView(FrameLayout newView) {
    if (currentView != null) {
      currentView.setVisibility(GONE);
    }

    newView.setVisibility(VISIBLE);
    currentView = newView;
  }

  void showManagerView() {
    if (managerView == currentView) {
      return;
    }

    // The manager view gets the team and franchise and is rebound each time it is opened.
    managerView.setTeam(team);
    managerView.setFranchise(franchise);
    managerView.bindTeam();

    visibleIndex = 0;

    showView(managerView);
  }

  void showStatsView() {
    if (statsView == currentView) {
      return;
    }

    // The stat tables are rebuilt from the team's players each time the stats tab is opened.
    Hashtable<String, PlayerStatTable> statTables =
                                PlayerStatTable.buildTables(team.getPlayers(), 2);

    // Clear out any currently displayed stats.
    statsView.clearRows();
    // Add the team's stats.
    statsView.addStats(team.getName(), statTables);

    visibleIndex = 1;
    showView(statsView);
  }

  void showRosterView() {
    if (rosterView == currentView) {
      return;
    }

    // The roster is refreshed against the current team and franchise on each switch to it.
    rosterView.setTeam(team);
    rosterView.setFranchise(franchise);
    rosterView.refresh();

    visibleIndex = 2;

    showView(rosterView);
  }

  public void setBoxScoreCallback(Callback<?> c) {
    boxScoreCallback = c;
  }

  /**
   * The visible subview is not refreshed; a new team appears only after switching tabs.
   */
  public void setTeam(Team team) {
    this.team = team;
  }

  public void setFranchise(Franchise franchise) {
    this.franchise = franchise;
  }

  public int getVisibleIndex() {
    return visibleIndex;
  }

  public TeamManagerView getManagerView() {
    return managerView;
  }
}
