/*
 * Binds favourite channel rows from a cursor into list_row_channel views: the number and name go
 * into text fields and Picasso loads the logo. The language is read from preferences once, in the
 * constructor, so a later change only shows once a new adapter is built.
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

import com.zenmemex.cytacare.R;
import com.squareup.picasso.Picasso;

public class FavoriteChannelsCursorAdapter extends SimpleCursorAdapter implements Filterable{

	private final int layout;
    private final String language;
    
    public FavoriteChannelsCursorAdapter(Context context, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.list_row_channel, cursor, from, to, 0);
        this.layout = R.layout.list_row_channel;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        language = sharedPrefs.getString("lang", "en"); //retrieves the language
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String channelNo = cursor.getString(cursor.getColumnIndex("channelNo"));
        String channelLogo = cursor.getString(cursor.getColumnIndex("channelLogo"));
        String channelName;
        // Only "gr" selects the Greek name column; every other value, including the default "en",
        // uses the English column.
        if(language.equals("gr")) {
    		//if the language is gr
    		channelName = cursor.getString(cursor.getColumnIndex("channelName_el"));
    	}
    	else {
    		//if any other language
    		channelName = cursor.getString(cursor.getColumnIndex("channelName_en"));
    	}

        TextView numberView = (TextView) view.findViewById(R.id.production);
        TextView name = (TextView) view.findViewById(R.id.title);
        ImageView logo = (ImageView) view.findViewById(R.id.list_image);

        // Views are reused, so a null value is written as an empty string rather than skipped,
        // which clears text left from an earlier row.
        if(channelNo != null) {
            numberView.setText(channelNo);
        }
        else {
            numberView.setText("");
        }
        if(channelName != null) {
            name.setText(channelName);
        }
        else {
            name.setText("");
        }
        
        // If the logo cannot be loaded, the cytavision_banner drawable is shown instead.
        Picasso.get().load(channelLogo).error(R.drawable.cytavision_banner).into(logo);
    }
}
