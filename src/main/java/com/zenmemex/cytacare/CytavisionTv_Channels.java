/*
 * Shows the TV channels of one category, chosen by catid from the fragment arguments, in a list
 * backed by a database cursor. Typing in the action-bar search view filters the adapter, whose
 * FilterQueryProvider re-queries the database by name within the same category. Tapping a row
 * stores the channel's serviceId and logo in fields and opens a date slider; mDateSetListener
 * reads those fields when a day is picked and hands a DayScheduleInit fragment to the hosting
 * CytaInfo_MainActivity. onPause and onResume compare the saved "lang" preference, so a language
 * change rebuilds the view and retitles the toolbar.
 */
package com.zenmemex.cytacare;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.DayScheduleInit;
import com.zenmemex.cytacare.helper.TvChannelsCategoriesCursorAdapter;
import com.zenmemex.cytacare.helper.dateslider.DateSlider;
import com.zenmemex.cytacare.helper.dateslider.DefaultDateSlider;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CytavisionTv_Channels extends Fragment {


	/**
	 * catid and the two category names come from the arguments; the names are used only for the
	 * toolbar title in refreshView.
	 */
	private String catid;
	private String categoryName_el;
	private String categoryName_en;
	private TvChannelsCategoriesCursorAdapter dataAdapter;
	private DataBaseHelper dbHelper;
	private String oldlanguage;
	/**
	 * Static, so every instance of this fragment shares it; onCreateView sets it before onPause or
	 * onResume read it.
	 */
	private static SharedPreferences sharedPrefs;
	private static String language;
	private ListView listView;
	private SearchView searchView;
	private MenuItem searchItem;
	/**
	 * onOptionsItemSelected sets this when the search item is chosen, and onQueryTextChange
	 * filters only while it is false.
	 */
	private boolean searchBtnClicked = false;
	/**
	 * The row click handler writes these and mDateSetListener reads them later, so they carry the
	 * tapped channel across the date dialog; if the tapped row yields no cursor, the previous
	 * channel's values stay.
	 */
	String servid;
	String channelLogo;

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// With no container there is no place for a view, so nothing is inflated or queried.
		if (container == null) {
			return null;
		}
		catid = getArguments().getString("catid");
		categoryName_el = getArguments().getString("categoryName_el");
		categoryName_en = getArguments().getString("categoryName_en");
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Remembers the language the view is built in, for onResume to compare against.
		oldlanguage = sharedPrefs.getString("lang", "en");

		setHasOptionsMenu(true);


		View view = inflater.inflate(R.layout.simple_listview, container,
				false);

		// display data
		displayListView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The list's cursor goes with the view; onCreateView opens a new one.
		if (dataAdapter != null)
			dataAdapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the language on leaving, so a change made elsewhere while paused is detected in
		// onResume.
		oldlanguage = sharedPrefs.getString("lang", "en");
	}

	@Override
	public void onResume() {
		super.onResume();

		language = sharedPrefs.getString("lang", "en");
		if(!oldlanguage.equals(language)){
			refreshView();
		}
	}

	void refreshView() {
		// Detaching and reattaching destroys and recreates the view, so onCreateView runs again
		// and rebuilds the list with the current language.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();

		language = sharedPrefs.getString("lang", "en");
		FragmentActivity fa=getActivity ();
		// Only "gr" selects the Greek title; any other value, including the "en" default, uses the
		// English one.
		if (language.equals("gr")){
			if (fa instanceof CytaInfo_MainActivity) {
				((CytaInfo_MainActivity) fa).changeToolbarTitle(categoryName_el);
			}
		}
		else{
			if (fa instanceof CytaInfo_MainActivity) {
				((CytaInfo_MainActivity) fa).changeToolbarTitle(categoryName_en);
			}
		}
	}
	private void displayListView (View view) {
		// Kept in a field because the filter provider below reopens it for each query and closes
		// it afterwards.
		dbHelper = new DataBaseHelper(getActivity());
		dbHelper.openDataBase();

		Cursor cursor = dbHelper.getChannelsByCategory(catid);

		String[] from = new String[] {"channelNo","logofilename"};

		int[] to = new int[] { R.id.channelno,R.id.channelLogo};

		// create the adapter
		dataAdapter = new TvChannelsCategoriesCursorAdapter(
				getActivity(), cursor, from, to);

		// display elements in ListView
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(dataAdapter);
		listView.setTextFilterEnabled(true);

		// Row in listview is clicked
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> listView,
											View view, int position, long id) {
						// collapseActionView relies on searchItem, which onCreateOptionsMenu
						// assigns.
						searchItem.collapseActionView();
						// Get the cursor, positioned to the corresponding row in
						// the result set
						Cursor cursor = (Cursor) listView
								.getItemAtPosition(position);


						if (cursor != null) {
							servid = cursor.getString(cursor.getColumnIndex("serviceId"));
							channelLogo = cursor.getString(cursor.getColumnIndex("logofilename"));

						}

						// let the user pick a day from today up to six days ahead
						Calendar today = Calendar.getInstance();
						// The window runs from today to six days later, seven days in all,
						// matching the seven entries mDateSetListener builds.
						Calendar lastDay = (Calendar) today.clone();
						lastDay.add(Calendar.DAY_OF_MONTH,+6);
						DateSlider dialog = new DefaultDateSlider(getActivity(),
								mDateSetListener,
								today,
								today,
								lastDay,
								servid);
						dialog.show();

					}

				});

		// Each filter call opens the database, runs a name query limited to catid, closes it and
		// returns the new cursor for the adapter to show.
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				dbHelper.openDataBase();
				Cursor cursor = dbHelper.fetchChannelsByName(constraint.toString(),catid);
				dbHelper.close();
				return cursor;
			}
		});

		dbHelper.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId() == R.id.search)) {
			searchBtnClicked = true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Remove any menu items
		menu.clear();

		// Inflate the menu
		inflater.inflate(R.menu.search, menu);

		// Search item
		searchItem = menu.findItem(R.id.search);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);

		if (searchItem != null) {
			searchView = (SearchView) searchItem.getActionView();
		}
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getActivity().getComponentName()));
		}

		// Listening to search query text change
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves a submitted query to the SearchView's default handling;
				// the list is filtered on each text change instead.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (dataAdapter != null && !searchBtnClicked) {
					dataAdapter.getFilter().filter(newText);
				}
				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			// open the schedule of the selected day for the chosen channel
			Calendar myCal = Calendar.getInstance();
			myCal.setTime(new Date());

			ArrayList<String> shortNames = new ArrayList<String>();
			// The seven names are listed twice so that a seven-entry window starting on any
			// weekday stays inside the array. For example, a Saturday gives DAY_OF_WEEK 7 and
			// firstDay 6, and subList(6, 13) ends at the second Friday.
			String[] weekdayNames = {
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
					getString(R.string.Saturday)};

			int firstDay = myCal.get(Calendar.DAY_OF_WEEK) - 1;

			shortNames.addAll(Arrays.asList(weekdayNames).subList(firstDay, firstDay + 7));


			// Holds the day-of-month numbers for today and the next six days, in the same order as
			// shortNames. Seven consecutive days never repeat a day-of-month, so the match below
			// is unique.
			ArrayList<Integer> numNames = new ArrayList<Integer>();
			for(int i = 0; i < 7; i++) {
				numNames.add(myCal.get(Calendar.DAY_OF_MONTH));
				myCal.add(Calendar.DAY_OF_MONTH, 1);
			}

			int c = 0;

			// c ends as the selected day's offset from today. With numNames 30, 31, 1, 2 and so
			// on, and a selected day-of-month of 1, c is 2 and shortNames.get(2) names that day.
			for (c = 0; c < numNames.size(); c++) {
				if (selectedDate.get(Calendar.DAY_OF_MONTH) == numNames.get(c)){
					break;
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("daysi",String.valueOf(c));
			bundle.putString("servidi", servid);
			// Calendar months count from zero, hence the +1: day 2 with MONTH 0 yields the weekday
			// name followed by " 2/1".
			bundle.putString("dayname", shortNames.get(c) + " " + selectedDate.get(Calendar.DAY_OF_MONTH) + "/" +
					(selectedDate.get(Calendar.MONTH)+1)
			);
			bundle.putString("channelLogo", channelLogo);


			Fragment details = new DayScheduleInit();
			details.setArguments(bundle);
			// The same day label fills both title entries.
			String[] arrayTitles = new String[]{""+bundle.getString("dayname"), ""+bundle.getString("dayname")};
			((CytaInfo_MainActivity) getActivity()).performTransaction(details, arrayTitles, false);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop tie the analytics session to the period
		// the fragment is started.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}


}
