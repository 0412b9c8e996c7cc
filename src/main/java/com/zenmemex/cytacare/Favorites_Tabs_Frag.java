/*
 * Shows the user's favorite channels and favorite movies as two swipeable tabs, read from the
 * local database. The outer fragment builds a ViewPager whose adapter creates MyFragment pages,
 * each given a "position" argument. A page looks up favorites_tabs at that position to choose
 * which list to fill. State passes between the outer fragment, its pages and their listeners
 * through static fields, so the outer onCreateView must run before any page builds its view. When
 * the "lang" preference changes between pause and resume, the outer fragment rebuilds itself and
 * sets needUpdate so the pages rebuild too.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.DayScheduleInit;
import com.zenmemex.cytacare.helper.FavoriteChannelsCursorAdapter;
import com.zenmemex.cytacare.helper.FavoriteMoviesCursorAdapter;
import com.zenmemex.cytacare.helper.dateslider.DateSlider;
import com.zenmemex.cytacare.helper.dateslider.DefaultDateSlider;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Favorites_Tabs_Frag extends Fragment
{	
	/**
	 * Filled in onCreateView from resources and indexed by each page's position; it is static so
	 * the static nested MyFragment can read it.
	 */
	private static String[] favorites_tabs;
	private ViewPager viewPager;
	/**
	 * Pager index kept across view rebuilds; -1 means nothing saved yet, and page 0 needs no
	 * restoring since the pager starts there.
	 */
	private static int curPageNum = -1;
	private Activity mainActivity;
	/**
	 * Set by a channel row click and read later by mDateSetListener once a date is picked.
	 */
	private static String servid;
	private static String channelLogo;
	/**
	 * Names of the seven days from today, index-aligned with dayi.
	 */
	private static ArrayList<String> days;
	/**
	 * Day-of-month numbers for the same seven days as days.
	 */
	private static ArrayList<Integer> dayi;
	private static SharedPreferences sharedPrefs;
	/**
	 * Latest "lang" value read; displayFavoriteMovies uses it without reading the preference
	 * itself.
	 */
	private static String language;
	/**
	 * Language the current views were built in, compared in onResume against the preference.
	 */
	private String oldlanguage;
	/**
	 * Set when a language change forces this fragment to rebuild, so a page also rebuilds in its
	 * own onResume. The page clears it, since its rebuild resumes it again; this fragment's own
	 * rebuild gives the pager new pages anyway. Cleared again in onPause.
	 */
	private static Boolean needUpdate = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Recorded at build time, so a rebuild forced by a language change stores the new value
		// and the check in onResume does not fire again.
		oldlanguage = sharedPrefs.getString("lang", "en");
		
		favorites_tabs = getResources().getStringArray(R.array.favorites_tabs);
		
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.viewpager, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		
		// Pages left from this fragment's previous view (a detach and attach) give way to the
		// new pager's own.
		FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
		for (Fragment page : getChildFragmentManager().getFragments())
			stalePages.remove(page);
		stalePages.commit();
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		viewPager.getAdapter().notifyDataSetChanged();
		// The pager keeps no saved state of its own; the page to show is restored from curPageNum
		// instead.
		viewPager.setSaveEnabled(false);
		if(curPageNum > 0)
			viewPager.setCurrentItem(curPageNum);
		
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// onPause can run before a view exists, so the pager may still be null.
		if(viewPager != null)
			curPageNum = viewPager.getCurrentItem();
		// Taking the language at pause lets the next onResume detect a change made while this
		// fragment was in the background.
		oldlanguage = sharedPrefs.getString("lang", "en");
		// Cleared so pages resumed later without a language change do not rebuild.
		needUpdate = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(curPageNum > 0)
			viewPager.setCurrentItem(curPageNum);
		language = sharedPrefs.getString("lang", "en");
		if(!oldlanguage.equals(language))
		{
			if(viewPager != null)
				curPageNum = viewPager.getCurrentItem();
			
			// commit only schedules the detach and attach, so needUpdate is already true by the
			// time the rebuilt pages resume.
			refreshView();
			needUpdate = true;
		}
	}
	
	/**
	 * Detaching and reattaching in one transaction tears down and recreates this fragment's view,
	 * so onCreateView runs again and reloads strings in the new language; the toolbar title is
	 * then reset the same way.
	 */
	void refreshView()
	{
		FragmentTransaction ft = 
				getFragmentManager().beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
            
		mainActivity = getActivity();
		// The title is set only when the host is CytaInfo_MainActivity; any other host keeps its
		// title.
		if(mainActivity instanceof CytaInfo_MainActivity)
		((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.favouritest));
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	    // Paired with activityStop in onStop so analytics sees this screen's visible span.
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	/**
	 * Creates a fresh MyFragment for each position; page titles and count come from
	 * favorites_names, while the page's content is picked from favorites_tabs at the same index.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter 
	{
	    public MyFragmentPagerAdapter(FragmentManager fm)
	    {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int pos) 
	    {
	        Bundle bundle = new Bundle();
	        bundle.putInt("position", pos);
	    	// Fragment.instantiate builds the page through its no-argument constructor, so the
	    	// position in its arguments survives recreation by the framework.
	    	return Fragment.instantiate(getActivity(), MyFragment.class.getName(), bundle);
	    }

	    @Override
	    public int getCount() 
	    {
	    	String[] browse_names = getResources().getStringArray(R.array.favorites_names);
	        return browse_names.length;
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) 
	    {
	        String[] browse_names = getResources().getStringArray(R.array.favorites_names);
	    	return browse_names[position] ;
	    } 
	}

	/**
	 * A static nested class so the framework can recreate it; it shares state with the outer
	 * fragment only through the static fields.
	 */
	public static class MyFragment extends Fragment 
	{
		private FavoriteChannelsCursorAdapter dataAdapterChannels;
		private FavoriteMoviesCursorAdapter dataAdapterMovies;
		private DataBaseHelper dbHelper;
		private String[] columns;
		private ListView listView;
		private int[] to;
		/**
		 * Favorite state of the movie in the open dialog, read on each row click and flipped by
		 * the heart icon.
		 */
		private boolean isfavorite;
		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	    {
	    	View view = inflater.inflate(R.layout.favouritesxml, container, false);
	    	// Only the exact strings "Channels" and "Movies" fill a list; any other tab value
	    	// leaves the inflated layout unfilled.
	    	if(favorites_tabs[getArguments().getInt("position")].equals("Channels"))
	    	{
	        	displayFavoriteChannels(view);
	    	}
	    	else if(favorites_tabs[getArguments().getInt("position")].equals("Movies"))
	    	{
	        	displayFavoriteMovies(view);
	    	}
	        return view;
	    }
	    
		@Override
		public void onResume()
		{
			super.onResume();
			// needUpdate is set by the outer fragment only after a language change, and only for
			// the time until its next onPause or until a page acts on it.
			if(needUpdate)
			{
				// Cleared before the rebuild, because the rebuilt page resumes again and would
				// otherwise loop.
				needUpdate = false;
				refreshView();
			}
		}
		
		/**
		 * Recreates only this page's view, so onCreateView queries the database and picks columns
		 * again.
		 */
		public void refreshView()
		{
			FragmentTransaction ft = 
					getFragmentManager().beginTransaction();
                ft.detach(this);
                ft.attach(this);
                ft.commit();
		}
		
		private void displayFavoriteChannels(View view)
		{
			// The database is opened for the query and closed at the end of this method.
			dbHelper = new DataBaseHelper(getActivity());
			dbHelper.openDataBase();
			Cursor cursor = dbHelper.getFavoriteChannels();
			language = sharedPrefs.getString("lang", "en");
			
		    // "gr" selects the Greek name column; any other value, including the default "en",
		    // selects the English one.
		    if(language.equals("gr"))
		    	columns = new String[] 
		    	{
	    			"channelNo", "channelName_el", "logofilename"
		    	};
		    else
		    	columns = new String[] 
		    	{
	    			"channelNo", "channelName_en", "logofilename" 
		    	};

		    // Maps columns to views by index: channel number to production, name to title, logo
		    // file to list_image.
		    final int[] to = new int[] { R.id.production, R.id.title, R.id.list_image };
		    dataAdapterChannels = new FavoriteChannelsCursorAdapter(getActivity(), cursor, columns, to);
		    listView = (ListView) view.findViewById(R.id.listview);

		    listView.setAdapter(dataAdapterChannels);
		    listView.setTextFilterEnabled(true);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The adapter's item is its cursor moved to the clicked row, so columns are
					// read from that row.
					Cursor cursor = (Cursor) listView.getItemAtPosition(position);
					servid = cursor.getString(cursor.getColumnIndex("serviceId"));
					// Kept in statics because the date listener runs later, after this click
					// handler has returned.
					channelLogo = cursor.getString(cursor.getColumnIndex("logofilename"));
					
					Calendar startDate = Calendar.getInstance();
					Calendar endDate  = Calendar.getInstance();
					// Slider range is today through six days ahead, seven days in all, the same
					// span onDateSet builds its tables for.
					endDate.add(Calendar.DATE, 6);

					Dialog diag = new DefaultDateSlider(getActivity(), mDateSetListener, startDate, startDate, endDate,servid);
					diag.show();
					// When the slider is cancelled the list is queried again, so it matches
					// whatever the database holds at that moment.
					diag.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							dbHelper.openDataBase();
							Cursor updatedCursor = dbHelper.getFavoriteChannels();
							// A new adapter replaces the old one, reusing the same columns and the
							// final to array captured above.
							dataAdapterChannels = new FavoriteChannelsCursorAdapter(getActivity(), updatedCursor, columns, to);
			    			listView.setAdapter(dataAdapterChannels);
			    			dataAdapterChannels.notifyDataSetChanged();
							// The last channel unmarked: the hint shows as for an empty list.
							if (dataAdapterChannels.isEmpty())
							{
								TextView title = (TextView) getView().findViewById(R.id.title);
								title.setText(getString(R.string.emptyfavourites)+"\n\n"+getString(R.string.navigatefavourites));
								title.setVisibility(View.VISIBLE);
								listView.setVisibility(View.INVISIBLE);
							}
							dialog.cancel();
						}
					});
				}
		    });
		    
		    TextView title = (TextView) view.findViewById(R.id.title);
		    // With no favorites the hint text takes the list's place; otherwise the hint is
		    // removed from layout.
		    if (dataAdapterChannels.isEmpty())
		    {
			    title.setText(getString(R.string.emptyfavourites)+"\n\n"+getString(R.string.navigatefavourites));
				listView.setVisibility(View.INVISIBLE);
				title.setVisibility(View.VISIBLE);
			}
		    else
		    {
		    	title.setVisibility(View.GONE);
		    	listView.setVisibility(View.VISIBLE);
		    }     
		    
		    dbHelper.close();
		}
		
		/**
		 * Turns the picked date into arguments for the day schedule and hands that screen to the
		 * main activity.
		 */
		private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() 
		{
			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate) 
			{
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				days = new ArrayList<String>();
				// Two weeks of names so seven consecutive days can be taken from today onward
				String[] daylist=
		        {
		        	getString(R.string.Sunday),
		        	getString(R.string.Monday),
		        	getString(R.string.Tuesday),
		        	getString(R.string.Wednesday),
		        	getString(R.string.Thursday),
		        	getString(R.string.Friday),
		        	getString(R.string.Saturday),
		        	getString(R.string.Sunday),
		        	getString(R.string.Monday),
		        	getString(R.string.Tuesday),
		        	getString(R.string.Wednesday),
		        	getString(R.string.Thursday),
		        	getString(R.string.Friday),
		        	getString(R.string.Saturday),
		        };
				// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
				// today's name; on a Thursday it gives 4, and the sublist 4 to 11 yields Thursday
				// through Wednesday, never reaching past index 13.
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
				days.addAll(Arrays.asList(daylist).subList(dayOfWeek, dayOfWeek + 7));

				dayi = new ArrayList<Integer>();
				// Records today's day of month and the next six; starting on the 29th of a 30-day
				// month gives 29, 30, 1, 2, 3, 4, 5.
				for(int i = 0; i < 7; i++)
				{
					dayi.add(c.get(Calendar.DAY_OF_MONTH));
					c.add(Calendar.DATE, 1);
				}
				
				int i;
				// Matched on day of month alone; within seven consecutive days those numbers are
				// all distinct, so i is the picked day's offset from today.
				for(i = 0; i < dayi.size(); i++)
				{
					if(selectedDate.get(Calendar.DAY_OF_MONTH) == dayi.get(i))
						break;
				}
				
				Bundle args = new Bundle();
				// The offset travels as a string, for example "2" for the day after tomorrow.
				args.putString("daysi", String.valueOf(i));
				args.putString("servidi", servid);
				// Calendar.MONTH counts from 0, so 1 is added to show months as 1 to 12.
				args.putString("dayname", days.get(i) + " " + selectedDate.get(Calendar.DAY_OF_MONTH) + "/" + (selectedDate.get(Calendar.MONTH)+1));
				args.putString("channelLogo", channelLogo);
				
				Fragment fr = new DayScheduleInit();
				fr.setArguments(args);
				// Both entries of the tag are the same day label.
				String[] tag = {args.getString("dayname"),args.getString("dayname")};
				
			    ((CytaInfo_MainActivity) getActivity()).performTransaction(fr,tag,false);
			}
		};   
		
		private void displayFavoriteMovies(View view)
		{
			dbHelper = new DataBaseHelper(getActivity());
			dbHelper.openDataBase();
			Cursor cursor = dbHelper.getFavoriteMovies();

		    // Column choice follows the same "gr" rule as channels, using the language value
		    // already stored in the static field.
		    if(language.equals("gr"))
		    	columns = new String[] 
		    	{
	    			"ProductionYear", "Category_el", "Title", "Photo"
		    	};
		    else
		    	columns = new String[] 
		    	{
	    			"ProductionYear", "Category_en", "Title", "Photo" 
		    	};

		    // Maps columns to views by index: year to production, category, title, photo to
		    // list_image.
		    to = new int[] { R.id.production, R.id.category, R.id.title, R.id.list_image};
		    dataAdapterMovies = new FavoriteMoviesCursorAdapter(getActivity(), cursor, columns, to);
		    listView = (ListView) view.findViewById(R.id.listview);

		    listView.setAdapter(dataAdapterMovies);
		    listView.setTextFilterEnabled(true);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id)
				{
					Cursor cursor = (Cursor) listView.getItemAtPosition(position);
					String title = cursor.getString(cursor.getColumnIndex("Title"));
					final String category, rating, price, expiration, description, image, actors, duration, production;
					
					price=cursor.getString(cursor.getColumnIndex("MoviePrice"));
					expiration=cursor.getString(cursor.getColumnIndex("ExpirationDate"));
					image=cursor.getString(cursor.getColumnIndex("Photo"));
					rating=cursor.getString(cursor.getColumnIndex("Rating"));	
					production=cursor.getString(cursor.getColumnIndex("ProductionYear"));
					duration=cursor.getString(cursor.getColumnIndex("Duration"));
					actors=cursor.getString(cursor.getColumnIndex("Actors"));
					
					// Category and description have separate Greek and English columns; other
					// fields are shared.
					if(language.equals("gr"))
					{
						category = cursor.getString(cursor.getColumnIndex("Category_el"));
						description = cursor.getString(cursor.getColumnIndex("Description_el"));
					}
					else
					{
						category = cursor.getString(cursor.getColumnIndex("Category_en"));
						description = cursor.getString(cursor.getColumnIndex("Description_en"));
					}
					
					// Favorite state is read from the database on each click, keyed by the Photo
					// value, the same key the add and remove calls use.
					dbHelper.openDataBase();
					isfavorite = dbHelper.isFavoriteMovie(image);
					dbHelper.close();
					
					final Dialog dialog = new Dialog(getActivity());
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialog.setContentView(R.layout.alertdialog_recent);
		            dialog.setTitle(title);
					
		        	// Expiration is parsed as yyyy-MM-dd and shown as dd-MM-yyyy; a parse failure
		        	// only prints the stack trace.
		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		    		Date date = null;
					try 
					{
						date = sdf.parse(expiration);
					}
					catch (ParseException e) 
					{
						e.printStackTrace();
					}
			        sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
					// A date not in yyyy-MM-dd form is shown as stored.
					String newDateStr = date == null ? expiration : sdf.format(date);
		        	
          		   	TextView title_text=(TextView) dialog.findViewById(R.id.title);
		        	TextView expiration_text=(TextView) dialog.findViewById(R.id.expiration);
		        	TextView price_text=(TextView) dialog.findViewById(R.id.price);
		        	TextView category_text=(TextView) dialog.findViewById(R.id.category);
          		   	TextView production_text=(TextView) dialog.findViewById(R.id.production);
          		   	TextView actors_text=(TextView) dialog.findViewById(R.id.actors);
          		   	TextView rating_text=(TextView) dialog.findViewById(R.id.rating);
          		   	TextView description_text=(TextView) dialog.findViewById(R.id.description);
          		   	TextView duration_text=(TextView) dialog.findViewById(R.id.duration);
		            
             	   	AQuery aq = new AQuery(dialog.findViewById(R.id.list_image));
                   	ConnectionChecker conn = new ConnectionChecker(getActivity());
             	   	// The return value of isInternetAvailable is ignored; the status is read next
             	   	// through getStatus.
             	   	conn.isInternetAvailable();
                   	boolean isOffline = !conn.getStatus();
             	   	// The image URL is the Photo column; no_internet_con is given as the fallback
             	   	// image.
             	   	aq.id(R.id.list_image).image(image, isOffline, true, 0, R.drawable.no_internet_con);

		            Button okbutton = (Button) dialog.findViewById(R.id.okbutton);
		            okbutton.setOnClickListener(new View.OnClickListener() 
		            {
                        @Override
                        public void onClick(View v) 
                        {
                            dialog.dismiss();
                        }
                    });
		            
		            Button share = (Button) dialog.findViewById(R.id.share);
		            share.setOnClickListener(new View.OnClickListener() 
		            {
                        @Override
                        public void onClick(View v) 
                        {
                        	// Builds a plain-text summary of the movie with the reformatted
                        	// expiration date, for any app that accepts ACTION_SEND.
                        	String message=title + " - €" + price + "\n\n" +
                        			getString(R.string.category) + " " + category + "\n" + 
                        			getString(R.string.rating) + " " + rating + "\n" +
                        			getString(R.string.year) + " " + production + "\n" +
                        			getString(R.string.duration) + " " + duration + "\n\n" +
                        			getString(R.string.actors) + " " + actors + "\n\n" +
                        			getString(R.string.description) + "\n" + description + "\n\n" +
                        			getString(R.string.expiration) + " " + newDateStr + "\n\n" +
                        			getString(R.string.sharedfrom) + " CytaInfo+";
                        	
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT, message);
							sendIntent.setType("text/plain");
							try
							{
								// The chooser lets the user pick the target app; with no app able
								// to receive text, a toast is shown instead.
								startActivity(Intent.createChooser(sendIntent, getString(R.string.shareselect)));
							}
							catch (ActivityNotFoundException ex)
							{
								Toast.makeText(getActivity(), getString(R.string.sharenoapp), Toast.LENGTH_SHORT).show();
							}
                        }
                    });
		            
		            final ImageView fav = (ImageView) dialog.findViewById(R.id.favourites);
	            	
	            	// The icon starts out matching the database state read above.
	            	if(isfavorite)
	            	{
	            		fav.setBackgroundResource(R.drawable.favorite_icon_s);
		            	fav.invalidate();
	            	}
	            	else
	            	{
	            		fav.setBackgroundResource(R.drawable.favorite_icon_unselected_s);
		            	fav.invalidate();
	            	}
		            fav.setOnClickListener(new View.OnClickListener() 
		            {
                        @Override
                        public void onClick(View v) 
                        {
                        	// Each tap opens the database, adds or removes this movie by its image
                        	// key, then flips isfavorite so the next tap does the opposite; the
                        	// list behind the dialog is not queried again here.
                        	dbHelper.openDataBase();
                        	if(!isfavorite)
	            			{
	            				dbHelper.addToFavoritesMovie(image);
	            				Toast.makeText(getActivity(),getString(R.string.addf), Toast.LENGTH_SHORT).show();                    						
            					Drawable drawable=getResources().getDrawable(R.drawable.favorite_icon_s);
            					fav.setBackgroundDrawable(drawable);
            					fav.invalidate();
            					isfavorite=true;
	            			}
	            			else
	            			{
	            				dbHelper.remFromFavoritesMovie(image);
	            				Toast.makeText(getActivity(),getString(R.string.remf), Toast.LENGTH_SHORT).show();
            					Drawable drawable=getResources().getDrawable(R.drawable.favorite_icon_unselected_s);
            					fav.setBackgroundDrawable(drawable);
            					fav.invalidate();
            					isfavorite=false;
	            			}
	            			dbHelper.close();
	            		}
                    });
		            
		            title_text.setText(title);
		            // The date string goes through Html.fromHtml before display.
		            expiration_text.setText(Html.fromHtml(newDateStr));
		            price_text.setText(getString(R.string.euro)+price);
            	  	category_text.setText(category);
            	  	production_text.setText(production);
            	  	actors_text.setText(actors);
            	  	rating_text.setText(rating);
		        	description_text.setText(description);
		        	duration_text.setText(duration);
		        	
                    dialog.show();
				}
		    });
		    
		    TextView title = (TextView) view.findViewById(R.id.title);
		    // Same empty-list rule as the channels tab: the hint replaces the list when there are
		    // no favorite movies.
		    if (dataAdapterMovies.isEmpty())
		    {
			    title.setText(getString(R.string.emptyfavourites)+"\n\n"+getString(R.string.navigatefavourites));
			    title.setVisibility(View.VISIBLE);
			    listView.setVisibility(View.INVISIBLE);
			}
		    else
		    {
		    	title.setVisibility(View.GONE);
		    	listView.setVisibility(View.VISIBLE);
		    }     
		    
		    dbHelper.close();
		}

	}
}
