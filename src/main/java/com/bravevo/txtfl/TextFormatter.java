package com.bravevo.txtfl;

import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Storage and utilities for formatting-related methods
 * (e.g., converting abbreviated yard line to a more useful description).<p>
 *
 * Examples of these formatting-related functions include
 * creating descriptions based on down information ("1st & 5"), table
 * formatting, etc.
 */
public class TextFormatter
{
    /** Number of yards in the length of the field.<p>

        @see #formatDownAndDistance */
    private static int fieldLength = 100;

    /** System's new-line string ("\n", or similar) */
    private static final String LINE_SEPARATOR =
        System.getProperty("line.separator");

    /** Ordinal text for a down (1st through 4th) */
    private static MessageFormat ordinalFormat =
        new MessageFormat("{0,choice,1#1st|2#2nd|3#3rd|4#4th|4<something bigger}");

    /** Used to describe a quarter */
    private static MessageFormat quarterFormat =
        new MessageFormat("{0,choice,0#the pre-game|1#the 1st quarter|2#the 2nd quarter|3#the 3rd quarter|4#the 4th quarter|4<overtime}");

    /** NumberFormat used to pad the seconds of a game clock to two digits */
    private static NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /** Ordinal text for a zero-based index (0 becomes "1st") */
    private static MessageFormat downFormat =
        new MessageFormat("{0,choice,0#1st|1#2nd|2#3rd|3#4th|4#5th|5#6th|6#7th|7#8th|8#9th|9#10th|10<something bigger}");

    /** Constructs a down / to-go number description */
    public static String formatDownAndDistance(int down, int yardLine, int toGo)
    {
        // "ordinalFormat" returns the appropriate ordinal (1st, 2nd, 3rd,
        // 4th) for the down.  If "yardLine" plus "toGo" reaches the
        // "fieldLength" value, that's a goal-to-go.
        return ordinalFormat.format(new Object[] { down }) +
        ((yardLine + toGo >= fieldLength) ? " & goal" : " & " + toGo);
    }

    /**
     * Returns a string describing the given quarter (enumerated from first quarter as "1",
     * second as "2"...and 5 and over as "overtime")
     *
     * @param quarterNum  quarter for which we want a description
     * @return String describing the given quarter
     */
    public static String formatQuarter(int quarterNum)
    {
        // 0 gives the pre-game and 5 or more gives overtime. ChoiceFormat uses the first choice
        // below its range, so -1 also gives the pre-game.
        return quarterFormat.format(new Object[] { quarterNum });
    }

    /** Static version of downFormat.format method */
    public static String formatDown(int down)
    {
        // Zero-based, so 0 gives "1st". 10 also gives "10th", and only values above 10 give the
        // fallback text.
        return downFormat.format(new Object[] { down });
    }

    /** Formats a game clock for readability (e.g., 75 -> 1:15) */
    public static String formatClock(int totalSeconds)
    {
        // Make sure we don't have a time or score like "0:-2"
        if(totalSeconds < 0)
            totalSeconds = 0;

        // Pads only the seconds: 75 gives "1:15" and 5 gives "0:05". Minutes are not capped, so
        // 3600 gives "60:00".
        numberFormat.setMinimumIntegerDigits(2);
        return (totalSeconds / 60) + ":" + numberFormat.format(totalSeconds % 60);
    }

    /** Creates a score message tied to team names */
    public static String formatScore(int ourScore, int theirScore, String ourName, String theirName)
    {
        String leaderName = ourName;
        // Equal scores name "tied" instead of a team, e.g. "7 to 7, tied".
        if(ourScore <= theirScore)
        {
            if(ourScore == theirScore)
                leaderName = "tied";
            else
                leaderName = theirName;
        }

        return ourScore + " to " + theirScore + ", " + leaderName;
    }

    /** Creates a description of where a team is (own 50, own 23) */
    public static String formatYardLine(int yardLine, String ourName, String theirName)
    {
        // yardLine counts from our goal line. On a 100-yard field 60 gives "<theirName>'s 40", and
        // -3 gives our end zone 3 yd deep.
        final int halfField = fieldLength / 2;

        if(yardLine >= fieldLength)
            return theirName + "'s end zone";
        else if(yardLine > halfField)
            return theirName + "'s " + (fieldLength - yardLine);
        else if(yardLine == halfField)
            return "midfield";
        else if(yardLine < 0)
            return ourName + "'s end zone (" + -1 * yardLine + " yd deep)";
        else
            return ourName + "'s " + yardLine;
    }

    /**
     * Creates a String table from a 2D string table.  Each cell is
     * left-justified and padded with trailing spaces to its column width.<p>
     *
     * @param table
     *   Word or numeric table to format with columns an equal number of characters apart
     * @param columnWidths
     *   Each entry is the minimum number of characters of a column.
     *   If this array contains more columns than
     *   the 2D table argument, any additional entries are ignored.
     * @return String version of 2D table with columns a fixed length apart
     */
    public static String formatTable(String[][] table, int[] columnWidths)
    {
        // Do we have a valid array to format?
        if(table != null)
        {
         int rows = table.length;
         if(rows >= 1)
         {
             // The first row sets the column count, and columnWidths needs at least that many
             // entries.
             int columns = table[0].length;
             String returnString = "";

             for(int row = 0; row < rows; ++row)
             {
                 // A null row ends the whole table.
                 if(table[row] == null)
                     break;

                 for(int column = 0; column < columns; ++column)
                 {
                     String cell = table[row][column];

                     // Stop the row at the first missing cell
                     if(cell == null)
                         break;

                     // Pad with trailing spaces to the column width
                     while(cell.length() < columnWidths[column])
                         cell = cell + " ";

                     // End the row after its last column, or before a missing cell
                     if(column == columns - 1 || table[row][column + 1] == null)
                         cell = cell + LINE_SEPARATOR;

                     returnString += cell;
                 }
             }

             // Strip out trailing LINE_SEPARATOR line separator
             if(returnString.endsWith(LINE_SEPARATOR))
                 returnString = returnString.substring(0, returnString.length() - LINE_SEPARATOR.length());

             // The final row ends without a line separator.
             return returnString;
         }
        }
        // A null or empty table gives an empty string.
        return "";
    }

    /**
     * Sets the length of the field, in yards.
     */
    public static void setFieldLength(int fieldLength)
    {
        // fieldLength is static, so this changes the output of every formatter method for all
        // callers.
        TextFormatter.fieldLength = fieldLength;
    }

    /** The length of the field (or, yard lines to a touchdown). */
    public static int getFieldLength()
    {
        return fieldLength;
    }
}
