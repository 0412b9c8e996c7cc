package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

/**
 * Expandable adapter for FAQ categories and their entries
 */
public class FAQExpandableCursorAdapter extends SimpleCursorTreeAdapter {
	
	private final DataBaseHelper dbHelper; //DB Helper
	/**
	 * Static, so each new adapter replaces the preferences that all instances read.
	 */
	private static SharedPreferences sharedPrefs;
    private static String language; //current app language
    private String query = ""; //query
    
	/*
	 * Basic constructor
	 */
	public FAQExpandableCursorAdapter(Cursor groupCursor, Context context, String[] groupFrom,
			int[] groupTo, String[] childrenFrom, int[] childrenTo) {
		super(context, groupCursor, R.layout.faqxml_group, groupFrom, groupTo,
				R.layout.faqxml_child, childrenFrom, childrenTo);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		dbHelper = new DataBaseHelper(context); //creating dbHelper object
	}
	
	/*
	 * Called every time we expand a group
	 */
	@Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Runs on every group expansion. The database is opened per call and closed before
		// returning, after moveToFirst.
		dbHelper.openDataBase();
		
		//retrieves the language
		language = sharedPrefs.getString("lang", "en");
		// The stored "gr" maps to the "el" code used in the FAQ table.
		if(language.equals("gr")) 
			language="el";
		
		// Children are filtered by the current query and by the group's faqCategory and service
		// columns.
		Cursor childcursor = dbHelper.fetchFAQCategories(query, groupCursor.getString(groupCursor.getColumnIndex("faqCategory")), groupCursor.getString(groupCursor.getColumnIndex("service")), language);
		childcursor.moveToFirst();
		dbHelper.close();
		
		return childcursor;
        
    }

    //Inflate Group view
	@Override
    protected void bindGroupView(View view, Context context, Cursor groupCursor, boolean isExpanded) {
        ((TextView) view.findViewById(R.id.faqCategory)).setText(groupCursor.getString(groupCursor.getColumnIndex("faqCategory")));
    }
    
    /*
     * Set query used to filter the children
     */
    public void setQuery(String newquery){
    	// Affects only groups expanded afterwards, since the query is read in getChildrenCursor.
    	query = newquery;
    }
    
}
