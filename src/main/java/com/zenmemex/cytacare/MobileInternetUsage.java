/*
 * Shows a usage page in a WebView only when ConnectionChecker reports both isCytaMobileInternet
 * and a working connection; otherwise two explanatory texts are shown in its place. It records the
 * "lang" preference on pause and, on resume, rebuilds its view through detach and attach when the
 * value has changed, resetting the toolbar title. Pausing also closes the host activity's drawer
 * once its menu is set up.
 */
package com.zenmemex.cytacare;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.ConnectionChecker;

public class MobileInternetUsage extends Fragment{
	
	private WebView mywebview;
	/**
	 * Set by onRefreshStarted before a reload and cleared when a page finishes loading.
	 */
	Boolean refresh = false;
	private String oldlanguage;
	/**
	 * Set in onCreateView and read in onPause and onResume, so the view must have been built
	 * before either of them uses it.
	 */
	private static SharedPreferences sharedPrefs; 
	private static String language;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.miu, container, false);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		oldlanguage = sharedPrefs.getString("lang", "en");
		
		ConnectionChecker connectivity = new ConnectionChecker(getActivity());
	 	connectivity.isInternetAvailable();
	 	
	 	// Both checks must pass for the WebView; if either fails the alert texts are shown, and
	 	// mywebview is assigned only on this branch.
	 	if (connectivity.isCytaMobileInternet() && connectivity.getStatus()) {
	 			
				mywebview = (WebView) view.findViewById(R.id.webview);
				mywebview.setVisibility(View.VISIBLE);
				mywebview.loadUrl(getActivity().getString(R.string.cytamobileUrl));
				// The client set here is replaced by the one set a few lines below.
				mywebview.setWebViewClient(new WebViewClient());
				// scale the web view to the minimum
				mywebview.setInitialScale(100);
				// setting the web view to expand the size based on the devices
				// settings
				mywebview.getSettings().setUseWideViewPort(true);
				mywebview.getSettings().setJavaScriptEnabled(true);
				
				// setting the client so that clicks on links or forwarding inside the
				// web view are respected
				mywebview.setWebViewClient(new WebViewClient() {

					public void onPageFinished(WebView view, String url) {
							
					refresh = false;
					
					}
				});
		} else {
			TextView alert = (TextView) view.findViewById(R.id.alert);
		    TextView alertbottom = (TextView) view.findViewById(R.id.alertbottom);
			alert.setVisibility(View.VISIBLE);
			alertbottom.setVisibility(View.VISIBLE);
			alert.setText(getString(R.string.miualert));
			alertbottom.setText(getString(R.string.moreinfommsc));
			
			alert.setTextColor(Color.BLACK);
			alertbottom.setTextColor(Color.BLACK);
			alert.setGravity(Gravity.CENTER_HORIZONTAL);
			alert.setPadding(20, 20, 20, 20);
			alertbottom.setPadding(20, 20, 20, 20);
		}
		
		return view;
		
	}
	
	
	@Override
    public void onPause() {
    	super.onPause();
        // Recording the language on leaving lets onResume detect a change made meanwhile, for
        // example "en" before and "gr" after.
        oldlanguage = sharedPrefs.getString("lang", "en");
        
        // This fragment must be hosted by CytaInfo_MainActivity for this cast; the drawer is
        // closed only once that activity reports its menu set up.
        CytaInfo_MainActivity activity = (CytaInfo_MainActivity) getActivity();
		if (activity.menuInited) {
			// close the menu drawer when leaving this view
		 activity.drawer.closeDrawers();
		}
    }
	
	
	 @Override
   	public void onResume() {
    	super.onResume();
    	   
           language = sharedPrefs.getString("lang", "en");
           if (!oldlanguage.equals(language)){
        	   refreshView();
           }
    }
    
    /**
     * Detach and attach in one transaction recreate the view, which reruns onCreateView and its
     * connectivity check; the toolbar title is then reset to the miu string when the host is
     * CytaInfo_MainActivity.
     */
    void refreshView(){
		  FragmentTransaction transaction = getFragmentManager().beginTransaction();
		  transaction.detach(this);
		  transaction.attach(this);
		  transaction.commit();
		  FragmentActivity activity = getActivity();
		     if (activity instanceof CytaInfo_MainActivity){
		  	   CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity) activity;
		  	   mainActivity.changeToolbarTitle(getString(R.string.miu));
		     }
  }
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu); 
	}
	 
	 /**
	  * Marks a refresh as running and reloads the current page; it relies on the WebView branch of
	  * onCreateView having assigned mywebview.
	  */
	 public void onRefreshStarted(View view) {
		 
		  refresh = true;
		  mywebview.reload();
	 }
	
}
