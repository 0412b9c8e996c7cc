/*
 * Shows a tabbed pager with one page per entry of the city_names array, each page listing one
 * city's shops from the local database and opening a dialog with map and call actions when a row
 * is tapped. The outer fragment owns the ViewPager and keeps the page index, the sort order, the
 * language and the preferences in static fields, which the static MyFragment class reads because
 * it has no outer instance. When onResume finds that the "lang" preference changed since the last
 * pause, the outer fragment detaches and reattaches itself and raises needUpdate for the pages.
 * Pages read orderBy from the static field, so the outer onCreateView must run before any page
 * builds its list.
 */
package com.zenmemex.cytacare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.MakeCallActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Creates a View that contains the ViewPager.
 */
public class FindUs_Tabs_Frag extends Fragment {

	/**
	 * Index of the page shown when the view last paused or was rebuilt for a language change;
	 * being static it outlives this fragment's view. It starts at -1, and both -1 and 0 leave the
	 * pager on its default first page.
	 */
	private static int curPageNum = -1;
	private ViewPager viewPager; 
	/**
	 * orderBy is copied from the arguments in onCreateView and passed to each page's query;
	 * language is the last "lang" value read by onResume or by a page's displayListView.
	 */
	private static String orderBy,language;
	/**
	 * Set in onCreateView; static so MyFragment pages can read "lang" through it.
	 */
	private  static SharedPreferences sharedPrefs;
	/**
	 * Set in onResume when the language changed, so that a MyFragment page re-attaches itself on
	 * its own resume; the page clears it, since its rebuild resumes it again. Cleared in onPause.
	 */
	private static Boolean needUpdate = false;
	/**
	 * Language in force when the view was built or the fragment last paused; onResume compares it
	 * with the current preference to detect a change.
	 */
	private String oldlanguage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager, container, false);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		oldlanguage = sharedPrefs.getString("lang", "en");
		// The arguments must carry an "orderBy" string; if the fragment was created without
		// arguments, getArguments() returns null and this line throws.
		orderBy =  getArguments().getString("orderBy");
		setHasOptionsMenu(true);

		
		    // Locate the viewpager in the inflated layout
	        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
	 
	        // Pages left from this fragment's previous view (a detach and attach) give way to the
	        // new pager's own.
	        FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
	        // The child manager still holds the pages of the adapter from the previous view;
	        // removing them before the new adapter is set lets it create its own pages rather than
	        // pick up ones bound to the old view.
	        for (Fragment page : getChildFragmentManager().getFragments())
	        	stalePages.remove(page);
	        // commit() schedules the removal on the main thread instead of running it at once.
	        stalePages.commit();
	        // Binds the Adapter to the ViewPager
	        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
	        viewPager.getAdapter().notifyDataSetChanged();
	        // With saving off, the pager does not restore its own selected page when recreated, so
	        // curPageNum is what brings the user back to the same tab.
	        viewPager.setSaveEnabled(false);
         
         // Only an index above 0 is applied: -1 means nothing has been recorded yet, and page 0 is
         // already the pager's default.
         if (curPageNum>0){
       		
 	        viewPager.setCurrentItem(curPageNum);
       }
	        
		
		return view;
	}

	/**
	 * Supplies one MyFragment per city name; FragmentStatePagerAdapter destroys pages that move
	 * out of range and creates them again through getItem.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{
		 
	    public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	         
	    }
	 
	    @Override
	    public Fragment getItem(int position) {
	        // A page receives only its index and looks the city name up in the same array itself;
	        // for example position 2 makes a page for the third name in city_names.
	        Bundle data = new Bundle();
	        data.putInt("position", position);
	        return Fragment.instantiate(getActivity(), MyFragment.class.getName(), data);
	    }
	 
	    @Override
	    public int getCount() {
	        // Page count and titles both come from city_names, so each name in that array is one
	        // tab, in array order.
	        return getResources().getStringArray(R.array.city_names).length;
	    }
	 
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return getResources().getStringArray(R.array.city_names)[position];
	    }
	}

	 @Override
	    public void onPause() {
	    	super.onPause();
	        
	        // The page is recorded before leaving so that onCreateView and onResume can return the
	        // pager to it.
	        if (viewPager != null) {
	            // Retrieve the currently displayed view pager page
	            curPageNum = viewPager.getCurrentItem();
	        }
	        // Recording the language at pause means the next onResume compares against the value
	        // the user left with; needUpdate is dropped so a request from an earlier resume does
	        // not rebuild a page later.
	        oldlanguage = sharedPrefs.getString("lang", "en");
	        needUpdate = false;
	    }
	 
	 
	@Override
    public void onResume() {
 	   super.onResume();
 	   
  	    // Reapplies the recorded page on each resume, with the same rule as onCreateView that
  	    // index 0 needs no call.
  	    if (curPageNum>0){
        		
    	        viewPager.setCurrentItem(curPageNum);
          }
 
  	      language = sharedPrefs.getString("lang",  "en");
           // A change such as "en" at the last pause and "gr" now triggers a rebuild; the current
           // page is recorded first so the rebuilt pager reopens it.
           if (!oldlanguage.equals(language)){
        	   
        	   	// Retrieve the currently displayed view pager page
    	        if (viewPager != null) {
    	            curPageNum = viewPager.getCurrentItem();
       	        } 
    	        
        	   refreshView();
        	   // Raised after the rebuild is scheduled; it stays true until a page resumes and
        	   // clears it, or until onPause.
        	   needUpdate = true;

           }
 }
    
    /**
     * Detaching and reattaching in one transaction destroys and recreates this fragment's view, so
     * onCreateView runs again and reads its strings and preferences anew; the toolbar title is set
     * only when the host is CytaInfo_MainActivity, and any other host skips that step.
     */
    void refreshView(){
		  FragmentTransaction transaction = getFragmentManager().beginTransaction();
		  transaction.detach(FindUs_Tabs_Frag.this);
		  transaction.attach(FindUs_Tabs_Frag.this);
		  transaction.commit();
		  FragmentActivity activity = getActivity();
		     if (activity instanceof CytaInfo_MainActivity){
		  	   CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity) activity;
		  	   mainActivity.changeToolbarTitle(getString(R.string.findus));
		   }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Report the start of this screen to Analytics
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		 EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		
	}


/**
 * One pager page listing the shops of one city. It is static so Fragment.instantiate can create it
 * without an outer instance, and it reaches orderBy, language, sharedPrefs and needUpdate through
 * the outer class's static fields.
 */
public static class MyFragment extends Fragment{
	 
	private ListView listView;
	private SimpleCursorAdapter dataAdapter;
	/**
	 * Opened in displayListView and closed in onDestroyView, so each page view holds its own
	 * database connection for as long as the view lives.
	 */
	private DataBaseHelper dbHelper;
	/**
	 * The single cursor column bound to each row, picked by language in displayListView.
	 */
	private String[] columns;
	

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_listview, container, false);
        // The position argument set by the adapter's getItem picks the city; for example position
        // 0 passes the first name of city_names to the query.
        String city = getResources().getStringArray(R.array.city_names)[getArguments().getInt("position")];
        // orderBy is the outer fragment's static copy, set in the outer onCreateView before the
        // adapter that creates this page.
        displayListView(city,orderBy,rootView);
        setHasOptionsMenu(true);
       return rootView;
    }
    
    @Override
   	public void onResume() {
    	super.onResume();
    	
    	
    	    // While needUpdate is true, the page that resumes clears it and rebuilds its list through
    	    // detach and attach.
    	    if (needUpdate){
        	   needUpdate = false;
        	   refreshView();
           }	
    }
   	
   	 /**
   	  * Same detach and attach as the outer refreshView, applied to this page through the manager
   	  * that holds it, which is the outer fragment's child manager; the page's view is rebuilt and
   	  * displayListView runs again with the current language.
   	  */
   	 public void refreshView(){
   		  FragmentTransaction transaction = getFragmentManager().beginTransaction();
   		  transaction.detach(this);
   		  transaction.attach(this);
   		  transaction.commit();
   	  }

    /**
     * The list reads its cursor while the view lives, so the cursor and its database close here.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// changeCursor(null) closes the adapter's cursor before the database closes, so no open
    	// cursor is left on a closed database.
    	dataAdapter.changeCursor(null);
    	dbHelper.close();
    }
    
    
/**
 * Opens the database, queries the shops of one city in the given order and binds the name column
 * for the current language to each row; a tap on a row opens a dialog built from that row's other
 * columns.
 */
private void displayListView(String location, String orderBy,View v) {
	 
	  dbHelper = new DataBaseHelper(getActivity());
	  dbHelper.openDataBase();
	  
	  Cursor cursor = dbHelper.getFindUsByCity(location,orderBy);
	  
	  
	  // Read again here so a page built after a language change binds the new language; this also
	  // sets the outer static field, which the click listener below reads when a row is tapped
	  // rather than when the list is built.
	  language = sharedPrefs.getString("lang", "en");
		// Only "gr" selects the greek column; any other value, including the default "en", selects
		// the english one.
		if(language.equals("gr")){
		    // The desired columns to be bound with the greek localization
			columns = new String[]{"name_el"};
		}else{
		  // The desired columns to be bound with default localization
			columns = new String[]{"name_en"};
		}
		 
	  // One view id per bound column: the single name column fills cytashopName in each row.
	  int[] to = new int[]{R.id.cytashopName};
	  // CursorAdapter requires the cursor from getFindUsByCity to contain an "_id" column. The
	  // last argument is the adapter flags.
	  dataAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_find_us, cursor, columns, to, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
	 
 	  listView = (ListView) v.findViewById(R.id.listview);
	  // Assign adapter to ListView
	  listView.setAdapter(dataAdapter);
	  listView.setTextFilterEnabled(true);
	  // Each tap reads the tapped row and builds a new dialog, so nothing is shared between taps.
	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			 @Override
		        public void onItemClick(AdapterView<?> listView, View view, int position,long id) {
				 // Get the cursor, positioned to the corresponding row in the result set
				  Cursor cursor = (Cursor) listView.getItemAtPosition(position);	
				  
				  // The dialog has no title bar, so the layout's own title view carries the shop
				  // name; requestWindowFeature must be called before setContentView.
				  final Dialog shopDialog = new Dialog(getActivity());
				  shopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				  shopDialog.setContentView(R.layout.alert_cytashop);
				  final TextView title = (TextView) shopDialog.findViewById(R.id.title);
				  final TextView address = (TextView) shopDialog.findViewById(R.id.address);
				  final TextView city = (TextView) shopDialog.findViewById(R.id.city);
				  final TextView tel = (TextView) shopDialog.findViewById(R.id.tel);
				  final TextView hours = (TextView) shopDialog.findViewById(R.id.hours);
				  final TextView services = (TextView) shopDialog.findViewById(R.id.services);
				  final TextView phone_label = (TextView) shopDialog.findViewById(R.id.phone_label);
				  final TextView address_label = (TextView) shopDialog.findViewById(R.id.address_label);
				  final ImageView image_phone = (ImageView) shopDialog.findViewById(R.id.image_phone);
				  final ImageView image_map = (ImageView) shopDialog.findViewById(R.id.image_map);
				  
				  
				  
					// All values are read from the tapped row before any listener is set, and the
					// listeners below capture these locals; each is assigned exactly once on each
					// path, which lets the inner classes use them.
					String Title,Hours,Address,City,Services,Tel;
					
					final Double mylat,mylng;

					// The branch follows the language at tap time; with "gr" the title is the
					// fixed prefix followed by the row's name_el value, and the other fields come
					// from the _el columns.
					if(language.equals("gr")){
						// Read the shop details in greek from this row
						  Title ="Cytashop " + cursor.getString(cursor.getColumnIndex("name_el"));  
					      Address = cursor.getString(cursor.getColumnIndex("address_el"));
						  City = cursor.getString(cursor.getColumnIndex("city_el"));
						  Hours = cursor.getString(cursor.getColumnIndex("hours_el"));
						  Services = cursor.getString(cursor.getColumnIndex("services_el"));
						  
					}else{
						// Read the shop details in english from this row
						   Title ="Cytashop " + cursor.getString(cursor.getColumnIndex("name_en"));  
					      Address = cursor.getString(cursor.getColumnIndex("address_en"));
						  City = cursor.getString(cursor.getColumnIndex("city_en"));
						  Hours = cursor.getString(cursor.getColumnIndex("hours_en"));
						  Services = cursor.getString(cursor.getColumnIndex("services_en"));
						 
					}
					
					// Telephone and coordinates have one column each, shared by both languages.
					Tel = cursor.getString(cursor.getColumnIndex("telNumber"));
				     // Coordinates are stored as text and parsed here; Double.valueOf throws
				     // NumberFormatException for text that is not a number and
				     // NullPointerException for a null value.
				     mylat = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
		             mylng = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
				  
		             title.setText(Title);
					 address.setText(Address);
					 city.setText(City);
					 tel.setText(Tel);
					 hours.setText(Hours);
					 services.setText(Services);
			  
					 // Address, address label, map icon and city all start the same view intent: a
					 // geo URI whose query is the coordinates with the title in parentheses, so
					 // latitude 35.1 and longitude 33.3 give "geo:0,0?q=35.1,33.3 (title)", which
					 // map apps show as a labelled point.
					 address.setOnClickListener(new View.OnClickListener() {
						 @Override
				    	 public void onClick(View v) {
				    	  Intent mapintent = new Intent(Intent.ACTION_VIEW, 
				    		        Uri.parse("geo:0,0?q="+String.valueOf(mylat)+","+String.valueOf(mylng)+" ("+Title+")"));
				    		    // startActivity throws ActivityNotFoundException when no installed
				    		    // app handles geo URIs.
				    		    startActivity(mapintent);
				    	 }
				     });
					 
					 // Same map intent as the address view.
					 address_label.setOnClickListener(new View.OnClickListener() {
						 @Override
				    	 public void onClick(View v) {
				    	  Intent mapintent = new Intent(Intent.ACTION_VIEW, 
				    		        Uri.parse("geo:0,0?q="+String.valueOf(mylat)+","+String.valueOf(mylng)+" ("+Title+")"));
				    		    startActivity(mapintent);
				    	 }
				     });
					 
					 
					 // Same map intent as the address view.
					 image_map.setOnClickListener(new View.OnClickListener() {
						 @Override
				    	 public void onClick(View v) {
				    	  Intent mapintent = new Intent(Intent.ACTION_VIEW, 
				    		        Uri.parse("geo:0,0?q="+String.valueOf(mylat)+","+String.valueOf(mylng)+" ("+Title+")"));
				    		    startActivity(mapintent);
				    	 }
				     });
					 
					 
					 // Same map intent as the address view.
					 city.setOnClickListener(new View.OnClickListener() {
						 @Override
				    	 public void onClick(View v) {
				    	  Intent mapintent = new Intent(Intent.ACTION_VIEW, 
				    		        Uri.parse("geo:0,0?q="+String.valueOf(mylat)+","+String.valueOf(mylng)+" ("+Title+")"));
				    		    startActivity(mapintent);
				    	 }
				     });
					 
					 // Number, phone label and phone icon all open the same confirmation; only the
					 // positive button starts MakeCallActivity with the number under "phoneid",
					 // and the negative button just lets the dialog close.
					 tel.setOnClickListener(new View.OnClickListener() {
				    	 @Override
				    	 public void onClick(View v) {
				    		//  Call number		
				    		 AlertDialog CallDialog = new AlertDialog.Builder(getActivity()).create();
				    		 CallDialog.setTitle(Title);
				    		 // The message is the callmsg string directly followed by the number,
				    		 // with no separator added here.
				    		 CallDialog.setMessage(getString(R.string.callmsg) + Tel);
				    		 CallDialog.setIcon(R.drawable.cyta_logo_57);
				    
				    		 CallDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.yes),new DialogInterface.OnClickListener() {
				    		 	  public void onClick(DialogInterface dialog, int which) {
				    		 		Intent callIntent = new Intent(getActivity(), MakeCallActivity.class);
				    		 		callIntent.putExtra("phoneid", Tel);
				    		 		startActivity(callIntent);
				    		 	      	}
				    		 	   }); 
				    	       		 
				    		 	 CallDialog.setButton( DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
				    		 	  public void onClick(DialogInterface dialog, int which) {
				    		 	       // Do nothing
				    		 	  }
				    		 	   }); 
				    		 	 
				    		 	 CallDialog.show();
				    	 }
					 });	
					 
					 
					 // Same call confirmation as the number view.
					 phone_label.setOnClickListener(new View.OnClickListener() {
					    	 @Override
					    	 public void onClick(View v) {
					    		//  Call number		
					    		 AlertDialog CallDialog = new AlertDialog.Builder(getActivity()).create();
					    		 CallDialog.setTitle(Title);
					    		 CallDialog.setMessage(getString(R.string.callmsg) + Tel);
					    		 CallDialog.setIcon(R.drawable.cyta_logo_57);
					    
					    		 CallDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.yes),new DialogInterface.OnClickListener() {
					    		 	  public void onClick(DialogInterface dialog, int which) {
					    		 		Intent callIntent = new Intent(getActivity(), MakeCallActivity.class);
					    		 		callIntent.putExtra("phoneid", Tel);
					    		 		startActivity(callIntent);
					    		 	      	}
					    		 	   }); 
					    	       		 
					    		 	 CallDialog.setButton( DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
					    		 	  public void onClick(DialogInterface dialog, int which) {
					    		 	       // Do nothing
					    		 	  }
					    		 	   }); 
					    		 	 
					    		 	 CallDialog.show();
					    	 }
						 });	
						 
						 // Same call confirmation as the number view.
						 image_phone.setOnClickListener(new View.OnClickListener() {
						    	 @Override
						    	 public void onClick(View v) {
						    		//  Call number		
						    		 AlertDialog CallDialog = new AlertDialog.Builder(getActivity()).create();
						    		 CallDialog.setTitle(Title);
						    		 CallDialog.setMessage(getString(R.string.callmsg) + Tel);
						    		 CallDialog.setIcon(R.drawable.cyta_logo_57);
						    
						    		 CallDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.yes),new DialogInterface.OnClickListener() {
						    		 	  public void onClick(DialogInterface dialog, int which) {
						    		 		Intent callIntent = new Intent(getActivity(), MakeCallActivity.class);
						    		 		callIntent.putExtra("phoneid", Tel);
						    		 		startActivity(callIntent);
						    		 	      	}
						    		 	   }); 
						    	       		 
						    		 	 CallDialog.setButton( DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
						    		 	  public void onClick(DialogInterface dialog, int which) {
						    		 	       // Do nothing
						    		 	  }
						    		 	   }); 
						    		 	 
						    		 	 CallDialog.show();
						    	 }
							 });	
					   // Shown only once every listener is set; the dialog is not kept in a field,
					   // so each tap makes a new one.
					   shopDialog.show();			
				 }
			  
		  });
	}


}
 
}
