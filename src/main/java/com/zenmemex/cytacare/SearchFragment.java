/*
 * Runs a keyword search against a remote XML service and lists the matching channels. Tapping a
 * channel opens a date slider covering today plus six days, and the chosen date opens a
 * DayScheduleInit fragment for that channel and day. displayListView fetches the XML during
 * onCreateView, parses each result element into a row of a MatrixCursor and binds it to the list.
 * The tap handler stores servid and channelLogo in fields that mDateSetListener reads later, so a
 * row must be tapped before a date is chosen. The "lang" preference is compared at pause and
 * resume, and a change rebuilds the view.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.DayScheduleInit;
import com.zenmemex.cytacare.helper.TvChannelsCategoriesCursorAdapter;
import com.zenmemex.cytacare.helper.dateslider.DateSlider;
import com.zenmemex.cytacare.helper.dateslider.DefaultDateSlider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchFragment extends Fragment {

	private ListView listView;
	private String[] columns;
	private int[] to;
	private TvChannelsCategoriesCursorAdapter dataAdapter;
      private static String language; //user set language
      private String categoryName_el;
      private String categoryName_en;
      /**
       * Set by the list's tap handler and passed on by mDateSetListener as the "channelLogo"
       * argument.
       */
      String channelLogo;
  	private String searchtext;
  	/**
  	 * Service id of the last tapped row, passed on as the "servidi" argument.
  	 */
  	String servid;
  	private static SharedPreferences sharedPrefs; //SharedPreferences object
  	private String oldlanguage;
  	
  	private Activity mainActivity;
  	
    private ArrayList<Integer> dayi = null;
    private ArrayList<String> days = null;
  
  	/**
  	 * Tag name of each result element in the search XML.
  	 */
  	private static final String KEY_MARK = "r";
    /**
     * The day-name array lists the week twice, so day + i reaches at most 6 + 6 = 12 and stays in
     * range. Example: on a Thursday DAY_OF_WEEK is 5, day is 4, and days runs from Thursday to
     * Wednesday.
     */
    private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
        public void onDateSet(DateSlider view, Calendar selectedDate) {
        	
        	Log.i("logatag", String.format("The chosen date:%n%te. %tB %tY", selectedDate, selectedDate, selectedDate));
        	final Calendar cal = Calendar.getInstance();
        	cal.setTime(new Date());
        	days = new ArrayList<String>();
        	String[] daysNames = new String[] {getString(R.string.Sunday), getString(R.string.Monday), getString(R.string.Tuesday), getString(R.string.Wednesday), getString(R.string.Thursday), getString(R.string.Friday), getString(R.string.Saturday),
        			getString(R.string.Sunday), getString(R.string.Monday), getString(R.string.Tuesday), getString(R.string.Wednesday), getString(R.string.Thursday), getString(R.string.Friday), getString(R.string.Saturday)};
        	int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        	for(int i=0; i<7; i++){
        		days.add(daysNames[day+i]);
        	}
        	dayi = new ArrayList<Integer>();
        	// Day-of-month numbers for today and the next six days, carried across a month end,
        	// for example 30, 31, 1, 2.
        	for(int i=0; i<7; i++){
        		dayi.add(Integer.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        		cal.add(Calendar.DAY_OF_MONTH, 1);
        	}
        	// Finds the selected date's position among the seven days; the slider is bounded to
        	// the same seven days by c_min and c_max.
        	int di=0;
        	while( (di < dayi.size()) ){
        		if(selectedDate.get(Calendar.DAY_OF_MONTH)==(dayi.get(di)) ){
        			break;
        		}
        		di++;
        	}
        	Bundle b = new Bundle();
        	b.putString("daysi", String.valueOf(di));
        	b.putString("servidi", servid);
        	// The label is the day name plus day/month, with 1 added because Calendar months start
        	// at 0, for example "Monday 3/5".
        	String dayind = days.get(di) + " " + selectedDate.get(Calendar.DAY_OF_MONTH) + "/" + (selectedDate.get(Calendar.MONTH)+1);
        	b.putString("dayname", dayind);
        	b.putString("channelLogo", channelLogo);
        	Fragment fragment = new DayScheduleInit();
        	fragment.setArguments(b);
        	
        	String[] titleArray = new String[2];
        	titleArray[0] = b.getString("dayname");
        	titleArray[1] = b.getString("dayname");
        	((CytaInfo_MainActivity) getActivity()).performTransaction(fragment, titleArray, false);
        }
    };

  	
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
      // With no container there is nothing to attach to, so no view is built.
      if (container == null) {
        // Currently in a layout without a container, so no
        // reason to create our view.
        return null;
      }
      
      Bundle bundle = getArguments();
      // Requires arguments carrying "searchterm"; getArguments must not return null here.
      searchtext = bundle.getString("searchterm");
      sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      oldlanguage = sharedPrefs.getString("lang", "en");
      
      setHasOptionsMenu(true);
      View v = inflater.inflate(R.layout.simple_listview, container, false);
      displayListView(v);
      return v;
    }
    @Override
    public void onPause() {
      super.onPause();
      // Records the language at pause so that onResume can spot a change.
      oldlanguage = sharedPrefs.getString("lang", "en");
    }
    @Override
    public void onResume(){
    	super.onResume();
    	language = sharedPrefs.getString("lang", "en");
    	if( !oldlanguage.equals(language) ){
        	refreshView();
    	}
    }
    /**
     * Detach and attach recreate this fragment's view and rerun the search. The toolbar title is
     * then set to categoryName_el for "gr" or to categoryName_en otherwise.
     */
    void refreshView()
    {
    	FragmentTransaction ft=getFragmentManager().beginTransaction();
    	ft.detach(this);
    	ft.attach(this);
    	ft.commit();
    	
    	language = sharedPrefs.getString("lang", "en");
    	if(language.equals("gr"))
    	{
	  		mainActivity=getActivity();
			if(mainActivity instanceof CytaInfo_MainActivity)
			((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(categoryName_el);
    	}else{
  		mainActivity=getActivity();
		if(mainActivity instanceof CytaInfo_MainActivity)
		((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(categoryName_en);
    	}
    }
    
    private void displayListView(View v) {

    	String xml = null;
    	// the search term is sent as a URL query parameter
    	String keyword = searchtext;
    	// A null term is left unencoded, and string concatenation then puts the text "null" into
    	// the URL.
    	if (keyword != null) {
    		try {
    			// URLEncoder turns spaces into '+', so "news 24" is sent as "news+24".
    			keyword = URLEncoder.encode(keyword, "UTF-8");
    		} catch (UnsupportedEncodingException ex) {
    			Log.e("logatag", "Error encoding search term");
    		}
    	}
    	 String url = "http://data.tvguide.example/xmldataout/channel_program_search_xml.php?keyword="+keyword;
            	// getting XML from URL
                XMLParser parser = new XMLParser();
                // The whole response is fetched and parsed, and each element tagged KEY_MARK
                // becomes one row below.
                xml = parser.getXmlFromUrl(url);
                        Document doc = parser.getDomElement(xml); // getting DOM element
                        NodeList nl = doc.getElementsByTagName(KEY_MARK);
                        // CursorAdapter needs an "_id" column, so the loop index is used as the
                        // row id.
                        MatrixCursor results = new MatrixCursor(new String[] {"_id", "serviceId", "logofilename", "channelNo", "channelLogo"});
                        	for (int i = 0; i < nl.getLength(); i++) {
                        		Element e = (Element) nl.item(i);
                                  	
                                  	String title = parser.getValue(e, "Title");
                                  	Log.e("logatag", title);
        							// A result whose Title and Service_id are both "0" means
        							// nothing matched. The screen is then swapped for a
        							// channel-list fragment, a toast is shown and the loop stops.
        							if((title.equals("0")) && (parser.getValue(e, "Service_id").equals("0")))
        							{
        								Cytavision_Channels cytvchannel = new  Cytavision_Channels();
        								((CytaInfo_MainActivity) getActivity()).performTransaction(cytvchannel, new String[]{"channels", null}, false);
            							Toast.makeText(getActivity(), "No results found", Toast.LENGTH_SHORT).show();
            							break;
        							}
                                  	
                                  	String imagePath = parser.getValue(e, "ChannelLogo");
                                  	// Keeps the text after the last '/'; with no slash,
                                  	// lastIndexOf gives -1 and the whole string is kept. Example:
                                  	// "a/b/logo.png" gives "logo.png".
                                  	int lastSlashIndex = imagePath.lastIndexOf('/');
                                  	String imageFile = imagePath.substring(lastSlashIndex+1, imagePath.length());
									
                                  		  SimpleDateFormat sourceDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

									      String startTime = parser.getValue(e, "StartTime");
									      // Duration must be numeric text, or parseDouble throws
									      // NumberFormatException.
									      double duration = Double.parseDouble(parser.getValue(e, "Duration"));
									      
									      //current time in the Cyprus time zone
									      Time time = new Time();
									      time.setToNow();
									      time.switchTimezone("Asia/Nicosia");
									      // Time.month starts at 0, hence the +1; the fields are
									      // joined without zero padding.
									      String currTime = String.valueOf(time.year) + "-" + String.valueOf(time.month+1) + "-" + String.valueOf(time.monthDay)+ " "+
									      String.valueOf(time.hour) + ":" + String.valueOf(time.minute) + ":" + String.valueOf(time.second);
									      Date currTimeDate;
									      //try block for error handling when parsing startTime format
									      try{
									      	currTimeDate = sourceDF.parse(currTime);
									      }catch(ParseException pEx){
									    	  	Log.e("logatag", "Error parsing currTimeDate, currTime: " + currTime + 
			                                			"startTimeFormat: yyyy-MM-dd HH:mm:ss");
									      	// If parsing fails, the device's current time is used
									      	// instead.
									      	currTimeDate = new Date();
									      }
									      Date startTimeDate;
									      //try block for error handling when parsing startTime format
									      try{
									    	  startTimeDate = sourceDF.parse(startTime);
									      }catch(ParseException pEx){
									    	  	Log.e("logatag", "Error parsing startTimeDate for " + title + " , StartTime: " + startTime + 
			                                			"startTimeFormat: yyyy-MM-dd HH:mm:ss");
									      }
									      // The stored logo file name feeds the list image, and
									      // the full path is kept as channelLogo.
									      results.addRow(new Object[] {i, parser.getValue(e, "Service_id"), imageFile, parser.getValue(e, "ChannelNumber"), imagePath});
                                }
                        	columns = new String[] {"channelNo", "logofilename"};
                        	to = new int[] {R.id.channelno, R.id.channelLogo};
                        	dataAdapter = new TvChannelsCategoriesCursorAdapter(getActivity(), results, columns, to);
        							
                		      listView = (ListView) v.findViewById(R.id.listview);
                		      
                		  	listView.setAdapter(dataAdapter);
                		  	listView.setTextFilterEnabled(true);

                  	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  	 		
              	   		    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
              	   		        // Get the cursor, positioned to the corresponding row in the result set
              	   		        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
              	   		     // When no cursor comes back, servid and channelLogo keep their values
              	   		     // from an earlier tap.
              	   		     if (cursor != null) {
       		    	           	servid = cursor.getString(cursor.getColumnIndex("serviceId"));
       		    	           	channelLogo = cursor.getString(cursor.getColumnIndex("logofilename"));
              	            }
              	   		    	
              	   		       	final Calendar c_min = Calendar.getInstance();

              	            	final Calendar c_max = Calendar.getInstance();
              	            	// Today through today plus six gives the same seven days that
              	            	// mDateSetListener builds in dayi.
              	            	c_max.add(Calendar.DAY_OF_MONTH, 6);
              	            	
              	            	// c_min serves as both the initial date and the lower bound, so
              	            	// the slider opens on today.
              	            	DateSlider dateSlider = new DefaultDateSlider(getActivity(), mDateSetListener, c_min, c_min, c_max, servid);
              	            	dateSlider.show();

              	   		    }
              	   		   
              	   		});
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
}
