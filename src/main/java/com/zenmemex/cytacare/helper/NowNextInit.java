/*
 * Decides, when created, whether the cached now/next TV schedule is stale, then runs a background
 * task that refills it, refreshes only its remaining-time and progress columns, or does nothing.
 * onCreate compares the current Nicosia wall-clock time with a stored earliest end time and a
 * stored last-update stamp, sets the upToDate and updateActionNeeded flags, and starts
 * RemoteDataTask. The task reads those flags, the shared ConnectionChecker and language, and
 * writes progsadded. When it finishes, it either shows an empty-schedule or connectivity alert, or
 * passes a new CytavisionTv_NowNext_Tabs_Frag to the main activity's performTransaction.
 */
package com.zenmemex.cytacare.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.CytavisionTv_NowNext_Tabs_Frag;
import com.zenmemex.cytacare.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NowNextInit extends Fragment {

	private 	  ConnectionChecker  	   connectivity;
	private 	  String   	 		   language;
	private 	  Dialog 	 			   progressDialog;
	/**
	 * Count returned by the last table fill that ran; it stays 0 when no fill runs, and
	 * onPostExecute reads it together with upToDate to choose between an alert and the schedule
	 * tabs.
	 */
	private 	  int 	     		       progsadded = 0;
	/**
	 * True when the stored earliest end time is still ahead of now, so no download is needed and
	 * the task may run without internet.
	 */
	private 	  boolean  				   upToDate = false;
	/**
	 * Set only when upToDate holds and the last stamp is over 55 seconds old or equal to now; it
	 * selects the column-update branch of the task.
	 */
	private 	  boolean  				   updateActionNeeded = false;
	private 	  String 				   URL_now=null,URL_next=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this the host does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.startup, container, false);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu); 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs 					= PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Only "gr" switches to the Greek feeds later; any other value, including the default,
		// uses English.
		language 									= prefs.getString("lang", "en"); 
					
		// Both stored values default to empty, which fails to parse and falls back to the current
		// time below, so an empty minEndTime forces a full init.
		String minEndTime  				= prefs.getString(getString(R.string.tvNowMinEndTime), "");
		String tvNowLastUpdatedTime 	= prefs.getString(getString(R.string.tvNowLastUpdatedTime), "");
        SimpleDateFormat startTimeFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        
        Date currTimeDate,minEndTimeDate,lastCurrTimeDate;
        Time now 					= new Time();
 	   		 now.setToNow();
 	   		 // The string below is built from Nicosia wall-clock fields, whatever the device time
 	   		 // zone.
 	   		 now.switchTimezone("Asia/Nicosia");

 	   	// Fields are not zero-padded and Time months are 0-based, hence the +1; month 0 becomes 1
 	   	// and a minute of 7 stays "7", which the formatter still parses.
 	   	String currTime 			= String.valueOf(now.year)+"-"+String.valueOf((now.month+1))+"-"+String.valueOf(now.monthDay)+" "+
 							          String.valueOf(now.hour)+":"+String.valueOf(now.minute)+":"+String.valueOf(now.second);
 	   	try{
	   		currTimeDate 					= startTimeFormat.parse(currTime);
	   	}catch(ParseException e){
	   		Log.e("logatag", "Error parsing currTimeDate, currTime: "+currTime+"startTimeFormat: "+"yyyy-MM-dd HH:mm:ss");
	   		currTimeDate					= new Date(); // Default value = now
	   	}
	   	try{
	   		minEndTimeDate 					= startTimeFormat.parse(minEndTime);
	   	}catch(ParseException e){
	   		Log.e("logatag", "Error parsing minEndTimeDate, minEndTime: "+minEndTime+"startTimeFormat: "+"yyyy-MM-dd HH:mm:ss");
	   		minEndTimeDate					= currTimeDate; // Default value =  currTime
	   	}
	   	try{
	   		lastCurrTimeDate 				= startTimeFormat.parse(tvNowLastUpdatedTime);
	   	}catch(ParseException e){
	   		Log.e("logatag", "Error parsing lastCurrTimeDate, tvNowLastUpdatedTime: "+tvNowLastUpdatedTime+"startTimeFormat: "+"yyyy-MM-dd HH:mm:ss");
	   		lastCurrTimeDate				= currTimeDate; // Default value =  currTime
	   	}
        
        // The schedule counts as stale when now is at or past the earliest end time; an equal time
        // also counts as stale.
        if (currTimeDate.compareTo(minEndTimeDate)>=0){   
        	Log.i("logatag", "NEED TvNowNext Init");
        	upToDate = false; 
        	// Restamps the last-update time so the next 55-second check measures from this refill.
        	prefs.edit().putString(getString(R.string.tvNowLastUpdatedTime), currTime).commit();
        }
        else { 			
        	Log.i("logatag", "NO need for TvNowNext Init");
        	upToDate = true;
        	
        	/** Check if we need to update remTime && progress
        	 *  columns in tblTvNow, if were last updated > 55 sec
        	 *  before.
        	 */
        	long timeDiff = currTimeDate.getTime() - lastCurrTimeDate.getTime();
        	if (timeDiff > 55000 || timeDiff==0 ){
        		Log.i("logatag", "NEED to update remTime && progress columns in tblTvNow");
        		updateActionNeeded = true;
        		prefs.edit().putString(getString(R.string.tvNowLastUpdatedTime), currTime).commit();
        	} else {
        		Log.i("logatag", "NO need to update remTime && progress columns in tblTvNow"
        				       + "\nLast Updated : "+timeDiff/1000+" seconds ago!!");
        		updateActionNeeded=false;
        	}
        }
		
		connectivity = new ConnectionChecker(getActivity());
		connectivity.isInternetAvailable();
		// Runs the task when online, or offline when data is current, since that path needs no
		// network; otherwise the user gets a toast plus the connectivity alert and nothing loads.
		if(connectivity.getStatus() || upToDate)
	           new RemoteDataTask().execute();
	        else {
	        	Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				//Show the regular Online Alert
				alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(),connectivity.getAlertMsg(), false,getActivity(),true,false);
			}
		
	}
	
	/**
	 * Runs the chosen refresh off the main thread, then picks the next screen on the main thread
	 * from the flags set in onCreate.
	 */
	private class RemoteDataTask extends AsyncTask<Void, String, Void> {
    	
    	protected Void doInBackground(Void... params) {
       	    	 
    		if (!upToDate) {
    			/* Fill TvNow table*/
    			if(language.equals("gr")){
    				URL_now 			= "http://data.cytavision.com.cy/xmldataout/channel_program_now_next_xml.php?time=now&lang=el";		
    				URL_next 			= "http://data.cytavision.com.cy/xmldataout/channel_program_now_next_xml.php?time=next&lang=el";
    			} else {
    				URL_now 			= "http://data.cytavision.com.cy/xmldataout/channel_program_now_next_xml.php?time=now&lang=en";		
    				URL_next 			= "http://data.cytavision.com.cy/xmldataout/channel_program_now_next_xml.php?time=next&lang=en";
    			}
    			// Each feed URL is checked before its fill; the status left after the second check
    			// is the one onPostExecute reads.
    			connectivity.isNetworkAvailable(URL_now);
    			if (connectivity.getStatus()){
    				InitDataBase mInitDataBase  = new InitDataBase(getActivity());
    				progsadded   				= mInitDataBase.filltblTvNow();
    			}
    	       
    			connectivity.isNetworkAvailable(URL_next);
    			if (connectivity.getStatus()){
    				InitDataBase mInitDataBase  = new InitDataBase(getActivity());
    				// Replaces the count from the now table, so progsadded holds the next-table
    				// result when both fills run.
    				progsadded            		= mInitDataBase.filltblTvNext();
    			}
    		} else if (upToDate && updateActionNeeded) {
    			/**---Update remTime && progress columns in tblTvNow---**/
    			DataBaseHelper mDBHelper = new DataBaseHelper(getActivity());
    			mDBHelper.openDataBase();
    			mDBHelper.updatetblTvNow();
    			mDBHelper.close();		
    		}   
    		return null;
    	}

		@Override
		protected void onPreExecute() {
			
			// The status here is still the one from onCreate's internet check. The dialog is
			// dismissed later whenever it was shown, whatever the background checks gave.
			if (connectivity.getStatus()){ // if network is available
				// Indeterminate and non-cancelable, so the user cannot dismiss it with back or an
				// outside touch while the task runs.
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
	    		progressDialog.setCancelable(false);
	    		progressDialog.setCanceledOnTouchOutside(false);
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {		
			super.onProgressUpdate(values);
		}
    	
		@Override
		protected void onPostExecute(Void result) {
			/** Dismiss dialog in all cases, if it was shown in onPreExecute*/
			if (progressDialog != null){
				try{ progressDialog.dismiss(); } catch (Exception e) {}
			}
			if (getActivity() == null) // the fragment was detached while loading
				return;
			// Nothing was added and the schedule was stale: if the last URL check succeeded the
			// feed was empty, otherwise the failure is reported as a connectivity problem.
			if (progsadded<=0 && !upToDate) {
				if (connectivity.getStatus() && progsadded<=0 && !upToDate){
					Toast.makeText(getActivity(), R.string.emptyschedule, Toast.LENGTH_SHORT).show();
					AlertDialogManager alert = new AlertDialogManager();
					//show empty schedule alert
					alert.showAlertDialog(getActivity(),getString(R.string.schedule),getString(R.string.emptyschedule),null,getActivity(),true,false);
				}
				else {
					Toast.makeText(getActivity(), connectivity.getAlertMsg(), Toast.LENGTH_SHORT).show();
					AlertDialogManager alert = new AlertDialogManager();
					//Show the regular Online Alert
					alert.showAlertDialog(getActivity(),connectivity.getAlertTitle(),connectivity.getAlertMsg(),false,getActivity(),true,false);
				}
				
			} else {
				//  load Tv Now/Next Schedule
				CytavisionTv_NowNext_Tabs_Frag frag = new CytavisionTv_NowNext_Tabs_Frag();
				((CytaInfo_MainActivity)getActivity()).performTransaction(frag, new String[]{"nownext",null}, true);
			}
			}
    }
}
