/*
 * Shows a team's players as a table sorted by position and depth, with a checkbox on each row.
 * Ticking exactly two players enables a button that swaps their depth-chart slots in the database
 * and in memory. Tapping a row opens that player's stat dialog. Nothing is drawn until setTeam has
 * been called and then refresh, which turns each player into a row of strings that fillTable
 * inflates under a header row. The id string in each row's first cell and in each checkbox tag is
 * looked up in playersById to get back to the Player.
 */
package com.bravevo.txtflmobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.Franchise;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PlayerDepth;
import com.bravevo.txtfl.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RosterView extends FrameLayout {

  /**
   * Static, and reset from resources by each constructor; buildRowCells puts these texts in the
   * health cell and createRowView matches them again to pick its colour.
   */
  private static String injuredText;
  private static String retiredText;  
  private TxtflMobileApplication app = null;
  private TxtflDatabase database = null;  
  private LinearLayout centralLayout = null;  
  private LayoutInflater inflater = null;
  private Button swapButton = null;

  /**
   * One view id per cell from buildRowCells (id, name, position, depth, health), matched by index;
   * index 4 is the health column that createRowView colours.
   */
  private static final int[] rowIds = { R.id.roster_row_id_tv, R.id.roster_row_00_tv, R.id.roster_row_01_tv, R.id.roster_row_02_tv,
      R.id.roster_row_03_tv};

  /**
   * The first header id sits above the checkbox column and receives the empty first title.
   */
  private static final int[] headerRowIds = { R.id.roster_header_row_check_tv, R.id.roster_header_row_00_tv, 
      R.id.roster_header_row_01_tv, R.id.roster_header_row_02_tv, R.id.roster_header_row_03_tv};

  private static final String[] headerTitles = {"","Player","Pos","Dep","Hlth"};
  /**
   * Filled by refresh and keyed by player id, so the id strings kept in rows and checkbox tags can
   * be parsed back to Player objects.
   */
  private SparseArrayCompat<Player> playersById = new SparseArrayCompat<Player>();
  /**
   * Kept in tick order; swapDepths uses the first two entries.
   */
  private ArrayList<Player> selectedPlayers = new ArrayList<Player>();
  private Team team = null;  
  private Franchise franchise = null;
  private ArrayList<CheckBox> checkBoxes = null;
  /**
   * The tag is the player id string that fillTable set. At two ticks the swap button is enabled
   * and every unticked box is disabled, so a third player cannot be picked. Example: tick A, then
   * B, gives count 2 and the other boxes lock; untick B, count drops to 1, the button disables and
   * the boxes unlock.
   */
  private View.OnClickListener checkBoxListener = new View.OnClickListener() { 
    public void onClick(View v) { 
      Player player = playersById.get(Integer.parseInt( (String) v.getTag() ) );
      if (((CheckBox) v).isChecked() ) {
        selectedPlayers.add(player);
      } else {
        selectedPlayers.remove(player);
      }
      int count = selectedPlayers.size();
      swapButton.setEnabled((count == 2) ? true : false);
      setCheckBoxesEnabled((count < 2) ? true : false);
    }
  };

  public RosterView(Context context, AttributeSet attrs) {
    super(context,attrs);    
    // In the layout editor the application and database lookups are skipped, but the layout below
    // is still inflated for the preview.
    if (!isInEditMode()) {
      app= (TxtflMobileApplication)getContext().getApplicationContext();
      database = TxtflMobileApplication.getGameHost(); 
    }
    injuredText = context.getString(R.string.roster_injured);
    retiredText = context.getString(R.string.roster_retired);
    inflater=(LayoutInflater)context.getSystemService(
                                  Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.roster,this);    
    centralLayout = (LinearLayout) findViewById(R.id.roster_central_layout);    
    swapButton = (Button) findViewById(R.id.roster_swap_btn);    
    swapButton.setOnClickListener( new View.OnClickListener() {
      public void onClick(View v) {
        try {
          swapDepths();
        } catch (SQLiteException e) {
          try {
            // delete returns the number of removed rows, which is built into the logged message.
            String s = database.getDatabase().delete("DepthCharts", "Pos = 'temp'", null) + " temp rows deleted";          
            MobileUtils.ignore("RosterView", s);
            swapDepths();
            Toast.makeText(app,R.string.roster_swapfix,Toast.LENGTH_LONG).show();            
          } catch (SQLException | AbortException e2) {
            Toast.makeText(app,R.string.roster_swapunable,Toast.LENGTH_LONG).show();
            Crashlytics.logException(e2);
          }
        } catch (AbortException e) {
          Toast.makeText(app,R.string.roster_swapunable,Toast.LENGTH_LONG).show();          
          Crashlytics.logException(e);
        }
        // Runs whatever the outcome. Rebuilding the table recreates every checkbox unticked, so
        // the selection list and the button are reset to match.
        refresh();
        selectedPlayers = new ArrayList<Player>();
        swapButton.setEnabled(false);
      }      
    });
  }
  
  /**
   * Does nothing with fewer than two selections, and aborts if either player lacks a primary
   * depth. Example: p1 at QB 1 and p2 at QB 2. p2's row is set to 'temp' (depth still 2), p1's row
   * takes QB 2, then p2's row takes QB 1.
   */
  private void swapDepths() throws AbortException {
    if (selectedPlayers.size() < 2) return;
    Player p1 = selectedPlayers.get(0);
    Player p2 = selectedPlayers.get(1);
    PlayerDepth d1 = p1.getPrimaryDepth();
    PlayerDepth d2 = p2.getPrimaryDepth();
    if (d1 == null || d2 == null) throw new AbortException("no depth to swap");
    MobileUtils.ignore("RosterView", "reassigning depth: p1: " + p1.getName() + ", " + d1.getPosition() + ", " + d1.getDepth() + "\np2: " + p2.getName() + ", " + d2.getPosition() + ", " + d2.getDepth());
    // -1 is passed to updateDepthChart when no franchise is set.
    int fId = ((franchise == null) ? -1 : franchise.getId() );
    // The rows are written in one transaction and the players are swapped in memory last, so a
    // failed write leaves no row parked at 'temp' and nothing swapped for the retry to undo.
    SQLiteDatabase db = database.getDatabase();
    db.beginTransaction();
    try {
      int pId = p2.getId();
      // move the second player to a temporary position first
      ContentValues cv1 = new ContentValues();
      cv1.put("Pos", "temp");
      database.updateDepthChart(cv1, pId, fId);
      ContentValues cv2 = new ContentValues();
      cv2.put("Pos",d2.getPosition());
      cv2.put("Depth",d2.getDepth());
      pId = p1.getId();
      database.updateDepthChart(cv2, pId, fId);
      ContentValues cv3 = new ContentValues();
      cv3.put("Pos",d1.getPosition());
      cv3.put("Depth",d1.getDepth());
      pId = p2.getId();
      database.updateDepthChart(cv3, pId, fId); 
      Player.swapDepths(p1,p2,team);
      db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful was reached; otherwise all three
      // updates roll back.
      db.endTransaction();
    }
  }
  
  public void refresh() {
    // Without a team the existing table is left as it is.
    if (team == null) return;
    clearRows();
    
    // Arrays.asList is backed by the array, so sorting the list also reorders the array that
    // getPlayers returned.
    List<Player> list = Arrays.asList(team.getPlayers());
    Collections.sort(list, new Comparator() {
      public int compare(Object o1, Object o2) {
          return comparePlayers((Player) o1, (Player) o2);
      }
      // Orders by the player's own position, ignoring case, then by ascending depth. Example: "qb"
      // at depth 2 against "QB" at depth 1 compares equal on position, then 2 - 1 = 1, so the
      // depth-1 player comes first.
      public int comparePlayers(Player p1, Player p2) {
        String pos1 = p1.getPosition();
        String pos2 = p2.getPosition();
        int i = pos1.compareToIgnoreCase(pos2);
        if (i == 0) {
          i = p1.getDepth() - p2.getDepth();
        }
        return i;
      }
    } );
    
    ArrayList<String[]> data = new ArrayList<String[]>();    
    for (Player player : list ) {
      data.add( buildRowCells(player) );
      // Registered here so that later checkbox and row-click lookups find the player.
      playersById.put( player.getId(), player );
    }

    fillTable(headerTitles, data);
  }

  /**
   * When the depth-chart position differs from the player's position, both are shown. For example
   * "rb" charted at "fb" becomes "RB(FB)" after uppercasing. Depth reads "n/a" when there is no
   * primary depth. Status 1 shows the retired text, health below 20 shows the injured text, and
   * otherwise health 85 gives "85%".
   */
  private String[] buildRowCells(Player player) {
    PlayerDepth d = player.getPrimaryDepth();
    String pos = player.getPosition();
    String depth = "n/a";
    if (d != null) {
      String depPos = d.getPosition();
      if (!pos.equalsIgnoreCase(depPos)) {
        pos = pos + "(" + depPos + ")";
      }
      depth = "" + d.getDepth();
    }
    int status = player.getStatus();
    int health = player.getHealth();
    String healthText = health + "%";
    if (status == 1)
      healthText = retiredText;
    else if (health < 20)
      healthText = injuredText;
    String[] cells = { "" + player.getId(),
        player.getName(),
        pos.toUpperCase(Locale.US),
        depth,
        healthText };
    return cells;
  }

  private void fillTable(String[] header, ArrayList<String[]> rows) {
    // A null list leaves the table without even a header, because refresh has already cleared it.
    if (rows == null) return;
    View rowView = createRowView(header, true);
    centralLayout.addView(rowView);
    // A fresh list on every build, so setCheckBoxesEnabled acts only on the boxes now on screen.
    checkBoxes = new ArrayList<CheckBox>() ;
    // finally rows
    for (String[] row : rows) {
      rowView = createRowView(row, false);  
      // A final copy for the anonymous listener. A tap reads the id from the row's first cell.
      final View clickedRow = rowView;
      rowView.setClickable(true);
      rowView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          TextView idView = (TextView) clickedRow.findViewById(R.id.roster_row_id_tv);
          openPlayerDialog(idView.getText().toString());
        }
      });
      CheckBox box = (CheckBox) clickedRow.findViewById(R.id.roster_row_check);
      box.setTag(row[0]);
      box.setOnClickListener(checkBoxListener);
      checkBoxes.add(box);
      centralLayout.addView(rowView);
    }
  }
  
  private void setCheckBoxesEnabled(boolean enabled) {
    // Ticked boxes are skipped so that a selection can still be unticked while the others are
    // locked.
    for (CheckBox box : checkBoxes) {
      if (!box.isChecked()) {
        box.setEnabled(enabled);
      }
    }
  }

  /**
   * The loop stops at the shorter of the cell and id arrays, so extra cells are dropped. A null
   * cell keeps the layout's default text.
   */
  private View createRowView(String[] cells, boolean isHeader) {      
    int[] cellIds;
    int resource;
    if (isHeader) {
      cellIds = headerRowIds;
      resource = R.layout.roster_header_row;
    } else {    
      cellIds = rowIds;
      resource = R.layout.roster_row;
    }      
    int cellCount = cells.length;
    int idCount = cellIds.length;      
    TextView[] tvs = new TextView[cellCount];       
    // Inflated without a parent; fillTable adds the row to centralLayout.
    View v = inflater.inflate(resource, null, false);
    for (int i = 0 ; i < cellCount && i < idCount ; i++ ) {
      tvs[i] = (TextView) v.findViewById(cellIds[i]);         
      String s = cells[i];
      if (s != null) {                    
        tvs[i].setText(s);          
        if (isHeader) {
          tvs[i].setTypeface(null, Typeface.BOLD);
        } else if (i == 4) {
          // health column: strip the trailing percent sign before parsing
          String hString = s;
          if (hString.length() > 0) {
            hString = hString.substring(0, hString.length()-1);		
          }
          int h = 100;
          try {
            h = Integer.parseInt(hString);
          } catch (NumberFormatException e) {
            MobileUtils.ignore("RosterView", "could not parse health");
          }          
          // The text matches come first, so injured is red and retired is light grey whatever h
          // is. Among numbers, 35% is yellow and 60% is green. Values below 20 never show as
          // numbers, because buildRowCells has already replaced them with the injured text.
          int color = Color.GREEN;
          if (s.equals(injuredText)) {
            color = Color.RED;
          } else if (s.equals(retiredText)) {
            color = Color.LTGRAY;
          } else if (h < 50) {            
            color = Color.YELLOW;
          }
          tvs[i].setTextColor(color);
        }            
      }
    }
    return v;
  }
  
  private void clearRows() {
    centralLayout.removeAllViews();
  }

  /**
   * Expects an id present in playersById. When a team is set, a changed player causes the team's
   * roster to be updated and re-sorted on dismiss, and the table to be rebuilt.
   */
  public void openPlayerDialog(String playerId) {
    // The id string comes from the numeric first cell built from getId, so parsing it succeeds.
    int id = Integer.parseInt(playerId);
    Player player = playersById.get(id);

    PlayerStatDialog dialog = new PlayerStatDialog(getContext(), player );
    if (team != null) {
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
  
        @Override
        public void onDismiss(DialogInterface arg0) {
          if (dialog.isChanged()) {
            Log.d("RosterView", "resorting roster after possible player change");
            team.updateRoster();
            team.sortRoster();
            refresh();
          }          
        }    
      });
    }
    dialog.show();
  }
  
  /**
   * Stores the team only; the caller must call refresh to draw it.
   */
  public void setTeam(Team team) {
    this.team = team;
  }
  
  public void setFranchise(Franchise franchise) {
    this.franchise = franchise;
  }
}
