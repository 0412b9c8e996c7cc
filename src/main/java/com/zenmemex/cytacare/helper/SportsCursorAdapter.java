/*
 * Binds list rows for a sports listing in one of three forms, chosen by the tab name given at
 * construction. The "cause" tab shows a cause title and the "Channel" tab shows a channel number
 * and logo. Any other tab shows a programme's title, cause, channel and start time. Logos load
 * from the app's external files directory; a missing one is downloaded through AQuery when online,
 * with a banner image as fallback. Language and online state are read once in the constructor and
 * reused for every row.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zenmemex.cytacare.R;

import java.io.File;

public class SportsCursorAdapter extends SimpleCursorAdapter implements Filterable{
	
	private final ConnectionChecker connectivity;
	/**
	 * Captured once at construction; the logo callback re-reads it only while it is false.
	 */
	private boolean online;
	private final int 		layout;
	/**
	 * selectedTab is matched case-sensitively against "cause" and "Channel"; any other value gets
	 * the programme layout.
	 */
	private final String    selectedTab,language;

	public SportsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String selectedTab) {
		// With flags of 0, no content observer is registered on the cursor.
		super(context, layout, c, from, to,0);
		this.layout 		 = layout;
		this.selectedTab	 = selectedTab;
		
		SharedPreferences 	 prefs			= PreferenceManager.getDefaultSharedPreferences(context);	
		language							= prefs.getString("lang", "en"); 	
		connectivity 						= new ConnectionChecker(context);
		connectivity.isInternetAvailable();
		online								= connectivity.getStatus();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {		  
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the list view attaches the row itself.
		return inflater.inflate(layout, parent, false);
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor c) {
		
		String title;
		if (selectedTab.equals("cause")){  	
			title = c.getString(c.getColumnIndex("cause"));
			// An empty cause stands for all causes and is shown as the localized "all" label.
			if (title.isEmpty()){
				title = context.getString(R.string.all);
			} 
			
			TextView ListItemTitle = (TextView) view.findViewById(R.id.title);
			ListItemTitle.setText(title);
			
		} else if (selectedTab.equals("Channel")) {
			String 		channelName,channelNo,logofilename,channelLogo;
			TextView 	ChannelNo;
			
        	channelNo  		 = c.getString(c.getColumnIndex("channelNo"));
        	logofilename 	 = c.getString(c.getColumnIndex("logofilename"));
        	channelLogo  	 = c.getString(c.getColumnIndex("channelLogo"));
        	if (language.equals("gr"))
				channelName  = c.getString(c.getColumnIndex("channelName_el"));
			else
				channelName  = c.getString(c.getColumnIndex("channelName_en"));
        	
        	ChannelNo 		= (TextView) view.findViewById(R.id.channelno);
        	
			if (channelNo!=null)
				ChannelNo.setText(context.getString(R.string.channel)+" "+channelNo);
			else
				ChannelNo.setText("");
						
			/**-------------------------------------------------------------
			 |																|
			 |	 Load channel logo into ImageView, downloading it if missing	|
			 |																|
			 -------------------------------------------------------------**/	
			// Instantiate AQuery object to the view
			
			AQuery aq = new AQuery(view);
			// The path is the external files directory plus the channellogopath prefix and the
			// logo file name.
			File channellogo = new File(context.getExternalFilesDir(null),context.getString(R.string.channellogopath)+logofilename);
			
			/** Load channelLogo from the local file **/
			aq.id(R.id.channelLogo).image(channellogo, true, 0, new BitmapAjaxCallback() {
				
				public void callback(String url, final ImageView imageView, final Bitmap bitmap, final AjaxStatus status) {
					
				    if (bitmap != null) {
				        imageView.setImageBitmap(bitmap);
				    } else {
				    		if (!online)
				    			online = connectivity.getStatus();
				    		// A download needs both a network and a file name to save under;
				    		// otherwise the banner is shown.
				    		if (online && logofilename!=null && !logofilename.isEmpty()) {				    			
								final File channellogopath = context.getExternalFilesDir(null);
								File channellogo = new File(channellogopath, context.getString(R.string.channellogopath)+logofilename);
								AQuery aq=new AQuery(context);
								// AjaxCallback.setTimeout is static, so this 5000 ms timeout
								// applies to later AQuery requests in general, not just this one.
								AjaxCallback.setTimeout(5000);
								//Download channel logo for the first time
								aq.download(channelLogo, channellogo, new AjaxCallback<File>(){

									@Override
									public void callback(String url, File logo, AjaxStatus status) {
										
										if(logo!=null){
											BitmapFactory.Options options = new BitmapFactory.Options();
											// ARGB_8888 decodes at full colour depth, four bytes
											// per pixel.
											options.inPreferredConfig = Bitmap.Config.ARGB_8888;
											Bitmap bmp = BitmapFactory.decodeFile(logo.getAbsolutePath(),options);
											imageView.setImageBitmap(bmp);
											Log.i("logatag", "new ChannelLogo: "+logo.getName()+" downloaded");
										} else { 
											// the image has not properly downloaded
											Log.e("logatag", url
													+ " Download Failed, STATUS => Http ResponceCode: "
													+ status.getCode() + " "
													+ status.getMessage()
													+ " , ErrorSource: " + status.getSource()
													+ " [NETWORK(1), DATASTORE(2), FILE(3), MEMORY(4)]" );
											Log.w("logatag", "CytaVision Banner loaded instead");
											// A failed download leaves the row with the banner
											// rather than an empty image.
											imageView.setImageResource(R.drawable.cytavision_banner); //load the CytaVision banner
										} 
									} 
								});
								
				    		} else {
				    			Log.w("logatag","ChannelLogo for Channel: "+channelName+" not found, CytaVision Banner loaded instead");
				    			imageView.setImageResource(R.drawable.cytavision_banner); //load the CytaVision banner
				    		}
				    }
				}
		    });
		}else {	
			
			String 		channelNo, cause;
			String      startTime;
			    /** Fetch data from cursor **/
				title 	     = c.getString(c.getColumnIndex("title"));
				cause 		 = c.getString(c.getColumnIndex("cause"));
				channelNo  	 = c.getString(c.getColumnIndex("channelNo"));
				startTime    = c.getString(c.getColumnIndex("StartTime"));
				
				// Empty start times get a zeroed placeholder so the fixed-position substrings
				// below cannot run past its end; it shows as time 00:00 and date 00-00-0000.
				if (startTime.length()==0)
					startTime = "0000-00-00 00:00:00";
			
				/**------------------------------**/ 
				/*	        View Items             */
				/**------------------------------**/
		        TextView  channel,start,ListItemTitle,ListItemCause;
			
				ListItemTitle = (TextView) view.findViewById(R.id.title);
		        ListItemCause = (TextView) view.findViewById(R.id.cause);
		        channel 	= (TextView) view.findViewById(R.id.channel);
		        start 		= (TextView) view.findViewById(R.id.start);
		        			
		        /** Place data at their proper view **/
		        if (title!=null)
		        	ListItemTitle.setText(title);
		        else 
		        	ListItemTitle.setText("");
		        
		        if (cause!=null)
		        	ListItemCause.setText(cause);
		        else 
		        	ListItemCause.setText("");
		        
		        if (channelNo!=null)
		        	channel.setText(context.getString(R.string.channel)+" "+channelNo);
		        else 
		        	channel.setText("");
		        
		        // HH:mm part of the start time, date shown as dd-MM-yyyy
		        String time  = startTime.substring(11, 16);
		        // The loop prepends each date part: yyyy, MM and dd build "yyyy-", then
		        // "MM-yyyy-", then "dd-MM-yyyy-"; the substring on the setText line drops the
		        // trailing dash.
		        String[] dateParts = startTime.substring(0, 10).split("-");
				String reversedDate="";
				for(String part : dateParts){
				    reversedDate = part+"-"+reversedDate;
				}
		        start.setText(context.getString(R.string.time)+" "+time+" - "+context.getString(R.string.date)+" "+reversedDate.substring(0, reversedDate.length()-1));
		       
		}
    }	 
}
