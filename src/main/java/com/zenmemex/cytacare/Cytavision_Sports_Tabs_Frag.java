/*
 * Shows a tabbed sports listing: an outer fragment hosts a ViewPager whose pages are instances of
 * the nested MyFragment, one page per entry of the sport_names array, each filled from the local
 * sports database according to the matching key in sport_tabs. The two classes share state through
 * static fields: the outer fragment sets the tab keys, the language, the irSupport helper and the
 * last page index, and the pages read them. When the "lang" preference has changed by the time the
 * outer fragment resumes, it detaches and reattaches itself and sets needUpdate, so the next page
 * to resume rebuilds too and picks up the new language's resources. Tapping a row either hands a
 * new fragment to the host activity or shows a details dialog with a calendar reminder button, and
 * the menu's SearchView filters the plain lists through database queries.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.IR_Support;
import com.zenmemex.cytacare.helper.NormalizedDrawable;
import com.zenmemex.cytacare.helper.SportsCursorAdapter;
import com.zenmemex.cytacare.helper.SportsExpandableCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.Calendar;

/**
 * Outer pager fragment. Its static fields outlive any one instance, so the page index and the
 * language check carry across recreation, and the static nested page class can see them.
 */
public class Cytavision_Sports_Tabs_Frag extends Fragment {
    /**
     * Replaced on every onCreateView; onPause copies its current item into curPageNum before the
     * view goes away.
     */
    private static ViewPager  viewPager;
    /**
     * Assigned only in refreshView, from the activity this fragment is attached to at that moment.
     */
    private static Activity mainActivity;
    /**
     * Assigned in onCreateView, so onPause and onResume depend on a view having been created
     * first.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Read from "lang" in onResume; the page dialogs use the Greek channel name column when it
     * equals "gr" and the English one for any other value.
     */
    private static String language;
    /**
     * Snapshot of "lang" taken in onCreateView and onPause; onResume compares it with the current
     * value to find a change made while this fragment was not showing.
     */
    private String oldlanguage;
    /**
     * Tab keys indexed by pager position. Each page picks its query, layout and click action from
     * sport_tabs[position], so this array needs an entry for every position that getCount reports
     * from sport_names.
     */
    private static String[] sport_tabs;
    /**
     * Last page shown, saved in onPause and applied in onCreateView and onResume. Zero skips the
     * call because the pager starts on page 0 anyway.
     */
    private static int curPageNum =0;
    /**
     * Set when onResume sees a language change. While it is true, the MyFragment that resumes
     * clears it and re-attaches itself, and onPause clears it again.
     */
    private static Boolean needUpdate = false;
    /**
     * Recreated in each onCreateView with the host activity. Page dialogs call ir_enable() to
     * choose their title layout and changeChannel() from its button, and onDestroy stops it.
     */
    private static IR_Support irSupport;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment from
     * saved state.
     */
    public Cytavision_Sports_Tabs_Frag(){
    }

    /**
     * Takes the language snapshot and tab keys, inflates the pager, drops child pages left by an
     * earlier view, attaches a new adapter and moves to the remembered page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        oldlanguage=sharedPrefs.getString("lang", "en");
        sport_tabs=this.getResources().getStringArray(R.array.sport_tabs);
        View view = inflater.inflate(R.layout.viewpager, container, false);
        if (view != null) {
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        }
        // Pages left from this fragment's previous view (a detach and attach) give way to the
        // new pager's own.
        FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
        for (Fragment page : getChildFragmentManager().getFragments())
            stalePages.remove(page);
        stalePages.commit();
        // The adapter is given the child fragment manager, so the page fragments belong to this
        // fragment and go away with it rather than staying in the activity's manager.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        viewPager.getAdapter().notifyDataSetChanged();
        // With saving disabled, the pager restores no state of its own when it is recreated; the
        // page is restored from curPageNum instead.
        viewPager.setSaveEnabled(false);
        if(curPageNum > 0) {
            viewPager.setCurrentItem(curPageNum);
        }
        irSupport = new IR_Support(getActivity());
        return view;
    }

    /**
     * Saves the current page and takes the language snapshot that the next onResume compares
     * against. It then clears needUpdate so that a refresh still pending here does not carry into
     * the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(viewPager != null)
            curPageNum = viewPager.getCurrentItem();
        oldlanguage=sharedPrefs.getString("lang", "en");
        needUpdate = false;
    }

    /**
     * Restores the page, then checks whether "lang" changed since the snapshot. For example, a
     * snapshot of "en" and a current value of "gr" saves the page again, rebuilds this fragment
     * and raises needUpdate; equal values leave the view as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(curPageNum > 0) {
            viewPager.setCurrentItem(curPageNum);
        }
        language=sharedPrefs.getString("lang", "en");
        if(!oldlanguage.equals(language)){
            if(viewPager != null)
                curPageNum = viewPager.getCurrentItem();
            refreshView();
            // Raised after the rebuild so that the page fragment that resumes next rebuilds itself
            // with the new language as well.
            needUpdate = true;
        }
    }

    /**
     * Detaching and reattaching in one transaction destroys and recreates this fragment's view, so
     * onCreateView runs again and reads the string arrays in the current language. The toolbar
     * title is then reset from the sportst string when the host is the main activity class.
     */
    void refreshView() {
        // Uses the manager that holds this fragment, not the child manager that holds its pages.
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.detach(this);
        transaction.attach(this);
        transaction.commit();
        mainActivity = this.getActivity();

        // The instanceof check keeps the title update from casting a host activity of any other
        // class.
        if (mainActivity instanceof CytaInfo_MainActivity) {
            ((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.sportst));

        }
    }

    //hook the activity into Google Analytics
    @Override
    public void onStart() {
        super.onStart();
        // activityStart here and activityStop in onStop are paired, so the tracker sees the span
        // in which this screen is started.
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }


    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops irSupport only when ir_enable() reports true. irSupport is assigned in
        // onCreateView, so this relies on a view having been created before the fragment is
        // destroyed.
        if(irSupport.ir_enable())irSupport.stop();
    }

    /**
     * State pager adapter. The page count and titles are read from sport_names each time they are
     * asked for, so they follow the resources of the current language.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a MyFragment through Fragment.instantiate and passes its index under "position".
         * Because the index is in the arguments bundle, it survives re-creation, and the page uses
         * it to find its key in sport_tabs.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            return Fragment.instantiate(getActivity(), MyFragment.class.getName(), bundle);
        }

        @Override
        public int getCount() {
            // The length of sport_names sets the number of pages, and sport_tabs is indexed with
            // the same positions.
            String[] labels = getResources().getStringArray(R.array.sport_names);

            return labels.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String[] labels = getResources().getStringArray(R.array.sport_names);
            // The pager asks only for positions below getCount, so the index stays inside
            // sport_names.
            return labels[position];
        }

    }


    /**
     * One pager page. It shows the rows for one tab key as a plain list or, for "date", as an
     * expandable list grouped by day, and it adds the search menu that filters them. The class is
     * static so the framework can re-create it, and it reaches the outer fragment's state only
     * through the static fields.
     */
    public static class MyFragment extends Fragment{
        /**
         * Set for every tab key except "date"; the search listener filters only through this
         * adapter.
         */
        private SportsCursorAdapter dataAdapter;
        /**
         * Set only on the "date" page.
         */
        private SportsExpandableCursorAdapter expdataAdapter;
        /**
         * Opened at the start of displayListView and closed at its end; each later query opens it
         * again and closes it afterwards.
         */
        private DataBaseHelper dbHelper;
        private ListView listView;
        private ExpandableListView explistView;
        private MenuItem searchItem;
        private SearchView searchView;
        /**
         * Paired with to: the cursor column columns[i] is shown in the row view whose id is to[i].
         */
        public String[] columns;
        public int[] to;
        /**
         * While true, typing in the search view does not filter. It starts false.
         */
        private boolean searchBtnClicked = false;


        /**
         * Without arguments, returns a bare expandable layout with no data. Otherwise the tab key
         * at the page's position picks the layout: "date" needs the expandable list, and every
         * other key uses the plain list.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.expandable_listview, container, false);

            Bundle bundle = getArguments();
            if (bundle == null) { return v; }
            int position = bundle.getInt("position", 0);
            if (sport_tabs[position].equals("date"))
                v = inflater.inflate(R.layout.expandable_listview, container, false);
            else
                v = inflater.inflate(R.layout.simple_listview_sports, container, false);
            // Makes onCreateOptionsMenu run for this page, so the page adds its own search item.
            setHasOptionsMenu(true);
            displayListView(sport_tabs[position], v);
            return v;
        }

        /**
         * Consumes the outer fragment's needUpdate. The first page to resume after a language
         * change clears the flag and rebuilds itself, so pages that resume later do not repeat the
         * rebuild.
         */
        @Override
        public void onResume() {
            super.onResume();
            if(needUpdate) {
                needUpdate = false;
                refreshView();
            }
        }

        /**
         * Detaching and attaching in one transaction recreates this page's view, so onCreateView
         * and displayListView run again with the current resources.
         */
        public void refreshView() {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.detach(this);
            transaction.attach(this);
            transaction.commit();
        }




        /**
         * Queries the rows for sportBy and wires the list inside v to them; each key sets its own
         * columns, row layout, click action and search query. "cause", "Channel", "LiveStreaming"
         * and "date" each have their own branch, and any other key falls to the last branch.
         */
        private void displayListView(final String sportBy, View v) {

            dbHelper = new DataBaseHelper(getActivity());
            dbHelper.openDataBase();

            // This one cursor feeds whichever adapter the branch below creates.
            Cursor cr = dbHelper.getSportsBy(sportBy);

            // Cause rows show only the cause text. A tap opens a fragment filtered to that cause.
            if(sportBy.equals("cause")) {
                columns = new String[] {
                        "cause"
                };
                to = new int[] {
                        R.id.title
                };
                dataAdapter = new SportsCursorAdapter(
                        getActivity(), R.layout.list_row_categories,
                        cr,
                        columns,
                        to,
                        sportBy
                );
                // Both list layouts expose their list under the listview id, which the expandable
                // branch also looks up.
                listView = (ListView)v.findViewById(R.id.listview);
                // Assign adapter to ListView
                listView.setAdapter(dataAdapter);

                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent,final View view,
                                            int position, long id)
                    {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                        // The tapped row's cause goes to the new fragment in its arguments under
                        // "cause".
                        Bundle bundle = new Bundle();
                        bundle.putString("cause",
                                cursor.getString(cursor.getColumnIndex("cause")));

                        Fragment fragmentTo = new Cytavision_Sports_Events();
                        fragmentTo.setArguments(bundle);

                        // Builds the two names passed to performTransaction, in the same slots as
                        // the English and Greek channel names in the channel branch. An empty
                        // cause gives {"all", null}, and any other cause fills both slots with
                        // itself.
                        String[] tabnames = new String[2];
                        if (cursor.getString(cursor.getColumnIndex("cause")).isEmpty()) {
                            tabnames[0] = "all";
                            tabnames[1] = null;
                        } else {
                            tabnames[0] = cursor.getString(cursor.getColumnIndex("cause"));
                            tabnames[1] = cursor.getString(cursor.getColumnIndex("cause"));
                        }

                        ((CytaInfo_MainActivity)getActivity())
                                .performTransaction(fragmentTo, tabnames, true);


                    }
                });

                // Called for each filter request: opens the helper, queries the rows of this key
                // that match the typed text, closes the helper and returns the cursor that the
                // adapter swaps in.
                dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                    public Cursor runQuery(CharSequence constraint) {
                        dbHelper.openDataBase();

                        Cursor cursor = dbHelper.fetchSportsByNameForEvent(constraint.toString(),sportBy);

                        dbHelper.close();

                        return cursor;
                    }
                });
            }
            else if(sportBy.equals("Channel")) {
                columns = new String[] {
                        "channelNo",
                        "logofilename"
                };
                to = new int[] {
                        R.id.channelno,
                        R.id.channelLogo
                };
                dataAdapter = new SportsCursorAdapter(
                        getActivity(), R.layout.list_row_no_title,
                        cr,
                        columns,
                        to,
                        sportBy
                );

                listView = (ListView)v.findViewById(R.id.listview);
                // Assign adapter to ListView
                listView.setAdapter(dataAdapter);

                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent,final View view,
                                            int position, long id)
                    {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        // Copies the four channel fields from the tapped row into the new
                        // fragment's arguments, under the same keys as the column names.
                        Bundle bundle = new Bundle();
                        bundle.putString("channelNo",
                                cursor.getString(cursor.getColumnIndex("channelNo")));

                        bundle.putString("channelName_en",
                                cursor.getString(cursor.getColumnIndex("channelName_en")));
                        bundle.putString("channelName_el",
                                cursor.getString(cursor.getColumnIndex("channelName_el")));

                        bundle.putString("logofilename",
                                cursor.getString(cursor.getColumnIndex("logofilename")));

                        Fragment fragmentTo = new Cytavision_Sports_Channels();
                        fragmentTo.setArguments(bundle);

                        ((CytaInfo_MainActivity)getActivity())
                                .performTransaction(fragmentTo,
                                        new String[]{
                                                cursor.getString(cursor.getColumnIndex("channelName_en")),
                                                cursor.getString(cursor.getColumnIndex("channelName_el"))
                                        },
                                        true);


                    }
                });

                dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                    public Cursor runQuery(CharSequence constraint) {
                        dbHelper.openDataBase();

                        Cursor cursor = dbHelper.fetchSportsByNameForChannel(constraint.toString(),sportBy);

                        dbHelper.close();

                        return cursor;
                    }
                });
            }
            else if(sportBy.equals("LiveStreaming")) {
                columns = new String[] {
                        "StartTime",
                        "title",
                        "cause",
                        "channelNo"
                };
                to = new int[] {
                        R.id.start,
                        R.id.title,
                        R.id.cause,
                        R.id.channel
                };

                dataAdapter = new SportsCursorAdapter(
                        getActivity(), R.layout.list_row_sport,
                        cr,
                        columns,
                        to,
                        sportBy
                );

                listView = (ListView)v.findViewById(R.id.listview);
                // Assign adapter to ListView
                listView.setAdapter(dataAdapter);

                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent,final View view,
                                            int position, long id)
                    {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        final String title = cursor.getString(
                                cursor.getColumnIndex("title")
                        );
                        String cause = cursor.getString(
                                cursor.getColumnIndex("cause")
                        );
                        final String channelno = cursor.getString(
                                cursor.getColumnIndex("channelNo")
                        );
                        final String channelName;
                        // Only the exact value "gr" selects the Greek channel name; any other
                        // language uses the English column.
                        if (language.equals("gr")) {
                            channelName = cursor.getString(
                                    cursor.getColumnIndex("channelName_el"));
                        } else {
                            channelName = cursor.getString(
                                    cursor.getColumnIndex("channelName_en"));
                        }
                        String start_t = cursor.getString(
                                cursor.getColumnIndex("StartTime"));
                        // An empty start time is replaced by a 19-character text of zero digits in
                        // the yyyy-MM-dd HH:mm:ss shape, so the fixed-index substrings below still
                        // find digits to parse.
                        if(start_t.length()==0){
                            start_t="0000-00-00 00:00:00";
                        }
                        String logofilename = null;


                        // The logo name is looked up only once the channelsinited preference is
                        // true. Otherwise logofilename stays null, and the dialog uses the banner
                        // drawable.
                        if(PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean(getString(R.string.channelsinited), false)) {
                            dbHelper.openDataBase();
                            Cursor logocr = dbHelper.getSportChannel(channelno, "channelNo");
                            dbHelper.close();

                            logofilename = logocr.getString(
                                    logocr.getColumnIndex("logofilename"));
                            logocr.close();
                        }

                        // The dialog can be closed with back or an outside tap, as well as with
                        // its two buttons.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setCancelable(true);

                        // When ir_enable() is true, the title is a custom layout holding the
                        // channel logo and a button that calls changeChannel with this row's
                        // channel number. Otherwise the logo becomes the dialog icon.
                        if (irSupport.ir_enable()) {
                            LayoutInflater inflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View titlelayout = inflater.inflate(R.layout.ir_dialogtitle, null);
                            ImageView img = (ImageView) titlelayout.findViewById(R.id.channelLogo);
                            // The logo file sits in the channellogopath folder under the app's
                            // external files directory. With a null name the path ends in "null",
                            // and the check below then falls back to the banner.
                            File file = new File(getActivity().getExternalFilesDir(null),
                                    getActivity().getString(R.string.channellogopath) + logofilename);
                            if (file.exists() && logofilename != null && !logofilename.isEmpty()) {
                                img.setImageDrawable(new NormalizedDrawable(getActivity())
                                        .getNorm(file.getAbsolutePath()));
                            } else {
                                img.setImageDrawable(new NormalizedDrawable(getActivity())
                                        .getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
                            }
                            ImageView btn = (ImageView) titlelayout.findViewById(R.id.irIcon);
                            btn.setImageDrawable(new NormalizedDrawable(getActivity())
                                    .getNorm(R.drawable.ir_icon, "ir_icon"));

                            // channelno is final, so this listener keeps the tapped row's number
                            // for as long as the dialog is open.
                            btn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    irSupport.changeChannel(channelno);
                                }
                            });
                            // Darkens the icon while it is pressed and clears the filter on
                            // release, cancel or outside. Returning false leaves the event
                            // unconsumed, so the click listener still fires on release.
                            btn.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    int action = event.getAction();
                                    Drawable drawable = btn.getDrawable();
                                    if (action == MotionEvent.ACTION_DOWN) {
                                        drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
                                        btn.setImageDrawable(drawable);
                                    } else if (action == MotionEvent.ACTION_CANCEL ||
                                            action == MotionEvent.ACTION_OUTSIDE ||
                                            action == MotionEvent.ACTION_UP) {
                                        drawable.setColorFilter(null);
                                    }
                                    return false;
                                }
                            });
                            builder.setCustomTitle(titlelayout);
                        } else {
                            File file = new File(getActivity().getExternalFilesDir(null),
                                    getActivity().getString(R.string.channellogopath) + logofilename);
                            if (file.exists() && logofilename != null && !logofilename.isEmpty()) {
                                builder.setIcon(new NormalizedDrawable(getActivity())
                                        .getNorm(file.getAbsolutePath()));
                            } else {
                                builder.setIcon(new NormalizedDrawable(getActivity())
                                        .getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
                            }

                            // A one-space title keeps the dialog's title bar shown, which is where
                            // the icon is drawn.
                            builder.setTitle(" ");
                        }

                        // Starts from the current time and overwrites each field from fixed
                        // positions in the start text: year 0-4, month 5-7, day 8-10, hour 11-13,
                        // minute 14-16, second 17-19. The month is lowered by one because Calendar
                        // months count from zero, so "03" becomes 2. Milliseconds keep the current
                        // clock's value.
                        final Calendar begintimes = Calendar.getInstance();
                        begintimes.set(Calendar.YEAR,
                                Integer.valueOf(start_t.substring(0, 4)));
                        begintimes.set(Calendar.MONTH,
                                Integer.valueOf(start_t.substring(5, 7)) - 1);
                        begintimes.set(Calendar.DATE,
                                Integer.valueOf(start_t.substring(8, 10)));
                        begintimes.set(Calendar.HOUR_OF_DAY,
                                Integer.valueOf(start_t.substring(11, 13)));
                        begintimes.set(Calendar.MINUTE,
                                Integer.valueOf(start_t.substring(14, 16)));
                        begintimes.set(Calendar.SECOND,
                                Integer.valueOf(start_t.substring(17, 19)));

                        // Parsed the same way as the begin time, then moved two hours on.
                        // Calendar.add carries into the day, so a start at 23:30 ends at 01:30 the
                        // following day.
                        final Calendar endtimes = Calendar.getInstance();
                        endtimes.set(Calendar.YEAR,
                                Integer.valueOf(start_t.substring(0, 4)));
                        endtimes.set(Calendar.MONTH,
                                Integer.valueOf(start_t.substring(5, 7)) - 1);
                        endtimes.set(Calendar.DATE,
                                Integer.valueOf(start_t.substring(8, 10)));
                        endtimes.set(Calendar.HOUR_OF_DAY,
                                Integer.valueOf(start_t.substring(11, 13)));
                        endtimes.set(Calendar.MINUTE,
                                Integer.valueOf(start_t.substring(14, 16)));
                        endtimes.set(Calendar.SECOND,
                                Integer.valueOf(start_t.substring(17, 19)));

                        endtimes.add(Calendar.HOUR_OF_DAY, 2);

                        final String channel= getString(R.string.channel)+" "+channelName;
                        final String number= getString(R.string.number)+" "+channelno;
                        final String event= getString(R.string.event)+" "+cause;
                        // Characters 11-16 give HH:mm; for example, "20:45" from a start whose
                        // time part is 20:45:00.
                        String hour = start_t.substring(11,16);
                        String dateText = "";
                        final String times;
                        // Each date part is put in front of the text built so far. yyyy, MM and dd
                        // give "yyyy-", then "MM-yyyy-", then "dd-MM-yyyy-", and the step after
                        // the loop drops the trailing dash to leave dd-MM-yyyy.
                        String date_holder[] = start_t.substring(0,10).split("-");

                        for (String part : date_holder) {

                            dateText = part+"-"+dateText;
                        }
                        dateText = dateText.substring(0,dateText.length() - 1);
                        times = getString(R.string.time)+" "+hour+" - "+getString(R.string.date)
                                +" " +dateText;

                        // On this tab the WebTv line is always added. Linkify.ALL then turns web
                        // addresses, phone numbers and similar text in the message into links.
                        SpannableString span = new SpannableString(title+"\n\n"+channel+"\n"+
                                                                   number+"\n\n"+event+"\n"+times
                                        +"\n\nWebTv: webtv.cytanet.com.cy");
                        Linkify.addLinks(span, Linkify.ALL);
                        builder.setMessage(span);
                        builder.setInverseBackgroundForced(true);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Opens a calendar editor for a new event with the parsed begin and end
                        // times, the title and the message text as description, then dismisses the
                        // dialog.
                        builder.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintimes.getTimeInMillis());
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtimes.getTimeInMillis());
                                intent.putExtra(CalendarContract.Events.TITLE, title);
                                intent.putExtra(CalendarContract.Events.DESCRIPTION, title+"\n\n"+channel+"\n"+
                                                number+"\n\n"+event+"\n"+times
                                           +"\n\nWebTv: webtv.cytanet.com.cy");
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // The message view exists only once show() has run, so the movement method
                        // that makes the links tappable is set afterwards.
                        dialog.show();
                        ((TextView)dialog.findViewById(android.R.id.message))
                                .setMovementMethod(LinkMovementMethod.getInstance());
                    }
                });

                // Same open, query and close pattern as the other tabs, using the live-streaming
                // query for the typed text.
                dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                    public Cursor runQuery(CharSequence constraint) {
                        dbHelper.openDataBase();

                        Cursor cursor = dbHelper.fetchSportsByNameForLiveStr(
                                constraint.toString(),sportBy);

                        dbHelper.close();
                        return cursor;
                    }
                });
            }
            else if(sportBy.equals("date")) {
                // The expandable adapter takes the same cursor. Group rows bind DateName, and
                // child rows bind StartTime, title, cause and channelNo to the same ids as the
                // plain sport rows.
                expdataAdapter = new SportsExpandableCursorAdapter(
                        cr,
                        getActivity(),
                        new String[] { "DateName" },
                        new int[] { R.id.sportsDateName },
                        new String[] { "StartTime", "title", "cause", "channelNo" },
                        new int[] { R.id.start, R.id.title, R.id.cause, R.id.channel }
                );

                explistView = (ExpandableListView)v.findViewById(R.id.listview);
                // Assign adapter to ListView
                explistView.setAdapter(expdataAdapter);

                explistView.setTextFilterEnabled(true);
                explistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean
                    onChildClick(ExpandableListView parent,
                                 View view, int groupPosition,
                                 int childPosition, long id)
                    {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor =
                                expdataAdapter.getChild(groupPosition,childPosition);

                        final String title = cursor.getString(
                                cursor.getColumnIndex("title")
                        );
                        String cause = cursor.getString(
                                cursor.getColumnIndex("cause")
                        );
                        final String channelno = cursor.getString(
                                cursor.getColumnIndex("channelNo")
                        );
                        final String channelName;
                        if (language.equals("gr")) {
                            channelName = cursor.getString(
                                    cursor.getColumnIndex("channelName_el"));
                        } else {
                            channelName = cursor.getString(
                                    cursor.getColumnIndex("channelName_en"));
                        }
                        String start_t = cursor.getString(
                                cursor.getColumnIndex("StartTime"));
                        // Same zero-digit fill for an empty start time as on the LiveStreaming
                        // tab, so the parsing below keeps its fixed indexes.
                        if (start_t.length() == 0) {
                            start_t = "0000-00-00 00:00:00";
                        }
                        String logofilename = null;


                        // As on the LiveStreaming tab, the logo is looked up only after
                        // channelsinited is set; otherwise the banner is shown.
                        if(PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean(getString(R.string.channelsinited), false)) {
                            dbHelper.openDataBase();
                            Cursor logocr = dbHelper.getSportChannel(channelno, "channelNo");
                            dbHelper.close();

                            logofilename = logocr.getString(
                                    logocr.getColumnIndex("logofilename"));
                            logocr.close();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setCancelable(true);

                        // Same title choice as on the LiveStreaming tab: a custom logo title with
                        // the channel button when ir_enable() is true, or an icon and a blank
                        // title otherwise.
                        if (irSupport.ir_enable()) {
                            LayoutInflater inflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View titlelayout = inflater.inflate(R.layout.ir_dialogtitle, null);
                            ImageView img = (ImageView) titlelayout.findViewById(R.id.channelLogo);
                            File file = new File(getActivity().getExternalFilesDir(null),
                                    getActivity().getString(R.string.channellogopath) + logofilename);
                            if (file.exists() && logofilename != null && !logofilename.isEmpty()) {
                                img.setImageDrawable(new NormalizedDrawable(getActivity())
                                        .getNorm(file.getAbsolutePath()));
                            } else {
                                img.setImageDrawable(new NormalizedDrawable(getActivity())
                                        .getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
                            }
                            ImageView btn = (ImageView) titlelayout.findViewById(R.id.irIcon);
                            btn.setImageDrawable(new NormalizedDrawable(getActivity())
                                    .getNorm(R.drawable.ir_icon, "ir_icon"));

                            btn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    irSupport.changeChannel(channelno);
                                }
                            });
                            btn.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    int action = event.getAction();
                                    Drawable drawable = btn.getDrawable();
                                    if (action == MotionEvent.ACTION_DOWN) {
                                        drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
                                        btn.setImageDrawable(drawable);
                                    } else if (action == MotionEvent.ACTION_CANCEL ||
                                            action == MotionEvent.ACTION_OUTSIDE ||
                                            action == MotionEvent.ACTION_UP) {
                                        drawable.setColorFilter(null);
                                    }
                                    return false;
                                }
                            });
                            builder.setCustomTitle(titlelayout);
                        } else {
                            File file = new File(getActivity().getExternalFilesDir(null),
                                    getActivity().getString(R.string.channellogopath) + logofilename);
                            if (file.exists() && logofilename != null && !logofilename.isEmpty()) {
                                builder.setIcon(new NormalizedDrawable(getActivity())
                                        .getNorm(file.getAbsolutePath()));
                            } else {
                                builder.setIcon(new NormalizedDrawable(getActivity())
                                        .getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
                            }

                            builder.setTitle(" ");
                        }

                        // Begin and end times follow the same fixed-index parse and the same
                        // two-hour span as on the LiveStreaming tab.
                        final Calendar begintimes = Calendar.getInstance();
                        begintimes.set(Calendar.YEAR,
                                Integer.valueOf(start_t.substring(0, 4)));
                        begintimes.set(Calendar.MONTH,
                                Integer.valueOf(start_t.substring(5, 7)) - 1);
                        begintimes.set(Calendar.DATE,
                                Integer.valueOf(start_t.substring(8, 10)));
                        begintimes.set(Calendar.HOUR_OF_DAY,
                                Integer.valueOf(start_t.substring(11, 13)));
                        begintimes.set(Calendar.MINUTE,
                                Integer.valueOf(start_t.substring(14, 16)));
                        begintimes.set(Calendar.SECOND,
                                Integer.valueOf(start_t.substring(17, 19)));

                        final Calendar endtimes = Calendar.getInstance();
                        endtimes.set(Calendar.YEAR,
                                Integer.valueOf(start_t.substring(0, 4)));
                        endtimes.set(Calendar.MONTH,
                                Integer.valueOf(start_t.substring(5, 7)) - 1);
                        endtimes.set(Calendar.DATE,
                                Integer.valueOf(start_t.substring(8, 10)));
                        endtimes.set(Calendar.HOUR_OF_DAY,
                                Integer.valueOf(start_t.substring(11, 13)));
                        endtimes.set(Calendar.MINUTE,
                                Integer.valueOf(start_t.substring(14, 16)));
                        endtimes.set(Calendar.SECOND,
                                Integer.valueOf(start_t.substring(17, 19)));

                        endtimes.add(Calendar.HOUR_OF_DAY, 2);

                        final String channel = getString(R.string.channel) + " " + channelName;
                        final String number = getString(R.string.number) + " " + channelno;
                        final String event = getString(R.string.event) + " " + cause;
                        // The LiveStreaming column is read as text. Only the exact value "1" adds
                        // the WebTv line to the message, and on this tab the calendar description
                        // never includes it.
                        final String webstream = cursor.getString(
                                cursor.getColumnIndex("LiveStreaming"));

                        String hour = start_t.substring(11, 16);
                        String dateText = "";
                        final String times;
                        String date_holder[] = start_t.substring(0, 10).split("-");

                        for (String part : date_holder) {

                            dateText = part + "-" + dateText;
                        }
                        // Removes the trailing dash left by the loop, giving day, month and year
                        // in that order.
                        dateText = dateText.substring(0, dateText.length() - 1);
                        times = getString(R.string.time) + " " + hour + " - " +
                                getString(R.string.date) + " " + dateText;

                        SpannableString span;
                        if (webstream.equals("1"))
                            span = new SpannableString(title + "\n\n" + channel + "\n" +
                                    number + "\n\n" + event + "\n" + times +
                                    "\n\nWebTv: webtv.cytanet.com.cy");
                        else
                            span = new SpannableString(title + "\n\n" + channel + "\n" +
                                    number + "\n\n" + event + "\n" + times);
                        Linkify.addLinks(span, Linkify.ALL);
                        builder.setMessage(span);
                        builder.setInverseBackgroundForced(true);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The reminder carries the same begin, end and title as on the
                        // LiveStreaming tab, with the description built from the shorter text
                        // without the WebTv line.
                        builder.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintimes.getTimeInMillis());
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtimes.getTimeInMillis());
                                intent.putExtra(CalendarContract.Events.TITLE, title);
                                intent.putExtra(CalendarContract.Events.DESCRIPTION, title + "\n\n" + channel + "\n" +
                                        number + "\n\n" + event + "\n" + times);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        ((TextView) dialog.findViewById(android.R.id.message))
                                .setMovementMethod(LinkMovementMethod.getInstance());

                        // Returns false, reporting the click as not handled, so the list keeps its
                        // default behaviour for child clicks.
                        return false;
                    }
                });

                // Queries rows by date name for the typed text. onQueryTextChange filters only
                // dataAdapter, so nothing in this page calls this provider.
                expdataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                    public Cursor runQuery(CharSequence constraint) {
                        dbHelper.openDataBase();

                        Cursor cursor = dbHelper.fetchSportsByDateName(constraint.toString(),sportBy);

                        dbHelper.close();
                        return cursor;
                    }
                });
            }
            else {
                // Used for any key not matched above: the same row layout and dialog as the
                // LiveStreaming tab, except that the WebTv line depends on the row's LiveStreaming
                // column and the calendar description leaves it out.
                columns = new String[] {
                        "StartTime",
                        "title",
                        "cause",
                        "channelNo"
                };
                to = new int[] {
                        R.id.start,
                        R.id.title,
                        R.id.cause,
                        R.id.channel
                };
                dataAdapter = new SportsCursorAdapter(
                        getActivity(), R.layout.list_row_sport,
                        cr,
                        columns,
                        to,
                        sportBy
                );

                listView = (ListView)v.findViewById(R.id.listview);
                // Assign adapter to ListView
                listView.setAdapter(dataAdapter);

                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent,final View view,
                                            int position, long id)
                    {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                        final String title = cursor.getString(
                                cursor.getColumnIndex("title")
                        );
                        String cause = cursor.getString(
                                cursor.getColumnIndex("cause")
                        );
                        final String channelno = cursor.getString(
                                cursor.getColumnIndex("channelNo")
                        );
                        final String channelName;
                        if (language.equals("gr")) {
                            channelName = cursor.getString(
                                    cursor.getColumnIndex("channelName_el"));
                        } else {
                            channelName = cursor.getString(
                                    cursor.getColumnIndex("channelName_en"));
                        }
                        // Empty start times get the same zero-digit fill as the other tabs, so the
                        // substrings below keep their fixed positions.
                        String start_t = cursor.getString(
                                cursor.getColumnIndex("StartTime"));
                        if(start_t.length()==0){
                            start_t="0000-00-00 00:00:00";
                        }
                        String logofilename = null;

                        // The logo name is read only once the channelsinited preference is true;
                        // otherwise logofilename stays null and the banner is used.
                        if(PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean(getString(R.string.channelsinited), false)) {
                            dbHelper.openDataBase();
                            Cursor logocr = dbHelper.getSportChannel(channelno, "channelNo");
                            dbHelper.close();

                            logofilename = logocr.getString(
                                    logocr.getColumnIndex("logofilename"));
                            logocr.close();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setCancelable(true);

                        // Title choice as on the other tabs: with ir_enable() true, a custom title
                        // with the logo and a button that sends this row's channel number to
                        // changeChannel.
                        if(irSupport.ir_enable()) {
                            LayoutInflater inflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View titlelayout = inflater.inflate(R.layout.ir_dialogtitle, null);
                            ImageView img = (ImageView) titlelayout.findViewById(R.id.channelLogo);
                            File file = new File(getActivity().getExternalFilesDir(null),
                                    getActivity().getString(R.string.channellogopath) + logofilename);
                            if (file.exists() && logofilename != null && !logofilename.isEmpty()) {
                                img.setImageDrawable(new NormalizedDrawable(getActivity())
                                        .getNorm(file.getAbsolutePath()));
                            } else {
                                img.setImageDrawable(new NormalizedDrawable(getActivity())
                                        .getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
                            }
                            ImageView btn = (ImageView) titlelayout.findViewById(R.id.irIcon);
                            btn.setImageDrawable(new NormalizedDrawable(getActivity())
                                    .getNorm(R.drawable.ir_icon, "ir_icon"));

                            btn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    irSupport.changeChannel(channelno);
                                }
                            });
                            btn.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    int action = event.getAction();
                                    Drawable drawable = btn.getDrawable();
                                    if (action == MotionEvent.ACTION_DOWN) {
                                        drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
                                        btn.setImageDrawable(drawable);
                                    } else if (action == MotionEvent.ACTION_CANCEL ||
                                            action == MotionEvent.ACTION_OUTSIDE ||
                                            action == MotionEvent.ACTION_UP) {
                                        drawable.setColorFilter(null);
                                    }
                                    return false;
                                }
                            });
                            builder.setCustomTitle(titlelayout);
                        }
                        else {
                            File file = new File(getActivity().getExternalFilesDir(null),
                                    getActivity().getString(R.string.channellogopath) + logofilename);
                            if (file.exists() && logofilename != null && !logofilename.isEmpty()) {
                                builder.setIcon(new NormalizedDrawable(getActivity())
                                        .getNorm(file.getAbsolutePath()));
                            } else {
                                builder.setIcon(new NormalizedDrawable(getActivity())
                                        .getNorm(R.drawable.cytavision_banner, "cytavision_banner"));
                            }

                            builder.setTitle(" ");
                        }

                        // The begin time is parsed from fixed positions as on the other tabs, and
                        // the end time below is two hours later.
                        final Calendar begintimes = Calendar.getInstance();
                        begintimes.set(Calendar.YEAR,
                                Integer.valueOf(start_t.substring(0, 4)));
                        begintimes.set(Calendar.MONTH,
                                Integer.valueOf(start_t.substring(5, 7)) - 1);
                        begintimes.set(Calendar.DATE,
                                Integer.valueOf(start_t.substring(8, 10)));
                        begintimes.set(Calendar.HOUR_OF_DAY,
                                Integer.valueOf(start_t.substring(11, 13)));
                        begintimes.set(Calendar.MINUTE,
                                Integer.valueOf(start_t.substring(14, 16)));
                        begintimes.set(Calendar.SECOND,
                                Integer.valueOf(start_t.substring(17, 19)));

                        final Calendar endtimes = Calendar.getInstance();
                        endtimes.set(Calendar.YEAR,
                                Integer.valueOf(start_t.substring(0, 4)));
                        endtimes.set(Calendar.MONTH,
                                Integer.valueOf(start_t.substring(5, 7)) - 1);
                        endtimes.set(Calendar.DATE,
                                Integer.valueOf(start_t.substring(8, 10)));
                        endtimes.set(Calendar.HOUR_OF_DAY,
                                Integer.valueOf(start_t.substring(11, 13)));
                        endtimes.set(Calendar.MINUTE,
                                Integer.valueOf(start_t.substring(14, 16)));
                        endtimes.set(Calendar.SECOND,
                                Integer.valueOf(start_t.substring(17, 19)));

                        endtimes.add(Calendar.HOUR_OF_DAY, 2);

                        final String channel= getString(R.string.channel)+" "+channelName;
                        final String number= getString(R.string.number)+" "+channelno;
                        final String event= getString(R.string.event)+" "+cause;
                        // As on the date tab, only a LiveStreaming value of exactly "1" adds the
                        // WebTv line to the message.
                        final String webstream = cursor.getString(
                                cursor.getColumnIndex("LiveStreaming"));

                        String hour = start_t.substring(11,16);
                        String dateText = "";
                        final String times;
                        String date_holder[] = start_t.substring(0,10).split("-");

                        for (String part : date_holder) {

                            dateText = part+"-"+dateText;
                        }
                        dateText = dateText.substring(0,dateText.length() - 1);
                        times = getString(R.string.time)+" "+hour+" - "+getString(R.string.date)
                                +" " +dateText;

                        SpannableString span;
                        if(webstream.equals("1"))
                            span = new SpannableString(title+"\n\n"+channel+"\n"+
                                                       number+"\n\n"+event+"\n"+times +
                                    "\n\nWebTv: webtv.cytanet.com.cy");
                        else
                            span = new SpannableString(title+"\n\n"+channel+"\n"+
                                                       number+"\n\n"+event+"\n"+times);
                        Linkify.addLinks(span, Linkify.ALL);
                        builder.setMessage(span);
                        builder.setInverseBackgroundForced(true);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.remindme), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begintimes.getTimeInMillis());
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtimes.getTimeInMillis());
                                intent.putExtra(CalendarContract.Events.TITLE, title);
                                intent.putExtra(CalendarContract.Events.DESCRIPTION, title+"\n\n"+channel+"\n"+
                                        number+"\n\n"+event+"\n"+times);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        // The links only become tappable once the movement method is set on the
                        // message view after show().
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        ((TextView)dialog.findViewById(android.R.id.message))
                                .setMovementMethod(LinkMovementMethod.getInstance());
                    }
                });

                // Filters by name for this tab's key: opens the helper, queries, closes the helper
                // and returns the matching cursor.
                dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                    public Cursor runQuery(CharSequence constraint) {
                        dbHelper.openDataBase();

                        Cursor cursor = dbHelper.fetchSportsByName(constraint.toString(),sportBy);

                        dbHelper.close();
                        return cursor;
                    }
                });
            }
            // Closes the helper once the branch is wired; each FilterQueryProvider and logo lookup
            // opens it again for its own query.
            dbHelper.close();


        }

        /**
         * Clears the menu first, so that items added before this call, such as another page's
         * search item, are not shown twice. It then inflates the search menu and ties its
         * SearchView to the activity's searchable configuration.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            menu.clear();
            inflater.inflate(R.menu.search, menu);
            searchItem = menu.findItem(R.id.search);
            SearchManager searchManager = (SearchManager) getActivity()
                    .getSystemService(Context.SEARCH_SERVICE);
            if(searchItem != null){
                searchView = (SearchView) searchItem.getActionView();
            }
            if(searchView != null){
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().
                        getComponentName()));
            }
            // Each change in the query text filters dataAdapter unless searchBtnClicked is set,
            // and the filter runs the FilterQueryProvider of this page's branch. On the date page
            // dataAdapter is null, so typing leaves that list as it is.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {

                    if(dataAdapter != null && !searchBtnClicked){
                        dataAdapter.getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
        }




    } //end of MyFragment
}
