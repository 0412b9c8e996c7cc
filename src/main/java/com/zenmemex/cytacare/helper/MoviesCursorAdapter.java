package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenmemex.cytacare.R;

/**
 * Cursor adapter of the movie lists with two row kinds chosen by selectedTab: "Category" and
 * "Rating" bind one title per group; any other value (a category, a rating or a sort column) binds
 * movie rows of list_row_carousel.
 */
public class MoviesCursorAdapter extends SimpleCursorAdapter implements Filterable{

	private final int 		layout;
	private final String    selectedTab,language;
	private final boolean	online;

	public MoviesCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String selectedTab) {
		super(context, layout, c, from, to,0);
		this.layout 		 = layout;
		this.selectedTab	 = selectedTab;

		SharedPreferences 	 prefs			= PreferenceManager.getDefaultSharedPreferences(context);
		language							= prefs.getString("lang", "en");
		// Connectivity is checked once here; every row bound later uses this value.
		ConnectionChecker connectivity 		= new ConnectionChecker(context);
		connectivity.isInternetAvailable();
		online								= connectivity.getStatus();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {

		String title;
		if (selectedTab.equals("Category")) {
			if (language.equals("gr"))
				title = c.getString(c.getColumnIndex("Category_el"));
			else
				title = c.getString(c.getColumnIndex("Category_en"));
			// Movies without a category form the group of all movies, shown as the "all" label.
			if (title == null || title.isEmpty())
				title = context.getString(R.string.all);

			TextView ListItemTitle = (TextView) view.findViewById(R.id.title);
			ListItemTitle.setText(title);

		} else if (selectedTab.equals("Rating")) {
			title = c.getString(c.getColumnIndex("Rating"));

			TextView ListItemTitle = (TextView) view.findViewById(R.id.title);
			ListItemTitle.setText(title == null ? "" : title);

		} else {
			String 		production, category, photo;

			production 	 = c.getString(c.getColumnIndex("ProductionYear"));
			title 		 = c.getString(c.getColumnIndex("Title"));
			photo 		 = c.getString(c.getColumnIndex("Photo"));
			if (language.equals("gr"))
				category = c.getString(c.getColumnIndex("Category_el"));
			else
				category = c.getString(c.getColumnIndex("Category_en"));

			TextView  ListItemProduction, ListItemCategory, ListItemTitle;
			ListItemProduction 	= (TextView) view.findViewById(R.id.production);
			ListItemCategory 	= (TextView) view.findViewById(R.id.category);
			ListItemTitle 		= (TextView) view.findViewById(R.id.title);
			ImageView expired 	= (ImageView) view.findViewById(R.id.expired);

			// Null values are written as "" so a recycled row never keeps the previous movie's text.
			ListItemProduction.setText(production == null ? "" : production);
			ListItemCategory.setText(category == null ? "" : category);
			ListItemTitle.setText(title == null ? "" : title);

			// These lists hold current movies only, so the expired marker stays hidden.
			expired.setVisibility(View.GONE);

			// Arguments are url, memCache, fileCache, targetWidth, fallbackId: the memory cache is
			// used only when offline, the file cache always, with no resizing and no_internet_con
			// on failure.
			AQuery aq = new AQuery(view);
			aq.id(R.id.list_image).image(photo, !online, true, 0, R.drawable.no_internet_con);
		}
	}
}
