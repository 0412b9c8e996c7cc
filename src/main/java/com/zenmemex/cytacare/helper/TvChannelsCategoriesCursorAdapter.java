package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.R;
import com.squareup.picasso.Picasso;

/**
 * Cursor adapter listing the channels of a category with number and logo.
 *
 */
public class TvChannelsCategoriesCursorAdapter extends SimpleCursorAdapter  implements Filterable {
	/**
	 * Kept for newView; it is the same layout passed to super.
	 */
	private final int layout;

	/**
	 * Instantiates a new channels cursor adapter.
	 * Creates looks and populates the content for the channels.
	 *
	 * @param context the context
	 * @param cursor the cursor
	 * @param from the from
	 * @param to the to
	 */
	public TvChannelsCategoriesCursorAdapter(final Context context, final Cursor cursor, final String[] from, final int[] to) {
		super(context, R.layout.list_row_no_title, cursor, from, to,0);
		layout=R.layout.list_row_no_title;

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
		String channelNo=cursor.getString(cursor.getColumnIndex("channelNo"));
		String logo=cursor.getString(cursor.getColumnIndex("channelLogo"));
		final TextView channelNoTv=(TextView) v.findViewById(R.id.channelno);   
		ImageView logoImg=(ImageView) v.findViewById(R.id.channelLogo);

		// A null channel number clears the text so a recycled row does not keep the previous
		// number.
		if(channelNoTv!=null){
		if(channelNo!=null)
			channelNoTv.setText(context.getString(R.string.channel)+" "+channelNo);
		else
			channelNoTv.setText("");
		}
		//fill channel Logo
		Picasso.get().load(logo).error(R.drawable.cytavision_banner).into(logoImg);


		
	}



}
