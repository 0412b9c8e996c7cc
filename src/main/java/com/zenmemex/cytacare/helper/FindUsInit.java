package com.zenmemex.cytacare.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.FindUs_Tabs_Frag;
import com.zenmemex.cytacare.R;

/**
 * Fragment with no view of its own. It computes distances from the passed position when usable,
 * picks the sort column, then opens FindUs_Tabs_Frag.
 */
public class FindUsInit extends Fragment {
	
	private Location myLocation;
	private double mylat;
	private double mylng;
	/**
	 * Static, so it is shared by all instances; onPostExecute passes the value set by the latest
	 * run.
	 */
	private static String orderBy;
	private Dialog progressDialog; //loading dialog
	private String language;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 	super.onCreate(savedInstanceState);
		 	
		    // getDouble returns 0.0 for a missing key, which validUserLocation treats as no
		    // position.
		    mylat = getArguments().getDouble("mylatnow");
		    mylng = getArguments().getDouble("mylngnow");
		    setHasOptionsMenu(true);	//This fragment has a top menu
		    myLocation = new Location("reverseGeocoded"); //device's current location, used later to update the db with the distances
			myLocation.setLatitude(mylat);
			myLocation.setLongitude(mylng);
			
	 	
			new DistanceTask().execute();	//Updates the distances and the sort order in the background
	 }
	 
	 /*
	  * Inflates the top menu
	  */
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 inflater.inflate(R.menu.main, menu);				
	 }
	 
	 /*
	  * Method to control when the user position is to be used for distance calculations
	  */
	 private boolean validUserLocation(Location myLocation) {
		 
		 // A coordinate of exactly 0 counts as missing. Accuracy 0 means none was set and passes;
		 // above 500 m fails. The location built in onCreate never sets accuracy, so only its
		 // coordinates decide.
		 if (myLocation.getLatitude() == 0 || myLocation.getLongitude() == 0) return false;
		 else if (myLocation.getAccuracy() > 500 && myLocation.getAccuracy() != 0) return false;

		 return true;
	 }
	 
	/*
	 * Get the distance between two specified places
	 */
	private float getDistance(Location currentPos, String latitude, String longitude) {
		Location destination = new Location("reverseGeocoded");
		// Double.valueOf throws on null or non-numeric text. Inside setCurrentDistance that ends
		// the loop, and the transaction is not marked successful.
		destination.setLatitude(Double.valueOf(latitude));
		destination.setLongitude(Double.valueOf(longitude));
		// Distance in metres.
		return currentPos.distanceTo(destination);
	}
	
	/*
	 * Sets distance from current location to all fixed locations (such as stores etc)
	 */
	private void setCurrentDistance() {
			if (!validUserLocation(myLocation)) return;
			
 			DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
 			myDbHelper.openDataBase();
 			Cursor myLocations = myDbHelper.getFindUs();
 			// All distance updates share one transaction: either every row gets a new distance or,
 			// after any exception, none does.
 			myDbHelper.myDataBase.beginTransaction();
 			try {
 				 			 			
 			  if (myLocations.moveToFirst()) {
 			      do {
 			    	  String pos_lat = myLocations.getString(myLocations.getColumnIndex("latitude"));
 			    	  String pos_lng = myLocations.getString(myLocations.getColumnIndex("longitude"));
 			    	  
 			    	  float currentDistance = getDistance(myLocation, pos_lat, pos_lng);
 			    	  int	location_id  = myLocations.getInt(myLocations.getColumnIndex("_id"));
 			    	  myDbHelper.updateFindUsDistance(currentDistance,location_id);
 			    	  
 			        
 			      } while (myLocations.moveToNext());
 			  }
 			  myDbHelper.myDataBase.setTransactionSuccessful();
 			 	
 			} 
 			catch (Exception ex)
 			{
 			}
 			finally
 			{
 				myDbHelper.myDataBase.endTransaction();
 			}
 			myDbHelper.close();
	}
	
	private class DistanceTask extends AsyncTask<Void, Void, Void> {
        /* Override methods */
        @Override
         protected Void doInBackground(Void...params) {
        	
            //retrieves the language
 			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
 			language = sharedPrefs.getString("lang", "en");
 			
 			if(validUserLocation(myLocation)){
 				setCurrentDistance(); //Set current distance from each location (such as villages, shops etc) and current location
 				// Relies on the distance column written just above.
 				orderBy = "distance"; //Orders locations by their distance from current location
 			}
 			else{
 				// "gr" sorts by name_el_upper; every other language sorts by name_en.
 				if(language.equals("gr")){
 					orderBy = "name_el_upper"; //Orders locations by their name in greek language
 				}
 				else{
 					orderBy = "name_en"; //Orders locations by their name in any other supported language
 				}
 			}
         	return null;
        }

       @Override
       protected void onPreExecute() {
       	
       	progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
       	progressDialog.setCancelable(false);
       	progressDialog.setCanceledOnTouchOutside(false);
       	
       	super.onPreExecute();
       }


       @Override 
        protected void onPostExecute(Void result) {
               try{
            	   // Swallowed so a failed dismiss does not stop the navigation below.
            	   progressDialog.dismiss();
               }
               catch(Exception ex){
            	
               }
               //initialize a fragment and activity in order to perform a transition
            	Bundle arguments = new Bundle();
            	arguments.putString("orderBy", orderBy);
            	Fragment findus = new FindUs_Tabs_Frag(); //initialize the new fragment
            	findus.setArguments(arguments); 
            	//Get main activity to set the fragment
               	CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity) getActivity(); //Get main activity
                // The second tag is null.
                String tags[] = {"findus", null}; //Tags for the transaction
                mainActivity.performTransaction(findus, tags, true);
            
    	}
    }
}
