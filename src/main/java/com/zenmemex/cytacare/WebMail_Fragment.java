package com.zenmemex.cytacare;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.AlertDialogManager;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the webmail page (webmail_url) in a WebView. The back key steps back through the web
 * history before leaving the screen.
 */
public class WebMail_Fragment extends Fragment{

	/**
	 * Static so the static handler can reach it. It always refers to the web view of the most
	 * recently created fragment.
	 */
	private static WebView mywebview;
	private ConnectionChecker connectivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivity = new ConnectionChecker(getActivity());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(false);

        final View v = inflater.inflate(R.layout.webview, container, false);
        mywebview = (WebView)v.findViewById(R.id.webview);
        // The check runs before getStatus is read.
        connectivity.isInternetAvailable();

        // When offline, the bare layout is returned with no page loaded and the options menu left
        // off.
        if (!connectivity.getStatus()) {
       		Toast.makeText(getActivity(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
       		AlertDialogManager Alert = new AlertDialogManager();
            Alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(), connectivity.getAlertMsg(),false,getActivity(),true,true);
       		return v;
		}
        setHasOptionsMenu(true);

        v.setBackgroundColor(Color.WHITE);

        mywebview.setOnKeyListener(new View.OnKeyListener() {

	        @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Back steps through the web history while there is history. Otherwise false is
	            // returned so the activity handles back. Only the press (down) steps back.
	            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && mywebview.canGoBack()) {
	                handler.sendEmptyMessage(1);
	                return true;
	            }
	            return false;
	        }
	       });

		// scale the web view to the minimum
		mywebview.setInitialScale(100);

		// setting the web view to expand the size based on the devices settings
		mywebview.getSettings().setUseWideViewPort(true);

		WebSettings webSettings = mywebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays, the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);

		// setting the client so that clicks on links or forwarding inside the
		// web view are respected
		mywebview.setWebViewClient(new WebViewClient() {

		    public void onPageFinished(WebView view, String url) {
		         // The page area stays white while loading and turns green once a page finishes.
		         v.setBackgroundColor(Color.parseColor("#2d6b23"));
			}
		});

		// Downloads (attachments) are handed to whatever app views the URL.
		mywebview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mywebview.loadUrl(getActivity().getString(R.string.webmail_url));

		return v;

    }

	private static void webViewGoBack() {
       mywebview.goBack();
   }

	 /**
	  * Message 1 means "go back one page in the web view".
	  */
	 private static Handler handler = new Handler() {

	        @Override
	        public void handleMessage(Message message) {
	            if(message.what == 1){
	                webViewGoBack();
	            }
	        }
	    };


	@Override
	public void onStart() {
		super.onStart();
		// Report the start of this screen to Analytics
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}


	@Override
	public void onStop() {
		super.onStop();
		 EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

}
