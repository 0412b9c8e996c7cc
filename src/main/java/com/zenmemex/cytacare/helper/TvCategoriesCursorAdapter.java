package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

/**
 * Cursor adapter listing TV categories with their channel ranges.
 *
 */
public class TvCategoriesCursorAdapter extends SimpleCursorAdapter  implements Filterable {
	/**
	 * Kept for newView; it is the same layout passed to super.
	 */
	private final int layout;
	private final String language;
	/**
	 * Instantiates a new categories cursor adapter.
	 * Creates looks and populates the content for the categories.
	 *
	 * @param context the context
	 * @param cursor the cursor
	 * @param from the from
	 * @param to the to
	 */
	public TvCategoriesCursorAdapter(final Context context, final Cursor cursor, final String[] from, final int[] to) {
		super(context, R.layout.list_row_categories, cursor, from, to,0);
		layout=R.layout.list_row_categories;
 		
 		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Read once at construction, so a later language change needs a new adapter.
		language=sharedPref.getString("lang", "en");
 	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, false);

    }
	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
    public void bindView(final View v, final Context context, final Cursor cursor) {
		String name;
		// Only the stored value "gr" selects the Greek column; every other value shows the English
		// name.
		if(language.equals("gr"))
			name=cursor.getString(cursor.getColumnIndex("categoryName_el"));
		else
			name=cursor.getString(cursor.getColumnIndex("categoryName_en"));
		String start=cursor.getString(cursor.getColumnIndex("categoryRange_start"));
		String end=cursor.getString(cursor.getColumnIndex("categoryRange_end"));
		final TextView nameTv=(TextView) v.findViewById(R.id.title);   
		// The title view is looked up by id; a layout without it leaves the row unbound.
		if(nameTv!=null){
			// Shown as "Name (start-end)". A row with a null name is blanked even if its range is
			// set.
			if(name!=null)
				nameTv.setText(name+" ("+start+"-"+end+")");
			else
				nameTv.setText("");
		}
		
		
	}



}
