/*
 * Lists a game's scoring plays under a bold header row, inside the shared stats layout. addDrives
 * appends the header and then one row per DrivePlay, built by summaryRow with the host's name. It
 * colours the scorer cell green when it names the host and red otherwise. Rows accumulate across
 * calls until clearRows.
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

import com.bravevo.txtfl.DrivePlay;
import com.bravevo.txtfl.multiplayer.ScoringDrives;

import java.util.ArrayList;

public class ScoringView extends FrameLayout {
    
    private LinearLayout centralLayout = null;  
    private LayoutInflater inflater = null;
    
    /**
     * Six titles matched by index to the six row ids.
     */
    private static final String[] headerTitles = {"Time", "Scorer", "Pt", "Play", "V", "H"};
    
    private static final int[] rowIds = {R.id.box_scoring_row_00_tv, R.id.box_scoring_row_01_tv, R.id.box_scoring_row_02_tv,
        R.id.box_scoring_row_03_tv, R.id.box_scoring_row_04_tv, R.id.box_scoring_row_05_tv};
    
    public ScoringView(Context context, AttributeSet attrs) {
        super(context,attrs);
        inflater=(LayoutInflater)context.getSystemService(
                                      Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stats,this);
        
        centralLayout = (LinearLayout) findViewById(R.id.stats_central_layout);
    }
    
    public void addDrives(ScoringDrives drives) {
          // The header is added even when the drive list is null.
          View v = createRowView(rowIds, headerTitles, true);
          centralLayout.addView(v);
          ArrayList<DrivePlay> playList = drives.drives;
          if (playList == null) return;
          for (DrivePlay scoringPlay : playList) {
            // Summary row of the scoring play.
            v = createRowView(rowIds, scoringPlay.summaryRow(drives.hostName), false);
            if (v != null) {
              TextView scorerView = (TextView) v.findViewById(R.id.box_scoring_row_01_tv);
              String who = scorerView.getText().toString();
              // The scorer is the second cell. An exact, case-sensitive match with hostName is
              // needed for green.
              if (who.equals(drives.hostName)) {
                 scorerView.setTextColor(Color.GREEN);
              } else {
                scorerView.setTextColor(Color.RED);
              }              
            }
            centralLayout.addView(v);
          }          
    }

    /**
     * Header and data rows share one row layout and differ only by the bold typeface. Cells beyond
     * six are dropped.
     */
    private View createRowView(int[] cellIds, String[] cells, boolean isHeader) {              
      int cellCount = cells.length;
      int idCount = cellIds.length;      
      TextView[] tvs = new TextView[cellCount];      
      View v = inflater.inflate(R.layout.box_scoring_row, null, false);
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
     * addDrives only appends, so call this before re-adding drives to avoid duplicate rows.
     */
    public void clearRows() {
      centralLayout.removeAllViews();
    }

}
