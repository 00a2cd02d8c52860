/*
 * Fetches the saved statistics for a finished game and shows them in a modal alert with small
 * monospace text, or shows a short error toast when there are none. The boolean result tells the
 * caller which of the two happened.
 */
package com.bravevo.txtflmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevo.txtfl.Game;

/**
 * <p>Description: Dialog displays that display information about a completed game. </p>
 */
public class GameSummaryDialogs {

	
	public static boolean showGameSummary( Context context, String gameID ) {
		
		CharSequence summary = Game.readGameStats( gameID );		
		// Converting to a String lets a null summary and an empty one both fall through to the
		// error toast.
		String result = summary != null ? summary.toString() : null;			
	
		if( result != null && !result.equals( "" ) ) {
		
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
			dialogBuilder.setTitle( String.format(context.getString( R.string.game_summary_title ), gameID ) );
			// The back key will not close the dialog, so the OK button, which has no listener and
			// just dismisses, is the only way out.
			dialogBuilder.setCancelable( false );
			dialogBuilder.setPositiveButton( R.string.ok, null );
			dialogBuilder.setMessage( result );
			
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
	
			// The message view is looked up after show(), because that call builds the dialog's
			// content views.
			TextView messageText = (TextView) dialog.findViewById( android.R.id.message );
			messageText.setTypeface( Typeface.MONOSPACE );
	        messageText.setTextSize( 12 );
	        
	        return true;
		}
		else {
			Toast.makeText( context, R.string.game_summary_err, Toast.LENGTH_SHORT ).show();	        		
			return false;
		}
	}
}
