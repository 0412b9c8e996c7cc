/*
 * Answers connectivity questions in two ways: the is...Internet methods return a boolean directly,
 * while isInternetAvailable and both isNetworkAvailable overloads return nothing and instead
 * record their outcome in status, alertTitle and alertMsg. Callers run one of those checks, then
 * read getStatus and, on false, getAlertTitle and getAlertMsg for a dialog. A successful check
 * sets only status, so the alert fields keep whatever text an earlier failure left.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenmemex.cytacare.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionChecker {
	private final Context mContext;
	/**
	 * Defaults to false, so getStatus reports no connection until a void check has run.
	 */
	private boolean status; //indicates if connection is available or not
	private String alertTitle; //if connection not available, set proper dialog title and message
	private String alertMsg;

	public ConnectionChecker(Context context){
		this.mContext = context;
	}
	
	//checks if caller is on mobile data of the CYTAMOBILE network operator
	@SuppressWarnings("deprecation")
	public boolean isCytaMobileInternet(){
		// getActiveNetworkInfo is called again for each test; a null result stops the chain before
		// any method is called on it.
		ConnectivityManager connMgr = (ConnectivityManager) 
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephonyManager = 
				(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires a connected active mobile network whose operator name contains
		// "CYTAMOBILE", case-sensitive.
		return 
		 connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected() &&
				 telephonyManager!=null &&
				 connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE && 
				 telephonyManager.getNetworkOperatorName().contains("CYTAMOBILE");
	}
	
	
	public boolean isMobileInternet(){//checks if caller is connected to any mobile network operator
		ConnectivityManager connMgr = (ConnectivityManager) 
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts a connection that is still being set up, unlike isCytaMobileInternet, and
		// compares the type name with the literal "mobile".
		return 
		 connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting()
				 && connMgr.getActiveNetworkInfo().getTypeName().equals("mobile");
	}
	

    /**
     * Succeeds if any known network, not only the active one, is CONNECTED; no server is
     * contacted.
     */
    public void isInternetAvailable(){ //get the connectivity manager
    	ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    	if (manager != null) {//get the network info
    		NetworkInfo[] infos = manager.getAllNetworkInfo();
    		if(infos!=null){
    			for(int i=0; i<infos.length; i++) {
    				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
    					setStatus(true); //return true if internet connection is available
    					return;
    				}
    			}

    		}
    	}
    	// Reached when the manager or its list is null, or when no entry is connected.
    	setAlertTitle(mContext.getString(R.string.connerr));
    	setAlertMsg(mContext.getString(R.string.pleaseconn)); 
		setStatus(false);
		return;
    }

	
	/**
	 * Makes a blocking HTTP request on the calling thread, so it must run off Android's main
	 * thread, where the platform forbids network access.
	 */
	public void isNetworkAvailable() //checks if the data server is available
	{  
		   ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo ni = cm.getActiveNetworkInfo();
		   if(ni != null && ni.isConnected())
		   {
		    try {
		     HttpURLConnection urlc = (HttpURLConnection) (new URL("http://data.tvprovider.example/").openConnection());
		     urlc.setRequestProperty("User-Agent", "Android Application");
		     urlc.setRequestProperty("Connection", "close");
		     // The 5000 ms limit covers connecting only; reading the response code has no limit
		     // set here.
		     urlc.setConnectTimeout(5000);
		     urlc.connect();
		     // Any code other than 200 fails, redirects included: a 404 gives the servresp text,
		     // then " 404", a line break and the tryagain text.
		     if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    	 // if connection is bad or response code different from 200 OK
		    	 Log.e("logatag", "Error : http://data.tvprovider.example response: "+urlc.getResponseCode());
		    	 setAlertTitle(mContext.getString(R.string.serverr));
		    	 setAlertMsg(mContext.getString(R.string.servresp)+" "+urlc.getResponseCode()+"\n"+
		    		mContext.getString(R.string.tryagain)); 
		    	 setStatus(false);
		    	 urlc.disconnect();
		    	 return;
		     }
		     urlc.disconnect();
		    } catch (IOException e) {
		    	Log.e("logatag", "IOException" + e.getMessage());
		    	setAlertTitle(mContext.getString(R.string.serverr));
		    	setAlertMsg(mContext.getString(R.string.conntimeout));
		    	setStatus(false);
		    	return;
		    }
		    setStatus(true);
		    return;
		   }
		   else{
			   setAlertTitle(mContext.getString(R.string.connerr));
			   setAlertMsg(mContext.getString(R.string.pleaseconn));
			   setStatus(false);
			   return;
		   }
		  }
	
	
	/**
	 * Same steps as the fixed-address overload but against url; a malformed url raises
	 * MalformedURLException, which is an IOException, so it also ends with the conntimeout
	 * message.
	 */
	public void isNetworkAvailable(String url) //checks if the given url is available
	{  
		   ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo ni = cm.getActiveNetworkInfo();
		   if(ni != null && ni.isConnected())
		   {
		    try {
		     HttpURLConnection urlc = (HttpURLConnection) (new URL(url).openConnection());
		     urlc.setRequestProperty("User-Agent", "Android Application");
		     urlc.setRequestProperty("Connection", "close");
		     urlc.setConnectTimeout(5000);
		     urlc.connect();
		     if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    	 // if connection is bad or response code different from 200 OK
		    	 Log.e("logatag", "Error : "+url+" response: "+urlc.getResponseCode());
		    	 setAlertTitle(mContext.getString(R.string.serverr));
		    	 setAlertMsg(mContext.getString(R.string.servresp)+" "+urlc.getResponseCode()+"\n"+
		    		mContext.getString(R.string.tryagain)); 
		    	 setStatus(false);
		    	 urlc.disconnect();
		    	 return;
		     }
		     urlc.disconnect();
		    } catch (IOException e) {
		    	Log.e("logatag", "IOException " + e.getMessage());
		    	setAlertTitle(mContext.getString(R.string.serverr));
		    	setAlertMsg(mContext.getString(R.string.conntimeout));
		    	setStatus(false);
		    	return;
		    }
		    setStatus(true);
		    return;
		   }
		   else{
			   // No active connected network, so the request is never attempted.
			   setAlertTitle(mContext.getString(R.string.connerr));
			   setAlertMsg(mContext.getString(R.string.pleaseconn));
			   setStatus(false);
			   return;
		   }
		  }
	
	
	public boolean getStatus() {
		return status;
	}


	private void setStatus(boolean status) {
		this.status = status;
	}
	
	/**
	 * Null until a check fails.
	 */
	public String getAlertTitle() {
		return alertTitle;
	}


	private void setAlertTitle(String title) {
		this.alertTitle = title;
	}


	public String getAlertMsg() {
		return alertMsg;
	}


	private void setAlertMsg(String msg) {
		this.alertMsg = msg;
	}
	


}
