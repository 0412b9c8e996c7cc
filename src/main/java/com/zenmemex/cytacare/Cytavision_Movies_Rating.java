/*
 * Shows the movies that have one rating, read from the local database, and opens a detail dialog
 * for a tapped movie where the user can share it or mark it as a favorite. onCreateView reads the
 * rating from the fragment arguments and the saved language, then displayListView runs the query,
 * binds columns for that language through MoviesCursorAdapter, and installs the click and filter
 * handlers. onPause records the language and onResume compares it with the current one, rebuilding
 * the view through refreshView when they differ. onStart and onStop send Google Analytics screen
 * hits tagged with the rating.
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
import android.support.v4.app.FragmentTransaction;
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
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Cytavision_Movies_Rating extends Fragment {
	private MoviesCursorAdapter dataAdapter;
	private DataBaseHelper dbHelper;
	private ListView listView;
	/**
	 * Favorite state of the movie whose dialog was opened last; set on each item click and flipped
	 * by that dialog's favorites button, which uses it to choose between adding and removing.
	 */
	private boolean isfavorite;
	private Activity mainActivity;
	/**
	 * Language seen at the last onCreateView or onPause, used as the baseline that onResume
	 * compares against.
	 */
	private String oldlanguage;
	/**
	 * Both are static, so their values are shared by every instance of this fragment.
	 */
	private static SharedPreferences sharedPrefs;
	private static String language;
	/**
	 * Rating taken from the arguments; it filters the query and the text filter, and labels the
	 * toolbar title and the analytics hits.
	 */
	private String rating;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			// Without a container there is no view hierarchy to create.
			return null;
		}
		// getting current selected rating from bundle
		rating = getArguments().getString("Rating");

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to "en" when no language was saved.
		oldlanguage = sharedPrefs.getString("lang", "en");

		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.simple_listview, container, false);
		displayListView(view, rating);
		return view;
	}

        @Override
        public void onPause() {
                super.onPause();
                // Taking the snapshot here lets a language change made while this fragment is
                // paused, for example on another screen, be noticed on resume.
                oldlanguage = sharedPrefs.getString("lang", "en");
        }

        @Override
        public void onResume() {
                super.onResume(); 
                language = sharedPrefs.getString("lang", "en");

                // Example: paused with "en", the preference becomes "gr", resume sees "en" differs
                // from "gr" and rebuilds; onCreateView then stores "gr" as the new baseline, so
                // the next resume does not rebuild again.
                if (!oldlanguage.equals(language)) {
                        refreshView();
                }
        }

       /**
        * Detaching and reattaching in one transaction destroys and recreates this fragment's view,
        * so onCreateView runs again and rebinds the list with the current language's columns; the
        * toolbar title is then reset to the rating when the host is CytaInfo_MainActivity.
        */
       void refreshView() { 
             FragmentTransaction ft = getFragmentManager().
                                                   beginTransaction();
             ft.detach(this);
             ft.attach(this);
             ft.commit();
                mainActivity = getActivity();
                 if (mainActivity instanceof CytaInfo_MainActivity) {
			((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(rating);
			
		}
        }

	private void displayListView(View view, String rating) {

		dbHelper = new DataBaseHelper(getActivity());
		// The database is opened for the initial query and closed once all handlers are installed.
		dbHelper.openDataBase();
		Cursor cursor = dbHelper.getMoviesByRating(rating);

		// Get a Language from Default Shared Preferences
		language = sharedPrefs.getString("lang", "en");
		// The desired columns to be bound
		String[] columns;
		// Only "gr" selects the Greek "_el" column; any other value, including the default "en",
		// selects "_en".
		if (language.equals("gr"))
			columns = new String[] { "ProductionYear", "Category_el",
					"Title", "Photo" };
		else
			columns = new String[] { "ProductionYear", "Category_en",
					"Title", "Photo" };

		// the XML defined views which the data will be bound to
		int[] to = new int[] { R.id.production, R.id.category, R.id.title, R.id.list_image, };

		// create the adapter using the cursor pointing to the desired data
		// as well as the layout information
		dataAdapter = new MoviesCursorAdapter(getActivity(), R.layout.list_row_carousel,
				cursor, columns, to, rating);

		listView = (ListView) view.findViewById(R.id.listview);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);
		// Typed text is routed to the adapter's filter, which queries through the
		// FilterQueryProvider installed below.
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Get the cursor, positioned to the corresponding row in the
				// result set
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				// Read the movie's details from this row.
				String titleSelected = cursor.getString(cursor
						.getColumnIndex("Title"));
				String priceSelected = cursor.getString(cursor
						.getColumnIndex("MoviePrice"));
				String dateSelected = cursor.getString(cursor
						.getColumnIndex("ExpirationDate"));
				String descriptionSelected;
				String categorySelected;
				// The photo value is also passed as the key to the favorites lookup, add and
				// remove calls.
				final String imageSelected = cursor.getString(cursor
						.getColumnIndex("Photo"));
				String ratingSelected = cursor.getString(cursor
						.getColumnIndex("Rating"));
				String productionSelected = cursor.getString(cursor
						.getColumnIndex("ProductionYear"));
				String durationSelected = cursor.getString(cursor
						.getColumnIndex("Duration"));
				String actorsSelected = cursor.getString(cursor
						.getColumnIndex("Actors"));

				// Reads the static language, so the description and category follow the value most
				// recently read from preferences.
				if (language.equals("gr")) {
					// read category and description in the selected language
					descriptionSelected = cursor.getString(cursor
							.getColumnIndex("Description_el"));
					categorySelected = cursor.getString(cursor
							.getColumnIndex("Category_el"));
				} else {
					// read category and description in the selected language
					descriptionSelected = cursor.getString(cursor
							.getColumnIndex("Description_en"));
					categorySelected = cursor.getString(cursor
							.getColumnIndex("Category_en"));
				}

				// check if item is favorite
				// get current database
				dbHelper.openDataBase();
				// The database is reopened here because displayListView closed it after setup.
				isfavorite = dbHelper.isFavoriteMovie(imageSelected);
				// close database
				dbHelper.close();

				// Just click on item for a dialog to appear
				final Dialog dialog = new Dialog(getActivity());
				// A window feature has to be requested before setContentView, so this order is
				// required.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alertdialog_recent);
				dialog.setTitle(titleSelected);

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date expirationDate = null;
				try {
					// Example: "2015-03-31" parses and is reformatted below as "31-03-2015"; if
					// parsing fails the date stays null.
					expirationDate = dateFormat.parse(dateSelected);
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
				// A date not in that form is shown as stored.
				final String newDateStr = expirationDate == null ? dateSelected : newFormat.format(expirationDate);

				// set the results to the components on the screen
				TextView titleText = (TextView) dialog.findViewById(R.id.title);
				TextView dateText = (TextView) dialog.findViewById(R.id.expiration);
				TextView priceText = (TextView) dialog.findViewById(R.id.price);
				final TextView categoryText = (TextView) dialog.findViewById(R.id.category);
				TextView productionText = (TextView) dialog.findViewById(R.id.production);
				TextView actorsText = (TextView) dialog.findViewById(R.id.actors);
				TextView ratingText = (TextView) dialog.findViewById(R.id.rating);
				TextView descriptionText = (TextView) dialog.findViewById(R.id.description);
				TextView durationText = (TextView) dialog.findViewById(R.id.duration);
				AQuery img_aq = new AQuery(dialog.findViewById(R.id.list_image));
				
				ConnectionChecker cc = new ConnectionChecker(getActivity());
				// The check must run before getStatus so the status reflects current connectivity.
				cc.isInternetAvailable();
				boolean offline = !cc.getStatus();


				// AQuery arguments are url, memory cache, file cache, target width and fallback;
				// the memory cache is used only when offline, and no_internet_con is shown if the
				// image cannot be loaded.
				img_aq.id(R.id.list_image).image(imageSelected, offline, true, 0,
						R.drawable.no_internet_con);

				// Close Button
				Button dialogButton = (Button) dialog.findViewById(R.id.okbutton);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// Share Button
				Button shareButton = (Button) dialog.findViewById(R.id.share);
				// if button is clicked, share the item
				shareButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Built from the row values captured at click time, with the reformatted
						// expiration date and localized labels from resources.
						String shareBody = titleSelected + " - " + getString(R.string.euro) + priceSelected
								+ "\n\n" + getString(R.string.category) + " "
								+ categorySelected + "\n" + getString(R.string.rating)
								+ " " + ratingSelected + "\n"
								+ getString(R.string.year) + " " + productionSelected
								+ "\n" + getString(R.string.duration) + " "
								+ durationSelected + "\n\n"
								+ getString(R.string.actors) + " " + actorsSelected
								+ "\n\n" + getString(R.string.description)
								+ "\n" + descriptionSelected + "\n\n"
								+ getString(R.string.expiration) + " "
								+ newDateStr + "\n\n"
								+ getString(R.string.sharedfrom) + " CytaInfo+";
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						try {
							// The chooser lets the user pick a sharing app; if no activity can
							// handle it, a short toast reports that instead.
							startActivity(Intent.createChooser(sharingIntent,
									getString(R.string.shareselect)));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getActivity(),
									getString(R.string.sharenoapp),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Favorites Button
				final ImageView faveButton = (ImageView) dialog.findViewById(R.id.favourites);
				// set layout of imageButton to desired size (70,70)
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70, 70);
				// The icon starts from the state read from the database when the item was tapped.
				if (isfavorite) {
					// set to favourite
					faveButton.setImageResource(R.drawable.favorite_icon_s);
					faveButton.invalidate();
				} else {
					// set to unfavourite
					faveButton.setImageResource(R.drawable.favorite_icon_unselected_s);
					faveButton.invalidate();
				}
				faveButton.setLayoutParams(params);
				// if button is clicked, add or remove from favorites
				faveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// get current database
						dbHelper.openDataBase();
						// Each tap writes the opposite state to the database, swaps the icon and
						// flips isfavorite, so a second tap reverses the first.
						if (isfavorite == false) {
							// insert into favourites
							dbHelper.addToFavoritesMovie(imageSelected);
							Toast.makeText(getActivity(),
									getString(R.string.addf),
									Toast.LENGTH_SHORT).show();
							faveButton.setImageResource(R.drawable.favorite_icon_s);
							faveButton.invalidate();
							isfavorite = true;
						} else {
							// remove from favourites
							dbHelper.remFromFavoritesMovie(imageSelected);
							Toast.makeText(getActivity(),
									getString(R.string.remf),
									Toast.LENGTH_SHORT).show();
							faveButton.setImageResource(R.drawable.favorite_icon_unselected_s);
							faveButton.invalidate();
							isfavorite = false;
						}
						// close database
						dbHelper.close();
					}

				});

				// set results to textviews
				titleText.setText(titleSelected);
				// The date passes through Html.fromHtml, so any HTML markup in the stored text is
				// rendered rather than shown literally.
				dateText.setText(Html.fromHtml(newDateStr));
				priceText.setText(getString(R.string.euro) + priceSelected);
				categoryText.setText(categorySelected);
				productionText.setText(productionSelected);
				actorsText.setText(actorsSelected);
				ratingText.setText(ratingSelected);
				descriptionText.setText(descriptionSelected);
				durationText.setText(durationSelected);
				dialog.show();
			}
		});

		// When the text filter runs, the adapter replaces its cursor with the one returned here,
		// which holds movies whose names match the typed text within the same rating.
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				dbHelper.openDataBase();
				Cursor cursor = dbHelper.fetchMoviesByNameForRating(constraint.toString(),
						rating);
				dbHelper.close();
				return cursor;
			}
		});
		// The database is closed once setup is done; the click and filter handlers each reopen it
		// when they need it.
		dbHelper.close();
	}

	@Override
	public void onStart() {
		super.onStart();

		// client tracking api
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		// Example: a rating of "PG" sets the screen name to "PGstarted" for this hit.
		easyTracker.set("&cd", rating + "started");
		// This screen name value will remain set on the tracker and sent with all
		// hits until it is set to null.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();

		// client tracking api
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		// The screen name is overwritten with the rating plus the suffix as written, so the stop
		// hit is distinguished from the start hit.
		easyTracker.set("&cd", rating + "stoped");
		easyTracker.send(MapBuilder.createAppView().build());
	}
}
