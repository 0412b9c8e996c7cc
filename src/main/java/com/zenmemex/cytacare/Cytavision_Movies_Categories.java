package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.MoviesCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the movies of one category from the local database, in the language chosen by "lang".
 * Tapping a row opens a detail dialog with share and favourite actions, and the options-menu
 * search filters the list within the category.
 */
public class Cytavision_Movies_Categories extends Fragment{
	
	//Database Helper
	private DataBaseHelper dbHelper;
	//List View
    private ListView listView;
    //Data Adapter
    private MoviesCursorAdapter dataAdapter;
    //Get All Categories useful variables
    private String category_en;
    /**
     * Both names come from the fragment arguments "Category_en" and "Category_el". category holds
     * the one matching the current language and is what the queries and analytics use.
     */
    private String category_el;
    private String category;
    //Shared Preferences
    private String oldlanguage;
    /**
     * Static, so all instances share it. "gr" selects the Greek columns; any other value selects
     * English.
     */
    private static String language;
    private static SharedPreferences sharedPrefs;
    //The Activity
    private Activity mainActivity;
  //Var for Favorite Movies
	private boolean isfavorite;
	
	//menu Items
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * While true, typing in the search view does not filter the list.
     */
    private boolean searchBtnClicked = false;

  //Declare an onCreateView Method
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            // We have different layouts, and in one of them this fragment's containing frame doesn't exist. The fragment may still be created from its saved state, but there is no reason to initialize that view of the UI, so just return null.
            return null;
        }
		
		//Initialize Categories !!!
		category_en = getArguments().getString("Category_en");
		// The fragment must be created with arguments holding both keys.
		category_el = getArguments().getString("Category_el");
		
	    //Get Shared Preferences
	    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());     
	    // Snapshot compared in onResume to decide whether to rebuild.
	    oldlanguage= sharedPrefs.getString("lang", "en");
	    //Enable Options for fragments ;)
		setHasOptionsMenu(true);
        // Inflate the layout 
        View rootView = inflater.inflate(R.layout.simple_listview,container,false);
        //Get Correct language
	    language= sharedPrefs.getString("lang", "en");
	    //Capture to text string var
	    if(language.equals("gr")){
	    	category = category_el;
	    }else{
	    	category = category_en;
	    }
        //Call
        displayListView(rootView,category);
        return rootView;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    oldlanguage= sharedPrefs.getString("lang", "en");
	}
	
    @Override
    public void onResume() {
       super.onResume();
       //Language Preferences for getting the movies
       language= sharedPrefs.getString("lang", "en");
       //Check for language refresh
       if (!oldlanguage.equals (language)) {
            // Only a changed language triggers the detach/attach rebuild.
            refreshView();
       }
    }
	
    void refreshView () {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();
        
        // Reread so the title below matches the preference that triggered the rebuild.
        language= sharedPrefs.getString("lang", "en");
      
        //Change Title
      	if(language.equals("gr")){
	    	  mainActivity = getActivity();
	  		  //Change Title of Master Activity
	  		  if (mainActivity instanceof CytaInfo_MainActivity) {
	  			CytaInfo_MainActivity activity = (CytaInfo_MainActivity) mainActivity;
	  			activity.changeToolbarTitle(category_el);
	  		  }
	    	  category = category_el;
	      }else{
	    	  mainActivity = getActivity();
	  		  //Change Title of Master Activity
	  		  if (mainActivity instanceof CytaInfo_MainActivity) {
	  			CytaInfo_MainActivity activity = (CytaInfo_MainActivity) mainActivity;
	  			activity.changeToolbarTitle(category_en);
	  		  }
	    	  category = category_en;
	      }
      //If No Category is defined
	  if(category.isEmpty()){
		 mainActivity = getActivity();
	  }
	  //Change Title of Master Activity
	  if (category.isEmpty() && mainActivity instanceof CytaInfo_MainActivity) {
			CytaInfo_MainActivity activity = (CytaInfo_MainActivity) mainActivity;
			//Change Title
			activity.changeToolbarTitle(getString(R.string.all));
	   }
    }
	
    //Display movie categories from database
	private void displayListView(View rootView,String category) {
		//get dbhelper object
		dbHelper = new DataBaseHelper(getActivity());
		// Closed again at the end of this method. The click handler and the filter reopen it for
		// their own queries.
		dbHelper.openDataBase();
		
		//Get the movies of the category
		Cursor cursor = dbHelper.getMoviesByCategory(category);
		
		// The desired columns to be bound
		String[] columns;
		// Only the category column differs by language. columns and to pair up by index:
		// ProductionYear→production, Category→category, Title→title, Photo→list_image.
		if(language.equals("gr")){
			columns = new String[] {
					"ProductionYear",
					"Category_el",
					"Title",
					"Photo"
			    };
		}else{
			columns = new String[] {
					"ProductionYear",
					"Category_en",
					"Title",
					"Photo"
					
			 };
		}
		
		// the XML defined views which the data will be bound to
		int[] to = new int[] { 
					R.id.production,
					R.id.category,
					R.id.title,
					R.id.list_image
		};
		// create the adapter using the cursor pointing to the desired data 
        //as well as the layout information
		dataAdapter = new MoviesCursorAdapter(
							getActivity(), R.layout.list_row_carousel, //row
							cursor,         //data  
		                    columns, //columns to use from data
							to, 	//buttons
							category
							);
	
		//Get the ListView
		listView = (ListView) rootView.findViewById(R.id.listview);
		
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);
	
		// Type-to-filter goes through the FilterQueryProvider set below.
		listView.setTextFilterEnabled(true);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				// Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Get the movie details from this row in the database.
                final String title = cursor.getString(cursor.getColumnIndex("Title"));
                // Every column read here must be present in the cursor returned by
                // getMoviesByCategory, because getColumnIndex gives -1 for a missing name.
                final String price = cursor.getString(cursor.getColumnIndex("MoviePrice"));
                final String expiration = cursor.getString(cursor.getColumnIndex("ExpirationDate"));
                final String image = cursor.getString(cursor.getColumnIndex("Photo"));
                final String rating = cursor.getString(cursor.getColumnIndex("Rating"));
                final String moviesyear = cursor.getString(cursor.getColumnIndex("ProductionYear"));
                final String duration = cursor.getString(cursor.getColumnIndex("Duration"));
                final String actors = cursor.getString(cursor.getColumnIndex("Actors"));
                //GreekLanguagePreferences
                final String moviescategory;
                final String description;
                if(language.equals("gr")){
                	moviescategory = cursor.getString(cursor.getColumnIndex("Category_el"));
                	description = cursor.getString(cursor.getColumnIndex("Description_el"));
                }else{
                	moviescategory = cursor.getString(cursor.getColumnIndex("Category_en"));
                	description = cursor.getString(cursor.getColumnIndex("Description_en"));
                }
                
                //Favorite Movies 
				dbHelper.openDataBase();
				// Favourite state is keyed by the Photo value, and addToFavoritesMovie and
				// remFromFavoritesMovie use the same key. It is reloaded each time a row is
				// opened.
				isfavorite = dbHelper.isFavoriteMovie(image);
				dbHelper.close();
               
                // Showing Alert Message
                final Dialog moviesdialog = new Dialog(getActivity());
                // Must precede setContentView. With FEATURE_NO_TITLE, the setTitle call below has
                // no visible title bar to fill.
                moviesdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                moviesdialog.setContentView(R.layout.alertdialog_recent);
                moviesdialog.setTitle(title);
                //Formate Date 
                final String newDateStr;
                // Expiration is stored as yyyy-MM-dd and shown as dd-MM-yyyy. Locale.US keeps the
                // digits and separators fixed whatever the device locale.
                SimpleDateFormat oldDF = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                Date convertedDate = null;
                try {
        			convertedDate = oldDF.parse(expiration);
        		} catch (java.text.ParseException e) {
        			e.printStackTrace();
        		}
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
                // A date not in that form is shown as stored.
                newDateStr = convertedDate == null ? expiration : sdf.format(convertedDate);
                
                TextView moviestitle = (TextView) moviesdialog.findViewById(R.id.title);
                TextView moviesexpiration = (TextView) moviesdialog.findViewById(R.id.expiration);
                TextView moviesprice = (TextView) moviesdialog.findViewById(R.id.price);
                TextView moviescategoriesname = (TextView) moviesdialog.findViewById(R.id.category);
                TextView moviesproductionyear = (TextView) moviesdialog.findViewById(R.id.production);
                TextView moviesactors = (TextView) moviesdialog.findViewById(R.id.actors);
                TextView moviesrating = (TextView) moviesdialog.findViewById(R.id.rating);
                TextView moviesdes = (TextView) moviesdialog.findViewById(R.id.description);
                TextView moviesduration = (TextView) moviesdialog.findViewById(R.id.duration);
                View posterView = moviesdialog.findViewById(R.id.list_image);
                
                AQuery androidAQuery = new AQuery(posterView);
                //Load image, memory caching depends on the connection status
                ConnectionChecker con = new ConnectionChecker(getActivity());
                con.isInternetAvailable();
                // True when getStatus reports no connection.
                boolean no_network_flag = !con.getStatus();
                
                // AQuery arguments are url, memCache, fileCache, targetWidth, fallback. The memory
                // cache is used only when offline, the file cache always. A width of 0 means no
                // downsampling, and no_internet_con is shown if loading fails.
                androidAQuery.id(R.id.list_image).image(image, no_network_flag, true, 0, R.drawable.no_internet_con);
                final Button btn = (Button) moviesdialog.findViewById(R.id.okbutton);
    			btn.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				//Dismiss
	    				moviesdialog.dismiss();
	    			}
    			});
    			//Share Movies Button
    			final Button sharebtn = (Button) moviesdialog.findViewById(R.id.share);
    			final ImageView Favoritebtn = (ImageView) moviesdialog.findViewById(R.id.favourites);
    			sharebtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				//Create String to Share Movies
	    				String cytainfoplus = "CytaInfo+";
	    				
	    				// The share text uses the same row values as the dialog, with localized
	    				// labels and the reformatted expiration.
	    				String plainMessage = title+" - "+getString(R.string.euro)+price+"\n"
	    									+"\n"+getString(R.string.category)+" "+moviescategory
	    									+"\n"+getString(R.string.rating)+" "+rating
	    									+"\n"+getString(R.string.year)+" "+moviesyear
	    									+"\n"+getString(R.string.duration)+" "+duration
	    					                +"\n\n"+getString(R.string.actors)+" "+actors
	    					                +"\n\n"+getString(R.string.description)+"\n"+description
	    					                +"\n\n"+getString(R.string.expiration)+" "+newDateStr+"\n\n"+getString(R.string.sharedfrom)+" "+cytainfoplus;
	    				Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    				sendIntent.setType("text/plain");
	    				sendIntent.putExtra(Intent.EXTRA_TEXT, plainMessage);
	    				// Always use string resources for UI text.
	    				String chooserTitle = getString(R.string.shareselect);
	    				// ActivityNotFoundException is caught so a device with no share target
	    				// gets a toast instead of a crash.
	    				try{
	    				    // Create intent to show chooser
	    				    Intent chooser = Intent.createChooser(sendIntent, chooserTitle);
	    				    startActivity(chooser);
	    				  } catch (ActivityNotFoundException e) {
	    				      // Define what your app should do if no activity can handle the intent.
	    				      Toast toast = Toast.makeText(getActivity(), getString(R.string.sharenoapp), Toast.LENGTH_SHORT);
	  	    				  toast.show();
	    					}
	    				}
	    			});
    			
    			/*Favorite Icon */
                //Set layout size 
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(70,70);
                if(isfavorite){
    				//Icon for favorite_icon_s
    				Favoritebtn.setImageResource(R.drawable.favorite_icon_s);
    			    Favoritebtn.invalidate();
    			}else{
    				//Icon for favorite_icon_unselected_s
    				Favoritebtn.setImageResource(R.drawable.favorite_icon_unselected_s);
    				Favoritebtn.invalidate();
    			}
    	        Favoritebtn.setLayoutParams(para);
    	        //Favorite button
    			Favoritebtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				//Favorite Logical Button for isfavorite
	    				//Open database
	    				dbHelper.openDataBase();
	    				// The field flips after each tap, so repeated taps alternate add and
	    				// remove while the icon tracks the stored state.
	    				if(!isfavorite){
	    					//Add to favourites
	    					dbHelper.addToFavoritesMovie(image);
	    					//Toast                                   
	    	            	Toast toast = Toast.makeText(getActivity(), getString(R.string.addf), Toast.LENGTH_SHORT);
	    	                toast.show();
	    					//Change to Icon
	    	            	Favoritebtn.setImageResource(R.drawable.favorite_icon_s);
	    	                Favoritebtn.invalidate();
	    	                isfavorite=true;
	    				}else{
	    					//Delete from Favorites
	    					dbHelper.remFromFavoritesMovie(image);
	    					//Return back to initial icon
	    	            	Favoritebtn.setImageResource(R.drawable.favorite_icon_unselected_s);
	    	            	Favoritebtn.invalidate();
	    	            	//Toast
	    	            	Toast toast = Toast.makeText(getActivity(), getString(R.string.remf), Toast.LENGTH_SHORT);
	    	                toast.show();
	    	                isfavorite=false;
	    				}
	    				//close database
	    				dbHelper.close();
	    			}
    			 });
                
                moviestitle.setText(title);
				moviesexpiration.setText(Html.fromHtml(newDateStr));
				moviesprice.setText(getString(R.string.euro)+price);
				moviescategoriesname.setText(moviescategory);
				moviesproductionyear.setText(moviesyear);
				moviesactors.setText(actors);
				moviesrating.setText(rating);
				moviesdes.setText(description);
				moviesduration.setText(duration);
				moviesdialog.show();
                
			}
			
		});
		
		// Filtering queries the database again, limited to the current category, and opens and
		// closes the helper around each query.
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider(){
		
			@Override
			public Cursor runQuery(CharSequence constraint) {
	
				dbHelper.openDataBase();
				Cursor cursor = dbHelper.fetchMoviesByNameForCategory(constraint.toString(),category);
				dbHelper.close();
				return cursor;
			}
		
		});
		dbHelper.close();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		//Clear Menu
		menu.clear();
		//Options Menu
		inflater.inflate(R.menu.search, menu);
		
		//Search
		searchItem = menu.findItem(R.id.search);
		
		//Intent
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		
		if (searchItem != null) {
           searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        
        // Returning false from both callbacks leaves the SearchView's default handling in place.
        // Only text changes drive the adapter filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                if (dataAdapter!=null && !searchBtnClicked) {
                    dataAdapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
	}
	
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this.getActivity()).activityStart(getActivity());
        Tracker easyTracker = EasyTracker.getInstance(getActivity());
        // Screen name is the category with a suffix; e.g. category "Drama" is sent as
        // "Dramastarted", and as "Dramastoped" in onStop.
        easyTracker.set("&cd", category+"started");
        easyTracker.send(MapBuilder.createAppView().build());
    }
    @Override
    public void onStop() {
       super.onStop();
       EasyTracker.getInstance(getActivity()).activityStop(getActivity());
       Tracker easyTracker = EasyTracker.getInstance(getActivity());
       easyTracker.set("&cd", category+"stoped");
       easyTracker.send(MapBuilder.createAppView().build());
    }

}
