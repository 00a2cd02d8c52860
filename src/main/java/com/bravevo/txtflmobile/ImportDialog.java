/*
 * A dialog that downloads a league's CSV files from the configured league server and writes them
 * into the local database. Creating the dialog starts DescriptionTask, which reads the description
 * file's second row (author, description, version). It compares that version with any stored
 * league to choose a full import, an update, or a disabled import button when the versions match.
 * The import button runs ImportTask inside one database transaction. A full import loads leagues,
 * teams, seasons, penalties and players. An update reloads only players, merges them by name and
 * position, and stores the new version. isUpdate is set only when the description finishes, so an
 * earlier import runs as a full one.
 */
package com.bravevo.txtflmobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.DataImporter;
import com.bravevo.txtfl.League;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.Team;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>Description: Dialog used to import a league, its teams and players from CSV files. </p>
 */
public class ImportDialog extends Dialog {

	
    /**
     * Needed for analytics events and exception reports.
     */
    private TxtflMobileApplication app = null;
	private TextView titleView = null;
	private TextView authorView = null;
	private TextView versionView = null;
	private TextView currentVersionView = null;	
	private TextView descriptionView = null;
	/**
	 * Lets the description scroll until show() swaps in link handling.
	 */
	private MovementMethod movementMethod = ScrollingMovementMethod.getInstance();
	private Button importButton = null;
	private Button cancelButton = null;
	private ProgressBar progressBar = null;

	/**
	 * The league database. ImportTask writes through its SQLiteDatabase so every write shares one
	 * transaction.
	 */
	private TxtflDatabase leagueStore = null;
	private Activity activity = null;

	private boolean imported = false;
	private String leagueName = null;	
	private String author = null;
	private String description = null;
	/**
	 * Third field of the description row. After an update it is written to the league's Version
	 * column.
	 */
	private String remoteVersion = null;
	/**
	 * Shown as "-" when the stored version is null or "0".
	 */
	private String localVersion = null;
	/**
	 * Every file URL is built as basePath + leagueName + suffix, for example "-players.csv".
	 */
	private String basePath = "";

	private DescriptionTask descriptionTask = null;
	private ImportTask importTask = null;
	
	/**
	 * leagueName with underscores turned into spaces. It stays null until the description loads
	 * and is then the key for the Leagues row that an update rewrites.
	 */
	private String displayName = null;
	/**
	 * Stays -1 until an import runs. doInBackground sets 0 at start and 1 only after every step
	 * succeeds, and onPostExecute branches on this field, not on the task result.
	 */
	private int resultCode = -1;
	private boolean isUpdate = false;
		
	
	/**
	 * The context must be an Activity whose Application is a TxtflMobileApplication, since both
	 * are cast.
	 */
	public ImportDialog( Context context, String name, TxtflDatabase store ) {

		super( context );
		
		this.activity = (Activity) context;
		this.app = (TxtflMobileApplication) activity.getApplication();		
		this.leagueName = name;
		this.leagueStore = store;
	}

	@Override
	public void onCreate( Bundle state ) {
		super.onCreate( state );
		
		setContentView( R.layout.import_dialog );
		setTitle( "Import League" );

		progressBar = (ProgressBar) findViewById( R.id.import_dialog_progress );
		
		titleView = (TextView) findViewById( R.id.import_dialog_title_tv );
		// For example, "My_League" is shown as "My League".
		titleView.setText( leagueName.replace( '_', ' ' ) );
		
		authorView = (TextView) findViewById( R.id.import_dialog_author_tv );

		versionView = (TextView) findViewById( R.id.import_dialog_version_tv );
		
		currentVersionView = (TextView) findViewById( R.id.import_dialog_versionCurr_tv );

		descriptionView = (TextView) findViewById( R.id.import_dialog_description_tv );
		descriptionView.setMovementMethod( movementMethod );

		importButton = (Button) findViewById( R.id.import_dialog_import_btn );
		importButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {

				// A fresh task is made on each click because an AsyncTask runs only once.
				// onPreExecute disables the button so a second import cannot start.
				importTask = new ImportTask();
				importTask.execute();
			}
		});
		
		cancelButton = (Button) findViewById( R.id.import_dialog_cancel_btn );
		cancelButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				
				// Both tasks poll isCancelled() between steps and abort through AbortException, so
				// cancelling stops them at the next check.
				if( descriptionTask != null )  				
					descriptionTask.cancel( true );
				
				if( importTask != null )
					importTask.cancel( true );
				
				dismiss();
			}
		});
		
		// The description fetch starts as soon as the dialog is created. It must finish before an
		// import knows whether it is an update.
		descriptionTask = new DescriptionTask();
		descriptionTask.execute();
	}

	private void trackEvent( String action ) {

		// The event label is the league name plus the action suffix, for example
		// "My_League_start".
		MobileUtils.sendAnalyticsEvent(
				app, 
				activity.getString( R.string.import_dialog ), 
				activity.getString( R.string.tracker_cat_download ),
				activity.getString( R.string.tracer_action_click ),
				leagueName + action );
		}
	
    @Override
    public void show() {

        // Dialog.show() runs onCreate on first display, so setting the method after super.show()
        // overrides the scrolling method set there.
        super.show();

        // Make the description link clickable
        descriptionView.setMovementMethod( LinkMovementMethod.getInstance() );
    }
   
	/**
	 * @return True if the league has been imported, otherwise false.
	 */
	public boolean isImported() {		
		return imported;
	}
	
	/**
	 * Sets whether the league has been imported.
	 */
	public void setImported( boolean val ) {
		imported = val;
	}
	
	/**
	 * @param path Base path from which to download file.
	 */
	public void setBasePath( String path ) {
		this.basePath = path;
	}

	/**
	 * Null until the description has loaded.
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Async task to import the league files.
	 */
	private class ImportTask extends ProgressTask<Void,Integer,Integer> {
		
		
		@Override
		protected void onPreExecute() {

			importButton.setEnabled( false );
			Toast.makeText( getContext(), R.string.import_dialog_import_start, Toast.LENGTH_SHORT ).show();	        
		}
			
		@Override
		protected Integer doInBackground( Void... params ) {
			
			SQLiteDatabase dbase = leagueStore.getDatabase(); 
			Integer result = null;						
			// Marks an attempt, so every early return or caught error ends with the error toast.
			resultCode = 0;
						
			trackEvent( "_start" );
			
			// Writes commit only if setTransactionSuccessful is reached. Early returns and caught
			// errors leave it unmarked, so endTransaction rolls everything back.
			dbase.beginTransaction();
		
			try {
				
				// If not an update, need leagues & seasons
				
				if( ! isUpdate ) {

					// Each URL gets a timestamp query from fetchLeagueFile. A missing leagues file
					// ends the import with no writes kept.
					BufferedReader in = MobileUtils.fetchLeagueFile( getContext(), basePath + leagueName + "-leagues.csv" );
					if( in == null )
						return result;

					Log.d( "ImportDialog", "Importing leagues..." );
					League[] leagues = DataImporter.readLeagues( in, leagueStore, false );
					if( leagues ==  null || leagues.length == 0 )
						return result;					
					
					checkCancelled();
					leagueStore.saveLeagues( leagues );
					publishProgress( 5 );		
					
					ContentValues values = new ContentValues();
					values.put( "Changed", 2 );
					dbase.update(
							"Leagues", 
							values,
							"LeagueName = ?",
							new String[]{ leagues[0].getName() } );
										
					in = MobileUtils.fetchLeagueFile( getContext(), basePath + leagueName + "-teams.csv" );
					if( in == null )
						return result;

					Log.d( "ImportDialog", "Importing teams..." );
					checkCancelled();
					Team[] teams = DataImporter.readTeams( in, leagueStore );
					if( teams == null || teams.length == 0 )
						return result;
					
					teams[0].prepare();

					publishProgress( 10 );		
					
					// Seasons and penalties are optional. Their AbortException is swallowed,
					// including one raised by a cancel here, which the next checkCancelled call
					// detects again.
					try {
						
						in = MobileUtils.fetchLeagueFile( getContext(), basePath + leagueName + "-seasons.csv" );
						Log.d( "ImportDialog", "Importing seasons..." );
						checkCancelled();
						DataImporter.readSeasons( in, leagueStore );
					} catch( AbortException ae ) {					
						// Continue with the remaining files
					}
					
					publishProgress( 15 );

					try {
						
						in = MobileUtils.fetchLeagueFile( getContext(), basePath + leagueName + "-penalties.csv" );
						Log.d( "ImportDialog", "Importing penalties..." );
						checkCancelled();
						DataImporter.readPenalties( in, leagueStore );
					} catch( AbortException ae ) {					
						// Continue with the remaining files
					}					
						
					publishProgress( 15 );
				}				

				// The players file is needed for both full imports and updates.
				BufferedReader in = MobileUtils.fetchLeagueFile( getContext(), basePath + leagueName + "-players.csv" );
				if( in == null )
					return result;
								
				Log.d( "ImportDialog", "Importing players..." );
				checkCancelled();
				startAutoProgress( 1 );
				
				Player[] players = DataImporter.readPlayers( in, leagueStore, ! isUpdate );
				publishProgress( 25 );
					
				if( players == null || players.length == 0 )
					return result;
				
				if( isUpdate ) {
					
					// Update players in the roster with new info

					ArrayList<Player> matchedPlayers = new ArrayList<Player>();
					ArrayList<Player> addedPlayers = new ArrayList<Player>();
					float percentDone = 25;				
					// Spreads progress from 25 to 75 over the players. For example, 100 players
					// add 0.5 each, giving 25.5, 26.0 and so on; the int cast reports 25, 26 and
					// so on.
					float pctIncr = 50f/players.length;			
		
					Player dbPlayer;
					for( Player player: players ) {
							
						// A stored player with the same name and position gets the new data under
						// its existing id, and its old game stats (argument 1) are deleted so they
						// can be saved again below.
						dbPlayer = leagueStore.findPlayerByNamePos( player );
						
						if( dbPlayer != null ) {
							
							player.setId( dbPlayer.getId() );
							leagueStore.insertPlayer( player, 1 );
							dbPlayer.setTotStats( player.getTotStats() );
							leagueStore.deletePlayerGameStats( dbPlayer, 1 );
							matchedPlayers.add( dbPlayer );
						}
						// Player not found in database, must be a new player
						else {
							// Unmatched players are gathered and saved as new rows after the loop.
							addedPlayers.add( player );
						}
								
						percentDone += pctIncr;		
						checkCancelled();
						publishProgress( (int)percentDone );
					}
					
					checkCancelled();
					
					// Saves stats for the stored player objects, which now carry the new totals.
					leagueStore.savePlayerGameStats( matchedPlayers.toArray( new Player[matchedPlayers.size()] ), 1 );
	
					publishProgress( 80 );
					
					checkCancelled();
						
					leagueStore.getSeason( 1 );
					publishProgress( 90 );
					
					checkCancelled();

					leagueStore.savePlayers( addedPlayers.toArray( new Player[addedPlayers.size()] ) );

					leagueStore.savePlayerGameStats( addedPlayers.toArray( new Player[addedPlayers.size()] ), 1 );										
					leagueStore.saveDepthCharts( addedPlayers.toArray( new Player[addedPlayers.size()] ), -1 );
					leagueStore.savePlayerRoster( addedPlayers.toArray( new Player[addedPlayers.size()] ), 1 );
					publishProgress( 98 );
					
					ContentValues values = new ContentValues();
					// Storing the remote version makes the next description check find equal
					// versions and disable the import button.
					values.put( "Version", remoteVersion );
					dbase.update( 
							"Leagues",
							values,
							"LeagueName = ?", 
							new String[]{ displayName } );
					
					publishProgress( 100 );
				}
					
				checkCancelled();
				trackEvent( "_success" );
				result = resultCode = 1;

				dbase.setTransactionSuccessful();
			} 
			catch( AbortException | SQLiteException | IOException excp ) {
	
				excp.printStackTrace();
				MobileUtils.sendException( app, excp, false );
				
				Log.d( "ImportDialog", "league import error" );
				result = resultCode;
			} 
			finally {
				
				// Runs on every exit path, including early returns, so the transaction never stays
				// open.
				dbase.endTransaction();
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate( Integer... progress ) {
			ProgressTask.updateProgress( progressBar, progress );			
		}
	
		@Override
		@TargetApi( Build.VERSION_CODES.ECLAIR )
		protected void onPostExecute( Integer result ) {

			// Success sets imported for callers of isImported(). Either way, onBackPressed then
			// closes the dialog.
			if( resultCode == 1) {

				Toast.makeText(
						getContext(), 
						getContext().getString( R.string.import_dialog_import_end_success ), 
						Toast.LENGTH_LONG ).show();
				
				imported = true;
			}
			else if( resultCode == 0 ) {
				
				Toast.makeText(
						getContext(), 
						getContext().getString( R.string.import_dialog_import_end_err ), 
						Toast.LENGTH_LONG).show();
			}
			
			onBackPressed();			
		}
		
		/**
		 * Shows message that async task was cancelled.
		 */
		@Override
		protected void onCancelled( Integer val ) {

			// AsyncTask calls this instead of onPostExecute after cancel, so the dialog stays open
			// and only the cancel toast shows.
			setStopped( true );
			Toast.makeText(
					getContext(), 
					getContext().getString( R.string.import_dialog_import_end_cancel ), 
					Toast.LENGTH_LONG ).show();
		}
		
		/**
		 * Turns a cancel request into AbortException, which the outer catch treats like any other
		 * failure.
		 */
		private void checkCancelled() throws AbortException {
	    		
			if( isCancelled() ) 
				throw new AbortException( "Import task canceled" );
		}
	};
	
	/**
	 * Async task to load the league description.
	 */
	private class DescriptionTask extends AsyncTask<Void,Integer,Void> {
		
		/**
		 * Read on the UI thread in onPostExecute to choose between filling in the views and
		 * showing the fetch error.
		 */
		private boolean descriptionLoaded = false;
		
		
		@Override
		protected void onPreExecute() {
			
		}
			
		@Override
		protected Void doInBackground( Void... params ) {
	
			publishProgress( -1 );
			
			try {

				trackEvent( "_desc" );
				
				BufferedReader in = MobileUtils.fetchLeagueFile( getContext(), basePath + leagueName + "-description.csv" );
				// A cancel here skips parsing, and descriptionLoaded stays false.
				checkCancelled();
				
				// A missing description file still counts as loaded, leaving author, description
				// and remoteVersion null.
				if( in != null ) {
				
					ArrayList<String> desc = new ArrayList<String>();
									
					try {
						String line = in.readLine();
						while( line !=  null ) {
							
							desc.add( line );
							line = in.readLine();
						}
					}
					finally {
						in.close();
					}
									
					// Skip header row
					
					if( desc.size() > 1 ) {
						
						// Row 0 is the header. For example, the row "ab,Some text,3" gives author
						// "ab", description "Some text" and version "3". A row with fewer than
						// three fields leaves all three null.
						String[] fields = desc.get( 1 ).split( "," );
						
						if( fields.length > 2 ) {
							
							author = fields[0];
							description = fields[1];
							remoteVersion = fields[2];
						}
					}
				}				
							
				publishProgress( 0 );
				descriptionLoaded = true;							
				return null;
			} 
			catch( AbortException ae ) {
					
				ae.printStackTrace();
			}
			catch( IOException ioExcp ) {
	
				ioExcp.printStackTrace();
			}
			
			descriptionLoaded = false;
			return null;
		}
		
		@Override
		protected void onProgressUpdate( Integer... progress ) {
			ProgressTask.updateProgress( progressBar, progress );			
		}
		
		@Override
		protected void onCancelled( Void result ) {	
			
		}
		
		@Override
		protected void onPostExecute( Void result ) {
			
			if( descriptionLoaded ) {
				
				authorView.setText( "Created by: " + author );
				versionView.setText( "Version available: " + remoteVersion );
				descriptionView.setText( description );    
				
	        	displayName = leagueName.replaceAll( "_", " " ); 
	        	League league = leagueStore.getLeague( displayName );
	        	
	        	if( league != null ) {
	        		
	        		localVersion = league.getVersion();

	        		// Three cases: no stored version means an update shown as "-", an equal
	        		// version disables the import, and any other version means an update.
	        		if( localVersion == null || localVersion.equals( "0" ) ) {
	        			
	        			localVersion = "-";
	        			isUpdate = true;
	        		}
	        		else if( localVersion.equals( remoteVersion ) ) {	        				        		
	        			importButton.setEnabled( false );
	        		}
	        		else {
	        			isUpdate = true;
	        		}
	        			        		
	            	currentVersionView.setText( "Your version: " + localVersion );    

					// Reached only for a league already stored, so the button reads as an update
					// even when it has been disabled.
					importButton.setText( R.string.import_dialog_importUpdate );				
					
					DataImporter.setDefaultLeagueName( displayName );
	        	}
	        	else {	        		
	        		// No stored league: isUpdate stays false, so the import loads all files.
	        		currentVersionView.setVisibility( View.GONE );
	        	}
			}
			else {
				Toast.makeText(
						getContext(),
						getContext().getString( R.string.import_dialog_fetch_err ), 
						Toast.LENGTH_LONG ).show();
			}
		}
		
	    private void checkCancelled() throws AbortException {
    		
    		if( isCancelled() ) 
    			throw new AbortException( "Description task canceled" );
	    }
	};
}
