/*
 * Binds each row of a channel programme list: logo, title, start and end times, and a
 * TextProgressBar. The bar's content depends on the selected tab, which is compared with the
 * now_next string array. On the first tab, the row's remTime and progress columns fill the bar. On
 * the second tab, the duration column is shown as text. Any other tab leaves the bar with just a
 * tab character. When IR support is given and enabled, tapping the logo sends the row's channel
 * number to irSupport.changeChannel, and the logo is darkened while pressed.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenmemex.cytacare.R;
import com.squareup.picasso.Picasso;

/**
 * Cursor adapter listing the current or next programmes per channel.
 *
 */
public class TvNowNextCursorAdapter extends SimpleCursorAdapter  implements Filterable {
	private final int layout;
	private final String selectedTab;
	private final String[] now_next;
	/**
	 * May be null, in which case no IR listeners are attached.
	 */
	private IR_Support irSupport;

	/**
	 * Instantiates a new now/next cursor adapter.
	 * Creates looks and populates the content for the programmes.
	 *
	 * @param context the context
	 * @param cursor the cursor
	 * @param from the from
	 * @param to the to
	 */
	public TvNowNextCursorAdapter(final Context context, final Cursor cursor, final String[] from,
								  final int[] to, final String selectedTab, IR_Support irSupport) {
		super(context, R.layout.list_row_now_next, cursor, from, to,0);
		layout=R.layout.list_row_now_next;
		this.selectedTab=selectedTab;
		final Resources res = context.getResources();
		// The order matters: entry 0 is treated as the tab with remaining time and progress, and
		// entry 1 as the tab with duration.
		now_next = res.getStringArray(R.array.now_next);
		this.irSupport=irSupport;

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
		String logo_url = cursor.getString(cursor.getColumnIndex("channelLogo"));
        final String channelNo = cursor.getString(cursor.getColumnIndex("channelNo"));
		// Starts as "0" and is never set to null, so the null test further down depends only on
		// the tab comparison.
		String next="0";
		String duration = null;

		String end = cursor.getString(cursor.getColumnIndex("endTime"));

		// The fallback keeps substring(11, 16) below within range when the column is empty.
		if(end.length()==0)
			end="0000-00-00 00:00:00";
		String progress="0";
		String start = cursor.getString(cursor.getColumnIndex("startTime"));

		if(start.length()==0)
			start="0000-00-00 00:00:00";
		
		
		//"now" tab shows remaining time and progress, other tabs the duration
		if(selectedTab.equals (now_next[0])){
			// Both values are read as integers, so the later Integer.parseInt of progress gets a
			// plain number.
			next = String.valueOf(cursor.getInt(cursor.getColumnIndex("remTime")));
			progress = String.valueOf(cursor.getInt(cursor.getColumnIndex("progress")));
		}else
			duration = cursor.getString(cursor.getColumnIndex("duration"));
	 
		String title= cursor.getString(cursor.getColumnIndex("title"));
		final TextView nameTv=(TextView) v.findViewById(R.id.title);
		final TextView startTv=(TextView) v.findViewById(R.id.strattime);
		final TextView endTv=(TextView) v.findViewById(R.id.endtime);
		final TextProgressBar progressTv=(TextProgressBar) v.findViewById(R.id.progress);
		final ImageView imageTv=(ImageView) v.findViewById(R.id.image);

		if(title!=null)
			nameTv.setText(title);
		else
			nameTv.setText("");

		//start and end time
		if(startTv!=null){
			// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm"; the fallback string shows
			// as "00:00".
			startTv.setText(start.substring(11, 16));
		}
		if(endTv!=null){
			endTv.setText(end.substring(11, 16));
		}

		//progress bar
		if(progressTv!=null) {
			if (next != null && selectedTab.equals(now_next[0])) {
				progressTv.setText(context.getString(R.string.remainingp) + " " + next +
						" " + context.getString(R.string.minutes));
				// On tabs other than the first, progress keeps its initial "0", but this branch is
				// only reached on the first tab.
				progressTv.setProgress(Integer.parseInt(progress));
			} else if (duration != null && selectedTab.equals(now_next[1]))
				progressTv.setText(context.getString(R.string.durationp) + " " + duration +
						" " + context.getString(R.string.minutes));
			else
				progressTv.setText("\t");//no text on other tabs
		}
		//fill channel Logo
		Picasso.get().load(logo_url).error(R.drawable.cytavision_banner).into(imageTv);
		/***********Handle IR Channel Change****************************************/
		if (irSupport != null && irSupport.ir_enable()) {
			// This finds the same R.id.image view that imageTv refers to; the listeners are
			// attached to it.
			final ImageView channelLogoImg = new AQuery(v).id(R.id.image).getImageView();

			// The listener captures this row's channelNo. Each time a recycled view is rebound,
			// its listener is replaced.
			channelLogoImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					irSupport.changeChannel(channelNo);
				}
			});
			channelLogoImg.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();

					Drawable d = channelLogoImg.getDrawable();
					if (d == null) {
						return false; // no logo shown yet, so nothing to darken
					}
					if (action == MotionEvent.ACTION_DOWN) {
						// DARKEN with light grey dims the logo while the finger is down.
						d.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
						channelLogoImg.setImageDrawable(d);
					} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE|| action == MotionEvent.ACTION_UP) {
						// The filter is cleared on release, cancel or outside touch, so the logo
						// returns to normal after any press.
						d.setColorFilter(null);
					}
					return false; // not consumed, so the click listener still fires
				}
			});
		}

	}



}
