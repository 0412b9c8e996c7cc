/*
 * Shows the sports broadcasts for the event named by the "cause" argument as a list read from the
 * local database, and opens a details dialog when a row is tapped. onCreateView reads the argument
 * and the language preference, builds the list through displayListView and returns the view.
 * onPause saves the language and onResume compares it with the current one; a change rebuilds the
 * fragment by detaching and attaching it. The dialog can send the channel over infrared when
 * IR_Support reports it enabled, and its second button hands the broadcast to a calendar app as a
 * two-hour event. Screen views are reported to analytics on start and stop.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class Cytavision_Sports_Events extends Fragment {
    private ListView listView;
    /**
     * Language preference as read at creation and at each pause; onResume compares it with the
     * current value to decide whether to rebuild.
     */
    private String oldlanguage;
    private String cause;
    private DataBaseHelper dbHelper;
    private SportsCursorAdapter dataAdapter;
    /**
     * Static, so it is shared by every instance; it is set only in onResume and read by the row
     * click handler to choose the Greek or English channel name column.
     */
    private static String language;
    /**
     * Static and reassigned by each onCreateView; onPause and onResume read it, so they depend on
     * onCreateView having run first.
     */
    private static SharedPreferences sharedPrefs;
    private Activity mainActivity;
    /**
     * Replaced on each onCreateView and stopped in onDestroy when IR is enabled; because it is
     * static, all instances share the most recently created one.
     */
    static private IR_Support irSupport;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {


        // With no parent container no view is returned, and nothing else in this method is set up.
        if (container == null) {
            return null;
        }
        // Requires arguments that hold "cause"; getArguments() returns null when none were set,
        // and this line would then throw.
        cause = getArguments().getString("cause");
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        oldlanguage = sharedPrefs.getString("lang", "en");
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.simple_listview, container, false);
        //Fill view with data
        irSupport = new IR_Support(getActivity());
        displayListView(view, cause);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured at pause so that a language change made on another screen shows up as a
        // difference on the next resume.
        oldlanguage = sharedPrefs.getString("lang", "en");
    }

    @Override
    public void onResume() {
        super.onResume();
        language = sharedPrefs.getString("lang", "en");
        // Only a changed language triggers a rebuild; a plain resume keeps the current list and
        // its cursor.
        if (!oldlanguage.equals(language)) {
            refreshView();
        }

    }

    /**
     * Detaching and then attaching in one transaction tears down and recreates this fragment's
     * view, so onCreateView runs again and reloads the list for the new language. The toolbar
     * title is then reset.
     */
    void refreshView() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.detach(this);
        transaction.attach(this);
        transaction.commit();
        if (this.cause.isEmpty()) {
            mainActivity = this.getActivity();
        }
        // mainActivity is cached only when cause is empty or in the else branch below. The all-events
        // list keeps the "all" title; any other list ends with its cause.
        if (mainActivity instanceof CytaInfo_MainActivity) {
            ((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.all));
        } else mainActivity = this.getActivity();

        if (!this.cause.isEmpty() && mainActivity instanceof CytaInfo_MainActivity) {
            ((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(cause);
        }

    }


    /**
     * Opens the database, binds the event's rows to the list, and installs the row-click and
     * filter handlers before closing the helper. The later queries in those handlers reopen the
     * helper themselves and close it afterwards.
     */
    private void displayListView(View rootView, String cause) {

        dbHelper = new DataBaseHelper(getActivity());
        dbHelper.openDataBase();

        //Retrieve data from database


        Cursor cursor = dbHelper.getSportsByEvent(cause);

        // The desired columns to be bound
        String[] columns = new String[]{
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
                R.id.channel
        };

        // create the adapter using the cursor pointing to the desired data
        // as well as the layout information
        dataAdapter = new SportsCursorAdapter(
                getActivity(), R.layout.list_row_sport,
                cursor,
                columns,
                to,
                cause
        );


        listView = (ListView) rootView.findViewById(R.id.listview);

        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);

        // Enables filtering for the contents of the given ListView
        listView.setTextFilterEnabled(true);

        // A tap reads the clicked row's columns from the adapter's cursor, builds the detail
        // lines, and shows a dialog with OK and remind-me buttons.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);


                // The cursor also has to carry channelName_el and channelName_en, which are read
                // here but are not among the four bound columns.
                final String title = cursor.getString(cursor.getColumnIndex("title"));
                String eventCause = cursor.getString(cursor.getColumnIndex("cause"));
                final String channelNo = cursor.getString(cursor.getColumnIndex("channelNo"));
                String channelName;
                // Only "gr" picks the Greek name; any other stored value, including the default
                // "en", uses English.
                if (language.equals("gr"))
                    channelName = cursor.getString(cursor.getColumnIndex("channelName_el"));
                else
                    channelName = cursor.getString(cursor.getColumnIndex("channelName_en"));
                // Stays null unless channel data has been set up, and a null name later sends the
                // dialog to the banner image.
                String logofile = null;
                String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));

                // An empty start time is replaced by a zero-filled string with the same layout, so
                // the fixed-offset substrings below still find their fields.
                if (startTime.length() == 0)
                    startTime = "0000-00-00 00:00:00";


				/* Retrieve channel logo filename */
                if (sharedPrefs.getBoolean(getString(R.string.channelsinited), false) == true) {
                    dbHelper.openDataBase();
                    Cursor channel = dbHelper.getSportChannel(channelNo, "channelNo");
                    dbHelper.close();
                    logofile = channel.getString(channel.getColumnIndex("logofilename"));
                    channel.close();
                }
                // Fields are cut from fixed offsets in the start time: year 0-4, month 5-7, day
                // 8-10, hour 11-13, minute 14-16, second 17-19. Milliseconds are not set and keep
                // the value from getInstance().
                final Calendar begintimes = Calendar.getInstance();
                //Starttime format yyyy-mm-dd hh:mm:ss

                begintimes.set(Calendar.YEAR, Integer.valueOf(startTime.substring(0, 4)));
                // Calendar months count from zero, so month "03" is stored as 2.
                begintimes.set(Calendar.MONTH, Integer.valueOf(startTime.substring(5, 7)) - 1);
                begintimes.set(Calendar.DATE, Integer.valueOf(startTime.substring(8, 10)));
                begintimes.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startTime.substring(11, 13)));
                begintimes.set(Calendar.MINUTE, Integer.valueOf(startTime.substring(14, 16)));
                begintimes.set(Calendar.SECOND, Integer.valueOf(startTime.substring(17, 19)));
                final Calendar endtimes = Calendar.getInstance();

                endtimes.set(Calendar.YEAR, Integer.valueOf(startTime.substring(0, 4)));
                endtimes.set(Calendar.MONTH, Integer.valueOf(startTime.substring(5, 7)) - 1);
                endtimes.set(Calendar.DATE, Integer.valueOf(startTime.substring(8, 10)));
                endtimes.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startTime.substring(11, 13)));
                endtimes.set(Calendar.MINUTE, Integer.valueOf(startTime.substring(14, 16)));
                endtimes.set(Calendar.SECOND, Integer.valueOf(startTime.substring(17, 19)));
                // The end is the same moment plus two hours; add carries into the date, so a 23:00
                // start ends at 01:00 the next day.
                endtimes.add(Calendar.HOUR_OF_DAY, 2);

                final String channelText = getString(R.string.channel) + " " + channelName;
                final String numberText = getString(R.string.number) + " " + channelNo;
                final String causeText = getString(R.string.event) + " " + eventCause;

                // Characters 11-16 are "hh:mm", which drops the seconds.
                final String timeText = startTime.substring(11, 16);
                // The date part is rebuilt in reverse order: for "YYYY-MM-DD" the loop produces
                // "YYYY-", then "MM-YYYY-", then "DD-MM-YYYY-", and the line after the loop strips
                // the trailing dash.
                String[] date = startTime.substring(0, 10).split("-");
                String dateText = "";
                for (String tmp : date) {
                    dateText = tmp + "-" + dateText;
                }
                dateText = dateText.substring(0, dateText.length() - 1);
                final String datetimeText = getString(R.string.time) + " " + timeText + " - " + getString(R.string.date) + " " + dateText;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                // With IR available, the title is a custom layout holding the channel logo and an
                // IR button; otherwise the logo goes into the standard dialog icon slot with a
                // blank title.
                if (irSupport.ir_enable()) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customtitle = inflater.inflate(R.layout.ir_dialogtitle, null);

                    ImageView logo = (ImageView) customtitle.findViewById(R.id.channelLogo);
                    File logofolder = getActivity().getExternalFilesDir(null);
                    final File logofilepath = new File(logofolder, getActivity().getString(R.string.channellogopath) + logofile);

                    // The stored logo is used only if its name is non-empty and the file exists
                    // under the logo folder in the app's external files directory. A null name
                    // makes the path end in "null", and the check then falls back to the banner.
                    if (logofilepath.exists() && logofile != null && !logofile.isEmpty()) {
                        NormalizedDrawable tmpdrawable = new NormalizedDrawable(getActivity());
                        Drawable sourceLogo = tmpdrawable.getNorm(logofilepath.getAbsolutePath());
                        logo.setImageDrawable(sourceLogo);
                    } else {
                        NormalizedDrawable tmpdrawable = new NormalizedDrawable(getActivity());
                        Drawable sourceLogo = tmpdrawable.getNorm(R.drawable.cytavision_banner, "cytavision_banner");
                        logo.setImageDrawable(sourceLogo);
                    }
                    // IR button that switches the set-top box to this channel
                    ImageView irIcon = (ImageView) customtitle.findViewById(R.id.irIcon);
                    NormalizedDrawable tmpdrawable = new NormalizedDrawable(getActivity());
                    Drawable sourceLogo = tmpdrawable.getNorm(R.drawable.ir_icon, "ir_icon");
                    irIcon.setImageDrawable(sourceLogo);
                    irIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            irSupport.changeChannel(channelNo);
                        }
                    });
                    // Darkens the icon while it is pressed and clears the filter on release,
                    // cancel or an outside touch. Returning false lets the click listener above
                    // still receive the tap.
                    irIcon.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int touchAction = event.getAction();
                            Drawable icon = irIcon.getDrawable();
                            if (touchAction == MotionEvent.ACTION_DOWN) {
                                icon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
                                irIcon.setImageDrawable(icon);
                            } else if ((touchAction == MotionEvent.ACTION_CANCEL) ||
                                    (touchAction == MotionEvent.ACTION_OUTSIDE) ||
                                    (touchAction == MotionEvent.ACTION_UP)) {
                                icon.setColorFilter(null);
                            }
                            return false;
                        }

                    });


                    builder.setCustomTitle(customtitle);
                } else {
                    File logofolder = getActivity().getExternalFilesDir(null);
                    final File logofilepath = new File(logofolder, getActivity().getString(R.string.channellogopath) + logofile);


                    Drawable sourceLogo;
                    if (logofilepath.exists() && logofile != null && !logofile.isEmpty()) {
                        NormalizedDrawable tmpdrawable = new NormalizedDrawable(getActivity());
                        sourceLogo = tmpdrawable.getNorm(logofilepath.getAbsolutePath());
                        builder.setIcon(sourceLogo);
                    } else {
                        NormalizedDrawable tmpdrawable = new NormalizedDrawable(getActivity());
                        Drawable source_Logo = tmpdrawable.getNorm(R.drawable.cytavision_banner, "cytavision_banner");
                        builder.setIcon(source_Logo);
                    }

                    builder.setTitle(" "); //This spaces a bit the dialog
                }
                // The same text becomes the calendar event's description in the remind-me handler
                // below.
                builder.setMessage(title + "\n\n" + channelText + "\n" + numberText + "\n\n" + causeText + "\n" + datetimeText);

                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The remind-me button opens a calendar event prefilled with the start, the end
                // two hours later, the title and the dialog text, then dismisses the dialog.
                builder.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintimes.getTimeInMillis());
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtimes.getTimeInMillis());
                        intent.putExtra(CalendarContract.Events.TITLE, title);
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, title + "\n\n" + channelText + "\n" + numberText + "\n\n" + causeText + "\n" + datetimeText);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence query) {
                dbHelper.openDataBase();
                Cursor cursor = dbHelper.fetchSportsByNameForEvent(query.toString(), cause);
                dbHelper.close();
                return cursor;


            }
        });


        dbHelper.close();


    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session for the activity, then sends a screen view named by the
        // cause plus "started"; a cause "X" gives "Xstarted".
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());

        Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", cause + "started");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());

        Tracker tracker = EasyTracker.getInstance(getActivity());
        // Mirrors onStart with the "stoped" suffix, sent after the session is stopped.
        tracker.set("&cd", cause + "stoped");
        tracker.send(MapBuilder.createAppView().build());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared IR helper only when IR is enabled; because the field is static, this is
        // the helper created by the latest onCreateView.
        if (irSupport.ir_enable()) {
            irSupport.stop();
        }
    }


}// end of cytavision fragment
