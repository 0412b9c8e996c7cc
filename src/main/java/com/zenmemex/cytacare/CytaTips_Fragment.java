package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.AlertDialogManager;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.zenmemex.cytacare.helper.Cytatips_AlertManager;
import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.InitDataBase;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows Cyta tips from the local database, refilling it through GetTweets when the network is
 * reachable and showing stale data with a warning when it is not.
 */
public class CytaTips_Fragment extends Fragment {
	/* Common variables*/
	private ConnectionChecker connectivity;
	private static SharedPreferences sharedPrefs;
	private String oldlanguage;
	private static String language;
	/* Data base variables */
	private DataBaseHelper dbHelper;
	private SimpleCursorAdapter dataAdapter;
	private int tipsadded = 0;
	private boolean dataInDB = false;
	/* Listview variables */
	private ListView listView;
    /* View variables */
	private View view;
	private Dialog progressDialog;
	private Boolean refresh=false;
	private Activity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.simple_listview, container, false);
		/* Get SharedPrefences */
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Saved here and again in onPause, so onResume can tell whether the language changed while
		// the fragment was hidden.
		oldlanguage = sharedPrefs.getString("lang", "en");
		mainActivity = getActivity();

		listView = (ListView) view.findViewById(R.id.listview);
		/* Check if internet is reachable */
		connectivity = new ConnectionChecker(getActivity());
		connectivity.isInternetAvailable();
		/* check if data out of date */
		int lastInitDay = sharedPrefs.getInt(getString(R.string.cytaTipsLastInitDay), 0);
		Calendar c = Calendar.getInstance();
		// A stored day of 0 means the table was never filled; any other day counts as data present
		// (a day later than today's was stored last year). For example, stored 40 and today 45
		// gives "5 days ago"; stored 360 and today 5 (after a 365-day year) gives "10 days ago".
		if(lastInitDay!=0 ){
			dataInDB=true;
		}
		   
		// Offline with stored data: warn, then still run GetTweets, which returns at once so that
		// onPostExecute shows the stored rows.
		if (connectivity.getStatus()==false && dataInDB==true){
			Toast.makeText(getActivity(), getString(R.string.tipsoutof), Toast.LENGTH_SHORT).show();
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(getActivity(), 
					getString(R.string.dataoutof),
					getString(R.string.nointernet)+"\n"+getString(R.string.tipsoutof)+"\n"+getString(R.string.lastupdt)+" "+(c.get(Calendar.DAY_OF_YEAR)-lastInitDay
							+(c.get(Calendar.DAY_OF_YEAR)<lastInitDay?
									new GregorianCalendar(c.get(Calendar.YEAR)-1,Calendar.DECEMBER,31).get(Calendar.DAY_OF_YEAR):0))+" "+getString(R.string.daysago), false,getActivity(),false,true);
			new GetTweets().execute();
		}
		// Offline with nothing stored: there is nothing to list, so only the alerts are shown.
		if(connectivity.getStatus()==false && dataInDB==false){
			Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(getActivity(), 
					connectivity.getAlertTitle(),
					connectivity.getAlertMsg(), false,getActivity(),true,true);
		}
		// On first load, refresh is false, so onPreExecute shows the blocking progress dialog.
		if(connectivity.getStatus()==true && refresh==false)
			new GetTweets().execute();

		setHasOptionsMenu(true);
		 
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		oldlanguage = sharedPrefs.getString("lang", "en");
	}
	@Override
	public void onResume() {
		super.onResume();
		language = sharedPrefs.getString("lang", "en");
		/* Check if language has changed */
		if(!oldlanguage.equals(language)){

			// With refresh set, no progress dialog is shown, and the list is rebuilt only if new
			// tips arrive; onPostExecute clears the flag.
			refresh=true;
			if(connectivity.getStatus()==false && dataInDB==false){
				Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), 
						connectivity.getAlertTitle(),
						connectivity.getAlertMsg(), false,getActivity(),true,true);
			}
			if(connectivity.getStatus()==true)
				new GetTweets().execute();

		}
	}

	void refreshView(){
		displayListView();
		/* Change custom toolbar title */
		if(mainActivity instanceof CytaInfo_MainActivity)
			((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.cytatips));

	}

	public void onRefreshStarted(View view) {

		refresh=true;
		new GetTweets().execute();
	}

	private class GetTweets extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Connectivity is checked again on the background thread; every branch below and in
			// onPostExecute reads this new status.
			connectivity.isNetworkAvailable("http://status.twitter.com/");

			if(connectivity.getStatus()==false && dataInDB==true){
				// Offline with data: no tips added, so onPostExecute takes the dataInDB branch and
				// lists the stored rows.
				tipsadded = 0;
				return null;
			} 
			/* Get data */
			if(connectivity.getStatus()==true){
				InitDataBase initdb= new InitDataBase (getActivity());
				// The count of rows inserted; any value above 0 makes onPostExecute rebuild the
				// list.
				tipsadded=initdb.filltblCytaTips();

			}
			return null;
		}


		@Override
		protected void onPreExecute() {
			// The dialog is dismissed at the end of onPostExecute whenever refresh is false, also
			// when the check in doInBackground failed; a refresh keeps the current list visible
			// instead.
			if(connectivity.getStatus()==true && refresh==false){
				/* Show progressbar */
				progressDialog = ProgressDialog.show(getActivity(),"",getString(R.string.loading), true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);

			}
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {

			/* if tips are added (change data) or data in db */
			if(refresh==true && tipsadded>0)
				refreshView();

			else if((connectivity.getStatus()==true && tipsadded>0) || dataInDB==true && refresh==false){
				/* Refresh view */
				displayListView();
			}

			else if(refresh==false){
				Toast.makeText(getActivity(), connectivity.getAlertMsg(), Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), 
						connectivity.getAlertTitle(),
						connectivity.getAlertMsg(), false,getActivity(),true,true);
			}
			else{
				Toast.makeText(getActivity(), connectivity.getAlertMsg(), Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), 
						connectivity.getAlertTitle(),
						connectivity.getAlertMsg(), false,getActivity(),false,false);

			}
			// The try block swallows any failure to dismiss, for example when no dialog was
			// created. The status may have turned false in doInBackground, so it is not read here.
			if(refresh==false)
				try{progressDialog.dismiss();} catch (Exception e){};

				// Reset last, because every branch above reads refresh.
				if(refresh==true)
					refresh=false;
		}


	}

	/* Display data in list view */
	private void displayListView() {
		/* Init data base helper */
		dbHelper =new DataBaseHelper(getActivity());
		dbHelper.openDataBase();
		/* Prepare query */
		Cursor cursor = dbHelper.getCytaTips();

		/* show database values in list view: */
		String[] columns = new String[] { 
				"text",
				"time"
		}    ;

		// Paired by position with columns: "text" goes to answer and "time" goes to time, so both
		// arrays must keep the same length and order.
		int[] to = new int[] { 
				R.id.answer,				
				R.id.time

		} ;

		/* Create adapter: */
		dataAdapter = new SimpleCursorAdapter(
				getActivity(), R.layout.cytatipsxml, 
				cursor,                    
				columns,   
				to);

		listView = (ListView) view.findViewById(R.id.listview);

		/* Assign adapter to ListView */
		listView.setAdapter(dataAdapter);
		listView.setTextFilterEnabled(true);

		/* Set onCLickListener to the ListView */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view, 
					int position, long id) {
				
                
                        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                        
                        // The clicked row's "text" column is the only value passed to the tip
                        // dialog.
                        String  tipTitle =  cursor.getString(cursor.getColumnIndex("text"));               	

                        Cytatips_AlertManager alert = new Cytatips_AlertManager();

                        alert.showAlertDialog(getActivity(),tipTitle);

				
			}
		});

		/* If data cannot be retrieved show a message */
		if(dataAdapter.isEmpty()){

			/* If access token is not Authorized */
			if(!sharedPrefs.getBoolean(getString(R.string.accessAuthorized),false)){
				// An empty list is told apart by the accessAuthorized flag: either an
				// authorisation error or simply no tweets.
				Toast.makeText(getActivity(), getString(R.string.cytatips), Toast.LENGTH_SHORT).show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(),
						getString(R.string.cytatips), 
						getString(R.string.oAuthErrorMsg), 
						null, getActivity() ,true ,true);

			} else {
				Toast.makeText(getActivity(), getString(R.string.cytatips), Toast.LENGTH_SHORT).show();

				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(),
						getString(R.string.cytatips), 
						getString(R.string.noTweets), 
						null, getActivity() ,true ,true);	


			}
			
		}
		/* Filter query */
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraint) {
				// Each filter run opens and closes the helper around its own query.
				dbHelper.openDataBase();
				Cursor cursor = dbHelper.fetchCytaTips(constraint.toString());
                dbHelper.close();
				return cursor;
			}
		});

		dbHelper.close();

	}
	/* Track analytics */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance( getActivity()).activityStart( getActivity());
	}
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance( getActivity()).activityStop( getActivity());
	}

}
