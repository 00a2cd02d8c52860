package com.bravevo.txtfl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * General-purpose utilities that could be used
 * with any football game.  Contains static variable arrays for
 * position types and some general methods (e.g., turning scoring
 * play type numbers into more descriptive strings).
 */
public class FootballUtils
{
    /** The system's line-separator (the beginning of a new line) */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final int[] TEAM_REPORT_COLUMN_WIDTHS = { 15, 13, 13 };

    /** Number format with three decimal places */
    public static final NumberFormat THREE_DECIMAL_FORMAT = new DecimalFormat("#.000");

    /** The user's home directory (e.g., /Users/me) */
    private static final String USER_HOME = System.getProperty("user.home", ".");

    /** The .txtfl directory in the user's home directory */
    public static final String HOME_DIR = USER_HOME + "/.txtfl";

    /** The .txtfl3 directory in the user's home directory */
    public static final String HOME_DIR_V3 = USER_HOME + "/.txtfl3";

    /** The .txtfl4 directory in the user's home directory */
    public static final String HOME_DIR_V4 = USER_HOME + "/.txtfl4";

    /** Potential punt type identifiers */
    public static final String[] PUNT_TYPES = { "punt", "safety-kick-punt",
        "safety-kick-placekick", "safety-kick-dropkick" };

    /**
     * List of kickoff types (this doesn't include two-point conversion
     * tries and PATs)
     */
    public static final String[] KICKOFF_TYPES = {"kick-off",
        "kick-off-onside", "kick-off-dropkick" };

    /** List of two-point conversion types and one-point conversion tries */
    public static final String[] TWO_POINT_TYPES = { "two-point-pass",
        "two-point-rush", "pat" };

    /** Possible 'safety-kick' types (all are judged like a punt) */
    public static final String[] SAFETY_KICK_TYPES = {"safety-kick-punt",
            "safety-kick-placekick", "safety-kick-dropkick"};

    /** List of passing play identifiers */
    public static final String[] PASS_TYPES = { "pass", "two-point-pass" };

    /** Possible abbreviations for wide receiver --  to left or right */
    public static final String[] WIDE_RECEIVERS = { "rwr", "lwr" };

    /** Possible abbreviations for tight end -- to left or right */
    public static final String[] TIGHT_ENDS = { "rte", "lte" };

    /** Possible abbreviations for tackle -- to left or right */
    public static final String[] TACKLES = { "rt", "lt" };

    /** Possible abbreviations for guard -- to left or right */
    public static final String[] GUARDS = { "rg", "lg" };

    /** Possible abbreviations for an offense position */
    public static final String[] OFFENSE_POSITIONS =
    { "qb", "rwr", "lwr", "rb", "fb", "rte", "lte", "rt","lt", "rg", "lg", "c" };

    /** Same but for kicker, punter */
    public static final String[] SPECIAL_TEAMS_POSITIONS = { "k", "p" };

    /** Possible abbreviations for cornerbacks -- to left or right */
    private static final String[] CORNERBACK_SIDES = { "rcb", "lcb" };

    /** Possible abbreviations for outside linebackers -- to left or right */
    private static final String[] LINEBACKER_SIDES = { "rolb", "lolb" };

    /** Possible abbreviations for ends -- to left or right */
    private static final String[] END_SIDES = { "rde", "lde" };

    /** Possible abbreviations for defensive tackles -- to left or right */
    private static final String[] TACKLE_SIDES = { "rdt", "ldt" };

    /** Possible abbreviations for a defensive secondary or back */
    public static final String[] DB_POSITIONS =  { "rcb", "lcb", "ss", "fs" };

    /** Possible abbreviations for a defensive linebacker position */
    public static final String[] LB_POSITIONS = { "rolb", "mlb", "lolb" };

    /** Possible abbreviations for a defensive lineman position*/
    public static final String[] DL_POSITIONS =
    { "rde", "lde", "rdt", "ldt", "nt" };

    /** Possible defense positions */
    public static final String[] DEFENSE_POSITIONS =
    { "rcb", "lcb", "ss", "fs", "rolb", "lolb", "mlb", "rde", "lde", "rdt", "ldt", "nt" };

    /** Possible positions for a team's player information */
    public static final String[][] ALL_POSITION_GROUPS =
    { OFFENSE_POSITIONS, DEFENSE_POSITIONS, SPECIAL_TEAMS_POSITIONS };

    /**
     * Throws if ever run, so the class can't be instantiated even from inside or by reflection.
     */
    private FootballUtils()
    {
        throw new AssertionError();
    }

    /** Convert abbreviated numeric score type to a String representation */
    public static String scoreTypeAbbrev(int score, String scoreType)
    {
        // Math.abs maps a negative score to the same label as a positive one, e.g. -6 gives "TD".
        switch(Math.abs(score))
        {
        case 6:
            return "TD";
        case 3:
            return "FG";
        case 2:
            // Only the exact, case-sensitive "safety" gives "SFT"; null or any other text gives
            // "2PT".
            if(scoreType != null && scoreType.equals("safety"))
                return "SFT";
            else
                return "2PT";
        case 1:
            // Only the exact, case-sensitive "single" gives "SGL"; null or any other text gives
            // "PAT".
            if(scoreType != null && scoreType.equals("single"))
                return "SGL";
            else
                return "PAT";
        default:
            // Don't do anything.
            break;
        }

        // Any other point value, including 0, gives an empty string.
        return "";
    }

        /**
     * Creates an enlarged copy of an array
     * @param original The original array to copy
     * @return a larger copy of the original array, or null if it isn't an array
     */
    public static Object copyArray(Object original)
    {
        // original must be non-null, since getClass on null throws NullPointerException.
        Class classInfo = original.getClass();
        if(classInfo.isArray() == false)
            return null;

        Class elementClass = classInfo.getComponentType();
        int origLength = Array.getLength(original);

        // Add room for later: 10 items, plus space for 10% new items
        int newLength = origLength * 11 / 10 + 10;

        // Integer math: length 20 grows to 20 * 11 / 10 + 10 = 32, and length 0 grows to 10.
        Object copy = Array.newInstance(elementClass, newLength);
        // Elements past origLength keep the element type's default (null, 0 or false).
        System.arraycopy(original, 0, copy, 0, origLength);

        return copy;
    }

    /** Resize an Object array to a new width, preserving its data */
    public static Object resizeArray(Object original, int size)
    {
        Class classInfo = original.getClass();
        if(classInfo.isArray() == false)
         return null;

        Class elementClass = classInfo.getComponentType();
        // arraycopy reads exactly size elements, so size may not exceed the original length; a
        // smaller size drops the tail.
        Object copy = Array.newInstance(elementClass, size);
        System.arraycopy(original, 0, copy, 0, size);

        return copy;
    }

    /** Assigns an element to an element in an array, expanding it if necessary */
    public static Object setArrayElement(Object original, Object newObj, int index, int maxIndex)
    {
        // Returns the array that now holds the element, which may be a new one, so callers must
        // keep the return value.
        if(original.getClass().isArray() == false)
            return null;

        int origLength = Array.getLength(original);
        // Grows only once. An index beyond the grown length still fails in Array.set, e.g. length
        // 20 grows to 32, so index 31 works and 40 does not.
        if(index >= origLength)
        {
         // Grow the array to make room.
         original = copyArray(original);
        }

        Array.set(original, index, newObj);

        // -1 keeps the grown length. Any other value sets the length to maxIndex + 1, which must
        // not exceed the current length.
        if(maxIndex != -1)
         original = resizeArray(original, maxIndex + 1);

        return original;
    }

    /** Assigns an element to an element in an array, expanding it if necessary */
    public static Object setArrayElement(Object original, Object newObj, int index)
    {
        // Keeps whatever length copyArray produced.
        return setArrayElement(original, newObj, index, -1);
    }

    /** Reads all of the data from a buffered reader into a StringBuilder */
    public static CharSequence readAll(BufferedReader reader) throws IOException
    {
        StringBuilder wholeFile = new StringBuilder();
        // A null reader gives an empty result instead of an exception.
        if(reader == null)
            return "";

        // Insert the text of the document into the buffer
        String line;
        while((line = reader.readLine()) != null)
        {
            // readLine drops each line terminator, so every line is re-ended with '\n'. A last
            // line with no terminator still gets one.
            wholeFile.append(line);
            wholeFile.append('\n');
        }

        return wholeFile;
    }

    /** Appends a string to the strings within a string array */
    public static String[] appendSuffix(String[] original, String suffix, int startIndex, int endIndex)
    {
        int length = original.length;
        String[] returnArray = new String[length];

        // Only the copy is changed below, because += builds new strings. startIndex is inclusive
        // and endIndex exclusive. A null entry becomes "null" followed by the suffix.
        System.arraycopy(original, 0, returnArray, 0, length);

        // Add suffix to each specified element.
        for(; startIndex < endIndex; ++startIndex)
         returnArray[startIndex] += suffix;

        return returnArray;
    }

    /** Puts column items into seperate array */
    public static HashMap<Integer,ArrayList<String>> groupByColumn(String[] list, int columns)
    {
        // Create necessary elements for later additions.
        HashMap<Integer,ArrayList<String>> result = new HashMap<Integer,ArrayList<String>>();
        // Every key from 0 to columns - 1 exists even for an empty list, so get(col) below never
        // returns null.
        for(int count=0; count < columns; ++count)
         result.put(count, new ArrayList<String>());

        int listLength = list.length;
        for(int row = 0; row < listLength; ++row)
        {
         // Items are read row by row, so item i goes to column i % columns. Five items in 2
         // columns give {a, c, e} and {b, d}.
         for(int col = 0; (row * columns + col) < listLength && col < columns; ++col)
         {
             // Add string to the appropriate array in our map.
             result.get(col).add(list[row * columns + col]);
         }
        }

        return result;
    }

    /**
     * Creates a deep copy of a passed Object through serialization.
     */
    public static Object deepCopy(Object input) throws AbortException
    {
        // The input and everything it references must be Serializable. Otherwise writeObject
        // throws an IOException, which becomes an AbortException.
        Object duplicate = null;

        try
        {
            ByteArrayOutputStream copyOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objOutputStream = null;
            try
            {
             // Serialize the object into memory.

             objOutputStream = new ObjectOutputStream(copyOutputStream);
             objOutputStream.writeObject(input);
             // Flushes buffered block data into the byte array before toByteArray reads it below.
             objOutputStream.flush();
            }
            finally
            {
             // Always close the stream, no matter what happens.
             if(objOutputStream != null)
                 objOutputStream.close();
            }

            // Reads the bytes only after the output stream is closed, so the data is complete.
            ByteArrayInputStream copyInputStream =
                new ByteArrayInputStream(copyOutputStream.toByteArray());

            ObjectInputStream objInputStream;
            // The object read back shares no references with input. A null input comes back as
            // null.
            objInputStream = new ObjectInputStream(copyInputStream);

            // Read the copied object.
            duplicate = objInputStream.readObject();
        }
        catch(IOException e)
        {
            // Both failure kinds print a trace and then throw the same AbortException.
            e.printStackTrace();
            throw new AbortException("Couldn't copy.");
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
            throw new AbortException("Couldn't copy.");
        }

        return duplicate;
    }

    /** Compares version.minor, version.minor.minorminor, etc.  Returns a positive
     * value if the first version is greater, a negative one if it is smaller,
     * and 0 if they are equal */
    public static int compareVersions(String firstVersion, String secondVersion)
    {
     // split takes a regex, hence the escaped dot. Every part must be a plain integer, or
     // Integer.valueOf throws NumberFormatException.
     String[] array1 = firstVersion.split("\\.");
     int length1 = array1.length;
     String[] array2 = secondVersion.split("\\.");
     int length2 = array2.length;

     // Compare the shared components; otherwise the version with more components wins.
     for(int count=0; count < length1 && count < length2; count++)
     {
         // Numeric, not textual, so "1.10" is greater than "1.9".
         int subversionDiff =
             Integer.valueOf(array1[count]).compareTo(Integer.valueOf(array2[count]));
         if(subversionDiff != 0)
             return subversionDiff;
     }

     // If all shared parts match, the longer version wins: "1.2.0" vs "1.2" gives 1.
     return length1 - length2;
    }

    /** The average of a list of values, summed as an integer */
    public static double average(double[] numbers)
    {
        int count = numbers.length;
        // An empty array gives NaN rather than dividing by zero.
        if(count < 1)
            return Double.NaN;

        // Uses the truncated sum, so {1.5, 2.5} averages to 3 / 2 = 1.5.
        return (double)sumInts(numbers) / count;
    }

    /** The sum of a list of values, kept as an integer */
    public static int sumInts(double[] numbers)
    {
        int count = numbers.length;

        int total = 0;
        // The compound assignment casts back to int after every addition: {1.5, 2.5} gives 1, then
        // 3.
        for(int index = 0; index < count; ++index)
            total += numbers[index];

        return total;
    }

    /** Prints a debug statement to the console */
    public static void printDebug(String text)
    {
        if(Options.isDebug())
            System.out.println(text);
    }

    /**
     * Finds where this TeXTFL instance is located.
     * @return java.net.URI containing the path of this txtfl
     */
    public static URI getCodeLocation()
    {
        URI codeBase = null;

        try
        {
            // Any failure, such as a missing code source or bad URI syntax, ends in null after a
            // stack trace.
            codeBase = new URI(FootballUtils.class.getProtectionDomain().getCodeSource().
                    getLocation().toString());
            // Get the directory containing the Jar file.
            if(codeBase.toString().endsWith(".jar"))
            {
                String location = codeBase.toString();
                // Keeps everything up to and including the last slash, so ".../lib/TeXTFL.jar"
                // becomes the directory ".../lib/".
                location = location.substring(0, location.lastIndexOf("/")) + "/";
                codeBase = new URI(location);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return codeBase;
    }

    /**
     * Returns the directory from which this app is running (or, if it isn't
     * running from a local file, HOME_DIR_V4, which is created if needed).
     */
    public static File getHomeDirectory() throws AbortException
    {
        File homeDirectory = null;

        URI location = getCodeLocation();
        // A file code location is used as the directory directly. new File(URI) needs an absolute,
        // hierarchical file URI.
        if(location != null && location.getScheme().startsWith("file"))
        {
            // We're running in a local file URI, e.g. file://TeXTFL.jar or
            // file://TeXTFL/.
            homeDirectory = new File(location);
        }
        else
        {
            homeDirectory = new File(HOME_DIR_V4);
            if(homeDirectory.exists() == false)
                homeDirectory.mkdirs();

            // Checks exists() rather than mkdirs' result, so a directory made by someone else in
            // the meantime still counts.
            if(homeDirectory.exists() == false)
                throw new AbortException("Unable to create txtfl home directory");
        }

        return homeDirectory;
    }

    /** Reads the next non-commented and non-blank line from a BufferedReader */
    public static String readNextLine(BufferedReader input) throws IOException
    {
        while(true)
        {
            String line = input.readLine();
            // null signals end of input, even after skipped lines.
            if(line == null)
                return null;

            // Strip out any trailing comments.
            int commentOffset = line.indexOf("#");
            // Everything from the first '#' is dropped, so data lines cannot contain '#'. Lines
            // holding only whitespace or a comment are skipped. A returned line is not trimmed.
            if(commentOffset != -1)
                line = line.substring(0, commentOffset);

            // Skip blank lines.
            if(line.trim().equals("") == false)
                return line;
        }
    }

    /** Opens a file into a buffered reader */
    public static BufferedReader openReader(File file) throws FileNotFoundException
    {
        // Uses the platform default charset. The caller owns the reader and must close it.
        return new BufferedReader(
                new InputStreamReader(
                        new FileInputStream(file)));
    }

    /** Opens a URL as a reader */
    public static BufferedReader openUrlReader(String url) throws com.bravevo.txtfl.AbortException
    {
        try
        {
            // A malformed URL prints a message and returns null, while a read failure throws
            // AbortException, so callers face both outcomes.
            URL parsedUrl = new URL(url);
            InputStream inputStream = parsedUrl.openStream();
            return new BufferedReader(new InputStreamReader(inputStream));
        }
        catch(MalformedURLException e)
        {
            System.out.println("I'm sorry, but I couldn't find the web site: "
                + FootballUtils.LINE_SEPARATOR + url);
        }
        catch(IOException e)
        {
            throw new AbortException("No web connection or page not found for "
                + url);
        }

        return null;
    }

    /** Pauses the thread for the specified number of milliseconds */
    public static void sleepMillis(int millis)
    {
        try
        {
            // An interruption is caught and printed, so the method returns early without
            // rethrowing. A negative value throws IllegalArgumentException, which is caught the
            // same way.
            Thread.sleep(millis);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Returns a date & time-based timestamp: yyyy-MM-dd-HH'h'mm'm'ss's' */
    public static String timestamp()
    {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps the digits ASCII, and the quoted h, m and s are literal letters.
        SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd-HH'h'mm'm'ss's'", Locale.US);

        Date todaysDate = new Date();
        return formatter.format(todaysDate);
    }

    /** Logs a nanoTime output with some descriptive text */
    public static String logElapsed(String label, long preTime)
    {
        // Get a time stamp using nanotime
        long newTime = System.nanoTime();

        // Convert from nanoseconds to seconds.
        double elapsedSeconds = (newTime - preTime) / 1000000000.0;

        // Log the output.
        String verboseTime = label + " time (s): " +
            FootballUtils.THREE_DECIMAL_FORMAT.format(elapsedSeconds);
        // Printed only in debug mode, but always returned.
        FootballUtils.printDebug(verboseTime);

        return verboseTime;
    }

    /** Returns true if the text indicates an incomplete or failed result */
    public static boolean isIncompleteResult(String result)
    {
        // Exact, case-insensitive matches with no trimming. A null result throws
        // NullPointerException.
        return result.equalsIgnoreCase("incomplete") || result.equalsIgnoreCase("no good") ||
                result.equalsIgnoreCase("int") || result.equalsIgnoreCase("sack") ||
                result.equalsIgnoreCase("blocked");
    }

    /** Returns true if the text indicates a field-goal or kick after touchdown */
    public static boolean isFieldGoal(String result)
    {
        return result.equalsIgnoreCase("field-goal") || result.equalsIgnoreCase("pat") ||
               result.equalsIgnoreCase("extra point");
    }

    /** Returns true if the play is a two-point conversion play */
    public static boolean isTwoPointPlay(String result)
    {
        return result.equalsIgnoreCase("two-point-pass") ||
               result.equalsIgnoreCase("two-point-rush");
    }

    /** Goes through all variants of a punt (safety kick, etc.) and
     * returns true if this is a punt type */
    public static boolean isPuntType(String puntTypeName)
    {
     // PUNT_TYPES includes the safety-kick variants, so those count as punts.
     for(int count = 0; count < FootballUtils.PUNT_TYPES.length; ++count)
     {
         if(puntTypeName.equalsIgnoreCase(FootballUtils.PUNT_TYPES[count]))
             return true;
     }

     return false;
    }

    /** Looks for any term in the matchingTerm argument equal to any of the terms
      * in the array */
    public static boolean containsIgnoreCase(String matchingTerm, String[] list)
    {
     // The term is the receiver, so it must be non-null, while null list entries are tolerated.
     // listContainsIgnoreCase reverses both rules.
     for(String possibleTerm : list)
     {
         if(matchingTerm.equalsIgnoreCase(possibleTerm) == true)
             return true;
     }

     return false;
    }

    /** Returns true if any entry of the array equals the term, ignoring case */
    public static boolean listContainsIgnoreCase(String[] list, String matchingTerm)
    {
     for(String possibleTerm : list)
     {
         // Entries are the receivers, so a null entry throws, while a null term simply never
         // matches.
         if(possibleTerm.equalsIgnoreCase(matchingTerm))
             return true;
     }

     return false;
    }

    /** Tests if something is equal to an offense, defense or special teams position string */
    public static boolean isKnownPosition(String position)
    {
     // Only the individual positions count. Group names such as "wr", and "rlb" or "ilb", are not
     // known positions.
     return FootballUtils.listContainsIgnoreCase(FootballUtils.OFFENSE_POSITIONS, position) ||
         FootballUtils.listContainsIgnoreCase(FootballUtils.DEFENSE_POSITIONS, position) ||
         FootballUtils.listContainsIgnoreCase(FootballUtils.SPECIAL_TEAMS_POSITIONS, position);
    }

    /** Sorts the rows of a table alphabetically (ignoring case) by their first column */
    public static String[][] sortByFirstColumn(String[][] list, int listLength)
    {
     // Shell sort.

     for(int gap = listLength / 2; gap > 0; gap /= 2)
     {
         // Sorts in place and returns the same array. Only the first listLength rows are touched.
         // Gaps halve, e.g. 10 rows use 5, 2 and 1.
         for(int current = gap; current < listLength; ++current)
         {
             for(int index = current - gap; index >= 0; index -= gap)
             {
                 // See if you've gone in the right direction alphabetically.
                 int sortResult = list[index][0].compareToIgnoreCase(list[index + gap][0]);
                 // Equal keys are left in place, but Shell sort can still reorder rows with equal
                 // keys.
                 if(sortResult <= 0)
                     break;

                 // If they're out of order, switch them.
                 String[] row = list[index];
                 list[index] = list[index + gap];
                 list[index + gap] = row;
             }
         }
     }

     return list;
    }

    /** Returns the abbreviations of the position groups that split into
     * left and right positions (e.g. "wr" for "rwr", "lwr"). */
    public static String[] getPositionGroupNames()
    {
        // Abbreviations for all groupable positions.
        return new String[] { "wr", "te", "t", "g", "cb", "olb", "de", "dt" };
    }

    /** Given a group abbreviation name (e.g., "wr"), return all positions
     * contained within the given abbreviation new group (e.g., {"rwr", "lwr"}).*/
    public static String[] getGroupPositions(String positionGroupName)
    {
        // Returns the class's own arrays, not copies. An unknown name gives null.
        if(positionGroupName.equalsIgnoreCase("wr"))
            return WIDE_RECEIVERS;
        else if(positionGroupName.equalsIgnoreCase("te"))
            return TIGHT_ENDS;
        else if(positionGroupName.equalsIgnoreCase("t"))
            return TACKLES;
        else if(positionGroupName.equalsIgnoreCase("g"))
            return GUARDS;
        else if(positionGroupName.equalsIgnoreCase("cb"))
            return CORNERBACK_SIDES;
        else if(positionGroupName.equalsIgnoreCase("olb"))
            return LINEBACKER_SIDES;
        else if(positionGroupName.equalsIgnoreCase("de"))
            return END_SIDES;
        else if(positionGroupName.equalsIgnoreCase("dt"))
            return TACKLE_SIDES;

        return null;
    }

    /** Returns the abbreviations of the defensive position groups */
    public static String[] getDefenseGroupNames()
    {
        // A fresh array on each call, so callers may change it.
        return new String[] { "db", "lb", "dl" };
    }

    /** Given a defensive group abbreviation (e.g., "db"), return all positions
     * in that group (e.g., {"rcb", "lcb", "ss", "fs"}).*/
    public static String[] getDefenseGroupPositions(String defenseGroupName)
    {
        // Returns the class's own arrays. An unknown name gives null.
        if(defenseGroupName.equalsIgnoreCase("db"))
            return DB_POSITIONS;
        else if(defenseGroupName.equalsIgnoreCase("lb"))
            return LB_POSITIONS;
        else if(defenseGroupName.equalsIgnoreCase("dl"))
            return DL_POSITIONS;

        return null;
    }

    /** Returns the given position followed by the positions that may
     * substitute for it, e.g. rwr = rwr, lwr, wr */
    public static String[] getPositionAlternatives(String position)
    {
        // Matching is case-sensitive, unlike the group lookups. The first entry is always the
        // position itself. Entries may be group names ("wr") or positions outside the position
        // lists ("ilb").
        if(position.equals("qb"))
            return new String[] { "qb" };
        else if(position.equals("rwr"))
            return new String[] { "rwr", "lwr", "wr" };
        else if(position.equals("lwr"))
            return new String[] { "lwr", "rwr", "wr" };
        else if(position.equals("rb"))
            return new String[] { "rb", "fb" };
        else if(position.equals("fb"))
            return new String[] { "fb", "rb" };
        else if(position.equals("rte"))
            return new String[] { "rte", "lte", "te", "rb", "fb", "wr", "rwr", "lwr" };
        else if(position.equals("lte"))
            return new String[] { "lte", "rte", "te", "rb", "fb", "wr", "lwr", "rwr" };
        else if(position.equals("rt"))
            return new String[] { "rt", "lt" };
        else if(position.equals("lt"))
            return new String[] { "lt", "rt", "t" };
        else if(position.equals("rg"))
            return new String[] { "rg", "lg" };
        else if(position.equals("lg"))
            return new String[] { "lg", "rg", "g" };
        else if(position.equals("c"))
            return new String[] { "c" };
        else if(position.equals("rcb"))
            return new String[] { "rcb", "lcb", "cb" };
        else if(position.equals("lcb"))
            return new String[] { "lcb", "rcb", "cb" };
        else if(position.equals("ss"))
            return new String[] { "ss", "fs" };
        else if(position.equals("fs"))
            return new String[] { "fs", "ss" };
        else if(position.equals("rolb"))
            return new String[] { "rolb", "lolb", "olb", "rlb", "llb", "mlb" };
        else if(position.equals("lolb"))
            return new String[] { "lolb", "rolb", "olb", "llb", "rlb", "mlb" };
        else if(position.equals("rlb"))
            return new String[] { "rlb", "rilb", "llb", "lilb", "mlb", "ilb", "rolb", "lolb", "olb" };
        else if(position.equals("llb"))
            return new String[] { "llb", "lilb", "rlb", "rilb", "mlb", "ilb", "lolb", "rolb", "olb" };
        else if(position.equals("mlb"))
            return new String[] { "mlb", "ilb", "rlb", "llb", "rilb", "lilb", "nt", "rolb", "lolb", "olb" };
        else if(position.equals("rde"))
            return new String[] { "rde", "lde", "de", "rolb", "lolb", "olb" };
        else if(position.equals("lde"))
            return new String[] { "lde", "rde", "de", "lolb", "rolb", "olb" };
        else if(position.equals("rdt"))
            return new String[] { "rdt", "ldt", "dt", "rlb", "rilb", "llb", "lilb", "mlb", "ilb" };
        else if(position.equals("ldt"))
            return new String[] { "ldt", "rdt", "dt", "llb", "lilb", "rlb", "rilb", "mlb", "ilb" };
        else if(position.equals("nt"))
            return new String[] { "nt", "mlb", "ilb", "rlb", "rilb", "llb", "lilb" };
        else if(position.equals("k"))
            return new String[] { "k", "p" };
        else if(position.equals("p"))
            return new String[] { "p", "k" };
        // Any position not listed, including differently cased text, gives null.
        return null;
    }

    /** Replaces every occurrence of one string with another, without regular expressions */
    public static String replaceAll(String original, String replaceThis, String withThis)
    {
        int from = 0;
        while(true)
        {
            // Each pass searches on after the last replacement, so the replacement itself is not
            // searched again; an empty search string has nothing to replace.
            int index = original.indexOf(replaceThis, from);
            if(index == -1 || replaceThis.length() == 0)
                return original;
            from = index + withThis.length();

            // A match that ends the string has no tail to append.
            if(original.length() > index + replaceThis.length())
            {
                original = original.substring(0, index) + withThis +
                    original.substring(index + replaceThis.length());
            }
            else
            {
                original = original.substring(0, index) + withThis;
            }
        }
    }

    /** Given a comma-separated list (e.g., "1,2 1st Quarter,3"), return
     * the list with each entry cut at its first space (e.g., "1,2,3") */
    public static String stripSpacedTokens(String listString)
    {
     StringBuilder strippedList = new StringBuilder();
     // split drops trailing empty tokens, so "1,2," becomes "1,2".
     String[] tokens = listString.split(",");

     int tokenCount = tokens.length;
     for(int index = 0; index < tokenCount; ++index)
     {
         String token = tokens[index];
         // A token that starts with a space becomes empty: "1, 2" gives "1,".
         int space = token.indexOf(" ");
         if(space >= 0)
             token = token.substring(0, space);
         strippedList.append(token);

         if(index < tokenCount - 1)
             strippedList.append(",");
     }

     return strippedList.toString();
    }
}
