/*
 * Shows a menu screen with two buttons that each open another screen through the host activity,
 * and handles results from a QR scan. The language stored under "lang" is saved in onCreateView
 * and onPause, and onResume compares it with the current value; if they differ, the view is
 * rebuilt so the new language's strings show. A scan result is first opened as a URI. If no app
 * can take it, the text is tried as a WiFi QR code and then shown in a dialog.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.QRScanner_AlertManager;
import com.zenmemex.cytacare.helper.WiFiQRConnector;

public class MoreFragment extends Fragment{

	/**
	 * Both request codes are handled the same way in onActivityResult.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    
    
	/**
	 * This field is static, so every instance shares the preferences object set by the latest
	 * onCreateView. onPause and onResume read it, so onCreateView must already have run.
	 */
	private static SharedPreferences sharedPrefs;
	/**
	 * Holds the language saved at the last onCreateView or onPause. onResume compares the current
	 * language against it.
	 */
	private String oldlanguage;
	private static String language;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.more, container,false);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());		
		oldlanguage = sharedPrefs.getString("lang", "en");

        setHasOptionsMenu(false);
		
		/****BUTTONS****/
       Button miu = (Button) rootView.findViewById(R.id.miu);
       Button webmail = (Button) rootView.findViewById(R.id.webmail);


       
       miu.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	
    	    	// Each tap creates a new fragment. Both title entries use the same string, and the
    	    	// flag is passed as-is to the activity's performTransaction.
    	    	MobileInternetUsage MobInetUsg = new MobileInternetUsage();
    	        ((CytaInfo_MainActivity) getActivity()).performTransaction(MobInetUsg, new String[] {getActivity().getString(R.string.miu), getActivity().getString(R.string.miu) } , true);
    	        

    	    }
       });
       
       webmail.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	
    	    	WebMail_Fragment wm = new WebMail_Fragment();
    	    	((CytaInfo_MainActivity) getActivity()).performTransaction(wm, new String[] {getActivity().getString(R.string.webmail), getActivity().getString(R.string.webmail) } , true);

    	    }
       });
		

		
       return rootView;
	}

	
	
	@Override
	public void onPause() {
		super.onPause();
		oldlanguage = sharedPrefs.getString("lang", "en");
		
		CytaInfo_MainActivity parentActivity = (CytaInfo_MainActivity) this.getActivity();
		// The drawer is closed only after the activity has marked its menu as set up. The cast
		// assumes the host is always CytaInfo_MainActivity.
		if(parentActivity.menuInited)
			parentActivity.drawer.closeDrawers();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		language = sharedPrefs.getString("lang", "en");
		
		// Example: the saved value is "en", the user picks another language in settings, and on
		// return language differs, so the view is rebuilt. With no change, nothing is done.
		if(!oldlanguage.equals(language)){
			refreshView();
		}
	}
	
	void refreshView(){
		// Detaching and then attaching in one transaction destroys and re-creates this fragment's
		// view. onCreateView inflates the layout again, picking up strings for the new language.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();
		
		if (getActivity() instanceof CytaInfo_MainActivity) {
            ((CytaInfo_MainActivity) getActivity()).changeToolbarTitle(getString(R.string.more));
        }
	}
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    switch (requestCode) {
	      case ZBAR_SCANNER_REQUEST:
	      case ZBAR_QR_SCANNER_REQUEST:
	        if (resultCode == Activity.RESULT_OK) {
	          Log.i("logatag", "SCAN_RESULT: " + intent.getStringExtra("SCAN_RESULT"));
	          Log.i("logatag", "SCAN_RESULT_TYPE: " + intent.getStringExtra("SCAN_RESULT_TYPE"));
	          
	       // Handle successful scan
	          Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	             // The scanned text is tried as a URI to view first, so a web address opens in
	             // whatever app handles it.
	             browserIntent.setData(Uri.parse(intent.getStringExtra("SCAN_RESULT")));
	             // If no app accepts the URI, startActivity throws and the catch examines the text
	             // instead. Text such as WIFI:S:Home;T:WPA;P:secret;; starts with "WIFI:" and ends
	             // with ";;", so it takes the WiFi branch.
	             try{
	                 startActivity(browserIntent);
	             }catch(Exception e){
		             //check for WiFi QR
	            	 if(intent.getStringExtra("SCAN_RESULT").startsWith("WIFI:") && intent.getStringExtra("SCAN_RESULT").endsWith(";;")){//WIFI QR Found
	            		 Toast.makeText(getActivity(), getString(R.string.wifiQRFound), Toast.LENGTH_SHORT).show();
	            		 // The connector is final so the delayed runnable can read its SSID.
	            		 final WiFiQRConnector connector = new WiFiQRConnector(getActivity(),intent.getStringExtra("SCAN_RESULT"));
	            			connector.connectWifiQR();
	            			if (connector.isConnectionSuccess()){
	            				// The success toast comes 1000 ms after the connect call. The
	            				// isAdded check skips it if the fragment has gone by then.
	            				new Handler().postDelayed(new Runnable() {
		            			    public void run() {
		            			    	// Nothing to show once the screen is gone.
		            			    	if (isAdded())
		            			    		Toast.makeText(getActivity(), getString(R.string.successfullyConnecting)+ connector.SSID, Toast.LENGTH_SHORT).show();
		            			    }
		            			}, 1000);
	            			}
	            		 
	            	 }else{
		                 // Any other text that no app could open is shown raw in a dialog.
		                 Log.e("logatag", "No activity found to process SCAN_RESULT");
		            	 QRScanner_AlertManager qrScannerAlertMgr = new QRScanner_AlertManager();
		            	 qrScannerAlertMgr.showAlertDialog(getActivity(),intent.getStringExtra("SCAN_RESULT"));
	            	 }

	             }

	        } else if (resultCode == Activity.RESULT_CANCELED && intent != null) {
	          // A cancel that carries a non-empty ERROR_INFO shows it as a toast. A cancel with no
	          // intent or an empty error shows nothing.
	          String error = intent.getStringExtra("ERROR_INFO");
	          if (!TextUtils.isEmpty(error)) {
	            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	          }
	        }
	    }
	  }
	
	


}
