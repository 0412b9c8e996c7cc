package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import com.zenmemex.cytacare.helper.TvCategoriesCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lists TV channel categories from the database through a cursor adapter. The column it shows
 * depends on the "lang" preference. Tapping a row opens CytavisionTv_Channels with the category id
 * and both names as arguments. Text typed in the search view filters the list through a query
 * provider that runs fetchChCategoriesByName. When the language changes between pause and resume,
 * the fragment detaches and reattaches itself so the list and toolbar title are rebuilt.
 */
public class CytavisionTv_Categories extends Fragment {
	/* Common variables*/
	private static SharedPreferences sharedPrefs;
	private String oldlanguage;
	/**
	 * Static and overwritten both in onResume and in displayListView.
	 */
	private static String language;
	/* Data base variables */
	private DataBaseHelper dbHelper;
	/**
	 * Created in displayListView; the search listener checks it for null before filtering.
	 */
	private TvCategoriesCursorAdapter dataAdapter;
	/* Listview variables */
	private ListView listView;
	private SearchView searchView;
	private MenuItem searchItem;
	/**
	 * Set to true when the search menu item is selected. This class never sets it back to false,
	 * so after that, typed text no longer filters the list.
	 */
	private boolean searchBtnClicked=false;
	/* Main Activity*/
	private Activity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}
		
		/* Get main activity */
		mainActivity = getActivity();

		/* Get SharedPrefences */
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		   
		oldlanguage = sharedPrefs.getString("lang", "en");

		/* Enable menu */
		setHasOptionsMenu(true);
		/* Use a layout that contains a list view */
		View view = inflater.inflate(R.layout.simple_listview,
				container, false);
		// The new view is passed in because getView does not return it until onCreateView has
		// returned.
		displayListView(view);
		return view;
	}

	public void onPause(){

		super.onPause();
		oldlanguage = sharedPrefs.getString("lang", "en");

	}
	public void onResume(){
		super.onResume();
		language = sharedPrefs.getString("lang", "en");
		if(!oldlanguage.equals(language)){

			// Rebuilding the view runs displayListView again, which reads the new language and
			// chooses the matching name column.
			refreshView();
		}

	}

	/**
	 * A detach followed by an attach recreates the view. The toolbar title is then read again from
	 * resources in the current language.
	 */
	void refreshView(){
		FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		fragTransaction.detach(this);
		fragTransaction.attach(this);
		fragTransaction.commit();
		/* Change custom toolbar title */
		if(mainActivity instanceof CytaInfo_MainActivity)
			((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.channels));

	}

	private void displayListView( View view) {
		/* Init data base helper */
		dbHelper =new DataBaseHelper(getActivity());
		dbHelper.openDataBase();
		/* Prepare query */
		Cursor cursor = dbHelper.getChannelCategories();

		/* show database values in list view: */
		language = sharedPrefs.getString("lang", "en");
		// Only the value "gr" selects the Greek column categoryName_el; any other value, including
		// the default "en", shows categoryName_en.
		String[] columns;
		if(language.equals("gr"))
			columns = new  String[] { "categoryName_el" }    ;
		else
			columns = new  String[] { "categoryName_en" }    ;

		// One target view per entry in columns, so the single name column is bound to R.id.title.
		int[] to = new int[] { 

				R.id.title

		} ;

		/* Create adapter: */
		dataAdapter = new TvCategoriesCursorAdapter(
				getActivity(),                     
				cursor,                    
				columns,   
				to);

		listView = (ListView) view.findViewById(R.id.listview);

		/* Assign adapter to ListView */
		listView.setAdapter(dataAdapter);
		listView.setTextFilterEnabled(true);

		/* Set onCLickListener to the ListView */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view, 
					int position, long id)
			{
				// Closes the search view before leaving. searchItem is assigned in
				// onCreateOptionsMenu.
				searchItem.collapseActionView();
				// The adapter returns its cursor already moved to the row that was clicked.
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				Bundle args = new Bundle();


				/* Put arguments in the bundle */
				args.putString("catid", cursor.getString(cursor.getColumnIndex("categoryId")));
				// Both names are passed so the next screen can show either language. They also
				// form the two-element tag array handed to performTransaction.
				args.putString("categoryName_en", cursor.getString(cursor.getColumnIndex("categoryName_en")));
				args.putString("categoryName_el", cursor.getString(cursor.getColumnIndex("categoryName_el")));

				CytavisionTv_Channels frag = new CytavisionTv_Channels();
				frag.setArguments(args);

				((CytaInfo_MainActivity) getActivity()).performTransaction(frag,new String[] {args.getString("categoryName_en"), args.getString("categoryName_el")},true);

			}});
		/* Filter query */
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			// Opens the database for each filter pass and closes it again once
			// fetchChCategoriesByName has returned its cursor.
			public Cursor runQuery(CharSequence constraint) {
				dbHelper.openDataBase();
				Cursor cursor = dbHelper.fetchChCategoriesByName(constraint.toString());
				dbHelper.close();
				return cursor;
			}
		});

		// Closes the database once the adapter and listeners are set up; each later filter query
		// opens it again.
		dbHelper.close();

	}
	/* Deals with clicks on options menu */
	public boolean onOptionsItemSelected (MenuItem item){

		// Only the search item changes state here. The super result is returned, so selecting the
		// item still goes through the default handling.
		switch (item.getItemId()) {
		case R.id.search:
			searchBtnClicked=true;

			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other fragments before the search menu is inflated.
		menu.clear();
		inflater.inflate(R.menu.search, menu);

		searchItem = menu.findItem(R.id.search);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

		// Both lookups are guarded because the item or its action view may be missing.
		if (null!=searchItem) {
			searchView = (SearchView) searchItem.getActionView();
		}
		if (null!=searchView) {
			// Connects the search view to the searchable configuration of the hosting activity.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

		}
		/* Deals with inputs the user gives in the Searchview */
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// Filters by the new text only when the adapter exists and the search item has not
				// yet been selected.
				if(dataAdapter!=null && !searchBtnClicked)
					dataAdapter.getFilter().filter(newText);

				// Returning false lets the search view keep its default handling of text changes.
				return false;
			}

			public boolean onQueryTextSubmit(String query) {
				// Submitting runs no search of its own; filtering happens only as the text
				// changes.
				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}
	/* Track analytics */
	public void onStart() {
		// Tells the analytics tracker that the hosting activity has started.
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	/**
	 * Ends the analytics session started in onStart.
	 */
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

}
