/*
 * On creation, turns the mylatnow and mylngnow arguments into a Location and runs DistanceTask
 * behind a progress dialog that cannot be cancelled. In the background, if the location passes
 * validUserLocation, every Wi-Fi row's stored distance is recomputed and the sort key becomes
 * distance; otherwise it becomes name. When done, the task dismisses the dialog and passes
 * WifiSpots_Tabs_Frag, with that key in its arguments, to the main activity's performTransaction.
 */
package com.zenmemex.cytacare.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.R;
import com.zenmemex.cytacare.WifiSpots_Tabs_Frag;

public class WifiSpotsInit extends Fragment {
	private double mylat,mylng;
	/**
	 * Static, so the chosen key is shared by every instance. It is written in the background and
	 * read in onPostExecute.
	 */
	private static String orderBy;
	private Location myLocation;
	private Dialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mylat = getArguments().getDouble("mylatnow");
		mylng = getArguments().getDouble("mylngnow");
		setHasOptionsMenu(true);
		
		// Only latitude and longitude are set, so getAccuracy returns 0 and validUserLocation's
		// accuracy test always passes for this object.
		myLocation = new Location("reverseGeocoded");
		myLocation.setLatitude(mylat);
		myLocation.setLongitude(mylng);
		
		new DistanceTask().execute();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.main, menu);
	}
	
	  private class DistanceTask extends AsyncTask<Void, Void, Void>
	  {       
	        @Override
	        protected Void doInBackground(Void... params) 
	        {
	        	// Distance order is chosen only after distances for this location have just been
	        	// written; otherwise rows are ordered by name.
	        	if(validUserLocation(myLocation))
		        {
		        	setCurrentDistance();
		        	orderBy = "distance";
		        }
		        else
		        {
		        	orderBy = "name";
		        }
	        	
				return null;
	        }

	        @Override
	        protected void onPreExecute() 
	        {
	        	progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
	            progressDialog.setCancelable(false);
	            progressDialog.setCanceledOnTouchOutside(false);
	            super.onPreExecute();
	        }
	        
	        @Override
			protected void onProgressUpdate(Void... values) 
			{
				super.onProgressUpdate(values);
			}

	        @Override
	        protected void onPostExecute(Void result)
	        {
	        	// An exception from dismiss is printed and ignored, so the next fragment is still
	        	// shown.
	        	try
	            {
	                progressDialog.dismiss();
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
	        	
	        	Bundle data = new Bundle();
	        	data.putString("orderBy", orderBy);
	        	
	        	Fragment newFragment = new WifiSpots_Tabs_Frag();
	        	newFragment.setArguments(data);
	                                
	        	// The hosting activity must be a CytaInfo_MainActivity, or this cast throws.
	        	CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity) getActivity();
	        	mainActivity.performTransaction(newFragment, new String[] {"wifispots", null}, true);
	        }
	    }
	  
	  //check if location is Ok
	  	private boolean validUserLocation(Location loc)
		{
	  		boolean isOk;
	  		
		    // A latitude or longitude of exactly 0 counts as no fix. Accuracy must be at most 500
		    // m, and 0, meaning no accuracy is known, is also accepted.
		    if(loc.getLatitude() != 0 && loc.getLongitude() != 0)
		    {
			    if(loc.getAccuracy() <= (float) 500.0 || loc.getAccuracy() == 0)
			    {
			    	isOk = true;
			    }
			    else
			    {
			    	isOk = false;
			    }
		    }
		    else
		    {
		    	isOk = false;
		    }
		    
		    return isOk;
		}
	  	
	  	private float getDistance(Location myLocation, String latitude, String longitude)
		{
			Location dest = new Location("reverseGeocoded");
			dest.setLatitude(Double.valueOf(latitude));
			dest.setLongitude(Double.valueOf(longitude));
			
			// distanceTo returns metres, the unit the list adapter assumes when it formats this
			// value.
			return myLocation.distanceTo(dest);
		}
	  	
		private void setCurrentDistance()
		{	
			if(validUserLocation(myLocation))
			{
				DataBaseHelper myDbHelper = new DataBaseHelper(getActivity().getApplicationContext());
				myDbHelper.openDataBase();
				
				Cursor wifispots = myDbHelper.getWifis();
				
				float distance;
				
				// All updates run in one transaction. Any exception skips
				// setTransactionSuccessful, so endTransaction rolls every row back; for example,
				// one unparsable latitude leaves all stored distances unchanged.
				myDbHelper.myDataBase.beginTransaction();
				
				try
			    {
					if(wifispots.moveToFirst())
					{
						while (!wifispots.isAfterLast())
						{	 
					        String latitude = wifispots.getString(wifispots.getColumnIndex("latitude"));
					        String longitude = wifispots.getString(wifispots.getColumnIndex("longitude"));
					        distance = getDistance(myLocation, latitude, longitude);
					        
					        myDbHelper.updateWifiDistance(distance, wifispots.getInt(wifispots.getColumnIndex("_id")) );
	
							wifispots.moveToNext();
						}
					}
				
					myDbHelper.myDataBase.setTransactionSuccessful();
				}
			    catch(Exception e)
			    {
			    	
			    }
			    finally
			    {
			    	// The cursor is closed and the transaction ended in every case, before the
			    	// helper is closed.
			    	wifispots.close();
			    	myDbHelper.myDataBase.endTransaction();
			    }
				
				myDbHelper.close();
			}
		}
}
