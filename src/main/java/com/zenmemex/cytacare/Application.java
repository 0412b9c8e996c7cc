/*
 * Keeps a static reference to the running application and, at startup, subscribes the device to
 * Firebase Cloud Messaging topics chosen by the stored language preference. The constructor stores
 * the instance before onCreate runs, so getInstance returns it from then on.
 */
package com.zenmemex.cytacare;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

public class Application extends android.app.Application{

	private static Application instance;

	    public Application() {
	        instance = this;
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	        subscribeToTopics();
	    }

	    public static Application getInstance(){
	        return instance;
	    }
	    // Subscribe to FCM topics
	       public void subscribeToTopics() {
	    	   SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
	    	   String language = sharedPrefs.getString(this.getString(R.string.app_language), "en"); 
	    	   
	    	   FirebaseMessaging.getInstance().subscribeToTopic("news"); // topic for all languages
	    	   // Any value other than "gr", including the "en" default, picks English, and the
	    	   // other language topic is dropped so only one stays subscribed.
	    	   if(language.contentEquals("gr"))
	    	   {
	    		   FirebaseMessaging.getInstance().subscribeToTopic("el");
	    		   FirebaseMessaging.getInstance().unsubscribeFromTopic("en");
	    	   }
	    	   else
	    	   {
	    		   FirebaseMessaging.getInstance().subscribeToTopic("en");
	    		   FirebaseMessaging.getInstance().unsubscribeFromTopic("el");
	    	   }
	  }
}
