package com.bravevo.txtflmobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevo.txtfl.multiplayer.GameStats;

import java.util.ArrayList;

/**
 * Shows game stats as stacked three-column tables. Each addStats call appends a header row and its
 * stat rows until clearStats is called.
 */
public class TeamStatsView extends FrameLayout {
    // Stat table column IDs
    private static final int[] statRowIds = { R.id.team_game_stats_row_00_tv,
        R.id.team_game_stats_row_01_tv,
        R.id.team_game_stats_row_02_tv };

    // Linear layout used to hold stats
    private LinearLayout statsLayout = null;

    // Layout inflater for creating views
    private LayoutInflater inflater = null;

    /**
     * Constructor
     * 
     * @param context
     *            Activity context
     */
    public TeamStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.stats, this);

        statsLayout = (LinearLayout) findViewById(R.id.stats_central_layout);

    }

    /**
     * Add game stat to view
     * 
     * @param gameStats
     *            GameStats to be added to the view
     */
    public void addStats(GameStats gameStats) {
        String visitorName = gameStats.teamAName;
        String hostName = gameStats.teamBName;

        // The first header cell is blank above the stat labels; team A is treated as the visitor
        // and team B as the host.
        String[] teams = new String[] { "", visitorName, hostName };

        View headerView = buildRow(statRowIds, teams, true);

        statsLayout.addView(headerView);

        ArrayList<String[]> statRows = gameStats.stats;

        // A game without stat rows still adds its header.
        if (statRows == null)
            return;

        int nRows = statRows.size();

        for (int i = 0; i < nRows; i++) {
            String[] nextRow = statRows.get(i);

            // Null or empty rows are skipped rather than drawn as blank lines.
            if (nextRow == null || nextRow.length <= 0)
                continue;

            View nextRowView = buildRow(statRowIds, nextRow, false);

            statsLayout.addView(nextRowView);
        }
    }

    /**
     * Builds a gridded view row using the given view IDs and values
     * 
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
    private View buildRow(int[] colIds, String[] values, boolean header) {

        int nCol = values.length;
        int nColIds = colIds.length;

        TextView[] rowCols = new TextView[nCol];
        View newRow = inflater.inflate(R.layout.team_game_stats_row, null, false);

        // Values beyond the three columns are dropped; missing values leave those columns as the
        // layout defines them.
        for (int i = 0; i < nCol && i < nColIds; i++) {
            rowCols[i] = (TextView) newRow.findViewById(colIds[i]);

            // Set text
            rowCols[i].setText(values[i]);

            if (header) {
                rowCols[i].setTypeface(null, Typeface.BOLD);

            }
        }

        return newRow;
    }

    /**
     * Remove all stat rows from view
     */
    public void clearStats() {
        // Headers are removed along with the stat rows.
        statsLayout.removeAllViews();

    }
}
