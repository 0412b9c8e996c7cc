/*
 * Builds the string lists behind a side menu from the local database, chiefly the user's favorite
 * channels. Each favorites method opens a fresh DataBaseHelper, walks the favorite-channels cursor
 * and refills its own list in place. It puts in a single "add favorites" prompt when there are
 * none, and closes the cursor and database before returning. The same list object is returned on
 * every call, so a caller holding it sees later refills.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.database.Cursor;

import com.zenmemex.cytacare.R;

import java.util.ArrayList;

public class Right_Menu_Loader{
			/* Use ArrayList to store the news data*/
			private final 	  		 ArrayList<String> news_adapter_titles = new ArrayList<String>();
			private final    		 ArrayList<String> news_adapter_body   = new ArrayList<String>();
			/* Use ArrayList to store the offers data*/
			private final    		 ArrayList<String> offers_adapter_title = new ArrayList<String>();
			private final   		 ArrayList<String> offers_adapter_body = new ArrayList<String>();
			/* Use ArrayList to store the favorites data*/
			private final 	  		 ArrayList<String> favorites_adapter = new ArrayList<String>();
			private final 	  		 ArrayList<String> favorites_adapter_ids = new ArrayList<String>();
			/** Android Context **/
			private 		   final Context mContext;
			/** DataBaseHelper **/
			private 		    	  DataBaseHelper dbHelper;
			/** Selected language **/
			private  		   final String lng;
			/** ConnectionChecker **/
			private final 	  	 ConnectionChecker  	   connectivity;
	
	
			/**
			 * Stores the context used for the placeholder string and the language code that picks
			 * the channel-name column; it also runs an internet check at construction.
			 */
			public Right_Menu_Loader(Context context, String lng)
			{			
				this.mContext  	   = context;
				/* selected language*/
				this.lng       	   = lng;
								
				/* Test connectivity*/
		        connectivity = new ConnectionChecker(context);
		        connectivity.isInternetAvailable();
			}
					
			public ArrayList<String> getArraylist_news_titles() {
				return news_adapter_titles;
		    }
			public ArrayList<String> getArraylist_news_body() {
				return news_adapter_body;
		    }
			public ArrayList<String> getArraylist_offers_title() {
				return offers_adapter_title;
		    }
			public ArrayList<String> getArraylist_offers_body() {
				return offers_adapter_body;
		    } 
			/**
			 * Returns one serviceId per favorite row, in cursor order; when there are none the
			 * list holds the prompt text instead, which callers must not take for an ID.
			 */
			public  ArrayList<String> FavoriteChannelsIDs(Context context){
				String serviceID;
				dbHelper  =  new DataBaseHelper(context);
				dbHelper.openDataBase();
				/** Find all ServiceID of Favorite channels **/
	    		Cursor mCurrentCursor = dbHelper.getFavoriteChannels();				
	    		/**--------------------------------**/
	    		/*--Clear previous array elements --*/
				/**--------------------------------**/
				if(!favorites_adapter_ids.isEmpty()) favorites_adapter_ids.clear();
				
				/**------------------------------**/ 
				/*	       Fill ArrayList          */
				/**------------------------------**/
				for (mCurrentCursor.moveToFirst();!mCurrentCursor.isAfterLast();mCurrentCursor.moveToNext()) {
						serviceID  = mCurrentCursor.getString(mCurrentCursor.getColumnIndex("serviceId"));						
						favorites_adapter_ids.add(serviceID);									
				}
				if (favorites_adapter_ids.isEmpty())
					favorites_adapter_ids.add(mContext.getString(R.string.addFavorites));
				
				mCurrentCursor.close();
				dbHelper.close();
				return  favorites_adapter_ids;				
			}
			/**
			 * Same walk as FavoriteChannelsIDs but returns display names, read from channelName_el
			 * when the language is "gr" and from channelName_en otherwise.
			 */
			public  ArrayList<String> FavoriteChannels(Context context){
				String serviceName_el, serviceName_en;
				dbHelper  =  new DataBaseHelper(context);
				dbHelper.openDataBase();
				/** Find all Favorite channels **/
	    		Cursor mCurrentCursor = dbHelper.getFavoriteChannels();				
	    		/**--------------------------------**/
	    		/*--Clear previous array elements --*/
				/**--------------------------------**/
				if(!favorites_adapter.isEmpty()) favorites_adapter.clear();
				
				/**------------------------------**/ 
				/*	       Fill ArrayList          */
				/**------------------------------**/
				if (lng.equals("gr")) {
					for (mCurrentCursor.moveToFirst();!mCurrentCursor.isAfterLast();mCurrentCursor.moveToNext()) {
						serviceName_el = mCurrentCursor.getString(mCurrentCursor.getColumnIndex("channelName_el"));						
						favorites_adapter.add(serviceName_el);									
					}
				} else {
					for (mCurrentCursor.moveToFirst();!mCurrentCursor.isAfterLast();mCurrentCursor.moveToNext()) {
						serviceName_en = mCurrentCursor.getString(mCurrentCursor.getColumnIndex("channelName_en"));						
						favorites_adapter.add(serviceName_en);									
					}
				}
				
				// The prompt comes from the constructor's context, while the database uses the
				// context passed to this call.
				if (favorites_adapter.isEmpty())
					favorites_adapter.add(mContext.getString(R.string.addFavorites));
				
				mCurrentCursor.close();
				dbHelper.close();
				return  favorites_adapter;				
			}
}
