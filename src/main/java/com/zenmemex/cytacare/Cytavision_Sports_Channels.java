/*
 * Shows the sports schedule for one TV channel as a filterable list read from the local database,
 * and opens a detail dialog when a row is tapped. The dialog shows the event, the channel logo
 * and, when IR is available, an icon that switches the set-top box to that channel; it also offers
 * a button that adds the event to the calendar. The channel number and both channel names come
 * from the fragment arguments, and the "lang" preference picks Greek or English text. onPause and
 * onResume compare that preference and re-attach the fragment when it changes. The fields
 * language, irSupport and sharedPrefs are static, so every instance shares them.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.IR_Support;
import com.zenmemex.cytacare.helper.NormalizedDrawable;
import com.zenmemex.cytacare.helper.SportsCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.Calendar;

public class Cytavision_Sports_Channels extends Fragment {

	private DataBaseHelper dbHelper;

	private String oldlanguage;
	private static String language;
	private String channelName_en;
	private String channelName_el;
	private static IR_Support irSupport;
	private static SharedPreferences sharedPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A null container means the fragment has no view hierarchy to join, so nothing is
		// inflated and no list is built.
		if (container == null) {
			return null;
		}

		// The arguments must hold the keys channelNo, channelName_en and channelName_el; a
		// fragment created without arguments fails here.
		String channelNo = getArguments().getString("channelNo");

		channelName_en = getArguments().getString("channelName_en");
		channelName_el = getArguments().getString("channelName_el");

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// This value and the one saved in onPause are the baseline that onResume uses to detect a
		// language switch.
		oldlanguage = sharedPrefs.getString("lang", "en");

		setHasOptionsMenu(true);

		View myFragmentView = inflater.inflate(R.layout.simple_listview, container, false);
		// The static instance is replaced on every view creation, and onDestroy stops whichever
		// instance is current.
		irSupport = new IR_Support(getActivity());
		displayListView(myFragmentView, channelNo);

		return myFragmentView;
	}

	@Override
	public void onDestroyView() {
		// The schedule cursor goes with the view; onCreateView opens a new one.
		if (getView() != null)
			((SportsCursorAdapter) ((ListView) getView().findViewById(R.id.listview)).getAdapter()).changeCursor(null);
		super.onDestroyView();
	}

	/**
	 * The language is recorded on leaving, so a change made on another screen shows up as a
	 * difference in onResume.
	 */
	public void onPause() {
		super.onPause();
		oldlanguage = sharedPrefs.getString("lang", "en");
	}

	public void onResume() {
		super.onResume();
		language = sharedPrefs.getString("lang", "en");
		// For example, if "en" was saved and the user picked "gr", the view is rebuilt; if the
		// values are equal, nothing happens.
		if (!oldlanguage.equals(language)) {
			refreshView();
		}
	}

	/**
	 * Detaching and re-attaching in one transaction destroys and recreates the view, so
	 * onCreateView runs again and reads the new language. The toolbar title is then updated
	 * separately.
	 */
	void refreshView() {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();

		language = sharedPrefs.getString("lang", "en");

		// Only "gr" selects Greek; any other value, including the default "en", uses the English
		// name.
		if (language.equals("gr")) {

			final FragmentActivity c = getActivity();
			// The title changes only when the host is CytaInfo_MainActivity.
			if (c instanceof CytaInfo_MainActivity) {
				CytaInfo_MainActivity myactivity = (CytaInfo_MainActivity) c;
				myactivity.changeToolbarTitle(channelName_el);

			}
		} else {
			final FragmentActivity c = getActivity();
			if (c instanceof CytaInfo_MainActivity) {
				CytaInfo_MainActivity myactivity = (CytaInfo_MainActivity) c;
				myactivity.changeToolbarTitle(channelName_en);

			}
		}
	}

	/**
	 * Each column name is bound, in order, to the view id at the same index in list_row_sport.
	 */
	private void displayListView(View view, final String channelNo) {
		// The desired columns to be bound
		String[] columns = new String[] {
				"StartTime",
				"title",
				"cause",
				"channelNo"
		};

		// the XML defined views which the data will be bound to
		int[] to = new int[]{
				R.id.start,
				R.id.title,
				R.id.cause,
				R.id.channel,

		};

		dbHelper = new DataBaseHelper(getActivity());
		// The database is open only while the first query and the adapter setup run; it is closed
		// again at the end of this method, while the cursor stays with the adapter.
		dbHelper.openDataBase();

		Cursor schedule = dbHelper.getSportsByChannel(channelNo);

		// create the adapter using the cursor pointing to the desired data as well as the layout information
		SportsCursorAdapter dataAdapter = new SportsCursorAdapter(getActivity(), R.layout.list_row_sport, schedule, columns, to, channelNo);

		// Assign adapter to ListView
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(dataAdapter);
		// Text filtering routes typed text to the adapter's filter, which calls the
		// FilterQueryProvider set below.
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Get the cursor, positioned to the corresponding row in the result set
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				// Get the event's title from this row in the database.
				final String title = cursor.getString(cursor.getColumnIndex("title"));
				String cause = cursor.getString(cursor.getColumnIndex("cause"));
				final String displayedchannel = cursor.getString(cursor.getColumnIndex("channelNo"));
				String channel = null;
				// The same language rule as the toolbar title picks which channel name column to
				// show.
				if (language.equals("gr")) {
					channel = cursor.getString(cursor.getColumnIndex("channelName_el"));
				} else {
					channel = cursor.getString(cursor.getColumnIndex("channelName_en"));
				}
				String start = cursor.getString(cursor.getColumnIndex("StartTime"));

				// An empty start time is replaced with a placeholder of the same layout, so the
				// fixed substring offsets used below stay in range.
				if (start.length() == 0) {
					start = "0000-00-00 00:00:00";
				}

				String logofilename = null;

				// The logo file name is looked up only once the channels-initialised flag is set;
				// otherwise it stays null and the banner is shown.
				if (sharedPrefs.getBoolean(getString(R.string.channelsinited), false)) {

					dbHelper.openDataBase();

					Cursor databasecursor = dbHelper.getSportChannel(displayedchannel, "channelNo");

					dbHelper.close();

					logofilename = databasecursor.getString(databasecursor.getColumnIndex("logofilename"));
				databasecursor.close();
				}

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cytavision_Sports_Channels.this.getActivity());
				alertDialog.setCancelable(true);

				// There are two dialog forms. With IR enabled, a custom title holds the logo and a
				// tappable IR icon. Otherwise the logo becomes the dialog icon.
				if (irSupport.ir_enable()) {

					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

					View customView = inflater.inflate(R.layout.ir_dialogtitle, null);

					ImageView channelLogo = (ImageView) customView.findViewById(R.id.channelLogo);
					File logo = new File(getActivity().getExternalFilesDir(null), getActivity().getString(R.string.channellogopath) + logofilename);
					// A null or empty logo name makes the path end in "null" or in the folder
					// alone, so these checks fall back to the bundled banner.
					if (logo.exists() && logofilename != null && !logofilename.isEmpty()) {
						Drawable channellogo = new NormalizedDrawable(
								getActivity()).getNorm(logo.getAbsolutePath());
						channelLogo.setImageDrawable(channellogo);
					} else {
						channelLogo.setImageDrawable(new NormalizedDrawable(
								getActivity()).getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
					}

					final ImageView irIcon = (ImageView) customView.findViewById(R.id.irIcon);
					final Drawable ir_icon = new NormalizedDrawable(
							getActivity()).getNorm(R.drawable.ir_icon, "ir_icon");
					irIcon.setImageDrawable(ir_icon);

					irIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the icon sends this row's channel number to the IR helper.
							irSupport.changeChannel(displayedchannel);
						}
					});

					// The icon darkens on press and is cleared on release, cancel or outside
					// touch. Returning false lets the click listener above still fire.
					irIcon.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							final int action = event.getAction();
							Drawable ir_drawable = irIcon.getDrawable();
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									ir_drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
									irIcon.setImageDrawable(ir_drawable);
									break;

								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_OUTSIDE:
								case MotionEvent.ACTION_UP:
									ir_drawable.setColorFilter(null);
									break;
							}
							return false;
						}
					});

					alertDialog.setCustomTitle(customView);
				} else {
					File logo = new File(getActivity().getExternalFilesDir(null), getActivity().getString(R.string.channellogopath) + logofilename);
					if (logo.exists() && logofilename != null && !logofilename.isEmpty()) {
						Drawable channellogo = new NormalizedDrawable(
								getActivity()).getNorm(logo.getAbsolutePath());
						alertDialog.setIcon(channellogo);
					} else {
						alertDialog.setIcon(new NormalizedDrawable(
								getActivity()).getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
					}

					// A dialog icon is drawn in the title area, so a one-space title is set to
					// make that area appear without visible text.
					alertDialog.setTitle(" ");
				}

				// The start string is read by fixed offsets as yyyy-MM-dd HH:mm:ss. The month at
				// offsets 5–7 is decreased by one because Calendar months start at 0, so "03"
				// becomes 2. Milliseconds keep their current value from getInstance.
				final Calendar begintimes = Calendar.getInstance();
				begintimes.set(Calendar.YEAR, Integer.valueOf(start.substring(0, 4)));
				begintimes.set(Calendar.MONTH, Integer.valueOf(start.substring(5, 7))-1);
				begintimes.set(Calendar.DAY_OF_MONTH, Integer.valueOf(start.substring(8, 10)));
				begintimes.set(Calendar.HOUR_OF_DAY, Integer.valueOf(start.substring(11, 13)));
				begintimes.set(Calendar.MINUTE, Integer.valueOf(start.substring(14, 16)));
				begintimes.set(Calendar.SECOND, Integer.valueOf(start.substring(17, 19)));

				final Calendar endtimes = Calendar.getInstance();
				endtimes.set(Calendar.YEAR, Integer.valueOf(start.substring(0, 4)));
				endtimes.set(Calendar.MONTH, Integer.valueOf(start.substring(5, 7))-1);
				endtimes.set(Calendar.DAY_OF_MONTH, Integer.valueOf(start.substring(8, 10)));
				endtimes.set(Calendar.HOUR_OF_DAY, Integer.valueOf(start.substring(11, 13)));
				endtimes.set(Calendar.MINUTE, Integer.valueOf(start.substring(14, 16)));
				endtimes.set(Calendar.SECOND, Integer.valueOf(start.substring(17, 19)));
				// Every event gets a fixed two-hour length. add carries into the next day, so a
				// 23:00 start ends at 01:00 on the following date.
				endtimes.add(Calendar.HOUR_OF_DAY, 2);

				final String channelLine = getString(R.string.channel) + " " + channel;
				final String channelNoLine = getString(R.string.number) + " " + displayedchannel;
				final String eventLine = getString(R.string.event) + " " + cause;
				// Offsets 11–16 give HH:mm.
				final String datetime = start.substring(11, 16);
				String[] datear = start.substring(0, 10).split("-");
				String date = "";
				// Each part is put in front of the others, so YYYY, MM, DD builds "DD-MM-YYYY-",
				// and the next line removes the trailing dash.
				for (String s : datear) {
					date = s + "-" + date;
				}
				date = date.substring(0, date.length() - 1);
				final String timeandDateLine = getString(R.string.time) + " " + datetime + " - " + getString(R.string.date) + " " + date;

				// The same text is reused later as the calendar event description.
				alertDialog.setMessage(title + "\n\n" + channelLine + "\n" + channelNoLine + "\n\n" + eventLine + "\n" + timeandDateLine);

				alertDialog.setInverseBackgroundForced(true);

				alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Setting Negative "ADD To Calendar Button"
				alertDialog.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_EDIT with the calendar event item type opens a calendar editor
						// filled in with the title, the description and the begin and end times in
						// milliseconds.
						Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintimes.getTimeInMillis());
						intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtimes.getTimeInMillis());
						intent.putExtra(CalendarContract.Events.TITLE, title);
						intent.putExtra(CalendarContract.Events.DESCRIPTION, title + "\n\n" + channelLine + "\n" + channelNoLine + "\n\n" + eventLine + "\n" + timeandDateLine);
						startActivity(intent);
						dialog.dismiss();
					}
				});


				// Creating and showing the Alert Dialog
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		});
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {

				dbHelper.openDataBase();
				// Filtering matches the typed text against event names, limited to this fragment's
				// channel.
				Cursor cursor = dbHelper.fetchSportsByNameForChannel(constraint.toString(), channelNo);
				dbHelper.close();

				return cursor;
			}
		});
		dbHelper.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());

		Tracker myTracker = EasyTracker.getInstance(getActivity()); // Get a reference to the singleton and tracker properties.
		// The channel's English name is joined directly to "started" with no space and sent as the
		// custom dimension of an app-view hit.
		myTracker.set("&cd", this.channelName_en + "started"); // Set custom dimension.

		myTracker.send(MapBuilder.createAppView().build()); // Now send the tracking data.


	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

		Tracker myTracker = EasyTracker.getInstance(getActivity()); // Get a reference to the singleton and tracker properties.
		// The same pattern runs on stop, with "stoped" appended.
		myTracker.set("&cd", this.channelName_en + "stoped"); // Set custom dimension.

		myTracker.send(MapBuilder.createAppView().build()); // Now send the tracking data.

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The IR helper is stopped only when IR is enabled.
		if (irSupport.ir_enable()) {
			irSupport.stop();
		}
	}
}
