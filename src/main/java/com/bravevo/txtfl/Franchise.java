package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Franchise object represents a team used for a player's fantasy league
 */
public class Franchise implements Serializable {
	
	// //////////////////////////////////
	// FIELDS
	// //////////////////////////////////

	/** Serialization marker for IO **/
	private static final long serialVersionUID = 6756965383305848510L;

	/** 
	 * Special Variables
	 **/
	private static ArrayList<Franchise> franchises;
	
	/**
	 * Number of depth slots per position that the draft keeps filled for each team. Slots 1
	 * through this value are filled; setDefaultCount changes it for every later draft.
	 */
	private static int defaultCount = 3;

	/**
	 * Team-specific variables
	 */
	private int id = -1;
	
	private String name = null;
	
	private String leagueName = null;

	private int teamID = -1;

	// //////////////////////////////////
	// STATIC
	// //////////////////////////////////
	
	/**
	 * Present user with list of options to start Franchise owning
	 * @param state the current game state
	 * @param teamNames the list of possible team names to select
	 */
	public static void promptStartSelection( State state, String[] teamNames ) {
		state.setChoices( teamNames );
		state.setQuestion("Select your franchise team:");
		state.setName("FRANCHISE_START_SELECTION");
	}
	
	/**
	 * Starts a franchise for the league team picked in the state, resets every team's players to
	 * their own team and runs the opening draft.
	 */
	public static Franchise createFranchise( final State state, League league, DataStore db ) throws AbortException {
		final long start = System.nanoTime();
		final String leagueName = league.getName();
		
		final Team[] teams = league.getTeams();
		
		// Any index outside 0 to teams.length-1, negative "back" or "no choice" values included,
		// aborts creation.
		int choice = state.getChoiceIndex();
		if ( choice < 0 || choice >= teams.length ) throw new AbortException("Back from franchise creation.");
		
		Franchise franchise = new Franchise();
		franchise.setLeagueName( leagueName );
		
		Team selected = teams[choice];
		franchise.setTeamID( selected.getTeamID() );
		// Numbered by how many franchises the league already has, so with two stored the new one
		// is "<league> franchise 2".
		franchise.setName( leagueName + " franchise " + db.getFranchises(leagueName).size() );
		state.setResults("Creating a new franchise for the " + selected.getName() + " in the " + leagueName);
		
		/** 
		 * Now it's time to do all the work to set up the season
		 * One element is to ensure that each player on the team has the proper
		 * ID set to match the selected team
		 */
		 //turn Franchise name into an integer key for franchiseID
		int franchiseID = db.insertFranchise( franchise );
		System.out.println("key for franchiseID: " + franchiseID);
		// This key is stored on the franchise and reused for every depth chart saved below and for the
		// season.
		franchise.setId(franchiseID);
		
		Season season = new Season();
		season.setId( 1 );
		
		//load all players for all teams tied to this league
		for (Team team : teams ) {
			//load this team's current roster
			Player[] players = db.getRoster(team, season, 0);
			
			// Each player takes the ID of the team whose roster he was loaded from.
			for( Player p : players ) {
				//reset each player's team ID
				p.setTeamID( team.getTeamID() );
			}
			
			//save the new entries to player_years
			try {
				// A failed save is printed and the loop goes on to the next team.
				db.saveDepthCharts( players, franchiseID );
			} catch (AbortException e1) {
				e1.printStackTrace();
			}
		}
		
		// Set before runDraft, which reads the franchise ID from the season for the depth charts and
		// the promotions.
		season.setFranchiseID(franchiseID);
		//at the end of the season initialization, draft players into empty roster slots
		Franchise.runDraft( state, teams, season, db );
		
		FootballUtils.logElapsed( "Franchise start", start );
		return franchise;
	}
	
	/**
	 * Loads franchise objects into a static array list
	 * Presents the user with a selection of existing Franchise objects to continue, or fail back
	 * @param state the current game state
	 * @param leagueName the league in question
	 * @param db the data storage object
	 * @throws AbortException
	 */
	public static void setupContinuation( State state, String leagueName, DataStore db ) throws AbortException {
		// Kept in the static list because resumeFranchise indexes it later, so this method must
		// run first.
		franchises = db.getFranchises(leagueName);
		int count = franchises.size();
		if ( franchises == null || count < 1 ) {
			state.setResults( "Please create a new franchise first!" );
			throw new AbortException("Back from franchise continuation setup", 0);
		}
		
		// Names are added in list order, so a choice index maps straight back to the same
		// franchise.
		ArrayList<String> list = new ArrayList<String>();
		for ( Franchise franchise : franchises ) {
			list.add( franchise.getName() );
		}
		
		state.setChoices( list );
		state.setQuestion("Select the franchise to continue: ");
		state.setName("FRANCHISE_CONTINUE_SELECTION");
	}
	
	/**
	 * Present the selection from setupContinuation()
	 * Return a Franchise object in question for it to be loaded into the Game
	 * @param state the current game state
	 * @return the franchise object in question
	 * @throws AbortException
	 */
	public static Franchise resumeFranchise( State state ) throws AbortException {
		// -2 means "back" and -1 means no choice, which resumes the last franchise. Any other
		// value indexes the list built by setupContinuation.
		int choiceIndex = state.getChoiceIndex();
	
		// "back" chosen, abort the method
		if ( choiceIndex == -2 ) throw new AbortException("Back from franchise continuation", 0);
		// NO choice selected, we'll continue the last one in the list
		else if ( choiceIndex == -1 ) choiceIndex = franchises.size()-1;
		
		Franchise chosen = franchises.get( choiceIndex );
		state.setResults( "Resuming " + chosen.getName() + "..." );
		
		return chosen;
	}
	
	/**
	 * Keep only the seasons of the list with a matching franchiseID
	 */
	public static void filterSeasonsByFranchise( ArrayList<Season> seasons, int franchiseID ) {
		// Removing through the iterator lets the list shrink in place without a
		// ConcurrentModificationException.
		for ( Iterator<Season> iter = seasons.iterator(); iter.hasNext(); ) {
			Season s = iter.next();
			
			FootballUtils.printDebug("checking season " + s.getId()+ " (" + s.getName() + ") with franchiseID " + s.getFranchiseID() + " against " + franchiseID);
			if ( s.getFranchiseID() != franchiseID ) {
				FootballUtils.printDebug("removing season " + s.getName());
				iter.remove();
			}
		}
		FootballUtils.printDebug("seasons size: " + seasons.size());
	}
	
	public static void promptOffseason( final State state ) {
		state.setChoices( new String[]{ "Continue" } );
		state.setQuestion( "Take care of offseason tasks:");
		state.appendResults("Now that the season's done, it's time for your franchise to get to work in the offseason.");
		state.setName( "OFFSEASON_SELECTION" );
	}
	
	/**
	 * Takes care of offseason maintenance
	 * Looks for retirees, runs the draft and starts the next season
	 * @param state
	 * @param season
	 * @param db
	 * @throws AbortException
	 */
	public static void runOffseason( final State state, final Season season, DataStore db ) throws AbortException {
		// A negative choice or a missing season aborts before any player is changed.
		if ( state.getChoiceIndex() < 0 || season == null ) throw new AbortException("Back from offseason.");
		
		state.setResults( "Assessing player health and contract status..." );
		//TODO: release/resign non-rookies (in franchise mode)
		String leagueName = season.getLeagueName();
		int seasonID = season.getId();
		int franchiseID = season.getFranchiseID();
		Team[] teams = db.getTeams( leagueName );
		
		for ( int i = 0, len = teams.length; i < len; i++ ) {
			//instantiate this team's roster
			Player[] roster = db.getRoster( teams[i], season, 0 );
			
			for ( Player player : roster ) {
				int playerID = player.getId();
				ArrayList<DriveStats> seasons = db.getPlayerSeasons( playerID, franchiseID );
				// Retirement is judged on the player's seasons within this franchise only.
				if( FootballSim.checkRetirement( seasons ) ) {
					final DriveStats lastSeason = seasons.get( seasons.size()-1 );
					int age = lastSeason.getYear();
					int injuries = DriveStats.sumInjuries( seasons );
					
					state.appendResults( "..." + player.getName() + " is retiring after "
							+ age + " long seasons and " + injuries + " injuries...");
					// Status 1 takes the player out of the status-0 filter the draft uses, so his
					// depth slot is refilled below.
					player.setStatus( 1 );
					db.savePlayer( player, seasonID );
					//insert game_event
					db.setPlayerDepth( playerID, player.getPrimaryDepth().getPosition(), playerID*10, franchiseID);
				}
			}
		}
		
		//offseason requires another draft
		runDraft( state, teams, season, db );
		// The draft above runs only after every retirement is saved, and the next season starts
		// only after the draft.
		state.appendResults( "...completed the offseason, ready for action!" );
		Season.startSeason(leagueName, franchiseID, db, season.getYear());
	}
	
	/**
	 * Assemble all rookies from the seasonID and do a draft
	 * Fill the empty roster slots of each team with new draftees
	 * @param state
	 * @param teams
	 * @param season
	 * @param db
	 */
	public static void runDraft( final State state, Team[] teams, final Season season, DataStore db ) {
		state.appendResults( "\nINITIATING THE DRAFT\nFilling rosters with fresh draft picks:\n");
		
		Options.showProgress("\nFinding all rookies and conducting the draft...");
		//keep track of the added rookies to eventually insert into the db
		//keep a map of profiles to team names
		HashMap<Team, StringBuilder> teamDraftProfiles = new HashMap<Team, StringBuilder>();
		int seasonID = season.getId();

		ArrayList<String[]> names = db.getPlayerNames();
		ArrayList<Player> allRookies = new ArrayList<Player>();
		// Every position group is drafted into the same rookie list, and all of them are saved
		// together below.
		for ( String[] positions : FootballUtils.ALL_POSITION_GROUPS ) {
			draftPosition( positions, teams, allRookies, names, season, db, teamDraftProfiles );
		}
		
		Options.showProgress("\nRoll call for new draftees at team boot camps...");
		Player[] rookies = allRookies.toArray(new Player[allRookies.size()]);
		db.savePlayers( rookies );
		db.savePlayerTotals( rookies );
		
		//save the new players' depth charts
		try {
			// A failed save is only printed, and the roster is still saved afterward.
			db.saveDepthCharts( rookies, season.getFranchiseID() );
		} catch (AbortException e) {
			e.printStackTrace();
		}
		db.savePlayerRoster(rookies, seasonID);

		Options.showProgress("\nFinalizing the draft...");
		
		//print the state results from teams
		for ( Team team : teamDraftProfiles.keySet() ) {
			state.appendResults( teamDraftProfiles.get(team).toString() );
		}
		Options.hideProgress();
	}
	
	/**
	 * Promote existing players to open depth slots and fill the remaining slots
	 * of each position with new rookies
	 */
	private static void draftPosition( final String[] positions, final Team[] teams, ArrayList<Player> allRookies,
										final ArrayList<String[]> names, final Season season, DataStore db,
										HashMap<Team, StringBuilder> drafts ) {
		final int namesAmount = names.size();		
		Season rookieSeason = new Season();
		// Rookie traits are copied from the pool stored under season 1.
		rookieSeason.setId( 1 );
		
		for( String position : positions ) {
			ArrayList<Player> players = db.getPlayers( position, season );//get all players
			// A position with no current players is skipped, and no team gets rookies for it.
			if ( players.size() <= 0 ) {
				FootballUtils.printDebug("could not find players for pos " + position + " in seasonID " + season.getId());
				continue;
			}
			
			//get rookie pool for this position
			ArrayList<Player> rookies = db.getPlayers( position, rookieSeason );
			final int rookiesCount = rookies.size();
			
			for ( final Team team : teams ) {
				
				// Depth restarts at 1 for each team and position.
				int depth = 1;
				// One feed per team is shared across all position groups, so the header is written
				// only once.
				StringBuilder draftFeed = drafts.get(team);
				if ( draftFeed == null ) {
					draftFeed = new StringBuilder();
					drafts.put( team, draftFeed );
					draftFeed.append( "ROOKIES FOR TEAM " );
					draftFeed.append( team.getName() );
					draftFeed.append( "\n" );
				}
				
				ArrayList<Player> teamPlayers = filterPlayersByTeam( players, team.getTeamID(), 0 );
				for ( Player player : teamPlayers ) {
					final PlayerDepth primaryDepth = player.getPrimaryDepth();
					int origDepth = primaryDepth.getDepth();
					// Players keep their list order and take slots 1, 2, 3 and so on. With players
					// at depths 2 and 3 and defaultCount 3, they move to 1 and 2, and one rookie
					// fills slot 3. Only the stored depth is updated; the depth object is left as it
					// is.
					if( origDepth > depth ) {
						//move this one to a higher slot
						draftFeed.append("Promoting ");
						draftFeed.append(player.getName());
						draftFeed.append(" from level ");
						draftFeed.append(primaryDepth.getDepth());
						draftFeed.append(" to ");
						draftFeed.append(depth);
						draftFeed.append(" for position ");
						draftFeed.append(position);
						draftFeed.append("\n");
						db.setPlayerDepth(player.getId(), position, depth, season.getFranchiseID());
					}
					depth++;
				}
				
				// When the team already holds defaultCount or more players here, no rookie is
				// added.
				for (int level = depth; level <= defaultCount; level++) {
					Player p = new Player();
					//randomly select a rookie to use for traits
					Player template = rookies.get(FootballSim.randomIndex( rookiesCount ));
					p.setHands(template.getHands());
					p.setFeet(template.getFeet());
					p.setBuild(template.getBuild());
					p.setSmarts(template.getSmarts());
					p.setTotStats(db.getPlayerGameStat(template.getId(), 1));
					p.setTeam(team.getName());
					p.setTeamID( team.getTeamID() );
					p.setLeague( team.getLeagueName() );
					p.addDepth(position, level);
					// First name from column 0 and last name from column 1 of two separately
					// chosen rows.
					String name = names.get(FootballSim.randomIndex( namesAmount ))[0] + " " + names.get(FootballSim.randomIndex( namesAmount ))[1];
					p.setName(name);
					allRookies.add( p );
					draftFeed.append(position.toUpperCase());
					draftFeed.append(level);
					draftFeed.append(": ");
					draftFeed.append(p.getName());
					draftFeed.append("\n");
				}
			}
		}
	}
	
	/**
	 * Keeps only players on the given team with the given status, in their original order.
	 */
	private static ArrayList<Player> filterPlayersByTeam(ArrayList<Player> players, int teamID, int status) {
		ArrayList<Player> filtered = new ArrayList<Player>();
		for (Player player : players) {
			if ( player.getTeamID() == teamID 
					&& player.getStatus() == status ) 
				filtered.add( player );
		}
		
		return filtered;
		
	}

	// //////////////////////////////////
	// GETTERS
	// //////////////////////////////////
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLeagueName() {
		return leagueName;
	}
	
	public int getTeamID() {
		return teamID;
	}

	// //////////////////////////////////
	// SETTERS
	// //////////////////////////////////

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	
	public static void setDefaultCount(int defaultCount) {
		Franchise.defaultCount = defaultCount;
	}
}
