package com.bravevo.txtfl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Contains the methods needed to import data into the game. Imported
 * data will be read from comma or tab separated value files.
 * 
 * Files which may be imported include tables of players, teams, plays,
 * leagues, seasons and penalties. For imports with more than one league, make
 * sure to add a "LeagueName" field to the players.
 */
public class DataImporter {

	/**
	 * Stores the name of a default league to be applied to players to be imported,
	 * if none has been assigned.  This field will be null if no default has been assigned.
	 */
	private static String defaultLeagueName;

	/**
	 * Disallow instantiation.
	 */
	private DataImporter() {
		// Throwing here also blocks instantiation through reflection.
		throw new AssertionError();
	}

	/**
	 * Accepts the name of a file, then assumes the contents of the file are ready
	 * to be imported into an participating database.
	 * 
	 * @param theFileNames An array of names to be imported, if any
	 * @param ds           A DataStore object for accessing the database
	 * @throws AbortException If an error occurs which inhibits recovery
	 */
	public static void importFiles(String[] theFileNames, DataStore ds) throws AbortException {
		// A null array imports nothing. An empty array also does nothing.
		if (theFileNames == null) {
			return;
		}

		String theFileName = "";
		int theCount = theFileNames.length;

		for (int i = 0; i < theCount; i++) {
			try {
				theFileName = theFileNames[i];
				// Lookup order: a classpath resource at the absolute path "/name" comes first,
				// then the name under the user's home directory, then the name as given relative
				// to the working directory.
				InputStream theInputStream = DataImporter.class.getResourceAsStream("/" + theFileName);
				InputStreamReader theReader;
				if (theInputStream == null) {
					File theFile;
					theFileName = theFileNames[i];
					if (!(theFile = new File(System.getProperty("user.home") + System.getProperty("file.separator")
							+ theFileName)).exists()) {
						theFile = new File(theFileName);
					}
					if (!theFile.exists()) {
						throw new AbortException("Could not find the file " + theFileName);
					}
					theReader = new FileReader(theFile);
				} else {
					theReader = new InputStreamReader(theInputStream);
				}
				BufferedReader br = new BufferedReader(theReader);
				// The file kind comes from a substring of the name, and the first match wins, so a
				// name holding two keywords (e.g. "teams_players.csv") is read as players. File
				// order also matters: put the leagues file before the players file so a single
				// league can become the players' default.
				if (theFileName.contains("players")) {
					readPlayers(br, ds);
				} else if (theFileName.contains("teams")) {
					readTeams(br, ds);
				} else if (theFileName.contains("plays")) {
					readPlays(br, ds);
				} else if (theFileName.contains("leagues")) {
					readLeagues(br, ds);
				} else if (theFileName.contains("seasons")) {
					readSeasons(br, ds);
				} else if (theFileName.contains("penalties")) {
					readPenalties(br, ds);
				} else {
					br.close();
					throw new AbortException("Could not recognize file to import: " + theFileName);
				}
			} catch (IOException ioe) {
				// theFileName is reset at the start of every pass, so this names the file that
				// failed.
				System.out.println("Could not import " + theFileName);
				ioe.printStackTrace();
			} catch (AbortException ae) {
				System.out.println(ae.getMessage());
				// An AbortException stops the whole import, so the files after this one are
				// skipped. An IOException only logs and moves on to the next file. A
				// NumberFormatException from the league, team, play or penalty setters is
				// unchecked and passes through both handlers.
				throw ae;
			}
		}

	}

	public static Player[] readPlayers(BufferedReader theReader, DataStore ds) throws AbortException, IOException {
		return readPlayers(theReader, ds, true);
	}

	/**
	 * Reads player information from a text stream, into a series of columns
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @return An array containing newly created Player objects
	 * @throws IOException If an import error occurs
	 */
	public static Player[] readPlayers(BufferedReader theReader, DataStore ds, boolean updateExisting)
			throws AbortException, IOException {
		ArrayList<Player> thePlayers = new ArrayList<Player>();
		String theLine;
		String theCells[];
		NamedValue theNamedValues[] = null;
		Player p;

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {
			// Divide the line into cells, then apply them to the correct
			// field within player p.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");
			// Quotes are stripped and tabs turned into commas before splitting, so a comma inside
			// a quoted cell still splits it. String.split drops trailing empty cells, so a row can
			// have fewer cells than the header. The first line read is always taken as the header.
			if (theNamedValues == null) {
				theNamedValues = parseColumnSpecs(theCells);
			} else {
				p = new Player();
				fillPlayer(theCells, theNamedValues, p);
				thePlayers.add(p);
			}
		}
		theReader.close();

		// Convert the list of players into an array.
		Player thePlayers2[] = thePlayers.toArray(new Player[thePlayers.size()]);

		// In cases where only one league has been imported, make sure that
		// all the players are assigned to the correct league.
		int theCount = thePlayers2.length;
		int i;
		if (theCount > 0) {
			// Only the first player decides. If it has a league, no other player is given the
			// default, even one whose own league is blank.
			if (thePlayers2[0] != null && thePlayers2[0].getLeague().equals("")) {
				if (defaultLeagueName == null) {
					// Reaching here means the first player has no league and no default is on
					// record. The default is set only by a readLeagues call that read exactly one
					// league, so a leagues file must be imported before a players file. An earlier
					// multi-league import leaves whatever default was recorded before it.
					throw new AbortException("Players' league must be specified for multi-league imports.");
				}
				theCount = thePlayers2.length;
				System.out.println("The first player is missing a league setting. \nSince only one league was imported, all the players \nto be imported will be assumed to belong to this \nleague (" + DataImporter.defaultLeagueName + ").");
				for (i = 0; i < theCount; i++) {
					thePlayers2[i].setLeague(defaultLeagueName);
				}
			}
		}

		// Order matters here. The players are saved first, which gives them their IDs; then their
		// totals, depth charts and roster rows are written. With updateExisting false, nothing touches
		// the database.
		if (updateExisting) {

			// Add the players to the database.
			ds.savePlayers(thePlayers2);

			// Load the players into the roster of their respective teams.
			ds.savePlayerTotals(thePlayers2);
			ds.saveDepthCharts(thePlayers2, -1);
			ds.savePlayerRoster(thePlayers2, 1);
			// A season of the player's league stored before him (readSeasons) takes him on too, as
			// Season.openSeason gives a season of no franchise the players of the pool season 1.
			for (Player player : thePlayers2) {
				for (Season season : ds.getSeasons(player.getLeague())) {
					ds.savePlayerRoster(new Player[] { player }, season.getId());
				}
			}
		}
		return thePlayers2;

	} // End of the method readPlayers

	/**
	 * Reads league information from a text stream.
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @return An array containing newly created League objects
	 * @throws IOException If an import error occurs
	 */
	public static League[] readLeagues(BufferedReader theReader, DataStore ds) throws IOException {
		return readLeagues(theReader, ds, true);
	}

	/**
	 * Reads league information from a text stream.
	 * 
	 * @param theReader    A BufferedReader object for reading input
	 * @param updateExisting Whether or not to save changes into a database
	 * @return An array containing newly created League objects
	 * @throws IOException If an import error occurs
	 */
	public static League[] readLeagues(BufferedReader theReader, DataStore ds, boolean updateExisting)
			throws IOException {
		ArrayList<League> theLeagues = new ArrayList<League>();
		String theLine;
		String theCells[];
		NamedValue theNamedValues[] = null;
		League l;

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {

			// Divide the line into cells, then apply them to the correct
			// field within league l.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");
			if (theNamedValues == null) {
				theNamedValues = parseColumnSpecs(theCells);
			} else {
				l = new League();
				// setLeagueField writes rule fields through l.getRuleSet(), so the rule set must
				// exist before any field is filled.
				l.setRuleSet(new RuleSet());
				fillLeague(theCells, theNamedValues, l);
				theLeagues.add(l);
			}
		}
		theReader.close();

		// Convert the list of leagues into an array.
		League[] theLeagues2 = theLeagues.toArray(new League[theLeagues.size()]);

		// Add the leagues to the database.
		if (updateExisting) {
			ds.saveLeagues(theLeagues2);
		}

		// Only a single-league file records a default league name. With zero or several leagues
		// the earlier default, if any, stays in effect, since the field is static and lasts across
		// calls.
		if (theLeagues2.length == 1 && theLeagues2[0]!= null) {
			DataImporter.setDefaultLeagueName(theLeagues2[0].getName());
		}
		return theLeagues2;
	}

	/**
	 * Reads team information from a text stream.
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @return An array containing newly created Team objects
	 * @throws IOException If an import error occurs
	 */
	public static Team[] readTeams(BufferedReader theReader, DataStore ds) throws IOException {
		return readTeams(theReader, ds, true);
	}

	/**
	 * Reads team information from a text stream.
	 * 
	 * @param theReader    A BufferedReader object for reading input
	 * @param updateExisting Whether or not to save changes into a database
	 * @return An array containing newly created Team objects
	 * @throws IOException If an import error occurs
	 */
	public static Team[] readTeams(BufferedReader theReader, DataStore ds, boolean updateExisting) throws IOException {
		ArrayList<Team> theTeams = new ArrayList<Team>();
		String theLine;
		String theCells[];
		NamedValue theNamedValues[] = null;
		Team t;

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {

			// Divide the line into cells, then apply them to the correct
			// field within team t.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");
			if (theNamedValues == null) {
				theNamedValues = parseColumnSpecs(theCells);
			} else {
				t = new Team();
				fillTeam(theCells, theNamedValues, t);
				theTeams.add(t);
			}
		}
		theReader.close();

		// Convert the list of teams into an array.
		Team[] theTeams2 = theTeams.toArray(new Team[theTeams.size()]);

		// Add the teams to the database.
		if (updateExisting) {
			ds.saveTeamList(theTeams2);
		}

		return theTeams2;

	} // End of the method readTeams

	/**
	 * Reads Play information from a text stream.
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @return An array containing newly created Play objects
	 * @throws IOException If an import error occurs
	 */
	public static Play[] readPlays(BufferedReader theReader, DataStore ds) throws IOException {
		ArrayList<Play> theList = new ArrayList<Play>();
		String theLine;
		String theCells[];
		NamedValue theNamedValues[] = null;
		Play theP;

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {

			// Divide the line into cells, then apply them to the correct
			// field within play theP.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");
			if (theNamedValues == null) {
				theNamedValues = parseColumnSpecs(theCells);
			} else {
				theP = new Play();
				fillPlay(theCells, theNamedValues, theP);
				theList.add(theP);
			}
		}
		theReader.close();

		// Convert the list of plays into an array.
		Play[] theList2 = theList.toArray(new Play[theList.size()]);

		// Add the plays to the database.
		ds.savePlays(theList2);

		return theList2;

	} // End of the method readPlays

	/**
	 * Reads the formations: a Pos column and one column per formation, each cell a spot "x|y".
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @return A map from each column header to its list of spots
	 * @throws IOException If an import error occurs
	 */
	public static HashMap<String, ArrayList<RangeEntry>> readFormations(BufferedReader theReader) throws IOException {
		HashMap<String, ArrayList<RangeEntry>> theMap = new HashMap<String, ArrayList<RangeEntry>>();
		String theLine;
		String theCells[];
		String[] theHeaders = null;
		int i, len;
		RangeEntry re;
		ArrayList<RangeEntry> theList;
		String theCurrPos = "";

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {

			// Divide the line into cells.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");

			i = 0;
			len = theCells.length;
			if (theHeaders == null) {
				theHeaders = theCells;
				for (; i < len; i++) {
					// Every header other than "Pos" (any case) becomes a key with its own list of
					// entries.
					if (!theCells[i].equalsIgnoreCase("Pos")) {
						theMap.put(theCells[i], new ArrayList<RangeEntry>());
					}
				}
			} else {
				for (; i < len; i++) {
					// Rows must not have more cells than the header line.
					if (theHeaders[i].equalsIgnoreCase("Pos")) {
						// The position carries over to later cells and later rows until another
						// Pos cell is read. Cells to its left in a row use the previous row's
						// position, or "" on the first row.
						theCurrPos = theCells[i];
					} else {
						// Each cell is a pipe list, e.g. "0.50|0.03".
						re = new RangeEntry(theCurrPos, theCells[i].split("\\|"));
						theList = theMap.get(theHeaders[i]);
						theList.add(re);
					}
				}
			}
		}
		theReader.close();

		return theMap;

	} // End of the method readFormations

	/**
	 * Reads season/week information from a text stream. Data is written as a
	 * comma-separated list where the first line provides the headers. Headers
	 * include "League", "SeasonName", "Week", "TeamVisitor" and "TeamHost", to
	 * note a game between two teams of the league.
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @return An array containing newly created Season objects
	 * @throws IOException If an import error occurs
	 */
	public static Season[] readSeasons(BufferedReader theReader, DataStore ds) throws IOException {
		ArrayList<Season> theSeasons = new ArrayList<Season>();
		ArrayList<List<Team>> theWeeks = new ArrayList<List<Team>>();
		HashMapInsensitive<String, Team> theTeamsByAbbr = new HashMapInsensitive<String, Team>();
		HashMapInsensitive<String, Team> theTeamsByName = new HashMapInsensitive<String, Team>();
		HashMapInsensitive<String, Team> theTeamsByHometown = new HashMapInsensitive<String, Team>();
		HashMapInsensitive<String, Team> theTeamsByCityAndName = new HashMapInsensitive<String, Team>();
		String theLine;
		String theCells[];
		Team tVisitor = null, tHost = null, t;
		String[] theHeaders = null;
		int week = -1;
		ArrayList<Team> theCurrWeek = null;
		int i, len;
		Team[] theTeams;
		String theLeagueName = "", theSeasonName = "";
		String theExtractedVal;

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {

			// Divide the line into cells.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");
			len = theCells.length;

			// Read the header line.
			if (theHeaders == null) {
				theHeaders = theCells;
			} else {
				tVisitor = null;
				tHost = null;

				// The season is read before the row's other cells, so the row's week and game go to
				// that season whatever the order of the columns.
				for (i = 0; i < len; i++) {
					theExtractedVal = theCells[i].trim();
					if (theHeaders[i].equalsIgnoreCase("SeasonName")) {

						// If a new season has arrived, store a new list of weeks for that season.
						if (!theSeasonName.equals(theExtractedVal)) {

							// Try to save a season prior to referencing this one, if there is a season currently to store.
							if (theCurrWeek != null && theCurrWeek.size() >= 2) {
								// Every season gets the same fixed year, because no year column is
								// read.
								addSeason(theSeasons, 2018, theLeagueName, theSeasonName, ds, theWeeks);

								// Since a new season has arrived, start with new weeks for the season.
								theWeeks = new ArrayList<List<Team>>();
							}
							theSeasonName = theExtractedVal;
							// The new season's first week is a new one even under the last week's number.
							week = -1;
						}
					}
				}

				for (i = 0; i < len; i++) {
					theExtractedVal = theCells[i].trim();
					// The league is taken from the first row with a non-blank League cell, and
					// only once. That league's teams form every lookup table, so all seasons in
					// one file share a league.
					if (theLeagueName.equals("") && theHeaders[i].equalsIgnoreCase("League")) {

						// Get all the teams associated with the given league.
						theTeams = ds.getTeams(theExtractedVal);
						int theCount = theTeams.length;
						for (int i2 = 0; i2 < theCount; i2++) {
							t = theTeams[i2];
							// Each team can be found by abbreviation, name, hometown, or "hometown
							// name", e.g. "Springfield Hawks". All keys are lower-cased.
							theTeamsByAbbr.putInsensitive(t.getAbbr().toLowerCase(), t);
							theTeamsByName.putInsensitive(t.getName().toLowerCase(), t);
							theTeamsByHometown.putInsensitive(t.getHometown().toLowerCase(), t);
							theTeamsByCityAndName.putInsensitive((t.getHometown() + " " + t.getName()).toLowerCase(), t);
						}

						// Store the league.
						theLeagueName = theExtractedVal;
					} else if (theHeaders[i].equalsIgnoreCase("Week")) {
						// The Week cell is not trimmed, so it must be bare digits. A space or a
						// non-number throws an unchecked NumberFormatException.
						int theWeekNum = Integer.parseInt(theCells[i]);

						// If a new week has arrived, store a new list of games for that week.
						if (theWeekNum != week) {
							theCurrWeek = new ArrayList<Team>();
							theWeeks.add(theCurrWeek);
							week = theWeekNum;
						}
					} else if (theHeaders[i].equalsIgnoreCase("TeamVisitor")
							|| theHeaders[i].equalsIgnoreCase("TeamHost")) {

						// Skip teams until a week has arrived.
						if (theCurrWeek == null) {
						} else {

							// Try several methods to decipher which team is meant.
							t = theTeamsByAbbr.getInsensitive(theExtractedVal.toLowerCase());
							// Abbreviation is tried first, so a value that is one team's
							// abbreviation and another team's name resolves to the abbreviation.
							if (t == null) {
								t = theTeamsByName.getInsensitive(theExtractedVal.toLowerCase());
								if (t == null) {
									t = theTeamsByHometown.getInsensitive(theExtractedVal.toLowerCase());
									if (t == null) {

										t = theTeamsByCityAndName.getInsensitive(theExtractedVal.toLowerCase());
										if (t == null) {
											System.out.println(
													"Couldn't find matching team for " + theExtractedVal.toLowerCase());
											// An unmatched team skips only this cell, and the
											// row's game is then never recorded.
											continue;
										}
									}
								}
							}

							// Remember who was playing.
							if (theHeaders[i].equalsIgnoreCase("TeamVisitor")) {
								tVisitor = t;
							} else {
								tHost = t;
							}

							// Record the game, if a complete game was established.
							if (tVisitor != null && tHost != null) {
								// A week is a flat list of pairs, visitor then host: [v1, h1, v2,
								// h2, ...]. The visitor and host are cleared at the start of each
								// row, so a game needs both teams in the same row.
								theCurrWeek.add(tVisitor);
								theCurrWeek.add(tHost);
							}
						}
					}
				}
			}
		}
		
		// Store the last season read.
		addSeason(theSeasons, 2018, theLeagueName, theSeasonName, ds, theWeeks);
		// A season has been added even when the file had no data rows, with empty league and
		// season names and no weeks.
		theReader.close();

		// Convert the list of seasons into an array.
		Season[] theEls = new Season[theSeasons.size()];
		theSeasons.toArray(theEls);
		return theEls;

	} // End of the method readSeasons
	
	/**
	 * Writes a season with the given weeks into the list of seasons provided.
	 * 
	 * @param theSeasons   The list of seasons growing with every imported season
	 * @param theYear      The year of the season read 
	 * @param theLeagueName The name of the league for this season
	 * @param theSeasonName The name of this season
	 * @param ds          The datastore for reading teams in the given league
	 * @param theWeeks    The list of weeks since the last season was added in
	 */
	private static void addSeason(ArrayList<Season> theSeasons, int theYear, String theLeagueName, String theSeasonName, DataStore ds, ArrayList<List<Team>> theWeeks) {
		
			// Populate and store the season with all the given weeks.
			Season theSeason = new Season();
			theSeason.setYear(theYear);
			theSeason.setLeagueName(theLeagueName); 
			theSeason.setName(theSeasonName); 
			theSeason.setWeeks(ds, theWeeks);
			
			// Add to the list of seasons.
			theSeasons.add(theSeason);
		
	}

	/**
	 * Reads penalty information from a text stream.
	 * 
	 * @param theReader A BufferedReader object for reading input
	 * @param ds        A DataStore object for accessing the database
	 * @return A list containing newly created Penalty objects
	 * @throws IOException If an import error occurs
	 */
	public static ArrayList<Penalty> readPenalties(BufferedReader theReader, DataStore ds) throws IOException {
		ArrayList<Penalty> theList = new ArrayList<Penalty>();
		String theLine;
		String theCells[];
		NamedValue theNamedValues[] = null;
		Penalty theP;

		// Read the input file line by line.
		while ((theLine = FootballUtils.readNextLine(theReader)) != null) {

			// Divide the line into cells, then apply them to the correct
			// field within penalty theP.
			theCells = theLine.replaceAll("\"", "").replaceAll("\t", ",").split(",");
			if (theNamedValues == null) {
				theNamedValues = parseColumnSpecs(theCells);
			} else {
				theP = new Penalty();
				fillPenalty(theCells, theNamedValues, theP);
				theList.add(theP);
			}
		}
		theReader.close();

		// Determine the ID which corresponds to each penalty imported.
		int theCount = theList.size();
		for (int i = 0; i < theCount; i++) {
			ds.insertPenalty(theList.get(i));
		}
		return theList;

	} // End of the method readPenalties

	/**
	 * Builds column specifications from a header line. A header of the form
	 * "theName=theValue" is split into a name and a default value.
	 * 
	 * @param theInput The header cells to be parsed
	 * @return An array of NamedValue objects with the names and default values identified
	 */
	public static NamedValue[] parseColumnSpecs(String theInput[]) {
		NamedValue[] theSpecs = NamedValue.fromNames(theInput);

		// Look for each name field which contains a value along with it.
		int len = theSpecs.length;
		String[] thePair;
		for (int i = 0; i < len; i++) {
			// A header "Skill=0.5" becomes the name "Skill" with default "0.5". In "a=b=c" only
			// "a" and "b" are kept. A header with no "=" keeps its name and gets no default here.
			thePair = theSpecs[i].getName().split("=");
			if (thePair.length >= 2) {
				theSpecs[i].setName(thePair[0]);
				theSpecs[i].setValue(thePair[1]);
			}
		}

		return theSpecs;

	} // End of the method parseColumnSpecs

	/**
	 * Reads the provided information from a table into the attributes of a given
	 * Player p. Ensures that the fields in the implied PlayerYearStat will be filled
	 * in.
	 * 
	 * @param theValues An array of Strings containing tab-delimited values read
	 *                  from a database table
	 * @param p         An empty Player object which must be filled up with data.
	 */
	public static void fillPlayer(String[] theValues, NamedValue[] theFields, Player p) throws AbortException {
		String theExtractedVal;
		PlayerYearStat pys = new PlayerYearStat();
		int i = 0;

		// Load initializing default values.
		int max;
		max = theFields.length;
		// Header defaults are applied before the row's own cells, so a non-blank cell overrides
		// its column's default. A blank cell leaves the default in place.
		for (i = 0; i < max; i++) {
			theExtractedVal = theFields[i].getValue();
			if (theExtractedVal != null && !theExtractedVal.equals("")) {
				setPlayerField(p, pys, theFields[i].getName(), theExtractedVal);
			}
		}

		// Set each field of the player.
		theExtractedVal = "";
		i = 0;
		max = theValues.length;
		// Cells beyond the header width are ignored, and a short row simply stops early.
		for (i = 0; i < max && i < theFields.length; i++) {
			theExtractedVal = theValues[i].trim();
			if (!theExtractedVal.equals("")) {

				// Apply a null value for dashes.
				if (theExtractedVal.equals("-")) {
					theExtractedVal = "";
				}

				// Apply the value as specified by the field.
				setPlayerField(p, pys, theFields[i].getName(), theExtractedVal);
			}
		}

		// The single row's stats object serves as both the year entry and the totals.
		p.addYearStat(pys, false);
		p.setTotStats(pys);
	}

	/**
	 * Fills in a single field of the provided player.
	 * 
	 * @param p                 The player to be filled in
	 * @param pys               The current year stat
	 * @param theExtractedField What field to represent
	 * @param theExtractedVal   The value to attach to the field
	 * @param newStats          If true, returns false for an unrecognized field instead of reporting it
	 * @throws AbortException    If a value cannot be applied to its field
	 */
	public static boolean setPlayerField(Player p, PlayerYearStat pys, String theExtractedField,
			String theExtractedVal, boolean newStats) throws AbortException {
		// The name is lower-cased before the isPositionHeader, isDepthHeader and PlayerYearStat
		// key checks, so those checks receive lower-case names.
		String theField = theExtractedField.toLowerCase();
		// Commas are stripped from every value but the name, so "1,250" is parsed as 1250.
		String theVal = theExtractedVal.replaceAll(",", "");

		try {

			// Fill in player information.
			if (theField.equalsIgnoreCase("Player") || theField.equalsIgnoreCase("Name")) {
				DataImporter.parsePlayerName(p, theExtractedVal);
			} else if (theField.equalsIgnoreCase("LeagueName")) {
				p.setLeague(theVal);
			} else if (theField.equalsIgnoreCase("Team")) {
				p.setTeam(theVal);
			} else if (Player.isPositionHeader(theField) && theVal.length() > 0) {

				// Determine where the position ends and the depth number begins.
				int pos = theVal.length();
				// Trailing digits give the depth: "QB2" gives position "QB" at depth 2. An
				// all-digit value such as "12" gives an empty position with depth 12.
				while (pos > 0 && Character.isDigit(theVal.charAt(pos - 1))) {
					pos--;
				}

				// If the depth string assigned to the position was not blank.
				String[] theElements;
				if (pos < theVal.length()) {

					// Store this particular position and its depth.
					String thePosition = theVal.substring(0, pos);
					p.addDepth(thePosition, Integer.parseInt(theVal.substring(pos)));

					// Ensure a position is set.
					p.setPosition(thePosition);
				} else {

					// Reset depth chart positions.
					theElements = theVal.split("\\|");
					p.setDepthNames(theElements);

					// Use one of the depth chart positions, if none is already set.
					if (theElements.length > 0) {
						if (p.getPosition().equals("")) {
							p.setPosition(theElements[0]);
						}
					}
				}
			} else if (Player.isDepthHeader(theField) && theVal.length() > 0) {
				String theElements[] = theVal.split("\\|");
				p.setDepthValues(theElements);
			} else if (theVal.length() == 0 && theField.matches("hands|feet|build|smarts|year|pay")) {
				// A dash in one of these columns leaves its value unset.
			} else if (theField.equalsIgnoreCase("Hands")) {
				p.setHands(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("Feet")) {
				p.setFeet(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("Build")) {
				p.setBuild(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("Smarts")) {
				p.setSmarts(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("Year")) {
				p.setYear(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("Pay")) {
				p.setPay(Integer.parseInt(theVal));
			} else {

				// Fill in yearly statistics.
				if (theVal == null || theVal.equals("")) {
					// Any name not matched above is treated as a stat, and an empty stat value
					// counts as zero.
					theVal = "0";
				}
				if (theField.equalsIgnoreCase("G")) {
					pys.setGames(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("passAtt")) {
					pys.setPassAtt(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isPassCmpKey(theField)) {
					pys.setPassCmp(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isPassYdsKey(theField)) {
					pys.setPassYds(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isPassTdKey(theField)) {
					pys.setPassTD(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("passInt")) {
					pys.setPassInt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("recTarget")) {
					pys.setReceiveTarget(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("recRec")) {
					pys.setReceptions(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isRecYdsKey(theField)) {
					pys.setReceiveYds(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isRecTdKey(theField)) {
					pys.setReceiveTD(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("rushAtt")) {
					pys.setRunAtt(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isRushYdsKey(theField)) {
					pys.setRunYds(Integer.parseInt(theVal));
				} else if (PlayerYearStat.isRushTdKey(theField)) {
					pys.setRunTD(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("tackle")) {
					// Tackles and sacks are parsed as doubles so fractional values such as 1.5 are
					// kept. The other counts must be whole numbers.
					pys.setDefTk(Double.parseDouble(theVal));
				} else if (theField.equalsIgnoreCase("kickoffAtt")) {
					pys.setKickAtt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("kickoffYds")) {
					pys.setKickYds(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FGA")) {
					pys.setKickFGAtt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FGM")) {
					pys.setKickFG(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FGBlk")) {
					pys.setKickFGBlk(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FGLG")) {
					pys.setKickFGLg(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("puntAtt")) {
					pys.setPuntAtt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("puntYds")) {
					pys.setPuntYds(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("punt20")) {
					pys.setPunt20(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("sacked")) {
					pys.setSacked(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("sackedYds")) {
					pys.setSackedYds(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("sack")) {
					pys.setDefSack(Double.parseDouble(theVal));
				} else if (theField.equalsIgnoreCase("defInt")) {
					pys.setDefInt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("defIntYds")) {
					pys.setDefIntYds(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("defIntTD")) {
					pys.setDefIntTD(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("fbl")) {
					pys.setFumbles(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FL")) {
					pys.setFumblesLost(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FR")) {
					pys.setFumblesRecovered(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("FF")) {
					pys.setFumblesForced(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("kickRetAtt")) {
					pys.setKickRetAtt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("kickRetYds")) {
					pys.setKickRetYds(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("kickRetTD")) {
					pys.setKickRetTD(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("puntRetAtt")) {
					pys.setPuntRetAtt(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("puntRetYds")) {
					pys.setPuntRetYds(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("puntRetTD")) {
					pys.setPuntRetTD(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("XPA")) {
					pys.setXpa(Integer.parseInt(theVal));
				} else if (theField.equalsIgnoreCase("XPM")) {
					pys.setXpm(Integer.parseInt(theVal));
				} else {
					// With newStats set, an unknown name returns false silently. Otherwise it is
					// logged and true is still returned.
					if (newStats) {
						return false;
					}
					System.out.println("I couldn't find the category, " + theField
							+ ", which has the assignment, " + theVal);
				}
			}
			return true;
		} catch (NumberFormatException nfe) {
			// Any bad number, including an integer too large for int, aborts the whole import. The
			// player's name in the message may be incomplete if the name column comes after the
			// failing one.
			throw new AbortException(
					"Error applying '" + theVal + "' to " + theField + " for player " + p.getName());
		}
	} // End of method setPlayerField

	/**
	 * Fills in a single field of the provided player.
	 * 
	 * @param p                 The player to be filled in
	 * @param pys               The current year stat
	 * @param theExtractedField What field to represent
	 * @param theExtractedVal   The value to attach to the field
	 * @throws AbortException    If a value cannot be applied to its field
	 */
	public static boolean setPlayerField(Player p, PlayerYearStat pys, String theExtractedField,
			String theExtractedVal) throws AbortException {
		return setPlayerField(p, pys, theExtractedField, theExtractedVal, false);
	}

	/**
	 * Sets the first, last, and middle names for this player, by extracting any
	 * combination of them from the provided string.
	 * 
	 * @param p The player to be name for this name
	 * @param n The name in combined form
	 */
	private static void parsePlayerName(Player p, String n) {
		// Without a comma, the name is split on spaces: "Smith" sets only the last name, "Ann
		// Smith" sets first and last, "Ann Lee Smith" sets first, middle and last. With four or
		// more tokens, the second is the middle name, the inner ones are dropped and the last
		// token is the last name, so "A B C D" gives first A, middle B, last D.
		if (!n.contains(",")) {
			StringTokenizer st = new StringTokenizer(n, " ");
			switch (st.countTokens()) {
			case 0: // No tokens
				break;
			case 1: // One token
				p.setLastName(st.nextToken());
				break;
			case 2: // Two tokens
				p.setFirstName(st.nextToken());
				p.setLastName(st.nextToken());
				break;
			case 3: // Three tokens
				p.setFirstName(st.nextToken());
				p.setMiddleName(st.nextToken());
				p.setLastName(st.nextToken());
				break;
			default: // Too many tokens
				p.setFirstName(st.nextToken());
				p.setMiddleName(st.nextToken());// Throws away all other tokens
				while (st.countTokens() > 1) {
					st.nextToken();
				}
				p.setLastName(st.nextToken());
			}
		} else {
			// The comma form is "Last, First Middle". Parts after a second comma are ignored.
			String[] theNameFields = n.split(",");
			if (theNameFields.length > 0) {
				p.setLastName(theNameFields[0]);
			}
			if (theNameFields.length > 1) {

				String[] theFirstNameFields = theNameFields[1].trim().split(" ");
				if (theFirstNameFields.length > 0) {
					p.setFirstName(theFirstNameFields[0]);
				}
				if (theFirstNameFields.length > 1) {
					p.setMiddleName(theFirstNameFields[1]);
				}
			}
		}
		p.refreshFullName();
	}

	/**
	 * Reads the provided information from a table into the attributes of a given
	 * League p.
	 * 
	 * @param theValues An array of Strings containing tab-delimited values read
	 *                  from a database table
	 * @param p         An empty League object which must be filled up with data.
	 */
	public static void fillLeague(String[] theValues, NamedValue[] theFields, League l) {
		String theExtractedVal;
		int i = 0;

		// Load initializing default values.
		int theCount = theFields.length;
		for (i = 0; i < theCount; i++) {
			theExtractedVal = theFields[i].getValue();
			if (theExtractedVal != null && !theExtractedVal.equals("")) {
				setLeagueField(l, theFields[i].getName(), theExtractedVal);
			}
		}

		// Set each field of the league.
		theExtractedVal = "";
		i = 0;
		theCount = theValues.length;
		for (; i < theCount && i < theFields.length; i++) {
			theExtractedVal = theValues[i].trim();
			if (!theExtractedVal.equals("")) {

				// Apply a null value for dashes.
				if (theExtractedVal.equals("-")) {
					theExtractedVal = "";
				}

				// Apply the value as specified by the field.
				setLeagueField(l, theFields[i].getName(), theExtractedVal);
			}
		}

	} // End of the method fillLeague

	/**
	 * Fills in a single field of a given league. Includes information about the
	 * rule set.
	 * 
	 * @param p                 The league to be filled in
	 * @param theExtractedField The field to fill in
	 * @param theExtractedVal   The value of the field
	 * @return Whether the field was recognized
	 */
	public static boolean setLeagueField(League l, String theExtractedField, String theExtractedVal) {
		String theField = theExtractedField.toLowerCase();
		String theVal = theExtractedVal.replaceAll(",", "");

		// Fill in league information.
		RuleSet rs = l.getRuleSet();
		if (theField.equalsIgnoreCase("LeagueName")) {
			l.setName(theVal);
		} else if (theField.equalsIgnoreCase("Conferences")) {
			// The format is "ConfA:Div1/Div2|ConfB:Div3". Each call appends conferences, so
			// repeating the column adds more rather than replacing them.
			String[] theConfs = theVal.split("\\|");
			LeagueConference c;
			LeagueDivision d;

			for (int i = 0; i < theConfs.length; i++) {
				c = new LeagueConference();
				String[] theConfParts = theConfs[i].split(":");
				if (theConfParts.length > 0) {
					c.setName(theConfParts[0]);
				}
				if (theConfParts.length > 1) {
					String[] theDivs = theConfParts[1].split("/");
					for (int i2 = 0; i2 < theDivs.length; i2++) {
						d = new LeagueDivision(theDivs[i2]);
						c.addDivision(d);
					}
				}
				l.addConference(c);
			}
		} else if (theField.equalsIgnoreCase("ConfSkill")) {
			// Skills match existing conferences and divisions by position, e.g. "1.2:0.9/1.1|0.8".
			// Conferences must already be set, so a ConfSkill default in the header runs before a
			// Conferences cell in the row and finds none. Extra skill entries beyond the
			// conference count are ignored.
			String[] theConfs = theVal.split("\\|");
			int theConfCount = theConfs.length;
			ArrayList<LeagueConference> theLeagueConfs = l.getConferences();

			if (theLeagueConfs == null) {

			} else {
				LeagueConference c;
				LeagueDivision d;
				ArrayList<LeagueDivision> theDivisions;
				for (int i = 0, len = theLeagueConfs.size(); i < theConfCount && i < len; i++) {
					try {
						c = theLeagueConfs.get(i);
						String[] theConfParts = theConfs[i].split(":");
						if (theConfParts.length > 0) {
							c.setSkill(Double.parseDouble(theConfParts[0]));
						}
						if (theConfParts.length > 1) {
							String[] theDivs = theConfParts[1].split("/");
							theDivisions = c.getDivisions();
							for (int i2 = 0; i2 < theDivs.length; i2++) {
								// Each conference must list no more division skills than it has
								// divisions.
								d = theDivisions.get(i2);
								d.setSkill(Double.parseDouble(theDivs[i2]));
							}
						}
					} catch (NumberFormatException nfe) {
						// A bad number skips only the rest of this conference. Values applied
						// before it stay, and the next conference is still read.
						System.out.println(
								"Could not format " + theVal + " as a conference/division skill values.");
						nfe.printStackTrace();
					}
				}
			}
		} else {

			if (theVal == null || theVal.equals("")) {
				theVal = "0";
			}
			// Unlike the player setter, a bad number here is not caught and propagates as an
			// unchecked NumberFormatException.
			if (theField.equalsIgnoreCase("Version")) {
				l.setVersion(theVal);
			} else if (theField.equalsIgnoreCase("Level")) {
				l.setLevel(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("Skill")) {
				l.setSkill(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("FieldLength")) {
				rs.setFieldLength(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("FieldWidth")) {
				rs.setFieldWidth(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("MaxPlayers")) {
				rs.setMaxPlayers(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("MaxDowns")) {
				rs.setMaxDowns(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("FairCatch")) {
				rs.setFairCatch(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("TwoMinWarning")) {
				rs.setTwoMinWarning(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("PlayClock")) {
				rs.setPlayClock(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("Singles")) {
				rs.setSingles(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("Punts")) {
				rs.setPunts(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("KickoffYdline")) {
				rs.setKickoffYdline(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("TouchbackYdline")) {
				rs.setTouchbackYdline(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("StopClock1")) {
				rs.setStopClock1(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("StopClock2")) {
				rs.setStopClock2(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("StopClockTurnover")) {
				rs.setStopClockTurnover(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("GoalPostsWidth")) {
				rs.setGoalPostsWidth(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("MissedFGYdline")) {
				rs.setMissedFGYdline(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("EndZoneLength")) {
				rs.setEndZoneLength(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("GoalPostPosition")) {
				rs.setGoalPostPosition(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("PATYdline")) {
				rs.setPatYdline(Integer.parseInt(theVal));
			} else {
				System.out.println("I couldn't find the category, " + theField
						+ ", which has the assignment, " + theVal);
			}
		}
		return true;
	} // End of the method setLeagueField

	/**
	 * Reads the provided information from a table into the attributes of a given
	 * Team p.
	 * 
	 * @param theValues An array of Strings containing tab-delimited values read
	 *                  from a database table
	 * @param p         An empty Team object which must be filled up with data.
	 */
	public static void fillTeam(String[] theValues, NamedValue[] theFields, Team t) {
		String theExtractedVal;
		int i = 0;

		// Load initializing default values.
		int theCount = theFields.length;
		for (i = 0; i < theCount; i++) {
			theExtractedVal = theFields[i].getValue();
			if (theExtractedVal != null && !theExtractedVal.equals("")) {
				setTeamField(t, theFields[i].getName(), theExtractedVal);
			}
		}

		// Set each field of the team.
		theExtractedVal = "";
		i = 0;
		theCount = theValues.length;
		for (; i < theCount && i < theFields.length; i++) {
			theExtractedVal = theValues[i].trim();
			if (!theExtractedVal.equals("")) {

				// Apply a null value for dashes.
				if (theExtractedVal.equals("-")) {
					theExtractedVal = "";
				}

				// Apply the value as specified by the field.
				setTeamField(t, theFields[i].getName(), theExtractedVal);
			}
		}

	} // End of the method fillTeam

	/**
	 * Fills in a single field of a given team.
	 * 
	 * @param t                 The team to be filled in
	 * @param theExtractedField The field to fill in
	 * @param theExtractedVal   The value of the field
	 * @return Whether the field was recognized
	 */
	public static boolean setTeamField(Team t, String theExtractedField, String theExtractedVal) {
		String theField = theExtractedField.toLowerCase();
		String theVal = theExtractedVal.replaceAll(",", "");

		// Fill in team information.
		if (theField.equalsIgnoreCase("Name")) {
			t.setName(theVal);
		} else if (theField.equalsIgnoreCase("Hometown")) {
			t.setHometown(theVal);
		} else if (theField.equalsIgnoreCase("Abbr")) {
			t.setAbbr(theVal);
		} else if (theField.equalsIgnoreCase("LeagueName")) {
			t.setLeagueName(theVal);
		} else if (theField.equalsIgnoreCase("ConferenceName")) {
			t.setConferenceName(theVal);
		} else if (theField.equalsIgnoreCase("DivisionName")) {
			t.setDivisionName(theVal);
		} else {
			// As with leagues, an empty value becomes "0" and a bad number propagates unchecked.
			if (theVal == null || theVal.equals("")) {
				theVal = "0";
			}
			if (theField.equalsIgnoreCase("PassCoaching")) {
				t.setPassCoaching(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("RunCoaching")) {
				t.setRunCoaching(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("PassRushCoaching")) {
				t.setPassRushCoaching(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("DefensiveBacksCoaching")) {
				t.setDefensiveBacksCoaching(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("SpecialTeamsCoaching")) {
				t.setSpecialTeamsCoaching(Double.parseDouble(theVal));
			} else if (theField.equalsIgnoreCase("HomeAdvantage")) {
				t.setHomeAdvantage(Double.parseDouble(theVal));
			} else {
				System.out.println("I couldn't find the category, " + theField
						+ ", which has the assignment, " + theVal);
			}
		}
		return true;
	} // End of the method setTeamField

	/**
	 * Reads the provided information from a table into the attributes of a given
	 * Play p.
	 * 
	 * @param theValues An array of Strings containing tab-delimited values read
	 *                  from a database table
	 * @param p         An empty Play object which must be filled up with data.
	 */
	public static void fillPlay(String[] theValues, NamedValue[] theFields, Play p) {
		String theExtractedVal;
		int i = 0;

		// Load initializing default values.
		int theCount = theFields.length;
		for (i = 0; i < theCount; i++) {
			theExtractedVal = theFields[i].getValue();
			if (theExtractedVal != null && !theExtractedVal.equals("")) {
				setPlayField(p, theFields[i].getName(), theExtractedVal);
			}
		}

		// Set each field of the p.
		theExtractedVal = "";
		i = 0;
		theCount = theValues.length;
		for (; i < theCount && i < theFields.length; i++) {
			theExtractedVal = theValues[i].trim();
			if (!theExtractedVal.equals("")) {

				// Apply a null value for dashes.
				if (theExtractedVal.equals("-")) {
					theExtractedVal = "";
				}

				// Apply the value as specified by the field.
				setPlayField(p, theFields[i].getName(), theExtractedVal);
			}
		}

	} // End of the method fillPlay

	/**
	 * Fills in a single field of a given Play.
	 * 
	 * @param p                 The Play to be filled in
	 * @param theExtractedField The field to fill in
	 * @param theExtractedVal   The value of the field
	 * @return Whether the field was recognized
	 */
	public static boolean setPlayField(Play p, String theExtractedField, String theExtractedVal) {
		String theField = theExtractedField.toLowerCase();
		String theVal = theExtractedVal.replaceAll(",", "");

		// Fill in p information.
		if (theField.equalsIgnoreCase("Name")) {
			p.setName(theVal);
		} else if (theField.equalsIgnoreCase("Category")) {
			p.setCategory(theVal);
		} else if (theField.equalsIgnoreCase("Side")) {
			p.setSide(theVal);
		} else if (theField.equalsIgnoreCase("Width")) {
			p.setWidth(theVal);
		} else if (theField.equalsIgnoreCase("Players")) {
			p.setPositions(theVal);
		} else if (theField.equalsIgnoreCase("Routes")) {
			p.setRoutesStr(theVal);
		} else if (theField.equalsIgnoreCase("Coverage")) {
			p.setCoverageStr(theVal);
		} else if (theField.equalsIgnoreCase("LeagueName")) {
			p.setLeagueName(theVal);
		} else if (theField.equalsIgnoreCase("Team")) {
			p.setTeamName(theVal);
		} else {
			if (theVal == null || theVal.equals("")) {
				theVal = "0";
			}
			if (theField.equalsIgnoreCase("Distance")) {
				p.setDist(Integer.parseInt(theVal));
			} else {
				System.out.println("I couldn't find the category, " + theField
						+ ", which has the assignment, " + theVal);
			}
		}
		return true;
	} // End of the method setPlayField

	/**
	 * Reads the provided information from a table into the attributes of a given
	 * Penalty p.
	 * 
	 * @param theValues An array of Strings containing tab-delimited values read
	 *                  from a database table
	 * @param p         An empty Penalty object which must be filled up with data.
	 */
	public static void fillPenalty(String[] theValues, NamedValue[] theFields, Penalty p) {
		String theExtractedVal;
		int i = 0;

		// Load initializing default values.
		int theCount = theFields.length;
		for (i = 0; i < theCount; i++) {
			theExtractedVal = theFields[i].getValue();
			if (theExtractedVal != null && !theExtractedVal.equals("")) {
				setPenaltyField(p, theFields[i].getName(), theExtractedVal);
			}
		}

		// Set each field of the p.
		theExtractedVal = "";
		i = 0;
		theCount = theValues.length;
		for (; i < theCount && i < theFields.length; i++) {
			theExtractedVal = theValues[i].trim();
			if (!theExtractedVal.equals("")) {

				// Apply a null value for dashes.
				if (theExtractedVal.equals("-")) {
					theExtractedVal = "";
				}

				// Apply the value as specified by the field.
				setPenaltyField(p, theFields[i].getName(), theExtractedVal);
			}
		}

	} // End of the method fillPenalty

	/**
	 * Fills in a single field of a given Penalty.
	 * 
	 * @param p                 The Penalty to be filled in
	 * @param theExtractedField The field to fill in
	 * @param theExtractedVal   The value of the field
	 * @return Whether the field was recognized
	 */
	public static boolean setPenaltyField(Penalty p, String theExtractedField, String theExtractedVal) {
		String theField = theExtractedField.toLowerCase();
		String theVal = theExtractedVal.replaceAll(",", "");

		// Fill in p information.
		if (theField.equalsIgnoreCase("Type")) {
			p.setType(theVal);
		} else if (theField.equalsIgnoreCase("Side")) {
			p.setSide(theVal);
		} else if (theField.equalsIgnoreCase("Spot")) {
			p.setSpot(theVal);
		} else if (theField.equalsIgnoreCase("League")) {
			p.setLeagueName(theVal);
		} else {
			if (theVal == null || theVal.equals("")) {
				theVal = "0";
			}
			if (theField.equalsIgnoreCase("Distance")) {
				p.setDistance(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("Active")) {
				p.setActive(Integer.parseInt(theVal));
			} else if (theField.equalsIgnoreCase("Dead")) {
				p.setDead(Integer.parseInt(theVal));
			} else {
				System.out.println("I couldn't find the category, " + theField
						+ ", which has the assignment, " + theVal);
			}
		}
		return true;
	} // End of the method setPenaltyField

	/**
	 * Records the name of a default league to be assigned to imported players
	 * lacking one. This is set when a single league has been imported.
	 * 
	 * @param theName The name of the league to be assigned to all players imported
	 */
	public static void setDefaultLeagueName(String theName) {
		// The field is static, so the value lasts for later imports in the same process until it
		// is replaced.
		defaultLeagueName = theName;
	}

} // End of the class DataImporter
