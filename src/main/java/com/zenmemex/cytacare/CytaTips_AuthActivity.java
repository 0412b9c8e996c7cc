package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.ConnectionChecker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.NullAuthorization;
import twitter4j.auth.RequestToken;

public class CytaTips_AuthActivity extends Activity
{
	private SharedPreferences mPreferences;

    /**
     * One Twitter instance holds the request token between getOAuthRequestToken and
     * getOAuthAccessToken, so both steps must go through this object.
     */
    private final Twitter twitter = new TwitterFactory().getInstance();
    
    private String language;
    private ConnectionChecker connectivity;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
  
		Log.i("logatag", "Starting task to retrieve request token.");
        
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	language = mPreferences.getString("lang", "en");
        
		super.onCreate(savedInstanceState);
        setTitle(R.string.oAuthActTitle);
        
        // The token requests below run on the main thread, which StrictMode's default policy
        // rejects on newer API levels; permitAll lifts that.
        if (Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        }

        // check network connectivity
        connectivity = new ConnectionChecker(getApplicationContext());
        // The outcome is read back through getStatus, which onResume also checks before loading
        // anything.
        connectivity.isNetworkAvailable("http://status.twitter.com/");
        
		if(!connectivity.getStatus())
		{
			Toast.makeText(getApplicationContext(), connectivity.getAlertTitle(), Toast.LENGTH_SHORT).show();
			showNetworkAlert(this, connectivity.getAlertTitle(), connectivity.getAlertMsg(), this);
		}
    }

	private void showNetworkAlert(Context context, String title, String msg, final Activity activity) 
	{
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        // used to resize images in case of tablets - small devices
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // For example, an 800x480 screen gets the regular icon, while 480x320 fails both checks
        // and gets the low-resolution one.
        if ((height > 480) && (width > 320)) 
        	alertDialog.setIcon(R.drawable.warning);
        else
        	alertDialog.setIcon(R.drawable.warning_lowres);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
			  new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
				     // close the activity
				     activity.finish();
				  }
			});

        // The dialog can only be closed through OK, which always finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        
        alertDialog.show();
	}
	
	private void returnParent(boolean success)
    {
 	   // The result is set before finish so the calling activity receives it.
 	   setResult((success)?Activity.RESULT_OK:Activity.RESULT_CANCELED, null);
 	   Log.d("logatag", "TWITTER AUTH: END PROCESS , GLOBAL RESULT "+success);
 	   finish();
    }
    
    
    private String oauth_twitter4j_getRequestUrl() throws TwitterException
    {
    	// The consumer can be set only once on this twitter instance; a second resume reuses it.
    	if(twitter.getAuthorization() instanceof NullAuthorization)
    		twitter.setOAuthConsumer(getString(R.string.twitter_oauth_key), getString(R.string.twitter_oauth_secret));
        
    	RequestToken requestToken = twitter.getOAuthRequestToken("callback://tweeter");
        
		// For "gr" the query gains lang=el as its first parameter, e.g.
		// "...authorize?oauth_token=X" becomes "...authorize?lang=el&oauth_token=X".
		if(language.equals("gr"))
			return requestToken.getAuthorizationURL().replace("?", "?lang=el&");
		else
			return requestToken.getAuthorizationURL();
        
    }
    

    @Override
    protected void onResume() 
    {
     super.onResume();
        
     // A new WebView replaces the content on every resume, so each resume starts a fresh
     // authorization page.
     WebView wv = new WebView(this);
     
     wv.getSettings().setJavaScriptEnabled(true);
     wv.setVisibility(View.VISIBLE);
     setContentView(wv);
        
     // With no network the WebView stays blank behind the alert raised in onCreate.
     if(connectivity.getStatus())	
     {
      try
      {
       String authUrl = oauth_twitter4j_getRequestUrl();
          
       wv.setWebViewClient(new WebViewClient()
       {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true keeps the WebView from trying to load the custom callback scheme
            // itself.
            if(url!=null && url.startsWith("callback://tweeter"))
            {
             try
             {
              retrieveAccessToken(url);
              view.setVisibility(View.GONE);
             }
             catch (Exception e) {e.printStackTrace();returnParent(false);}
             
             return true;
            }
            else
                return false;
        }
           
        private void saveAccessToken(AccessToken access)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(getString(R.string.accessTokenToken), access.getToken());
            editor.putString(getString(R.string.accessTokenSecret), access.getTokenSecret());
            editor.putBoolean(getString(R.string.accessAuthorized), true);
            editor.commit();
        }
           
        private void retrieveAccessToken(String url) throws Exception
        {
         retrieveAccessToken_with4j(extractParamFromUrl(url));
        }
           
           
        private void retrieveAccessToken_with4j(String verifier) throws TwitterException 
        {
            AccessToken oAuthAccessToken = twitter.getOAuthAccessToken(verifier);
            
            saveAccessToken(oAuthAccessToken);
            
		    returnParent(true);
        }
        
        private String extractParamFromUrl(String url)
        {
            String query = url.substring(url.indexOf("?", 0)+1, url.length());
            
            String[] params = query.split("&");
            
            return params[1].substring(params[1].indexOf("oauth_verifier", 0)+"oauth_verifier".length()+1, params[1].length());
        }
       });
          
       wv.loadUrl(authUrl);
      }
      catch(Exception e)
      {
       // A failure here is only logged; the activity stays open on an empty WebView.
       Log.e("logatag", "Exception Error while loading Twitter Authorization URL");
       Log.d("logatag", "Error: "+e.getMessage());
      }
     }
    }
}
