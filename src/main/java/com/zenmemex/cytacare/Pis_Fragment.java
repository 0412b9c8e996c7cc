/*
 * Shows programme listings in a swipeable pager with one page per entry of the pis_array string
 * array, and opens a fixed details dialog each time the outer view is built. The outer fragment
 * owns a ViewPager whose adapter creates MyFragment pages. Each page queries DataBaseHelper for
 * the "now" or the "next" listing and shows a details dialog when a row is tapped. The static
 * fields curPageNum, language, sharedPrefs and needUpdate are shared by the outer fragment and its
 * pages. The outer fragment keeps the page index across pauses, and when the "lang" preference
 * changes it rebuilds itself and raises needUpdate so that a page rebuilds as well.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.TvNowNextCursorAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.Calendar;

public class Pis_Fragment extends Fragment {

	private ViewPager viewPager;
  /**
   * Static, so the page index survives re-creation of this fragment; it stays -1 until the first
   * onPause stores a real index.
   */
  private static int curPageNum = -1; //current page number
  private Activity mainActivity;
  private static String language; //user set language
  private static SharedPreferences sharedPrefs; //SharedPreferences object
  /**
   * Raised by onResume after a language change and consumed by the first MyFragment page that
   * resumes.
   */
  private static Boolean needUpdate = false;
  /**
   * Language seen at creation or at the last pause, which onResume compares with the current
   * preference.
   */
  private String oldlanguage;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	  // Pages read this static in displayListView, so it must be assigned here before the adapter
  	  // creates any page.
  	  sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        oldlanguage = sharedPrefs.getString("lang", "en");
        // Runs on every view creation, including the detach and attach rebuild after a language
        // change.
        displayAlert();
    View view = inflater.inflate(
        R.layout.viewpager, container, false);
    viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    // Pages left from this fragment's previous view (a detach and attach) give way to the
    // new pager's own.
    FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
    for (Fragment page : getChildFragmentManager().getFragments())
      stalePages.remove(page);
    stalePages.commit();
    viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
    // With the pager's own state saving off, the shown page comes only from curPageNum.
    viewPager.setSaveEnabled( false );
    // Only values above 0 are applied, because page 0 is already the pager's default and -1 means
    // nothing was stored yet.
    if(curPageNum > 0){
    	viewPager.setCurrentItem(curPageNum);
    }
    return view;
  }

  /**
   * FragmentStatePagerAdapter keeps only saved state for off-screen pages. The page count and
   * titles both come from pis_array, so adding an entry there adds a page.
   */
  private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public MyFragmentPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return getResources().getStringArray(R.array.pis_array).length;
    }

    @Override
    public Fragment getItem(int position) {
    	Bundle b = new Bundle();
        b.putInt("position", position);
      // The position travels in the arguments so that the page can look up its own tab name;
      // instantiate builds MyFragment by reflection through its public no-argument constructor.
      return Fragment.instantiate(getActivity(), MyFragment.class.getName(), b);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getResources().getStringArray(R.array.pis_array)[position];
    }
  }
  @Override
  public void onPause() {
    super.onPause();
    if(viewPager != null){
      // Kept in the static so that onCreateView and onResume can return to the same page later.
      curPageNum = viewPager.getCurrentItem();
    }
    // Records the language at pause so that onResume can detect a change made while this screen
    // was not in front.
    oldlanguage = sharedPrefs.getString("lang", "en");
    needUpdate = false;
  }
  @Override
  public void onResume(){
  	super.onResume();
  	if(curPageNum > 0){
    	viewPager.setCurrentItem(curPageNum);
  	}
  	language = sharedPrefs.getString("lang", "en");
  	
    // Example: paused with "en", resumed with "gr"; the mismatch rebuilds this fragment and sets
    // needUpdate so that a page rebuilds too.
    if( !oldlanguage.equals(language) ){
    	
    	if(viewPager != null){
            curPageNum = viewPager.getCurrentItem();
        }
    	refreshView();
    	needUpdate = true;
    
    }
  }
/**
 * A detach followed by an attach in one transaction destroys and recreates this fragment's view,
 * so onCreateView runs again with a new pager, and the toolbar title is reloaded in the new
 * language when the host is the expected activity type.
 */
void refreshView()
{
	FragmentTransaction ft=getFragmentManager().beginTransaction();
	ft.detach(this);
	ft.attach(this);
	ft.commit();
	mainActivity=getActivity();	
	if(mainActivity instanceof CytaInfo_MainActivity)
	((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.pis));
	
}
  @Override
    public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop so that the analytics tracker sees this screen's
      // visible period.
      EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
    /**
     * Builds a dialog with fixed text and three buttons. The positive and neutral listeners have
     * empty bodies, so pressing either one only dismisses the dialog; the negative button opens a
     * chooser for an empty text/plain ACTION_SEND.
     */
    void displayAlert(){
	  	SpannableString spant = new SpannableString("Name: Marios Testas" + "\n" +
	  			"Speciality: Pathologist" + "\n" +
	  			"Sector: Private" + "\n\n" +
	  			"Address: 2 Str Name" + "\n" +
	  			"Post Code: 1020" + "\n" +
	  			"City: Nicosia" + "\n\n" +
	  			"Tel: 22222222" + "\n" +
	  			"Fax: 22222223" + "\n");
	  	AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
	  	
	  	dialog.setTitle("Doctor Details");
	  	dialog.setMessage(spant); 
	  	 dialog.setIcon(R.drawable.cyta_logo_white);
	  	 dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.call), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) {
                        }       
                }
    );
	  	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.directions),
	  		    new DialogInterface.OnClickListener() {
	  	        public void onClick(DialogInterface dialog, int id) {
	  	        	Intent sendIntent = new Intent();
	  	        	sendIntent.setAction(Intent.ACTION_SEND);
	  	        	sendIntent.setType("text/plain");
	  	        	try {
	  	        		// If no activity can take the chooser intent, the exception is logged and
	  	        		// the dialog flow goes on.
	  	        		startActivity(Intent.createChooser(sendIntent, getString(R.string.shareselect)));
	  	        	}
	  	        	catch (ActivityNotFoundException ex)
	  	        	{
	  	        		Log.e("logatag", "error");
	  	        	}


	  	        }
	  		 });
	  	dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) {
                }       
        }
	  	);                
	  	 dialog.show();
		  // The message view exists only after show() has installed the dialog's content, so this
		  // lookup must follow show().
		  TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		  messageText.setGravity(Gravity.FILL);
	  	
	 }

  //Page fragment listing the programmes of one tab
  public static class MyFragment extends Fragment {

	private ListView listView;
	/**
	 * Static and so shared by all pages; each page reassigns it with the same values before
	 * building its adapter.
	 */
	private static String[] columns;
	private static int[] to;
	private TvNowNextCursorAdapter dataAdapter;
    private DataBaseHelper dbHelper;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.simple_listview, container, false);
      // The position argument indexes pis_array to get this page's tab name, which later decides
      // between the "now" and "next" queries.
      displayListView(getResources().getStringArray(R.array.pis_array)[getArguments().getInt("position")], view);
      return view;
    }
    
    @Override
  	public void onResume(){
  		super.onResume();
  		// The first page to act clears it, since its rebuild resumes it again.
  		if(needUpdate) {
  			needUpdate = false;
  	    	refreshView();
  		}
  	}
      
    /**
     * Recreates only this page's view through detach and attach, which reruns its onCreateView and
     * its database query.
     */
    public void refreshView()
    {
    	FragmentTransaction ft=getFragmentManager().beginTransaction();
    	ft.detach(this);
    	ft.attach(this);
    	ft.commit();
    }
  	/**
  	 * Opens the database and loads the cursor for this tab, then binds four columns to four row
  	 * views. It also wires a tap handler that builds a details dialog and a filter provider that
  	 * queries the database again, and it closes the helper once the initial cursor is obtained.
  	 */
  	private void displayListView(final String selectedTab, View view) {
		dbHelper = new DataBaseHelper(getActivity());
		dbHelper.openDataBase();
		// The tap handler reads this static when a row is tapped, so channel and category names
		// follow the language current at that moment.
		language = sharedPrefs.getString("lang", "en");
		Cursor cursor;
		// Tab index 0 uses the "now" query; every other tab uses the "next" query.
		if(selectedTab.equals(getResources().getStringArray(R.array.pis_array)[0])){
			cursor = dbHelper.getTvNow();
		}else{
			cursor = dbHelper.getTvNext();
		}
		// The desired columns to be bound from adapter.
		columns = new String[] { "logofilename", "title", "startTime",
														"endTime"};

		// The XML defined views which the data will be bound to
		to = new int[] { R.id.image, R.id.title, R.id.strattime, R.id.endtime};

		// Create the now/next Cursor adapter using the cursor pointing to the desired data and the two arrays defined above.
		dataAdapter = new TvNowNextCursorAdapter(getActivity(), cursor, columns, to, selectedTab, null);
		

		listView = (ListView) view.findViewById(R.id.listview);
		
		listView.setAdapter(dataAdapter);
		
		listView.setTextFilterEnabled(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				Cursor cursor = (Cursor) adapter.getItemAtPosition(position);
				
				String pTitle = cursor.getString(cursor.getColumnIndex("title"));
				String startTime = cursor.getString(cursor.getColumnIndex("startTime")); 
				// An empty start time becomes a zero placeholder so that substring(11, 16) below
				// gives "00:00" instead of throwing.
				if (startTime.length() == 0)
				{
					startTime = "0000-00-00 00:00:00";
				}
				String endTime = null;
				// Only tab index 1 reads endTime; on other tabs it stays null and is used only
				// inside the matching branch below.
				if(selectedTab.equals(getResources().getStringArray(R.array.pis_array)[1])){
					endTime = cursor.getString(cursor.getColumnIndex("endTime")); 
					if (endTime.length() == 0)
					{
						endTime = "0000-00-00 00:00:00";
					}
				}
				
				String logofilename = cursor.getString(cursor.getColumnIndex("logofilename")); 
				String channelNo = cursor.getString(cursor.getColumnIndex("channelNo")); 
				String channelName = "";
				// "gr" selects the _el columns; any other language value selects the _en columns.
				if(language.equals("gr"))
		    		channelName = cursor.getString(cursor.getColumnIndex("channelName_el"));
		    	else{
		    		channelName = cursor.getString(cursor.getColumnIndex("channelName_en"));
		    	}
				String duration = cursor.getString(cursor.getColumnIndex("duration")); 
				String programDisc = cursor.getString(cursor.getColumnIndex("programDisc")); 
				String programCat = "";
				if(language.equals("gr"))
					programCat = cursor.getString(cursor.getColumnIndex("programCateg_el"));
				else{
					programCat = cursor.getString(cursor.getColumnIndex("programCateg_en"));
				}
		    	
		    	
		    	
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				// The logo path is the app's external files directory plus the channellogopath
				// string plus the file name; the banner is used when the file is missing or the
				// name is empty.
				File imgFile = new  File(getActivity().getExternalFilesDir(null),getActivity().getString(R.string.channellogopath) + logofilename);
				if(imgFile.exists() && ((logofilename != null) && (!logofilename.isEmpty())))
				{
					
					 Drawable drawable = Drawable.createFromPath(imgFile.getPath());
					 builder.setIcon(drawable);
				}else{
					builder.setIcon(R.drawable.cytavision_banner);
				}
					builder.setTitle(" ");
				String chNameNo = getString(R.string.channel) + " " + channelName + "\n" +getString(R.string.number) + " " + channelNo;
				// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm", so the start time
				// needs at least 16 characters.
				String sTime = getString(R.string.time) + " " + startTime.substring(11, 16);
				String descr = getString(R.string.description) + "\n" + programDisc;
				String dur = getString(R.string.duration) + " " + duration + " " + getString(R.string.minutes);
				String cat = getString(R.string.category) + " " + programCat;
				String message = pTitle + "\n\n" +
						chNameNo + "\n\n" +
						sTime + "\n" +
						dur + "\n" +
						cat + "\n" + "\n" +
						descr;
				builder.setMessage(message);
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                        }       
                }
            );
				
				// These are final so that the reminder listener can capture them; on tabs other
				// than index 1 they keep the current time and go unused.
				final Calendar begintimes = Calendar.getInstance();
		    	    	
		    	final Calendar endtimes = Calendar.getInstance();

				if(selectedTab.equals(getResources().getStringArray(R.array.pis_array)[1])){
					
					// Fields are read at fixed offsets, and the month is reduced by one because
					// Calendar months start at 0, so "03" becomes Calendar month 2. Milliseconds
					// keep the value from getInstance.
					begintimes.set(Integer.valueOf(startTime.substring(0, 4)), Integer.valueOf(startTime.substring(5, 7)) - 1, Integer.valueOf(startTime.substring(8, 10)), Integer.valueOf(startTime.substring(11, 13)), Integer.valueOf(startTime.substring(14, 16)), Integer.valueOf(startTime.substring(17, 19)));
					endtimes.set(Integer.valueOf(endTime.substring(0, 4)), Integer.valueOf(endTime.substring(5, 7)) - 1, Integer.valueOf(endTime.substring(8, 10)), Integer.valueOf(endTime.substring(11, 13)), Integer.valueOf(endTime.substring(14, 16)), Integer.valueOf(endTime.substring(17, 19)));
					
		  	    	

			  	       	
	  				// Only the tab at index 1 offers a reminder. ACTION_EDIT with the event item
	  				// type asks a calendar app to open a new-event editor prefilled with the
	  				// times, title and description.
	  				builder.setNegativeButton(getString(R.string.remindme),
		    		    new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int which) {
		    	        	
		    	           	Intent intent = new Intent(Intent.ACTION_EDIT);
		    	            intent.setType("vnd.android.cursor.item/event");
		    	            intent.putExtra("beginTime", begintimes.getTimeInMillis());
		    	            intent.putExtra("endTime", endtimes.getTimeInMillis());
		    	            intent.putExtra("title", pTitle);
		    	            intent.putExtra("description", pTitle + "\n\n" +
		    	            		chNameNo + "\n\n" +
		    						sTime + "\n" +
		    						dur + "\n" +
		    						cat + "\n\n\n" +
		    						descr);
		    	            startActivity(intent);
	                    	dialog.dismiss();
		    	        }
		    		 }
	  	        );
				}
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		});
		
		// Runs when the list is filtered and opens the database again, because displayListView has
		// already closed it. It picks the fetch query by tab in the same way as the first load and
		// closes the helper before returning the cursor.
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
        	@Override
			public Cursor runQuery(CharSequence constraint) {
        		dbHelper.openDataBase();
        		Cursor cursor;
        		if(selectedTab.equals(getResources().getStringArray(R.array.pis_array)[0])){
					cursor = dbHelper.fetchTvNow(constraint.toString());
        		}else{
        			cursor = dbHelper.fetchTvNext(constraint.toString());
				}
        		dbHelper.close();
				return cursor;
			}
		});
		// The initial cursor has already been obtained, so the helper is closed here, and the
		// filter provider reopens it on each query.
		dbHelper.close();

	}

  }
}
