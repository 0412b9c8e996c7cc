/*
 * Shows a two-page pager of TV listings whose titles come from the now_next array: the first page
 * queries programmes on now, the other those coming next. Each page is a MyFragment whose list is
 * bound to a database cursor and narrowed as the user types in a search action view. Tapping a row
 * opens a details dialog; when IR is enabled it can change the channel, and on the second page it
 * can create a calendar reminder. The outer fragment and its pages share static state:
 * preferences, the IR helper, the language, the last page shown and the needUpdate flag. On
 * resume, a change of the "lang" preference rebuilds the outer view and then each page.
 */
package com.zenmemex.cytacare;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.IR_Support;
import com.zenmemex.cytacare.helper.NormalizedDrawable;
import com.zenmemex.cytacare.helper.TvNowNextCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;

public class CytavisionTv_NowNext_Tabs_Frag extends Fragment implements ViewPager.OnPageChangeListener{


	private ViewPager viewPager;
	/**
	 * Static so pages can reach it. Made in onCreateView, then passed to each page's adapter and
	 * used by the row dialogs.
	 */
	private static IR_Support irSupport;
	/**
	 * Set by onResume when the language has changed, so a page rebuilds itself in its own
	 * onResume. The page clears it, since its rebuild resumes it again; this fragment's own
	 * rebuild gives the pager new pages anyway. Cleared again in onPause.
	 */
	private static Boolean needUpdate = false;
	/**
	 * Static, so the page shown survives the fragment being rebuilt. -1 means none saved yet.
	 */
	private static int curPageNum = -1;
	/**
	 * Read again by each page as it builds its list. Rows tapped later use it to pick the "_el" or
	 * "_en" columns.
	 */
	private static String language;
	/**
	 * The "lang" value seen at the last view build or pause, which onResume compares with the
	 * current one.
	 */
	private String oldlanguage;

	private static SharedPreferences sharedPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		oldlanguage = sharedPrefs.getString("lang", "en");

		View x = inflater.inflate(R.layout.viewpager, container, false);
		viewPager = (ViewPager) x.findViewById(R.id.viewpager);

		// Pages left from this fragment's previous view (a detach and attach) give way to the
		// new pager's own.
		FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
		for (Fragment page : getChildFragmentManager().getFragments())
			stalePages.remove(page);
		stalePages.commit();
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(this);
		// The pager keeps no saved state of its own; curPageNum restores the page instead.
		viewPager.setSaveEnabled(false);

		// Page 0 is the pager's default, so only a later page needs restoring.
		if(curPageNum > 0)
			viewPager.setCurrentItem(curPageNum);

		// Created after the adapter is set, and before any page handles a tap.
		irSupport = new IR_Support(getActivity());

		return x;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	@Override
	public void onPageSelected(int position) {

		// instantiateItem returns the page already held for a position, so both lists here are the
		// live ones.
		MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) viewPager.getAdapter();
		MyFragment currentFragment = (MyFragment) adapter.instantiateItem(viewPager, position);

		// Assumes two pages: position 0 pairs with page 1, and any other position pairs with page
		// 0.
		int pagePosWhereScrollTakesPlace = (position == 0) ? 1 : 0;

		MyFragment otherFragment = (MyFragment) adapter.instantiateItem(viewPager, pagePosWhereScrollTakesPlace);

		if (otherFragment == null || currentFragment == null) {
			return;
		} 

		if (otherFragment.listView == null || currentFragment.listView == null)
			return;

		// Align the newly selected page's list with the scroll position of the other page
		int otherTopPosition = otherFragment.listView.getFirstVisiblePosition();
		View otherTopView = otherFragment.listView.getChildAt(0);
		// Offset is the top row's top edge less half its top padding. For example, a top of -20
		// with padding 10 gives -25.
		int otherTopOffset = otherTopView == null ? 0 : otherTopView.getTop() - (otherTopView.getPaddingTop()/2);

		int currentTopPosition = currentFragment.listView.getFirstVisiblePosition();
		View currentTopView = currentFragment.listView.getChildAt(0);		
		int currentTopOffset = currentTopView == null? 0: currentTopView.getTop() - (currentTopView.getPaddingTop() / 2);

		// The list moves only if row or offset differ, so a page already aligned is left alone.
		if(otherTopPosition != currentTopPosition || otherTopOffset != currentTopOffset) {
			currentFragment.listView.setSelectionFromTop(otherTopPosition, otherTopOffset);
		} 
	}


	/**
	 * One pager page. Its "position" argument picks the tab title, which picks the query.
	 */
	public static class MyFragment extends Fragment {

		private TvNowNextCursorAdapter dataAdapter;
		private SearchView searchView;
		private ListView listView;
		private DataBaseHelper dbHelper;
		private MenuItem searchItem;

		private boolean searchBtnClicked = false;

		/**
		 * Static, so each page's displayList call overwrites these arrays, with the same values
		 * each time.
		 */
		private static String[] columns;
		private static int[] to;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View x = inflater.inflate(R.layout.simple_listview, container, false);
			// Needed so onCreateOptionsMenu runs and puts the search view in place.
			setHasOptionsMenu(true);

			// A page rebuilt before the outer fragment's onCreateView still needs preferences
			// here.
			if(sharedPrefs == null)
				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

			Bundle args = getArguments();
			String[] titles = getResources().getStringArray(R.array.now_next);

			// The position indexes the same array the adapter's getCount and getPageTitle use.
			displayListView(titles[args.getInt("position")], x);

			return x;
		}

		@Override
		public void onDestroyView() {
			// The list's cursor goes with the view; onCreateView opens a new one.
			if (dataAdapter != null)
				dataAdapter.changeCursor(null);
			super.onDestroyView();
		}

		@Override
		public void onResume() {

			super.onResume();

			// The flag is cleared before refreshView, so the resume that follows the rebuild won't
			// rebuild again.
			if(needUpdate) {
				needUpdate = false;
				refreshView();
			}
		}

		/**
		 * Detaching and attaching the page in its parent's child manager destroys and recreates
		 * its view, so displayListView runs again with the new language.
		 */
		public void refreshView() {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(this);
			ft.attach(this);
			ft.commit();
		}


		private void displayListView(final String selectedTab, View x){

			//open db
			dbHelper = new DataBaseHelper(getActivity());
			// The cursor is fetched while the database is open; it is closed at the end of this
			// method.
			dbHelper.openDataBase();

			// Stored in the shared static field, so the row dialogs use whichever page's read came
			// last.
			language = sharedPrefs.getString("lang", "en");

			//Cursor sql select
			Cursor cursor;

			//execute the query
			if(selectedTab.equals(getResources().getStringArray(R.array.now_next)[0])) 
			{
				// The tab title is compared with the first now_next entry; any other title takes
				// the next query.
				cursor = dbHelper.getTvNow();	
			}

			else 
			{
				cursor = dbHelper.getTvNext();
			}

			//The desired columns to be bound
			columns = new String[] {"logofilename",
					"title",
					"startTime",
					"endTime"
			};

			//the XML defined views which the data will be bound to
			to = new int[] { 			
					R.id.image,
					R.id.title,
					R.id.strattime,
					R.id.endtime};

			//create the adapter using the cursor pointing to the desired data 
			dataAdapter = new TvNowNextCursorAdapter(
					getActivity(),
					cursor, columns,
					to,selectedTab,irSupport);

			listView = (ListView) x.findViewById(R.id.listview);

			//assign the adapter to the ListView
			listView.setAdapter(dataAdapter);
			listView.setTextFilterEnabled(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

					// searchItem comes from onCreateOptionsMenu. A tap closes the search view
					// before the dialog shows.
					searchItem.collapseActionView();
					// Get the cursor, positioned to the corresponding row in the result set
					Cursor cursor = (Cursor) listView.getItemAtPosition(position);

					// Get pTitle from this row in the database.
					final String pTitle = cursor.getString( cursor.getColumnIndex("title"));
					String sTime = cursor.getString( cursor.getColumnIndex("startTime"));

					// An empty start time becomes a zero timestamp so the substring calls below
					// keep their indexes; the dialog then shows 00:00.
					if(sTime.length() == 0)
						sTime = "0000-00-00 00:00:00";

					final String startTime = sTime;

					String eTime;
					final String endTime;
					// Only the second tab reads an end time. endTime stays null on the first tab
					// and is used only in that tab's branch below.
					if(selectedTab.equals(getResources().getStringArray(R.array.now_next)[1])) {
						eTime = cursor.getString( 
								cursor.getColumnIndex("endTime"));
						if(eTime.length() == 0)
							eTime = "0000-00-00 00:00:00";
						endTime = eTime;
					}
					else {
						endTime = null;
					}
					final String logoFileName = cursor.getString( 
							cursor.getColumnIndex("logofilename"));
					final String channelLogo = cursor.getString( 
							cursor.getColumnIndex("channelLogo"));
					final String channelNo = cursor.getString( 
							cursor.getColumnIndex("channelNo"));

					final String channelName;
					// A language of "gr" selects the "_el" columns; any other value selects "_en".
					// The category below uses the same rule.
					if(language.equals("gr"))
						channelName = cursor.getString( 
								cursor.getColumnIndex("channelName_el"));
					else
						channelName = cursor.getString( 
								cursor.getColumnIndex("channelName_en"));

					final String duration = cursor.getString( 
							cursor.getColumnIndex("duration"));

					final String programDesc = cursor.getString( 
							cursor.getColumnIndex("programDisc"));

					String category;
					if(language.equals("gr"))
						category = cursor.getString( 
								cursor.getColumnIndex("programCateg_el"));
					else
						category = cursor.getString( 
								cursor.getColumnIndex("programCateg_en"));

					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

					builder.setCancelable(true);      

					// With IR, a custom title holds the channel logo and a tap-to-change-channel
					// icon. Without IR, a plain icon and blank title are used.
					if(irSupport.ir_enable()) {

						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View titleView = inflater.inflate(R.layout.ir_dialogtitle, null);
						ImageView channelLogoImg = (ImageView) titleView.findViewById(R.id.channelLogo); 
						// Picasso loads the channelLogo value asynchronously and falls back to the
						// banner on error.
						Picasso.get().load(channelLogo).error(R.drawable.cytavision_banner).into(channelLogoImg);

						final ImageView irIcon = (ImageView) titleView.findViewById(R.id.irIcon);
						irIcon.setImageDrawable(new NormalizedDrawable(getActivity()).getNorm(R.drawable.ir_icon,"ir_icon"));

						irIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								irSupport.changeChannel(channelNo);  
							}

						});

						// Darkens the icon while pressed and clears the filter when the touch
						// ends, is cancelled or goes outside.
						irIcon.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								int action = event.getAction();

								Drawable drawable = irIcon.getDrawable();

								switch(action){
								case MotionEvent.ACTION_DOWN:
								{
									drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
									irIcon.setImageDrawable(drawable);
								}
								break;
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_OUTSIDE:
								case MotionEvent.ACTION_UP:
								{
									drawable.setColorFilter(null);
								}
								break;
								default:
									break;
								}
								// Returning false leaves the event unconsumed, so the click
								// listener above still changes the channel.
								return false;
							}

						});

						builder.setCustomTitle(titleView);
					}
					else{

						// The local logo is the channellogopath string plus logofilename, under
						// the app's external files folder. The banner is used if the name is empty
						// or the file is missing.
						File img = new File(getActivity().getExternalFilesDir(null),getActivity().getString(R.string.channellogopath) + logoFileName);
						if(img.exists() && !(logoFileName == null || logoFileName.isEmpty())) {
							Drawable imgDrawable = new NormalizedDrawable(getActivity()).getNorm(img.getAbsolutePath());
							builder.setIcon(imgDrawable);  
						}
						else {
							Drawable imgDrawable = new NormalizedDrawable(getActivity()).getNorm(R.drawable.cytavision_banner,"cytavision_banner");
							builder.setIcon(imgDrawable);
						}
						// A blank title keeps the dialog's title row, where the icon sits.
						builder.setTitle(" ");
					}

					String chName = getString(R.string.channel) + " " + channelName + "\n";
					String chNumber = getString(R.string.number) + " " + channelNo;

					// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are the hour and minute.
					// "0000-00-00 00:00:00" gives "00:00".
					String time = getString(R.string.time) + " " + startTime.substring(11,16);
					String length = getString(R.string.duration) + " " + duration + " " + getString(R.string.minutes);
					String categoryLine = getString(R.string.category) + " "+ category;
					String description = getString(R.string.description) + "\n" + programDesc;
					builder.setMessage(pTitle + "\n\n" + chName + chNumber + "\n\n" + time + 
							"\n" + length + "\n" + categoryLine + "\n\n" + description);

					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();    
						} 
					});         

					// Filled only on the second tab, from fixed positions in the timestamp, for
					// the reminder button.
					final Calendar begintimes = Calendar.getInstance();
					final Calendar endtimes = Calendar.getInstance();

					if(selectedTab.equals(getResources().getStringArray(R.array.now_next)[1])) {

						begintimes.set(Calendar.YEAR,Integer.valueOf(startTime.substring(0, 4)));
						// Calendar months start at 0, so "01" in the text becomes 0.
						begintimes.set(Calendar.MONTH, Integer.valueOf(startTime.substring(5,7))-1);
						begintimes.set(Calendar.DAY_OF_MONTH, Integer.valueOf(startTime.substring(8,10)));
						begintimes.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startTime.substring(11,13)));
						begintimes.set(Calendar.MINUTE, Integer.valueOf(startTime.substring(14,16)));
						begintimes.set(Calendar.SECOND, Integer.valueOf(startTime.substring(17,19)));

						endtimes.set(Calendar.YEAR,Integer.valueOf(endTime.substring(0,4)));
						endtimes.set(Calendar.MONTH, Integer.valueOf(endTime.substring(5,7))-1);
						endtimes.set(Calendar.DAY_OF_MONTH, Integer.valueOf(endTime.substring(8,10)));
						endtimes.set(Calendar.HOUR_OF_DAY, Integer.valueOf(endTime.substring(11,13)));
						endtimes.set(Calendar.MINUTE, Integer.valueOf(endTime.substring(14,16)));
						endtimes.set(Calendar.SECOND, Integer.valueOf(endTime.substring(17,19)));

						builder.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() { 					
							public void onClick(DialogInterface dialog, int which) { 

								// An ACTION_EDIT intent with the event item type opens a calendar
								// editor. The editor is prefilled with the times, the title and
								// the dialog's text.
								Intent nintent = new Intent(Intent.ACTION_EDIT); 
								nintent.setType("vnd.android.cursor.item/event"); 
								nintent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintimes.getTimeInMillis()); 
								nintent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtimes.getTimeInMillis()); 
								nintent.putExtra(CalendarContract.Events.TITLE, pTitle); 
								nintent.putExtra(CalendarContract.Events.DESCRIPTION, 
										pTitle + "\n\n" + chName + chNumber + "\n\n" + time + 
										"\n" + length + "\n" + categoryLine + "\n\n\n" + description);

								startActivity(nintent); 

								dialog.dismiss();    
							} 
						});
					}

					// Create the AlertDialog & and show it
					AlertDialog dialog = builder.create();
					dialog.show();

				};        

			});   

			// Runs for each search filter. It reopens the database, queries by the typed text on
			// this tab's table, and closes it again.
			dataAdapter.setFilterQueryProvider(new FilterQueryProvider() 
			{

				public Cursor runQuery(CharSequence constraint) 
				{

					dbHelper.openDataBase();

					Cursor cursor;
					// Query 
					if(selectedTab.equals(getResources().getStringArray(R.array.now_next)[0]))
					{
						cursor = dbHelper.fetchTvNow(constraint.toString());
					} 
					else 
					{

						cursor = dbHelper.fetchTvNext(constraint.toString());
					}

					// The helper is closed before the new cursor is returned, just as at the end
					// of displayListView.
					dbHelper.close();
					return cursor;

				}
			});

			// Closes the database opened at the start of this method.
			dbHelper.close();

		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

			// Each page with an options menu clears it first, so one search item remains.
			// searchItem and searchView refer to it in whichever page built the menu last.
			menu.clear();

			menuInflater.inflate(R.menu.search, menu);

			// Get the search menu.
			searchItem = menu.findItem(R.id.search);

			// Get SearchView object.
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

			if (searchItem != null) {				
				searchView = (SearchView) searchItem.getActionView();
			}

			if (searchView != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			}

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String query) {

					// this is your adapter that will be filtered
					if(dataAdapter!=null && !searchBtnClicked)
						dataAdapter.getFilter().filter(query);

					// Returning false lets the SearchView apply its default handling too.
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false lets the SearchView do its default submit, which uses the
					// searchable info set above.
					return false;
				}
			});


			super.onCreateOptionsMenu(menu, menuInflater);
		}


	}

	@Override
	public void onPause() {

		super.onPause();
		if(viewPager != null ) {
			// Saves the page for onCreateView and onResume to restore.
			curPageNum = viewPager.getCurrentItem();
		}

		// The language at pause is the baseline, so onResume rebuilds only if it changed while
		// paused.
		oldlanguage = sharedPrefs.getString("lang", "en");
		needUpdate = false;
	}


	@Override
	public void onResume() {

		super.onResume();

		// Restores the page saved in onPause; page 0 is left to the pager's default.
		if(curPageNum > 0)
			viewPager.setCurrentItem(curPageNum);

		language = sharedPrefs.getString("lang", "en");

		// The rebuild is committed first and the flag set after. Pages resumed by the rebuild see
		// the flag, rebuild once and clear it.
		if(!oldlanguage.equals(language)) {

			if(viewPager != null ) {
				curPageNum = viewPager.getCurrentItem();
			}

			// refreshView rebuilds this view through onCreateView. That also resets oldlanguage,
			// so the next resume doesn't rebuild again.
			refreshView();
			needUpdate = true;
		}
	}


	/**
	 * Detaching and attaching this fragment recreates its view and pager. The toolbar title is
	 * then set again in the new language.
	 */
	void refreshView() {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();

		FragmentActivity tempActivity = getActivity();

		// The title is set only when the host is the main activity.
		if (tempActivity instanceof CytaInfo_MainActivity) {
			(((CytaInfo_MainActivity) tempActivity)).changeToolbarTitle(getString(R.string.nownext));
		}

	}

	/**
	 * Its pages are made in the fragment's child manager, which onCreateView cleans of pages from
	 * a previous view.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter 
	{
		public MyFragmentPagerAdapter(FragmentManager fm) 
		{

			super(fm);
		}

		@Override
		public Fragment getItem(int position) 
		{

			Bundle args = new Bundle();
			args.putInt("position", position);

			// The position goes in the arguments, so a page recreated by the manager still knows
			// its tab.
			return Fragment.instantiate(getActivity(), MyFragment.class.getName(), args);
		}

		@Override
		public int getCount() 
		{

			// The page count and titles both come from now_next; onPageSelected expects exactly
			// two pages.
			return getResources().getStringArray(R.array.now_next).length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{

			return getResources().getStringArray(R.array.now_next)[position];
		}

	}

	@Override
	public void onStart() {

		super.onStart();

		// Analytics start and stop follow this fragment's start and stop, rather than its
		// activity's.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {

		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		/*
		 * Close irSupport connection.
		 */
		if(irSupport.ir_enable())
			irSupport.stop();
	}
}
