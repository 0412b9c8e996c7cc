/*
 * Shows a TV day schedule from the database as a list. Tapping a programme opens a dialog with its
 * channel, time, duration, category and description, plus a button that hands the programme to a
 * calendar app as a new event. The channel's service id and the day label arrive as fragment
 * arguments, and each tap uses the service id to look up the channel's number, logo and localized
 * name. Typing filters the list through a FilterQueryProvider that re-queries the database.
 * onPause and onResume compare the saved "lang" preference, and refreshView rebuilds the view and
 * translates the weekday in the toolbar title.
 */
package com.zenmemex.cytacare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.NormalizedDrawable;
import com.zenmemex.cytacare.helper.TvDayScheduleCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.Calendar;

public class CytavisionTv_DaySchedule extends Fragment {

	private String servid = null;
	private String dayname = null;
	private DataBaseHelper dbHelper;
	/**
	 * Static and shared by every instance. onResume reads language before any row can be tapped,
	 * and the click handler uses it to pick Greek or English columns.
	 */
	private static SharedPreferences sharedPrefs;
	private static String language;
	private String oldlanguage;

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		oldlanguage = sharedPrefs.getString("lang", "en");
		// dayname is the toolbar label: a weekday, a space, then the date; refreshView splits it
		// at that space.
		servid = getArguments().getString("servidi");
		dayname = getArguments().getString("dayname");
		setHasOptionsMenu(true);
		// Inflated without a parent, so layout parameters declared on the layout's root are
		// ignored.
		View view = inflater.inflate(R.layout.simple_listview, null);
		// display data
		displayListView(view);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		oldlanguage = sharedPrefs.getString("lang", "en");
	}

	@Override
	public void onResume() {
		super.onResume();
		language = sharedPrefs.getString("lang", "en");
		if(!oldlanguage.equals(language)){
			refreshView();
		}
	}

	void refreshView() {
		// Detaching and reattaching recreates the view, so onCreateView runs again and the list is
		// rebuilt.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();

		language = sharedPrefs.getString("lang", "en");

		// Names in the current language, Sunday first; the loop below uses their index to match
		// the previous language's array.
		String[] dayNames = {
				getString(R.string.Sunday),
				getString(R.string.Monday),
				getString(R.string.Tuesday),
				getString(R.string.Wednesday),
				getString(R.string.Thursday),
				getString(R.string.Friday),
				getString(R.string.Saturday)};
		String[] previousDayNames;
		String weekday;
		String dateSuffix;
		// the title still holds the day name in the previous language
		if (language.equals("gr"))
			previousDayNames = getResources().getStringArray(R.array.days_en);
		else
			previousDayNames = getResources().getStringArray(R.array.days_el);
		// dayname must contain a space; with none, indexOf returns -1 and substring throws. dateSuffix
		// keeps the leading space.
		weekday = dayname.substring(0, dayname.indexOf(" "));
		// For a label such as "Monday 3/5", weekday becomes "Monday" and " 3/5" is reattached
		// unchanged after translation.
		dateSuffix = dayname.substring(dayname.indexOf(" "), dayname.length());

		// The matching index only works if days_en, days_el and the dayNames array all run Sunday to
		// Saturday. If no name matches, weekday stays unchanged.
		for (int x = 0; x < 7; x++) {
			if (previousDayNames[x].equals(weekday)) {
				weekday = dayNames[x];
				break;
			}
		}


		FragmentActivity fa=getActivity ();
		if (fa instanceof CytaInfo_MainActivity) {
			((CytaInfo_MainActivity) fa).changeToolbarTitle(weekday+ dateSuffix);
		}

	}

	private void displayListView (View view) {
		// Kept in a field because the click handler and the filter provider reopen it after
		// displayListView closes it.
		dbHelper = new DataBaseHelper(getActivity());
		dbHelper.openDataBase();

		// The query takes no arguments, so the rows are whatever schedule the helper returns;
		// servid is used only for the channel details on tap.
		Cursor cursor = dbHelper.getTvDaySchedule();

		String[] from = new String[] {"startTime","title"};

		int[] to = new int[] { R.id.start,R.id.title};

		// create the adapter
		TvDayScheduleCursorAdapter dataAdapter = new TvDayScheduleCursorAdapter(
				getActivity(), cursor, from, to);

		// display elements in ListView
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(dataAdapter);
		listView.setTextFilterEnabled(true);

		// Row in listview is clicked
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> listView,
											View view, int position, long id) {

						// Get the cursor, positioned to the corresponding row in
						// the result set
						Cursor cursor = (Cursor) listView
								.getItemAtPosition(position);

						// displayListView closed the database at its end, so it is reopened here
						// for the channel lookup and closed again once the values are read.
						dbHelper.openDataBase();

						// The channel row, looked up by serviceId, supplies the number, the logo
						// file name and, by language, the name shown in the dialog.
						Cursor c = dbHelper.getChannel(servid, "serviceId");
						String ch  = c.getString(c.getColumnIndex("channelNo"));
						String chLogo  = c.getString(c.getColumnIndex("logofilename"));

						String chName;
						// Only "gr" selects Greek columns; every other value reads the English
						// ones.
						if (language.equals("gr"))
							chName  = c.getString(c.getColumnIndex("channelName_el"));
						else
							chName  = c.getString(c.getColumnIndex("channelName_en"));
						c.close();
						dbHelper.close();

						final String pTitle  = cursor.getString(cursor.getColumnIndex("title"));

						String pstartTime  = cursor.getString(cursor.getColumnIndex("startTime"));
						// The times are parsed by fixed positions below, so an empty value is
						// replaced with an all-zero timestamp of the same shape. This keeps the
						// substring calls in range.
						if (pstartTime.length() == 0)
							pstartTime = "0000-00-00 00:00:00";

						String pendTime  = cursor.getString(cursor.getColumnIndex("endTime"));
						if (pendTime.length() == 0)
							pendTime = "0000-00-00 00:00:00";

						String pduration  = cursor.getString(cursor.getColumnIndex("duration"));

						String pdescription  = cursor.getString(cursor.getColumnIndex("programDisc"));

						String pcategory;
						if (language.equals("gr"))
							pcategory = cursor.getString(cursor.getColumnIndex("programCateg_el"));
						else
							pcategory = cursor.getString(cursor.getColumnIndex("programCateg_en"));

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setCancelable(true);

						// Looks for the logo in the app's external files directory under the
						// channellogopath string. If the file is missing or the name is empty, the
						// stock banner is used instead.
						File f = new File(getActivity().getExternalFilesDir(null), (getActivity().getString(R.string.channellogopath) + chLogo));

						if (!f.exists() || chLogo == null || chLogo.isEmpty())
							builder.setIcon(new NormalizedDrawable(getActivity()).getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
						else {
							builder.setIcon(new NormalizedDrawable(getActivity()).getNorm(f.getAbsolutePath()));
						}

						// A non-empty title keeps the dialog's title area, where the icon is
						// drawn, on screen.
						builder.setTitle(" ");


						// Positions follow "yyyy-MM-dd HH:mm:ss": year 0-4, month 5-7, day 8-10,
						// hour 11-13, minute 14-16, second 17-19. Month gets -1 because Calendar
						// months start at zero, and milliseconds keep the value from getInstance.
						final Calendar begintime = Calendar.getInstance();
						begintime.set(Calendar.YEAR, Integer.valueOf(pstartTime.substring(0, 4)));
						begintime.set(Calendar.MONTH, Integer.valueOf(pstartTime.substring(5, 7))-1);
						begintime.set(Calendar.DAY_OF_MONTH, Integer.valueOf(pstartTime.substring(8, 10)));
						begintime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(pstartTime.substring(11, 13)));
						begintime.set(Calendar.MINUTE, Integer.valueOf(pstartTime.substring(14, 16)));
						begintime.set(Calendar.SECOND, Integer.valueOf(pstartTime.substring(17, 19)));

						final Calendar endtime = Calendar.getInstance();
						endtime.set(Calendar.YEAR, Integer.valueOf(pendTime.substring(0, 4)));
						endtime.set(Calendar.MONTH, Integer.valueOf(pendTime.substring(5, 7))-1);
						endtime.set(Calendar.DAY_OF_MONTH, Integer.valueOf(pendTime.substring(8, 10)));
						endtime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(pendTime.substring(11, 13)));
						endtime.set(Calendar.MINUTE, Integer.valueOf(pendTime.substring(14, 16)));
						endtime.set(Calendar.SECOND, Integer.valueOf(pendTime.substring(17, 19)));

						final String chNameNo = getString(R.string.channel) + " " + chName + "\n" + getString(R.string.number) + " " + ch;
						// Characters 11 to 16 are the hour and minute, for example "20:30" from a
						// time ending in "20:30:00".
						final String sTime = getString(R.string.time) + " " + pstartTime.substring(11, 16);
						final String descr = getString(R.string.description) + "\n" + pdescription;
						final String dur = getString(R.string.duration) + " " + pduration + " " + getString(R.string.minutes);
						final String cat = getString(R.string.category) + " " + pcategory;

						builder.setMessage(
								pTitle + "\n\n" + chNameNo + "\n\n" + sTime + "\n" + dur + "\n" + cat + "\n\n" + descr);
						builder.setInverseBackgroundForced(true);
						// Add the buttons
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// ACTION_EDIT with the event item type asks a calendar app to open a new
						// event prefilled with the parsed begin and end times, the title and the
						// description; the user saves it there.
						builder.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_EDIT);
								intent.setType("vnd.android.cursor.item/event");
								intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintime.getTimeInMillis());
								intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtime.getTimeInMillis());
								intent.putExtra(CalendarContract.Events.TITLE, pTitle);
								intent.putExtra(CalendarContract.Events.DESCRIPTION, pTitle + "\n\n" + chNameNo + "\n\n" + sTime + "\n" + dur + "\n" + cat + "\n\n\n" + descr);
								startActivity(intent);
								dialog.dismiss();
							}
						});

						// Get the AlertDialog from create()
						AlertDialog dialog = builder.create();
						dialog.show();

					}
				});

		// Each filter call opens the database, runs the schedule query with the typed text, closes
		// it and returns the new cursor to the adapter.
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				dbHelper.openDataBase();
				Cursor cursor = dbHelper.fetchTvDaySchedule(constraint.toString());
				dbHelper.close();
				return cursor;
			}
		});

		dbHelper.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop tie the analytics session to the period
		// the fragment is started.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.activityStop(getActivity());
	}

}
