/*
 * Shows the movie catalogue as swipeable tabs. The outer fragment hosts a ViewPager whose adapter
 * builds one MyFragment per tab, and each page fills a list from DataBaseHelper for its tab key.
 * Category and Rating pages open further fragments through CytaInfo_MainActivity. Other pages list
 * movies, and a tap opens a detail dialog with sharing and a favourite toggle. The outer fragment
 * fills the static tab keys, pager, language and page index in onCreateView and onResume, and
 * every page reads them, so a page depends on the outer fragment having run those first.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Host fragment: owns the pager and the language check, and hands each page its position through
 * arguments.
 */
public class Cytavision_Movies_Tabs_Frag extends Fragment {

	/**
	 * One tab page; the tab key picked by its position decides which query, row layout, bound
	 * columns and click behaviour the list gets.
	 */
	public static class MyFragment extends Fragment {
		
		/**
		 * The favourite state of the movie whose dialog was last opened on this page; the dialog's
		 * star icon reads and flips it.
		 */
		private ListView listView;
		private MoviesCursorAdapter dataAdapter;
		private DataBaseHelper dbHelper;
		private boolean isfavorite;
		
		/**
		 * Column names and view ids are paired by index, so columns[i] is drawn into the view with
		 * id to[i].
		 */
		public String[] columns;
	    public int[] to;
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View v = inflater.inflate(R.layout.simple_listview, container, false);
            
	        // Position defaults to 0 when absent, so a bundle without it shows the first tab.
	        setHasOptionsMenu(true);
	        Bundle args = getArguments();
			// Without arguments no tab key is known, so the inflated list stays empty.
			if (args == null) {
                return v; }
	        int position = args.getInt("position",0);
            // Looks up movies_tabs, which the outer onCreateView fills; the pager counts pages
            // from movies_names, so both arrays must list the same tabs in the same order or this
            // index can run past the end.
            String selected = movies_tabs[position];
            
            displayListView(selected, v);
	         return v;
	    }
	    
		@Override
		public void onResume() {
			super.onResume();
			
			// The outer fragment sets this after a language change; clearing it first means only
			// the first page to resume rebuilds for that change.
			if (needUpdate) {
				needUpdate = false;
				refreshView();
			}
		}
		
		@Override
		public void onDestroyView() {
			// The list's cursor goes with the view; onCreateView opens a new one.
			if (dataAdapter != null)
				dataAdapter.changeCursor(null);
			super.onDestroyView();
		}

		/**
		 * Detaching and attaching runs onDestroyView and then onCreateView, so the list is queried
		 * again and rebound with the current language's columns.
		 */
		public void refreshView() {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(this);
			ft.attach(this);
			ft.commit();
		}
		
	    /* Displays list view */
	    private void displayListView(final String selected, View v) {
	       
	    	    // A new helper is made on each build; the filter and favourite listeners below
	    	    // reopen and close this same instance.
	    	    dbHelper = new DataBaseHelper(getActivity());
	    	     
	    		//Open our database connection
	    		dbHelper.openDataBase();
	    		
	    		//Cursor with the movies for the selected tab
	    		Cursor cursor = dbHelper.getMoviesBy(selected);
	    		
	    		// The desired columns to be bound
	    		if (selected.equals("Category")) {
	    			// Category rows store a Greek and an English name; language "gr" picks the
	    			// Greek column, and any other value falls back to English.
	    			if (language.equals("gr"))
	    				columns = new String[]{ "Category_el" };
	    			else
	    				columns = new String[]{ "Category_en" };
	    			
	    		    // the XML defined views which the data will be bound to
	    		    to = new int[]{R.id.title };
	    			
	    		    // Category and Rating tabs share the single-title row layout; only the
	    		    // full-movie branch uses the carousel row.
	    		    dataAdapter = new MoviesCursorAdapter(
	    			              getActivity(), R.layout.list_row_categories, 
	    			              cursor,    
	    			              columns,   
	    			              to,
	    			              selected);
	    		    
	    		    listView = (ListView) v.findViewById(R.id.listview);
	    		    
	    		 // Assign adapter to ListView
	    		    listView.setAdapter(dataAdapter);
	    		    // Text filtering sends typed text to the adapter's filter, which ends up in
	    		    // the FilterQueryProvider set below.
	    		    listView.setTextFilterEnabled(true);
	    		    
	    		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			        public void onItemClick(AdapterView<?> listView, View view, 
	    				      int position, long id) {
	    					// Get the cursor, positioned to the corresponding row in the result set
	    			        	Cursor cursor = (Cursor) listView.getItemAtPosition(position);
	    			        
	    			        // Bundle up some data to be sent to the next fragment
	    			        	Bundle args = new Bundle();
	    			        	// Both language names are passed on, so the category screen can
	    			        	// pick its own language instead of depending on what this list
	    			        	// showed.
	    			        	args.putString("Category_el", cursor.getString(cursor.getColumnIndex("Category_el")));
	    			        	args.putString("Category_en", cursor.getString(cursor.getColumnIndex("Category_en")));
	    				
	    				    
	    			        Fragment fragment = new Cytavision_Movies_Categories();
	    			        fragment.setArguments(args);
	    			        CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity)getActivity();
	    			        
	    			        String titles[];
	    			        
	    			        // A row with either name empty is treated as the catch-all category
	    			        // and gets the title "all" with no Greek title; otherwise the English
	    			        // and Greek names become the two titles.
	    			        if (cursor.getString(cursor.getColumnIndex("Category_en")).isEmpty() || cursor.getString(cursor.getColumnIndex("Category_el")).isEmpty()) {
	    			        	titles = new String[2];
	    			        	titles[0] = "all";
	    			        	titles[1] = null;
	    			        }
	    			        else {
	    			        	titles = new String[2];
	    			        	titles[0] = cursor.getString(cursor.getColumnIndex("Category_en"));
	    			        	titles[1] = cursor.getString(cursor.getColumnIndex("Category_el"));
	    			        }
	    			        
	    			        // Hands the category fragment and its two titles to the main activity,
	    			        // which performs the fragment change.
	    			        mainActivity.performTransaction(fragment,titles, true);
	    			      }
	    		    	
	    		    	});
	    		    
	    		    // Setup a FilterQueryProvider for text filtering
	    		    dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
	    			          @Override
	    			          public Cursor runQuery(CharSequence constraint) {
	    			              // Each filter query opens the database, runs the name search
	    			              // scoped to this tab and closes it again, so no connection stays
	    			              // open between keystrokes.
	    			              dbHelper.openDataBase();
	    			              Cursor cursor = 
	    			                    dbHelper.fetchMoviesByNameForCategory(constraint.toString(),selected);
	    			              
	    			              dbHelper.close();
	    			                      
	    			            return cursor;
	    			          }
	    				});
	    		}
	    		else if (selected.equals("Rating")) {
	    			// Ratings are shown as stored, so there is no language choice here.
	    			columns = new String[]{"Rating"};  
	    			
	    		    // the XML defined views which the data will be bound to
	    		    to = new int[]{R.id.title };
	    			
	    		    dataAdapter = new MoviesCursorAdapter(
	    			              getActivity(), R.layout.list_row_categories, 
	    			              cursor,    
	    			              columns,   
	    			              to,
	    			              selected);
	    		    
	    		    listView = (ListView) v.findViewById(R.id.listview);
	    		    // Assign adapter to ListView
	    		    listView.setAdapter(dataAdapter);
	    		    listView.setTextFilterEnabled(true);
	    		    
	    		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			        public void onItemClick(AdapterView<?> listView, View view, 
	    				      int position, long id) {
	    						// Get the cursor, positioned to the corresponding row in the result set
	    			        	Cursor cursor = (Cursor) listView.getItemAtPosition(position);
	    			        
	    			        // Bundle up some data to be sent to the next fragment
	    			        	Bundle args = new Bundle();
	    			        	// Only the rating value is passed on, and it also serves as both
	    			        	// titles below.
	    			        	args.putString("Rating", cursor.getString(cursor.getColumnIndex("Rating")));
	    				
	    				    
	    			        Fragment fragment = new Cytavision_Movies_Rating();
	    			        fragment.setArguments(args);
	    			        CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity)getActivity();
	    			        
	    			        // Both titles are the rating text, since ratings are not translated.
	    			        String titles[] = new String[2];
	    			        titles[0] = cursor.getString(cursor.getColumnIndex("Rating"));
	    			        titles[1] = cursor.getString(cursor.getColumnIndex("Rating"));
	    			        mainActivity.performTransaction(fragment,titles, true);
	    			      }
	    		    	
	    		    	});
	    		    
	    		    // Setup a FilterQueryProvider for text filtering
	    		    dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
	    			          @Override
	    			          public Cursor runQuery(CharSequence constraint) {
	    			              dbHelper.openDataBase();
	    			              Cursor cursor = 
	    			                    dbHelper.fetchMoviesByNameForRating(constraint.toString(),selected);
	    			                      
	    			              dbHelper.close();
	    			                      
	    			            return cursor;
	    			          }
	    				});
	    		}
	    		else {
	    			// Movie rows show year, category, title and poster, with the category name
	    			// picked by language as in the Category branch.
	    			if (language.equals("gr"))
	    				columns = new String[]{"ProductionYear", "Category_el", "Title", "Photo"};
	    			else
	    				columns = new String[]{"ProductionYear", "Category_en", "Title", "Photo"};
	    			
	    		    // the XML defined views which the data will be bound to
	    		    to = new int[]{R.id.production, R.id.category, R.id.title,R.id.list_image};
	    			
	    		    dataAdapter = new MoviesCursorAdapter(
	    		              getActivity(), R.layout.list_row_carousel, 
	    		              cursor,    
	    		              columns,   
	    		              to,
	    		              selected);
	    		    
	    		    
	    		    listView = (ListView) v.findViewById(R.id.listview);
	    		    // Assign adapter to ListView
	    		    listView.setAdapter(dataAdapter);
	    		    listView.setTextFilterEnabled(true);
	    		    
	    		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			        public void onItemClick(AdapterView<?> listView, View view, 
	    				      int position, long id) {
	    						// Get the cursor, positioned to the corresponding row in the result set
	    			        	Cursor cursor = (Cursor) listView.getItemAtPosition(position);
	    			        
	    			        // Read the movie details from this row
	    			        
	    			          final String title = cursor.getString(cursor.getColumnIndex("Title"));
	    			          // Every detail is read from the clicked row here, and the listeners
	    			          // created below capture these final copies.
	    			          final String price = cursor.getString(cursor.getColumnIndex("MoviePrice"));
	    				      String expiration = cursor.getString(cursor.getColumnIndex("ExpirationDate"));
	    				      final String path = cursor.getString(cursor.getColumnIndex("Photo"));
	    				      final String rating = cursor.getString(cursor.getColumnIndex("Rating"));
	    				      final String production = cursor.getString(cursor.getColumnIndex("ProductionYear"));
	    				      final String duration = cursor.getString(cursor.getColumnIndex("Duration"));
	    				      final String actors = cursor.getString(cursor.getColumnIndex("Actors"));
	    				      final String category;
	    				      final String description;
	    				      
	    				      // Category and description follow the language setting; the other
	    				      // fields are the same in both languages.
	    				      if (language.equals("gr")) {
	    				    	  category = cursor.getString(cursor.getColumnIndex("Category_el"));
	    					      description = cursor.getString(cursor.getColumnIndex("Description_el"));
	    				      }
	    				      else {
	    				    	  category = cursor.getString(cursor.getColumnIndex("Category_en"));
	    					      description = cursor.getString(cursor.getColumnIndex("Description_en"));
	    				      }
	    				      
	    				      // The favourite flag is checked each time a dialog opens, keyed by
	    				      // the poster path, so the star matches the database and not an older
	    				      // dialog's state.
	    				      dbHelper.openDataBase();
		    				  isfavorite = dbHelper.isFavoriteMovie(path);
		    				  dbHelper.close();
	    			       
	    			          final Dialog dialog = new Dialog(getActivity());
	    			          
	    			          // The title bar is removed, so setTitle below has nothing visible to
	    			          // fill; the title appears in the layout's own text view.
	    			          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			          dialog.setContentView(R.layout.alertdialog_recent);
	    			          dialog.setTitle(title);
	    			          
	    			          //Format Date
	    			          SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	    			          Date parsed = null;
	    			          
	    			          // A date that can't be parsed leaves parsed null, and the stored
	    			          // text is shown unchanged.
	    			          try {
	    						    parsed = sourceFormat.parse(expiration);
	    						    
	    						} catch (java.text.ParseException e) {
									e.printStackTrace();
								}
	    			          
	    			          // The output format keeps the month in the middle and swaps the
	    			          // places of day and year.
	    			          SimpleDateFormat destFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

	    					  // A date not in yyyy-MM-dd form is shown as stored.
	    					  final String newDateStr = parsed == null ? expiration : destFormat.format(parsed);

	    			          // set the custom dialog components - text, image and button
	    			          TextView movietitle = (TextView) dialog.findViewById(R.id.title);
	    			          TextView expirationdate = (TextView) dialog.findViewById(R.id.expiration);
	    			          TextView priceofmovie = (TextView) dialog.findViewById(R.id.price);
	    			          TextView categoryofmovie = (TextView) dialog.findViewById(R.id.category);
	    			          TextView productionofmovie = (TextView) dialog.findViewById(R.id.production);
	    			          TextView cast = (TextView) dialog.findViewById(R.id.actors);
	    			          TextView ratingofmovie = (TextView) dialog.findViewById(R.id.rating);
	    			          TextView moviedescription = (TextView) dialog.findViewById(R.id.description);
	    			          TextView movieduration = (TextView) dialog.findViewById(R.id.duration);
	    			          
	    			          // The AQuery instance is rooted at the poster view and is used to
	    			          // load the poster image.
	    			          final AQuery aq = new AQuery(dialog.findViewById(R.id.list_image));
	    			          
	    			          // The check is run first, and its outcome is then read through
	    			          // getStatus.
	    			          ConnectionChecker connectivity = new ConnectionChecker(getActivity());
	    			          connectivity.isInternetAvailable();
	    			          boolean offline = !connectivity.getStatus();
	    			          
	    			          // AQuery's arguments are the URL, a flag that is true only when no
	    			          // connection was found, file caching on, 0 for no target width, and
	    			          // no_internet_con as the fallback image.
	    			          aq.id(R.id.list_image).image(path, offline, true, 0, R.drawable.no_internet_con);

	    			          // if button is clicked, close the custom dialog
	    			          Button dialogButton = (Button) dialog.findViewById(R.id.okbutton);
	    			          dialogButton.setOnClickListener(new View.OnClickListener() {
	    			              @Override
	    			              public void onClick(View v) {
	    			                  dialog.dismiss();
	    			              }
	    			          });
	    			          
	    			          // The share text joins every field with localized labels and uses
	    			          // the reformatted expiration date.
	    			          Button shareButton = (Button) dialog.findViewById(R.id.share);
	    			          shareButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										String shareBodyText = title + " - " + getString(R.string.euro) + price + "\n\n" +
																getString(R.string.category) + " " + category + "\n" +
																getString(R.string.rating) + " " + rating + "\n" +
																getString(R.string.year) + " " + production + "\n" +
																getString(R.string.duration) + " " + duration + "\n\n" +
																getString(R.string.actors) + " " + actors + "\n\n" +
																getString(R.string.description) + "\n" + description + "\n\n" +
																getString(R.string.expiration) + " " + newDateStr + "\n\n" +
																getString(R.string.sharedfrom) + " CytaInfo+" ;
										
									    // A plain-text send intent goes through a chooser, so the
									    // user picks which app receives it.
									    Intent intent = new Intent(Intent.ACTION_SEND);
									    intent.setType("text/plain");
									    intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
									    
									    // If no app can take the share, a short toast appears and
									    // nothing crashes.
									    try {
									         startActivity(Intent.createChooser(intent, getString(R.string.shareselect)));
									    }
									    catch(ActivityNotFoundException ex) {
									        Toast.makeText(getActivity(), getString(R.string.sharenoapp), Toast.LENGTH_SHORT).show();
									    }
									}
								});
	    			          
	    			      final ImageView image = (ImageView) dialog.findViewById(R.id.favourites);
	    			      // The favourite icon is given a fixed 70 by 70 pixel size whatever the
	    			      // layout says.
	    			      LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(70,70);
	    				  
	    				  // The icon is set from the flag read when this dialog opened.
	    				  if (isfavorite) {
	    		    			image.setImageResource(R.drawable.favorite_icon_s);
	    		    			image.invalidate();
	    			      }
	    			      else {
	    			        	image.setImageResource(R.drawable.favorite_icon_unselected_s);
	    			        	image.invalidate();
	    			      }
	    	    		  image.setLayoutParams(parms);
	    	    		  image.setOnClickListener(new View.OnClickListener() {					
	    	    				@Override
	    	    				public void onClick(View v) {
	    	    					// A tap flips the stored favourite and the flag together, so
	    	    					// further taps keep alternating between add and remove.
	    	    					dbHelper.openDataBase();
	    	    					if(isfavorite == false) {
	    	    						dbHelper.addToFavoritesMovie(path);
	    	    						Toast.makeText(getActivity(),getString(R.string.addf),Toast.LENGTH_SHORT).show();
	    	    						image.setImageResource(R.drawable.favorite_icon_s);
	    	    			    		image.invalidate();
	    	    			    		isfavorite = true;
	    	    					}
	    	    					else {
	    	    						dbHelper.remFromFavoritesMovie(path);
	    	    						Toast.makeText(getActivity(),getString(R.string.remf),Toast.LENGTH_SHORT).show();
	    	    						image.setImageResource(R.drawable.favorite_icon_unselected_s);
	    	    			    		image.invalidate();
	    	    			    		isfavorite = false;
	    	    					}
	    	    					
	    	    					dbHelper.close();
	    	    				}
	    	    			});
	    			          

	    			          // add obtained values to text views
	    			          movietitle.setText(title);
	    			          // The date text is run through Html.fromHtml before display, unlike
	    			          // the other fields, which are set as plain text.
	    			          expirationdate.setText(Html.fromHtml(newDateStr));
	    			          priceofmovie.setText(getString(R.string.euro) + price);
	    			          categoryofmovie.setText(category);
	    					  productionofmovie.setText(production);
	    					  cast.setText(actors);
	    					  ratingofmovie.setText(rating);
	    					  moviedescription.setText(description);
	    					  movieduration.setText(duration);
	    					  
	    					  

	    			          // The dialog is shown only after every listener and text is in
	    			          // place.
	    			          dialog.show();
	    				                      
	    			      }
	    		    	
	    		    	});
	    		    
	    		    // Setup a FilterQueryProvider for text filtering
	    		    dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
	    			          // Movie tabs search by name within the current tab key and, like the
	    			          // other branches, close the database before returning the cursor.
	    			          @Override
	    			          public Cursor runQuery(CharSequence constraint) {
	    			              dbHelper.openDataBase();
	    			              Cursor cursor = 
	    			                    dbHelper.fetchMoviesByName(constraint.toString(),selected);
	    			                      
	    			              dbHelper.close();
	    			                      
	    			            return cursor;
	    			          }
	    				});
	    		 }

	    		//The database connection is not in use now.
	    		dbHelper.close();
	    }
	    
	}
	
	
    /**
     * Builds pages from the child fragment manager, so pages belong to this fragment and not to
     * the activity.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        
    	public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public Fragment getItem(int i) {
            // The position is the only argument a page needs to find its tab key.
            Bundle args = new Bundle();
            args.putInt("position", i);
   
         return Fragment.instantiate(getActivity(), MyFragment.class.getName(), args);
        }
 
        @Override
        public int getCount() {
            // The page count and titles come from movies_names, while pages index movies_tabs.
            return getResources().getStringArray(R.array.movies_names).length;
        }
 
        @Override
        public CharSequence getPageTitle(int p) {
            return getResources().getStringArray(R.array.movies_names)[p];
        }
    }
    
    /**
     * Static so that pages, as nested static classes, can read them without holding a reference to
     * this fragment.
     */
    private static String[] movies_tabs;
    private static ViewPager viewPager;
    /**
     * Read in onResume from the "lang" preference; defaults to "en" when unset.
     */
    private static String language;
    private static SharedPreferences sharedPrefs;
	/**
	 * The language that was in effect when the view was built or when the fragment last paused;
	 * onResume compares it with the current preference.
	 */
	private String oldlanguage;
	/**
	 * Shared by this fragment and every page. onResume here sets it when the language preference
	 * has changed since the last pause, and the page that resumes then clears it and rebuilds
	 * itself. onPause clears it too, so pages rebuild only once per language change.
	 */
	private static Boolean needUpdate = false;
	/**
	 * Page index saved on pause and on language change; being static, it survives the detach and
	 * attach that rebuilds this view.
	 */
	private static int curPageNum;
	private Activity mainActivity;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
          Bundle savedInstanceState)
    {
		 
		    // The preferences handle is cached here because onPause and onResume read it later.
		    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    // Recording the language at build time means a rebuild already done for a new language
		    // doesn't trigger another one on the next resume.
		    oldlanguage = sharedPrefs.getString("lang", "en");
		    // Tab keys are reloaded on every build, before any page can index them.
		    movies_tabs = getResources().getStringArray(R.array.movies_tabs);
	  	    View view =  inflater.inflate(R.layout.viewpager, container, false);
	        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
	        // Pages left from this fragment's previous view (a detach and attach) give way to the
	        // new pager's own.
	        FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
	        for (Fragment page : getChildFragmentManager().getFragments())
	        	stalePages.remove(page);
	        stalePages.commit();
	        // A fresh adapter on the child manager creates new pages now that the old ones are
	        // gone.
	        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
	        viewPager.getAdapter().notifyDataSetChanged();
	        // The pager saves no state of its own; curPageNum restores the position instead.
	        viewPager.setSaveEnabled(false);

	        // Page 0 is the pager's default, so only a later page has to be restored; for example
	        // a saved 2 reopens the third tab.
	        if(curPageNum > 0)
	        	viewPager.setCurrentItem(curPageNum);
            
            return view;
    } 
	
	@Override
	public void onPause(){
		super.onPause();
		
		if(viewPager != null){
			// The page is saved before leaving, so coming back or rebuilding returns to it.
			curPageNum = viewPager.getCurrentItem();
		}
		// Saving the language here means only a change made while this fragment was paused counts
		// on the next resume.
		oldlanguage = sharedPrefs.getString("lang", "en");
		needUpdate = false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Restores the page again, since the pager may have been rebuilt while this fragment was
		// paused.
		if(curPageNum > 0)
			viewPager.setCurrentItem(curPageNum);
		
		// Sets the shared language before pages bind their columns.
		language = sharedPrefs.getString("lang", "en");
	    
	    // Only a change compared with the language at build or pause time triggers a rebuild.
	    if (!oldlanguage.equals(language)) {
	    	
	    	if(viewPager != null){
				// Saves the page so the rebuilt pager reopens on the same tab.
				curPageNum = viewPager.getCurrentItem();
			}
	    	
	    	// Rebuilds the outer view and retitles the toolbar in the new language.
	    	refreshView();
            
	    	// Set after the rebuild is queued, so the next page that resumes also rebuilds its
	    	// list with the new column set.
	    	needUpdate = true;
	    	
        }
	}
	
	/** Update the contents of the fragment's view. */
	void refreshView() {
		// Detach and attach make the framework run onDestroyView and onCreateView again, which
		// rebuilds the pager and its pages.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();
		
		// The toolbar title is changed only when the host is CytaInfo_MainActivity, using the
		// string for the current language.
		mainActivity = getActivity();
		if (mainActivity instanceof CytaInfo_MainActivity) {
			((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.movies_));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts and stops with this fragment's own start and stop, using the
		// host activity.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
