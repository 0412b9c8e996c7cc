/*
 * Brings the local sports table up to date, then opens the sports tabs fragment. onCreate reads
 * the day of the year of the last initialisation from shared preferences and checks connectivity.
 * Depending on the result, it shows an offline warning, starts RemoteDataTask, or both. In the
 * background, the task checks the feed again, calls filltblSports when the stored day is not
 * today's, and labels every row's date through setDateName. onPostExecute then shows a
 * no-connection alert or moves on to the tabs. The fragment and task share the connectivity
 * status, curTimeDate, sportsLastInitDay, dataInDB and progressDialog.
 */
package com.zenmemex.cytacare.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.Cytavision_Sports_Tabs_Frag;
import com.zenmemex.cytacare.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SportsInit extends Fragment{
	private Context context;
	private ConnectionChecker connectivity;
	private Calendar curTimeDate;
	private int sportsLastInitDay;
	private boolean dataInDB=false;
	private Dialog progressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.startup,container, false);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context=getActivity();
		 connectivity=new ConnectionChecker(getActivity());
		 // The returned value is not used; the branches below read connectivity.getStatus()
		 // instead.
		 connectivity.isInternetAvailable();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The default of 0 is returned when the key has never been written, and the check below
		// treats 0 as "no cached data".
		sportsLastInitDay=sharedPref.getInt(getString(R.string.sportsLastInitDay), 0);
		curTimeDate=Calendar.getInstance();
		 // The stored value is a day of the year and 0 means never initialised; any non-zero day
		 // counts as cached data (a day after today's was stored last year).
		 if (sportsLastInitDay!=0)
				dataInDB=true;
		// Offline but with cached rows: warn the user, then still run the task so that setDateName
		// relabels the cached rows against today's date.
		if(!connectivity.getStatus() && dataInDB){
			Toast.makeText(getActivity(), getString(R.string.sportsoutof), Toast.LENGTH_SHORT).show();
			AlertDialogManager m= new AlertDialogManager();
			// Days since the last update are today's day of the year minus the stored day. If
			// today's day is smaller, the length of last year is added. For example, stored 360,
			// today 5 and a 365-day previous year give 5 - 360 + 365 = 10.
			m.showAlertDialog(getActivity(), getString(R.string.dataoutof), getString(R.string.nointernet)+"\n"
					+ getString(R.string.sportsoutof)+"\n"+
					getString(R.string.lastupdt)+" "+
					(curTimeDate.get(Calendar.DAY_OF_YEAR)-sportsLastInitDay
							+(curTimeDate.get(Calendar.DAY_OF_YEAR)<sportsLastInitDay?
									new GregorianCalendar(curTimeDate.get(Calendar.YEAR)-1,Calendar.DECEMBER,31).get(Calendar.DAY_OF_YEAR):0))
					+" "+getString(R.string.daysago),
					false,getActivity(),false,false);
			new RemoteDataTask().execute();
		}
		// Offline with nothing cached: only the alert is shown, and no task is started.
		if(!connectivity.getStatus() && !dataInDB){
			Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
			AlertDialogManager m= new AlertDialogManager();
			m.showAlertDialog(getActivity(), connectivity.getAlertTitle(),connectivity.getAlertMsg(),false,getActivity(),true,false);
		}

		if(connectivity.getStatus()) {
			new RemoteDataTask().execute();
		}

	}

	private class RemoteDataTask extends AsyncTask<Void, String, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String url="http://www.cytavision.com.cy/xmldataout/sport_events_live_xml.php";
			// The status is checked again against the feed URL on the background thread; later
			// branches and onPostExecute use this result, not the one from onCreate.
			connectivity.isNetworkAvailable(url);

			if(connectivity.getStatus()){
				// Only the day of the year is compared with the stored value.
				if((curTimeDate.get(Calendar.DAY_OF_YEAR))!=sportsLastInitDay){
					Log.i("logatag","tblSports NOT upToDate, Initing.."	);
					new InitDataBase(context).filltblSports();
				}
				else
					Log.i("logatag","tblSports upToDate, NO Init needed"	);
				setDateName();
			}
			else if (!connectivity.getStatus() && dataInDB){
				// Offline with cached data: rows are relabelled but not refetched.
				setDateName();
			}
			return null;
		}

		protected void onPreExecute() {
			// The dialog exists only when online here; onPostExecute dismisses it whatever the
			// background check found.
			if(connectivity.getStatus())
			{
				// The dialog is created only when the status was online before the task started.
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			super.onPreExecute();
		}
		
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(Void result) {
			// Both flags false means there is neither a reachable feed nor cached data, so the
			// user gets an alert instead of the tabs.
			if(connectivity.getStatus()==false && dataInDB == false)
			{
				Toast.makeText(getActivity(), connectivity.getAlertMsg(), Toast.LENGTH_SHORT).show();
				AlertDialogManager m= new AlertDialogManager();
				m.showAlertDialog(getActivity(), connectivity.getAlertTitle(),connectivity.getAlertMsg(),false,getActivity(),true,false);
			}

			else{
				Cytavision_Sports_Tabs_Frag nextFrg = new Cytavision_Sports_Tabs_Frag();
				CytaInfo_MainActivity callerAct=((CytaInfo_MainActivity) getActivity());
				callerAct.performTransaction(nextFrg,new String []{"sportst",null},true);

			}
			if(progressDialog != null)
			{	
				// Any exception from dismissing is ignored.
				try{progressDialog.dismiss();}
				catch(Exception e)	{}
			}

		}
	}
	//helper to set DateName field, called by RemoteDataTask
	private void setDateName(){
		// Each row is given one label: "passed", "today", "tomorrow", or its date as "dd-MM-yyyy".
		// The label comes from comparing the row's start date, with its time dropped, against
		// today's and tomorrow's dates at midnight.
		String dateName="";
		DataBaseHelper db=new DataBaseHelper(getActivity());
		db.openDataBase();

		Cursor c=db.getSports();
		// All label updates are in one transaction. An exception anywhere in the loop skips
		// setTransactionSuccessful, so endTransaction discards every update made so far.
		db.myDataBase.beginTransaction();
		try {
			if(c.moveToFirst()){
				do{
					String startTime=c.getString(c.getColumnIndex("StartTime"));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
					SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
					//today's date without time of day
					Date date = format.parse(format.format(new Date()));
					Date temp_date = format.parse(format.format(new Date()));
					//tomorrow's date without time of day
					Date nextDate=  format.parse(format.format(new Date()));
					// Date.setDate is lenient, so adding one on the last day of a month rolls over
					// to the first of the next month.
					nextDate.setDate(temp_date.getDate() +1);
					// Parsing with a ParsePosition reads only the leading "yyyy-MM-dd" and ignores
					// the time. It returns null instead of throwing, which is what the null check
					// below relies on.
					Date sportDate=format.parse(startTime, new ParsePosition(0));
					//set proper date name for DB view; a row whose start has no readable date is left unnamed
					if(sportDate == null)
						continue;
					if(sportDate.before(date))
						dateName="passed";
					else if(sportDate.equals(date))
						dateName="today";
					else if(sportDate.equals(nextDate))
						dateName="tomorrow";
					else //else use full date
						dateName=format2.format(sportDate);
					// The label is written to the row whose _id is under the cursor.
					db.updateSportsDateName(dateName,c.getInt(c.getColumnIndex("_id")));
				}while(c.moveToNext());

			}
			db.myDataBase.setTransactionSuccessful();
		}
		catch(Exception e) {}

		finally{
			db.myDataBase.endTransaction();
		}
		db.close();
	}
}
