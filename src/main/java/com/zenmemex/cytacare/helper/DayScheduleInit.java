package com.zenmemex.cytacare.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.CytavisionTv_DaySchedule;
import com.zenmemex.cytacare.R;

/**
 * Loads one day's programme schedule for a service into the local table, then opens
 * CytavisionTv_DaySchedule. With no connection or no programmes it shows an alert instead.
 */
public class DayScheduleInit extends Fragment {
	
	private ConnectionChecker connectivity;
	private String daysid = null;
	private String servid = null;
	private String dayname = null;
	private int progsadded = 0;
	private Dialog progressDialog; //loading dialog

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		setHasOptionsMenu(true);
        return inflater.inflate(R.layout.startup, container, false); //attaches the base layout (to show the spinner) for the fragment
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		  super.onCreate(savedInstanceState);
		  // The caller must set the arguments "servidi", "daysi" and "dayname"; getArguments() is
		  // used without a null check.
		  this.servid = getArguments().getString("servidi"); //Gets service id
		  this.daysid = getArguments().getString("daysi");   //Gets Schedule of day option
		  this.dayname = getArguments().getString("dayname");    //Gets day name
		  
		  connectivity = new ConnectionChecker(getActivity());
		  connectivity.isInternetAvailable();
		  // Without connectivity the background task never starts, so nothing is loaded and no
		  // loading dialog appears.
		  if(!connectivity.getStatus()){
			  Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
			  AlertDialogManager alert = new AlertDialogManager();
			  alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(), connectivity.getAlertMsg(), false, getActivity(), true, false);
		  }
		  else
			  new RemoteDataTask().execute();
	}

	/*
	 * AsyncTask to handle background tasks
	 */
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		/* Override methods */
		@Override
		protected Void doInBackground(Void... params) {

			String urlreturn = "";
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Only the stored value "gr" selects Greek. The feed uses "el", so the URL maps gr to
			// lang=el and every other value to lang=en.
			String language = sharedPrefs.getString("lang", "en"); //retrieves the language
			
			//if the language is gr
			if (language.equals("gr")) {
				//url to check for the greek day schedule
				urlreturn = "http://data.tvguide.example/xmldataout/channel_program_xml.php?days="+daysid+"&service_id="+servid+"&lang=el"; 
			}
			//if any other language
			else {
				//url to check for the english day schedule
				urlreturn = "http://data.tvguide.example/xmldataout/channel_program_xml.php?days="+daysid+"&service_id="+servid+"&lang=en"; 
			}
			
			// The built URL is used only for this reachability check; the table fill below takes
			// just daysid and servid.
			connectivity.isNetworkAvailable(urlreturn);
			if(connectivity.getStatus()){ //if network available
				//Fill the day schedule table
				InitDataBase db_data_fill = new InitDataBase(getActivity());
				// The row count decides what onPostExecute does: above 0 it navigates, otherwise
				// it reports an empty schedule.
				progsadded = db_data_fill.filltblTvDaySchedule(daysid, servid);
			}
			
			return null;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is created only when the first connectivity check passed; onPostExecute
			// dismisses it whenever it was created, whatever the later checks gave.
			if(connectivity.getStatus()){ //if network available
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
		}		
		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null){ //if the loading dialog was shown
				// Dismiss errors are swallowed so a dialog whose window is already gone cannot
				// crash the callback.
				try{
					progressDialog.dismiss();
				}
				catch(Exception ex){
					
				}
			}
			if(getActivity() == null) //the fragment was detached while loading
				return;
			if(connectivity.getStatus() && progsadded > 0){
				Bundle arguments = new Bundle();
		        arguments.putString("servidi", servid);
		        arguments.putString("dayname", dayname);
		        Fragment dayschedule = new CytavisionTv_DaySchedule();
		    	
		        dayschedule.setArguments(arguments);
		        CytaInfo_MainActivity cyta_main = (CytaInfo_MainActivity) getActivity();
		    	// Both entries hold the day name.
		    	String[] tags=new String[2]; //Tags for the transaction (toolbar title, day name)
		    	tags[0] = dayname;
		    	tags[1] = dayname;
		    	//if the favourites right menu was selected
		    	if(cyta_main.rightMenuFavSelected){
		    		// The favourites flag is used once: this path passes false, then resets the
		    		// flag so later loads pass true.
		    		cyta_main.performTransaction(dayschedule, tags, false);
		    		cyta_main.rightMenuFavSelected = false;
		    	}
		    	else
		    		cyta_main.performTransaction(dayschedule, tags, true);
		    	FragmentActivity act=getActivity();
		    	if(act instanceof CytaInfo_MainActivity) { //change toolbar title
		    		((CytaInfo_MainActivity)act).changeToolbarTitle(dayname);
		    	}
			}
			else if(connectivity.getStatus() && progsadded <= 0){ //no programmes to display
				Toast.makeText(getActivity(), R.string.emptyschedule, Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), getString(R.string.schedule), getString(R.string.emptyschedule), null, getActivity(), true, false);
			}
			else{
				Toast.makeText(getActivity(), connectivity.getAlertMsg(), Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(), connectivity.getAlertMsg(), false, getActivity(), true, false);
			}
		}
 }

}
