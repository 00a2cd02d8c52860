package com.bravevo.txtflmobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.FootballUtils;
import com.bravevo.txtfl.State;
import com.bravevo.txtfl.Styling;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MobileUtils {

	
	public static void applyStyling( State state, TextView tv ) {
		
		if( tv == null )
			return;
		
		// The text must be spannable for the cast below to work.
		tv.setText( state.getResults(), TextView.BufferType.SPANNABLE );			
		Spannable span = (Spannable)tv.getText();
		int len = span.length();
		int start, end;
		Styling styling;
		ArrayList<Styling> allStyles = state.getStyles();

		for( int i=0; i<allStyles.size(); i++ ) {
			
			styling = allStyles.get( i );
			start = styling.getStart();
			end = styling.getEnd();
			
			// Ends past the text are clipped to its length. Empty or inverted ranges are then
			// skipped.
			if( end >= len )
				end = len;
										
			if( end > start ) {
				
				int style = styling.getStyle();
				int color = styling.getColor();
				float size = styling.getSize();

				// A style or color of -1 means that attribute is left unset for the range.
				if( style != -1 ) {
				
					span.setSpan(
						new StyleSpan( styleToSpanFlag( style )),
						start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				}
				
				if( color != -1 ) {
				
					span.setSpan(
						new ForegroundColorSpan( styleToColor( color ) ),
						start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				}
							
				// Rejects zero, negative, NaN and infinite sizes.
				if( size > 0 && size < Float.POSITIVE_INFINITY ) {
					span.setSpan( new RelativeSizeSpan( size ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				}
			}
		}
	}
	
	/**
	 * Map the styling value to an Android.graphics.Typeface span flag.
	 */
	public static int styleToSpanFlag( int style ) {

		// Codes 0 to 3 map to normal, bold, italic and bold italic; any other code returns -1.
		int spanFlag = -1;
		
		switch( style ) {

			case 0:
				spanFlag = Typeface.NORMAL;
				break;

			case 1:
				spanFlag = Typeface.BOLD;
				break;					
						
			case 2:
				spanFlag = Typeface.ITALIC;
				break;

			case 3:
				spanFlag = Typeface.BOLD_ITALIC;
				break;
				
			default:
				break;
		}

		return spanFlag;
	}
	
	/**
	 * Map the styling value to an Android color.
	 */
	public static int styleToColor( int cType ) {
		
		// Unknown codes fall through to opaque white.
		int color = 0;
		
		switch( cType ) {
			
			case 1:
				color = Color.rgb( 65, 105, 255 );
				break;
					
			case 3:
				color = 0xFF00FF00;
				break;
					
			case 2:
				color = 0xFFFF0000;
				break;
					
			case 4:
				color = 0xFFFFFF00;
				break;
					
			case 0:
				color = 0xFF000000;
				break;
					
			default: 
				color = 0xFFFFFFFF;				
				break;
		}
		
		return color;
	}
	
	/**
	 * @param activity The Android activity.
	 * @param data Data to set in the list adapter.
	 * @param view UI list control.
	 */
	public static void setListAdapter( 
			final Activity activity, 
			final String[] data,
			final ListView view 
		){
		
		if( view != null ) {
    		
			view.setAdapter( 
				new ArrayAdapter<String>( 
					activity,
					R.layout.row, 
					R.id.rowtv, 
					data ));
		}		
	}	
	
	/**
	 * @param activity The Android activity.
	 * @param data Data to set in a list adapter.
	 * @param views UI list controls, where data is divided manually based on array order.
	 */
	public static void setListAdapters( 
			final Activity activity, 
			final String[] data,
			final ListView[] views 
		){
		
		if( views != null ) {

			int nLists = views.length;			
			 
			// Each list i takes the group stored under key i. A missing key leaves list null and
			// throws below.
			HashMap<Integer,ArrayList<String>> allLists = FootballUtils.groupByColumn(
					data, 
					nLists );
			ArrayList<String> list;
    		
			for( int i=0; i<nLists; i++ ) {

				list = allLists.get( i );
				
				views[i].setAdapter( 
					new ArrayAdapter<String>( 
						activity,
						R.layout.row, 
						R.id.rowtv, 
						list.toArray( new String[list.size()] ) ));
			}
		}		
	}	
	
	/**
	 * @param views UI list controls, where data is divided manually based on array order.
	 */
	public static void clearListAdapters( final ListView[] views ) {
		
		// Unlike setListAdapters, a null array throws here.
		for( ListView listView: views ) {
			
			listView.setAdapter( null );
		}
	}	

	/**
	 * Converts objects in a collection into objects of a different type.
	 */
	public static<T> ArrayList<T> castAll( Class<? extends T> clazz, Collection<?> source ) {
	
		// Throws ClassCastException at the first element that is not a clazz; null elements pass
		// through as null.
		ArrayList<T> target = new ArrayList<T>( source.size() );
	    for( Object object: source )
	    	target.add( clazz.cast( object ) );
	    
	    return target;
	}
	
	/**
	 * @return Path to save files to on external storage.
	 */
	public static String getStorageDir( Context context ) {
		
	    // Check if external storage is available
	    
		String state = Environment.getExternalStorageState();
	    // Returns "" rather than null when storage is not mounted or the directory is missing, so
	    // callers must test for the empty string.
	    if( Environment.MEDIA_MOUNTED.equals( state ) ) {
	    	
	        File dir = context.getExternalFilesDir( null );
	        if( dir != null  ) {
	        	
		        if( dir.exists() )
					return dir.getPath();	       
	        }
	        
            Log.d( "LibTxtflMobile", "Unable to create external directory" );       
            return "";
	    }
	    
	    return "";
	}
	
	/**
	 * @param context The application context.
	 * @param fileName Path to file located in app package.
	 * @return File contents, or empty if not found.
	 */
	public static CharSequence readAsset( Context context, String fileName ) {
		
		BufferedReader fileReader = null;
		// Any IOException, including a missing asset, yields the empty string. The reader is
		// always closed.
		CharSequence result = "";
		
		try {
			
			fileReader = new BufferedReader( 
	        		new InputStreamReader( context.getAssets().open( fileName ) ) );
			
	        result = FootballUtils.readAll( fileReader );
		}
        catch( IOException ioExcp ) {
        	// Fall back to empty contents
        }
		finally {

            closeQuietly( fileReader );
		}
		
		return result;
	}
	
    /**
     * Accepts null. A failure to close is dropped.
     */
    public static void closeQuietly( Closeable closeable ) {
        
    	try {
	        if( closeable != null ) {
	        	
	            closeable.close();
	        }
        } 
        catch (IOException ioe) {
        	// Ignore close failures
        }
    }
	
    /**
     * @param size The desired factor that image should be scaled by.
     * @param resId The resource ID of the image.
     * @return The scaled bitmap.
     */
	public static Bitmap loadScaledBitmap( Context context, int size, int resId ) {
 
		// Decode with the given sample size
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    // Decodes at 1/size per side; for example, 2 gives half the width and height and a quarter
	    // of the pixels. Values below 1 act as 1.
	    bmOptions.inSampleSize = size;
		
	    return BitmapFactory.decodeResource( 
	    		context.getResources(), 
	    		resId, 
	    		bmOptions ); 
	}
	
	/**
	 * @param path File URL path, under the league server setting's address
	 * @return File opened as a reader.
	 */
	public static BufferedReader fetchLeagueFile( Context context, String path ) throws AbortException {
     
		String server = android.preference.PreferenceManager.getDefaultSharedPreferences( context ).getString(
				context.getString( R.string.prefs_league_server ), context.getString( R.string.prefs_league_server_default ) );
		// Add a timestamp query parameter
    	return FootballUtils.openUrlReader( server + path + "?" + System.currentTimeMillis() );
	}
	
	/**
	 * Send Google Analytics screen and action event.  
	 */
	public static void sendAnalyticsEvent(
			final TxtflMobileApplication app,
			final String screenName, 
			final String category, 
			final String action, 
			final String label ) {
		
		Tracker tracker = app.getTracker( TxtflMobileApplication.TrackerName.APP_TRACKER );

		tracker.setScreenName( screenName );
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );				
		
		tracker.send( new HitBuilders.EventBuilder().setCategory( category ).setAction( action ).setLabel( label ).build() );
	
		tracker.setScreenName( (String) null );
	}
	
	/**
	 * Send Google Analytics exception event.  
	 */
	public static void sendException( final TxtflMobileApplication app, final Exception excp, final boolean fatal ) {
		
		Tracker tracker = app.getTracker( TxtflMobileApplication.TrackerName.APP_TRACKER );

		tracker.send(
			new HitBuilders.ExceptionBuilder()
				.setDescription( 
					new StandardExceptionParser( app, null )
						.getDescription( Thread.currentThread().getName(), excp ))
				.setFatal(fatal)
				.build() );
	}	
	
	public static void ignore( String tag, String message ) {}
}
