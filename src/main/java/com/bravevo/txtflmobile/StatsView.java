/*
 * Builds a box score of player stats. addStats appends a yellow title label, then walks the
 * categories in PlayerStatTable.categoryKeys order. Each category with a table holding rows gets a
 * bold header row from getHeaders, then one row per non-null stat row. Categories that are absent,
 * null or empty add nothing, and tables under keys outside categoryKeys are never shown. Rows
 * accumulate across calls until clearRows.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevo.txtfl.PlayerStatTable;

import java.util.ArrayList;
import java.util.Hashtable;

public class StatsView extends FrameLayout {
    
    private LinearLayout centralLayout = null;  
    private LayoutInflater inflater = null;
    
    private static final int[] rowIds = {R.id.box_player_stat_row_00_tv, R.id.box_player_stat_row_01_tv, R.id.box_player_stat_row_02_tv,
        R.id.box_player_stat_row_03_tv, R.id.box_player_stat_row_04_tv, R.id.box_player_stat_row_05_tv, R.id.box_player_stat_row_06_tv,
        R.id.box_player_stat_row_07_tv};
    
    
    public StatsView(Context context, AttributeSet attrs) {
        super(context,attrs);
        inflater=(LayoutInflater)context.getSystemService(
                                      Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stats,this);
        
        centralLayout = (LinearLayout) findViewById(R.id.stats_central_layout);
    }
    
    /**
     * The title label is added even when statTables is null.
     */
    public void addStats(String header, Hashtable<String,PlayerStatTable> statTables) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.YELLOW);
        tv.setText(header);
        centralLayout.addView(tv);
        if (statTables == null) return;
        String[] categoryKeys = PlayerStatTable.categoryKeys;
        // The display order comes from categoryKeys, not from the Hashtable's iteration order.
        for (String key : categoryKeys) {
          PlayerStatTable table = statTables.get(key);
          if (table != null) {
            ArrayList<String[]> stats = table.getStats();
            if (stats != null) {
              int len = stats.size();
              // A header row appears only above a category that has at least one row. When len is
              // 0 the loop below also adds nothing.
              if (len != 0) {
                View v = createRowView(rowIds, table.getHeaders(), true);
                centralLayout.addView(v);
              }               
              for (int i = 0 ; i < len ; i++) {
                String[] row = stats.get(i);
                // Null entries are skipped without adding a row.
                if (row != null) {
                  View v = createRowView(rowIds, row, false);
                  centralLayout.addView(v);
                }                
              }
            }            
          }
        }
    }

    /**
     * Rows hold up to eight cells; the loop stops at the shorter array, so extra cells are
     * dropped.
     */
    private View createRowView(int[] cellIds, String[] cells, boolean isHeader) {              
      int cellCount = cells.length;
      int idCount = cellIds.length;      
      TextView[] tvs = new TextView[cellCount];      
      View v = inflater.inflate(R.layout.box_player_stat_row, null, false);
      for (int i = 0 ; i < cellCount && i < idCount ; i++ ) {
        tvs[i] = (TextView) v.findViewById(cellIds[i]);  
        tvs[i].setText(cells[i]);
        if (isHeader) {
          tvs[i].setTypeface(null, Typeface.BOLD);
        }
      }
      return v;
    }
    
    /**
     * addStats only appends, so clear before rebuilding.
     */
    public void clearRows() {
      centralLayout.removeAllViews();
    }

}
