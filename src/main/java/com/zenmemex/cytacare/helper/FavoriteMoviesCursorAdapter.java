/*
 * Binds favourite movie rows from a cursor into list_row_carousel views. Each row gets year,
 * category and title text, a poster loaded through AQuery, and an expired marker looked up in the
 * local database. Language and online status are both fixed in the constructor, so a change to
 * either only shows once the adapter is rebuilt.
 */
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

public class FavoriteMoviesCursorAdapter extends SimpleCursorAdapter implements Filterable{

    private final String language;
    private final int layout;
    private final DataBaseHelper myDbHelper;
    private final boolean online;
    
    public FavoriteMoviesCursorAdapter(Context context, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.list_row_carousel, cursor, from, to, 0);
        this.layout = R.layout.list_row_carousel;
        myDbHelper = new DataBaseHelper(context);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        language = sharedPrefs.getString("lang", "en"); //retrieves the language
        ConnectionChecker conChecker = new ConnectionChecker(context);
  		conChecker.isInternetAvailable();	//check the internet connection
  		// Connectivity is checked a single time here rather than per row, and bindView uses this
  		// stored flag for every image.
  		online = conChecker.getStatus();	//get the status of the connectivity
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String productionYear = cursor.getString(cursor.getColumnIndex("ProductionYear"));
        String movieTitle = cursor.getString(cursor.getColumnIndex("Title"));
        String photo = cursor.getString(cursor.getColumnIndex("Photo"));
        String category;
        // Only "gr" picks the Category_el column; any other language uses Category_en.
        if(language.equals("gr")) {
    		//if the language is gr
    		category = cursor.getString(cursor.getColumnIndex("Category_el"));
    	}
    	else {
    		//if any other language
    		category = cursor.getString(cursor.getColumnIndex("Category_en"));
    	}

        TextView productionYearView = (TextView) view.findViewById(R.id.production);
        TextView categoryView = (TextView) view.findViewById(R.id.category);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView expired = (ImageView) view.findViewById(R.id.expired);
        
        // Null columns are written as empty strings so a reused row does not keep the previous
        // movie's text.
        if(productionYear != null) {
        	productionYearView.setText(productionYear);
        }
        else {
        	productionYearView.setText("");
        }
        if(category != null) {
        	categoryView.setText(category);
        }
        else {
        	categoryView.setText("");
        }
        if(movieTitle != null) {
        	title.setText(movieTitle);
        }
        else {
        	title.setText("");
        }
        AQuery aq = new AQuery(view);
        // The memory-cache flag is !online, so it is on only when the constructor found no
        // connection, while file caching is always on. no_internet_con is the fallback image.
        aq.id(R.id.list_image).image(photo, !online, true, 0, R.drawable.no_internet_con);
        // The database is opened and closed for each bound row, and the photo URL is the key
        // passed to isExpiredMovie.
        myDbHelper.openDataBase();
        // A recycled row may carry the mark of an expired movie, so it is hidden otherwise.
        if(myDbHelper.isExpiredMovie(photo)) expired.setVisibility(View.VISIBLE);
        else expired.setVisibility(View.GONE);
        myDbHelper.close();
    }
}
