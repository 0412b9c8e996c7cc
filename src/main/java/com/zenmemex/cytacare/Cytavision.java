/*
 * Shows a fixed menu of four TV sections (channels, sports, movies, favourites) and, on a tap,
 * hands a new fragment for that section to the main activity's performTransaction along with a tag
 * and a back-stack flag. The language at pause time is stored in oldlanguage. If the language
 * differs on resume, the fragment detaches and reattaches itself so every string is read again.
 * Analytics tracking starts in onStart and stops in onStop.
 */
package com.zenmemex.cytacare;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.Binding_cytavision_menu;
import com.zenmemex.cytacare.helper.MoviesInit;
import com.zenmemex.cytacare.helper.SportsInit;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class Cytavision extends Fragment {
	
	/**
	 * Static, so every instance of this fragment shares the last preferences object fetched in
	 * onCreateView.
	 */
	private static SharedPreferences sharedPrefs;
	/**
	 * Language setting saved at creation and at each pause; onResume compares it with the current
	 * one.
	 */
	private String oldlanguage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent container there is nothing to attach the list layout to, so no view is
		// built.
		if (container == null) {
			return null;
		}
		
		/* Get SharedPreferences */
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		oldlanguage = sharedPrefs.getString("lang", "en");

		/* Enable Menus */
		setHasOptionsMenu(true);
		
		getActivity().setTitle(getString(R.string.app_name));
		/* Use a layout that contains a list view */
		return inflater.inflate(R.layout.simple_listview,
				container, false);

	}
	public void onPause(){
		super.onPause();
		oldlanguage = sharedPrefs.getString("lang", "en");
	}
	public void onResume(){
		super.onResume();
		String language = sharedPrefs.getString("lang", "en");
		// onResume runs after onCreateView, so this title replaces the app name set there.
		getActivity().setTitle(getString(R.string.cytavision));
		if(!oldlanguage.equals(language)){
			refreshView();
		}
		
	}

	/* Create Menu */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes items left by other fragments before the main menu is inflated, so the two menus
		// don't pile up.
		menu.clear();

		inflater.inflate(R.menu.main, menu);

	}
	
	/**
	 * Detaching and reattaching destroys and rebuilds the view, so onCreateView and
	 * onActivityCreated run again and pick up strings in the new language.
	 */
	void refreshView(){
		FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		fragTransaction.detach(this);
		fragTransaction.attach(this);
		fragTransaction.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView returns the list layout returned by onCreateView.
		ListView listView = (ListView) getView().findViewById(R.id.listview);
		super.onActivityCreated(savedInstanceState);
		// Index i of the three parallel lists describes row i, and the switch below relies on this
		// order: row 0 is channels, 1 sports, 2 movies, 3 favourites.
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<Integer> icons = new ArrayList<Integer>();
		//Channels
		titles.add(getString(R.string.channels));
		details.add(getString(R.string.channelsd));
		icons.add(R.drawable.tv);
		//Sports
		titles.add(getString(R.string.sportst));
		details.add(getString(R.string.sportsd));
		icons.add(R.drawable.sports);
		//Movies
		titles.add(getString(R.string.movies_));
		details.add(getString(R.string.moviesd));
		icons.add(R.drawable.movies);
		//Favorites
		titles.add(getString(R.string.favouritest));
		details.add(getString(R.string.favouritesd));
		icons.add(R.drawable.favorite_icon);
		listView.setAdapter(new Binding_cytavision_menu(getActivity(),titles,details,icons));
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
						
				Fragment nextFrag = null;
				String tag =null;
				// Sports and movies set this to false, so they are not added to the back stack;
				// channels and favourites are.
				boolean addToBackStack = true;
				switch(position){
				/* Channels */
				case 0:
					
					 nextFrag= new Cytavision_Channels();

					 tag="channels";
					break;
				/* Sports */
				case 1:
					 nextFrag = new SportsInit();

					 tag="sportst";
					 addToBackStack = false;
					 
					break;
				/* Movies */
				case 2:
					 nextFrag= new MoviesInit();
					 
					 tag="movies_";
					 addToBackStack = false;
					 
					break;
				/* Favorites */
				case 3:
					 nextFrag = new Favorites_Tabs_Frag();

					 tag="favouritest";	
					break;
				// A position outside 0 to 3 returns without starting any transaction.
				default:
					return;

				}
				((CytaInfo_MainActivity) getActivity()).performTransaction(nextFrag,new String[] {tag, null},addToBackStack);
			}
		});
	}

	/* Track analytics */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

}
