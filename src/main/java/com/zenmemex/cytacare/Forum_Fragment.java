/*
 * Shows a web forum in a WebView whose address is read from the Firebase path "url/forum", and
 * loads the cytaForumUrl string when that read is cancelled. onCreateView first checks
 * connectivity; when offline it shows a toast and an alert and returns the bare layout, otherwise
 * it sets up the WebView, back-key handling, downloads and the Firebase listener that
 * onDestroyView removes. The WebView field and the Handler are static, so a back key reaches
 * whichever WebView the latest onCreateView stored.
 */
package com.zenmemex.cytacare;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.AlertDialogManager;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Forum_Fragment extends Fragment{
	
	/**
	 * Static so the static handler can reach it; each onCreateView replaces it with the new view's
	 * WebView.
	 */
	private static WebView mywebview;
	/**
	 * True while a page loads: set when the view is built, kept in step by load progress and
	 * cleared when a page finishes.
	 */
	private Boolean refresh = false;
	private ConnectionChecker connectivity;
	private String forumUrl;
	/**
	 * Kept so onDestroyView can remove this exact listener.
	 */
	private ValueEventListener forumListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivity = new ConnectionChecker(getActivity());
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         
        setHasOptionsMenu(false);
        
        View v = inflater.inflate(R.layout.webview, container, false);
         mywebview = (WebView)v.findViewById(R.id.webview);
        connectivity.isInternetAvailable();
        
        // When offline, the view is returned before any WebView setup and with the options menu
        // off, so no listener is registered and onDestroyView finds forumListener null.
        if (!connectivity.getStatus()) {  
       		Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
       		AlertDialogManager Alert = new AlertDialogManager();
            Alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(), connectivity.getAlertMsg(),false,getActivity(),true,true);
       		return v;
		}
        setHasOptionsMenu(true);
        
        if (v != null){
        v.setBackgroundColor(Color.WHITE);
        }
        
        refresh = true;
        
        mywebview.setWebChromeClient(new WebChromeClient() {
	    	   public void onProgressChanged(WebView view, int progress)   
	    	   {
	    	     // For example progress 60 keeps refresh true and 100 sets it false.
	    	     refresh = progress != 100;
	    	   }
	    	});
        
        
        mywebview.setOnKeyListener(new View.OnKeyListener() {

	        @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Back steps through the web history while there is history. Otherwise false is
	            // returned so the activity handles back. Only the press (down) steps back.
	            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && mywebview.canGoBack()) {
	                // The back step is sent to the static handler as message 1 instead of calling
	                // goBack inside the key callback.
	                handler.sendEmptyMessage(1);
	                return true;
	            }
	            return false;
	        }
	       });   
        
	      
        // Loads the forum URL kept in Firebase, falling back to the bundled one
        forumListener = FirebaseDatabase.getInstance().getReference("url/forum").addValueEventListener(new ValueEventListener() {
		    		    @Override
		    		    public void onDataChange(DataSnapshot snapshot) {
		    		    	
		    		    	  // getValue(String.class) gives null when the path holds no value;
		    		    	  // the page loads again on every change of the stored value, so
		    		    	  // editing it in the database reloads the forum.
		    		    	  forumUrl = snapshot.getValue(String.class);
		    		    	  mywebview.loadUrl(forumUrl);
		    		    }
		    		     
		    		    // A cancelled read loads the address bundled in the app's strings instead.
		    		    @Override
		    		    public void onCancelled(DatabaseError error) {
		    		     // Failed to read value
		    		    	 mywebview.loadUrl(getActivity().getString(R.string.cytaForumUrl));
		    		     }
		    		   });
        
        // This plain client is replaced by the one set below; with either in place, links open
        // inside the WebView rather than in another app.
        mywebview.setWebViewClient(new WebViewClient());
        
		// scale the web view to the minimum
		mywebview.setInitialScale(100);

		// setting the web view to expand the size based on the devices settings
		mywebview.getSettings().setUseWideViewPort(true);

		WebSettings webSettings = mywebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		
		// Above API 10, built-in zoom stays on with the on-screen buttons hidden, so pinch zoom
		// still works; on API 10 and lower built-in zoom is turned off.
		if(android.os.Build.VERSION.SDK_INT > 10){
        	webSettings.setDisplayZoomControls(false);
        }else{
        	webSettings.setBuiltInZoomControls(false);
        }

		// setting the client so that clicks on links or forwarding inside the
		// web view are respected
		mywebview.setWebViewClient(new WebViewClient() {
			
		    public void onPageFinished(WebView view, String url) {
		         // The layout background, set white before loading, takes the colour parsed from
		         // this hex string once a page finishes.
		         v.setBackgroundColor(Color.parseColor("#2d6b23"));
		         refresh = false;
		    		
			}
		});
		
		// Downloads are handed to another app through a view intent on the download URL instead of
		// being fetched by the WebView.
		mywebview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		
		return v;
		
    }
	
	private static void webViewGoBack() {
       mywebview.goBack();
   }
	 
	 private static Handler handler = new Handler() {

	        @Override
	        public void handleMessage(Message message) {
	            // Message 1 is the only one handled; any other is ignored.
	            if(message.what == 1){
	                webViewGoBack();
	            }
	        }
	    };
		
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view adds its own listener again
		if (forumListener != null) {
			FirebaseDatabase.getInstance().getReference("url/forum").removeEventListener(forumListener);
			// Cleared so a later call finds nothing left to remove.
			forumListener = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Report the start of this screen to Analytics
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		 // Paired with activityStart in onStart, so Analytics sees this screen start and end with
		 // the fragment.
		 EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		
	}
	
}
