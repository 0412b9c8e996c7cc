package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

/**
 * Cursor adapter listing the day schedule of a single channel.
 *
 */
public class TvDayScheduleCursorAdapter extends SimpleCursorAdapter  implements Filterable {
	private final int layout;

	/**
	 * Instantiates a new day schedule cursor adapter.
	 * Creates looks and populates the content for the schedule.
	 *
	 * @param context the context
	 * @param cursor the cursor
	 * @param from the from
	 * @param to the to
	 */
	public TvDayScheduleCursorAdapter(final Context context, final Cursor cursor, final String[] from, final int[] to) {
		super(context, R.layout.list_row_single_channel, cursor, from, to,0);
		layout=R.layout.list_row_single_channel;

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
		// Only an empty string is replaced. The placeholder keeps the same length so
		// substring(11,16) stays in range and shows "00:00".
		String start = cursor.getString(cursor.getColumnIndex("startTime"));

		if(start.length()==0)
			start="0000-00-00 00:00:00";
		String title= cursor.getString(cursor.getColumnIndex("title"));
		
		final TextView titleTv=(TextView) v.findViewById(R.id.title);      
		final TextView startTv=(TextView) v.findViewById(R.id.start);      

		if(title!=null)
			titleTv.setText(title);
		else
			titleTv.setText("");

		

		// From "yyyy-MM-dd HH:mm:ss" this takes characters 11 to 16, "HH:mm".
		startTv.setText(start.substring(11, 16));
		
	}



}
