package com.zenmemex.cytacare;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.WiF_AlertManager;
import com.zenmemex.cytacare.helper.WifiCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

/**
 * Creates a View that contains the ViewPager of the Wi-Fi spots, one page per city.
 */
public class WifiSpots_Tabs_Frag extends Fragment {

	/**
	 * Static, so the page index outlives this fragment instance; -1 means nothing saved yet. Only
	 * pages above 0 are restored, because a new adapter already starts at page 0.
	 */
	private static int curPageNum = -1;
	private ViewPager viewPager;
	/**
	 * Static because the nested static MyFragment reads orderBy and sharedPrefs and cannot reach
	 * instance fields.
	 */
	private static String orderBy,language;
	private  static SharedPreferences sharedPrefs;
	/**
	 * Set in onResume when the language changed, so that a MyFragment page re-attaches itself on
	 * its own resume; the page clears it, since its rebuild resumes it again. Cleared in onPause.
	 */
	private static Boolean needUpdate = false;
	private String oldlanguage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager, container, false);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		oldlanguage = sharedPrefs.getString("lang", "en");
		// The arguments must carry "orderBy" ("distance" or "name"). It is passed unchanged to the
		// hotspot query of every page.
		orderBy =  getArguments().getString("orderBy");
		setHasOptionsMenu(true);

		// Locate the viewpager in the inflated layout
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		// Pages left from this fragment's previous view (a detach and attach) give way to the
		// new pager's own.
		FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
		for (Fragment page : getChildFragmentManager().getFragments())
			stalePages.remove(page);
		stalePages.commit();
		// Binds the Adapter to the ViewPager
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		viewPager.getAdapter().notifyDataSetChanged();
		// The pager does not restore its own state. The page is restored from curPageNum
		// instead.
		viewPager.setSaveEnabled(false);

		if (curPageNum>0){
			viewPager.setCurrentItem(curPageNum);
		}

		return view;
	}

	/**
	 * One page per entry of city_names. Each page is a MyFragment that receives its index as
	 * "position".
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{

		public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle data = new Bundle();
			data.putInt("position", position);
			return Fragment.instantiate(getActivity(), MyFragment.class.getName(), data);
		}

		@Override
		public int getCount() {
			// Count and titles come from the same array that MyFragment indexes.
			return getResources().getStringArray(R.array.city_names).length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getStringArray(R.array.city_names)[position];
		}
	}

	/**
	 * Records the page and the language in force on leaving, so onResume can tell whether the
	 * language was changed elsewhere.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (viewPager != null) {
			// Retrieve the currently displayed view pager page
			curPageNum = viewPager.getCurrentItem();
		}
		oldlanguage = sharedPrefs.getString("lang", "en");
		needUpdate = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (curPageNum>0){
			viewPager.setCurrentItem(curPageNum);
		}

		// On a language change, the page is saved before rebuilding. needUpdate is set after
		// refreshView so the child pages also rebuild when they resume.
		language = sharedPrefs.getString("lang",  "en");
		if (!oldlanguage.equals(language)){
			if (viewPager != null) {
				curPageNum = viewPager.getCurrentItem();
			}

			refreshView();
			needUpdate = true;
		}
	}

	/**
	 * Detach and attach in one transaction recreate this view with the new language, and the
	 * toolbar title is set again.
	 */
	void refreshView(){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.detach(WifiSpots_Tabs_Frag.this);
		transaction.attach(WifiSpots_Tabs_Frag.this);
		transaction.commit();
		FragmentActivity activity = getActivity();
		if (activity instanceof CytaInfo_MainActivity){
			CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity) activity;
			mainActivity.changeToolbarTitle(getString(R.string.wifispots));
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
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}


	/**
	 * Static and instantiated by class name, so it needs the implicit no-argument constructor. Shows
	 * the hotspots of one city; the search box filters them by name.
	 */
	public static class MyFragment extends Fragment{

		private ListView listView;
		private WifiCursorAdapter dataAdapter;
		private DataBaseHelper dbHelper;
		private MenuItem searchItem;
		private SearchView searchView;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.simple_listview, container, false);
			// "position" comes from the pager adapter and is always an index into city_names. The
			// hotspots carry Greek city names, so the query takes the Greek name at this position
			// whatever the app's language.
			Configuration greek = new Configuration(getResources().getConfiguration());
			greek.setLocale(new Locale("gr"));
			String city = getActivity().createConfigurationContext(greek).getResources()
					.getStringArray(R.array.city_names)[getArguments().getInt("position")];
			displayListView(city,orderBy,rootView);
			setHasOptionsMenu(true);
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();

			// While needUpdate is true, the page that resumes clears it and rebuilds its list through
			// detach and attach.
			if (needUpdate){
				needUpdate = false;
				refreshView();
			}
		}

		public void refreshView(){
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.detach(this);
			transaction.attach(this);
			transaction.commit();
		}

		/**
		 * The list reads its cursor while the view lives, so the cursor and its database close here.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			dataAdapter.changeCursor(null);
			dbHelper.close();
		}

		/**
		 * Loads the hotspots of one city, ordered by orderBy, into the list. The adapter binds the
		 * row itself; the click handler reads the other columns straight from the cursor.
		 */
		private void displayListView(final String location, final String orderBy,View v) {

			dbHelper = new DataBaseHelper(getActivity());
			dbHelper.openDataBase();

			Cursor cursor = dbHelper.getWifisByCity(location,orderBy);

			String[] columns = new String[]{"name","address","telNumber","distance"};
			int[] to = new int[]{R.id.wifiname,R.id.wifiaddress,R.id.wifiphone,R.id.wifidistance};
			dataAdapter = new WifiCursorAdapter(getActivity(), cursor, columns, to, orderBy);

			listView = (ListView) v.findViewById(R.id.listview);
			// Assign adapter to ListView
			listView.setAdapter(dataAdapter);
			listView.setTextFilterEnabled(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position,long id) {
					// Get the cursor, positioned to the corresponding row in the result set
					Cursor cursor = (Cursor) listView.getItemAtPosition(position);

					String name = cursor.getString(cursor.getColumnIndex("name"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String telNumber = cursor.getString(cursor.getColumnIndex("telNumber"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String logofilename = cursor.getString(cursor.getColumnIndex("logofilename"));
					String url = cursor.getString(cursor.getColumnIndex("markerUrl"));

					// The dialog tests url and telNumber with isEmpty before null, so missing values
					// are handed on as "".
					if (telNumber == null)
						telNumber = "";
					if (url == null)
						url = "";

					// The name is both the title and the label of the map pin.
					new WiF_AlertManager().showAlertDialog(getActivity(), name, address, telNumber,
							latitude, longitude, name, logofilename, url, telNumber);
				}

			});

			// Each search runs a new query within this city on the helper, which stays open until
			// the view is destroyed.
			dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence constraint) {
					return dbHelper.fetchWifisByName(constraint.toString(), location, orderBy);
				}
			});
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// The pager shows the menu of its current page only; clearing first leaves a single
			// search item.
			menu.clear();

			inflater.inflate(R.menu.search, menu);

			searchItem = menu.findItem(R.id.search);

			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

			if (searchItem != null) {
				searchView = (SearchView) searchItem.getActionView();
			}
			if (searchView != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			}

			// Listening to search query text change
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves the submit to SearchView's default handling.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					if (dataAdapter != null) {
						dataAdapter.getFilter().filter(newText);
					}
					return false;
				}
			});

			super.onCreateOptionsMenu(menu, inflater);
		}
	}

}
