/*
 * Shows a web page from a URL resource inside a WebView. The page gets JavaScript, zoom and cookie
 * sync, and an injected script hides some elements once it finishes loading. Back presses go to
 * the WebView's own history through a static handler. The language under "lang" is saved on pause
 * and compared on resume, and a change reloads the page if the connection check passes. Analytics
 * tracking starts in onStart and stops in onStop.
 */
package com.zenmemex.cytacare;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.AlertDialogManager;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.google.analytics.tracking.android.EasyTracker;

public class MyCyta extends Fragment{ 
	
	/**
	 * This field is static so the static handler and webViewGoBack can reach it. It points to the
	 * view of the most recently created instance.
	 */
	private static WebView mywebview; 
    private static SharedPreferences sharedPrefs;
	private ConnectionChecker connectivity;
	/**
	 * True while a page is loading. It becomes false when progress reaches 100 or a page finishes,
	 * and is set back to true before each load.
	 */
	Boolean refresh=false;
	
	private String oldlanguage;

	private static String language;
	/**
	 * Message 1, sent by the key listener, steps the web view back one page. The step runs later
	 * from the handler's queue, not inside the key callback.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				MyCyta.webViewGoBack();
			}
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		oldlanguage = sharedPrefs.getString("lang", "en");
		
		// Created here because onCreateView and onResume both use it, and onCreate runs before
		// either.
		connectivity = new ConnectionChecker(getActivity());
		getActivity().setTitle(getString(R.string.mycyta));
		
	 
	}

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) { 
  
	 // The check runs before getStatus is read. When offline, a toast and a dialog are shown, but
	 // the view is still built and the page load below still starts.
	 connectivity.isInternetAvailable();
	 
	 if(!connectivity.getStatus()){
			Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
			
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(getActivity(),connectivity.getAlertTitle(), connectivity.getAlertMsg(),false, getActivity(), true,true); 
	 		}
  
  final View v = inflater.inflate(R.layout.webview, container, false); 
  
  setHasOptionsMenu(true);
  
  if(v != null ) {

	  v.setBackgroundColor(Color.WHITE);
	  
  }
  

  
  // createInstance must come before getInstance. startSync then keeps WebView cookies synced to
  // storage while this screen lives.
  CookieSyncManager.createInstance(getActivity());
  CookieSyncManager.getInstance().startSync();
  mywebview = (WebView) v.findViewById(R.id.webview);
  refresh = true;
  
  
  mywebview.setWebChromeClient(new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView view, int progress) {

      if(progress==100){
        refresh=false;

      }else{
        refresh=true;

      }
    }
  });
  
  mywebview.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key is consumed only when there is history to go back to. Otherwise it falls
			// through to the activity. Only the press (down) steps back, so one Back is one page.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mywebview.canGoBack()) {
				handler.sendEmptyMessage(1);
				return true;
			}
			return false;
		}
		});
  
  // The load starts here, before the clients and settings below are applied.
  mywebview.loadUrl(getActivity().getString(R.string.myCytaUrl));
  
 
  mywebview.setWebViewClient(new WebViewClient());
  mywebview.setInitialScale(100);
//SETTINGS FOR FULL SCREEN BROWSER VIEW WINDOW
  mywebview.getSettings().setUseWideViewPort(true);
    
  
  
  WebSettings webSettings = mywebview.getSettings();
  webSettings.setJavaScriptEnabled(true);
  webSettings.setBuiltInZoomControls(true);

  // setDisplayZoomControls exists from API 11. There, pinch zoom stays on and the on-screen
  // buttons are hidden. On older versions built-in zoom is turned off entirely.
  if(android.os.Build.VERSION.SDK_INT > 10){
   webSettings.setDisplayZoomControls(false);


  }else{webSettings.setBuiltInZoomControls(false);}

  
  // Replaces the plain client set above, so only this one receives onPageFinished. Having a client
  // also keeps link navigation inside this WebView.
  mywebview.setWebViewClient(new WebViewClient() {   
      @Override 
      public void onPageFinished(WebView view, String url){
		   
          // Runs after every page load. It hides the second element with that class list and the
          // element with id ctl00_Footer1_btnFullSite, and removes the welcome sentence from
          // InsideContent.
          mywebview.loadUrl("javascript:(function() { document.getElementsByClassName('ui-btn ui-shadow ui-btn-corner-all ui-btn-icon-notext ui-btn-up-d')[1].style.display='none'; document.getElementById('ctl00_Footer1_btnFullSite').style.display='none'; document.getElementById('InsideContent').innerHTML = document.getElementById('InsideContent').innerHTML.replace(/Welcome to Cyta 's  mobile site./g,'');})()");
          
          mywebview.setVisibility(View.VISIBLE);
          
          // The background changes from white to this color after the first finished load.
          v.setBackgroundColor(Color.parseColor("#82B63A"));
           
        
        refresh= false;
      }
  }); 

  
  
  mywebview.requestFocus(View.FOCUS_DOWN);
  // On press or release, the first touch moves focus to the WebView and later touches count as
  // clicks. This lets page fields take keyboard focus.
  mywebview.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
              case MotionEvent.ACTION_UP:
                  if (!v.hasFocus()) {
                      v.requestFocus();
                  } else {
                      v.performClick();
                  }
                  break;
          }
          // Returning false leaves the event to the WebView, so scrolling and links keep working.
          return false;
      }
  });
  return v;	 
 }
 
 
 private static void webViewGoBack() {
	 
	 mywebview.goBack();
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
		
		connectivity.isInternetAvailable();
		
		if(!oldlanguage.equals(language)){
			// When offline, the old page stays and oldlanguage is not updated until the next
			// pause.
			if(connectivity.getStatus()){
			refresh= true;
			mywebview.loadUrl(getActivity().getString(R.string.myCytaUrl));
			}
		}
	}

	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		
	}

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	  }




}
