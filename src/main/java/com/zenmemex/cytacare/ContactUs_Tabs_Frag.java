/*
 * Shows contact channels as tabbed lists in a ViewPager: phone numbers to dial, email addresses to
 * write to, and online links to open. Each page is a MyFragment that reads one of three static row
 * lists, parsed once from bundled XML assets by initContactUs before the pager is built. Because
 * the lists and tab names are static, the child pages read them directly. On resume, the stored
 * "lang" preference is compared with oldlanguage. On a change, the parent rebuilds itself and
 * raises the static needUpdate flag, and the first child page to resume clears that flag as it
 * rebuilds. curPageNum carries the selected page across pauses and rebuilds.
 */
package com.zenmemex.cytacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmemex.cytacare.helper.ContactUsListAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContactUs_Tabs_Frag extends Fragment {
	
	/**
	 * Tab names from the current resources, indexed by page position; MyFragment matches them
	 * against the literals "Phone", "Email" and "Online" to choose its list.
	 */
	private static String[] contactus_tabs;
	
	/**
	 * Rows from phone.xml, each {line1_en, line2_en, line1_el, line2_el, phone}; index 4 is the
	 * number shown and dialed.
	 */
	private static final ArrayList<String[]> phone = new ArrayList<String[]>();
	/**
	 * Rows from email.xml, each {email, line1_en, line1_el}; index 0 becomes the mailto address.
	 */
	private static final ArrayList<String[]> email = new ArrayList<String[]>();
	/**
	 * Rows from online.xml, each {url, social_en, social_el, image}; index 0 is the link opened on
	 * click.
	 */
	private static final ArrayList<String[]> online = new ArrayList<String[]>();
	
	/**
	 * Last selected page, -1 until the first pause. It is applied only when above 0, since page 0
	 * is already the pager's default.
	 */
	private static int curPageNum = -1;
	private static SharedPreferences sharedPrefs;
	/**
	 * Raised when a language change is found on resume; cleared again by onPause or by the first
	 * child page that resumes.
	 */
	private static Boolean needUpdate = false;
	
	  /**
     *  The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    /**
     * Language seen when the view was built or at the last pause; onResume compares it with the
     * current preference.
     */
    private String oldlanguage;
    
	private Activity mainActivity; // used to change the toolbar title
	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		  sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		  oldlanguage = sharedPrefs.getString("lang", "en");
		  contactus_tabs = getResources().getStringArray(R.array.contactus_tabs);
		  
	        // don't show the menu items
	        setHasOptionsMenu(false);
	        
	    	// initialize the contact us arrays
	    	initContactUs();
	    	
	    	mainActivity = getActivity();
	  // Inflate the layout
        View rootView = inflater
                .inflate(R.layout.viewpager, container, false);

        // Create an adapter that when requested, will return a fragment
        // representing an object in the collection.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Pages left from this fragment's previous view (a detach and attach) give way to the
        // new pager's own.
        FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
        for (Fragment page : getChildFragmentManager().getFragments())
        	stalePages.remove(page);
        stalePages.commit();
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        
	    // With saving disabled, the pager keeps no state of its own when recreated, so the
	    // selected page comes only from curPageNum.
	    viewPager.getAdapter().notifyDataSetChanged();
	    viewPager.setSaveEnabled(false);

        if(curPageNum>0) viewPager.setCurrentItem(curPageNum);
        return rootView;
	    }
	    private void initContactUs() {
			// Parsing runs only while any of the three lists is empty, so normally the lists are
			// filled once per process and reused by later views.
			if(phone.isEmpty() || email.isEmpty() || online.isEmpty())
	        	try {	
	    	     XMLParser parser = new XMLParser();
	   	    		AssetManager assetManager;
	    	       
	    	        assetManager = getActivity().getAssets();
	    	        InputStream ims = assetManager.open("phone.xml");
	    			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ims);
	    			ims.close();
	    			// Each <result> element becomes one row, its columns read by child tag name
	    			// through parser.getValue.
	    			NodeList nlDoc = doc.getElementsByTagName("result");	
	 	   		    
	    		    int i = 0;
	    			for( i = 0; i < nlDoc.getLength(); i++ ) {
	    				Element e = (Element)nlDoc.item(i);
	    				
	    				String [] row = new String[] {parser.getValue(e, "line1_en"), parser.getValue(e, "line2_en"), parser.getValue(e, "line1_el"), parser.getValue(e, "line2_el"), parser.getValue(e, "phone")};
	    				phone.add(row);
	    			}
	    			
	    			// Now parse the email
	     	        assetManager = getActivity().getAssets();
	    	        ims = assetManager.open("email.xml");
	    			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ims);
	    			ims.close();
	    			nlDoc = doc.getElementsByTagName("result");
	    			for( i = 0; i < nlDoc.getLength(); i++ ) {
	    				Element e = (Element)nlDoc.item(i);
	    				
	    				String [] row = new String[] {parser.getValue(e, "email"), parser.getValue(e, "line1_en"), parser.getValue(e, "line1_el")};
	    				email.add(row);
	    			}
	    			
	    			// Now parse the online
	     	        assetManager = getActivity().getAssets();
	    	        ims = assetManager.open("online.xml");
	    			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ims);
	    			ims.close();
	    			nlDoc = doc.getElementsByTagName("result");
	    			for( i = 0; i < nlDoc.getLength(); i++ ) {
	    				Element e = (Element)nlDoc.item(i);
	    				
	    				String [] row = new String[] {parser.getValue(e, "url"), parser.getValue(e, "social_en"), parser.getValue(e, "social_el"), parser.getValue(e, "image")};
	    				online.add(row);
	    			}
	    				
	    		} catch (Exception se) {
	    			// A failure is only printed: lists filled before it keep their rows, and those
	    			// after it stay empty until the next attempt.
	    			se.printStackTrace();
	    	}
	}
		@Override
	    public void onPause() {
	        super.onPause();

	    	// Saved so the next onResume or rebuild can return to the same tab.
	    	if(this.viewPager!=null)	curPageNum = viewPager.getCurrentItem();
			oldlanguage = sharedPrefs.getString("lang", "en");
	        ContactUs_Tabs_Frag.needUpdate = false;
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        
	        // The saved page is reapplied on every resume, before the language check.
	        if(curPageNum>0) viewPager.setCurrentItem(curPageNum);
	        
	        // just in case someone changed the language from another screen
	        String language = sharedPrefs.getString("lang", "en");
	      	// refresh menu items if change in language
	      	if(!oldlanguage.equals(language) ) {
	      		
	      		if(this.viewPager!=null)	curPageNum = viewPager.getCurrentItem();
	      		// Detaching and reattaching runs onCreateView again with freshly loaded resources,
	      		// so tab names and page titles follow the new language.
	      		this.refreshView();
	      		
	      	    // check if any of the inner child fragments need any update
	    	    ContactUs_Tabs_Frag.needUpdate = true;
	      	}
	    }
	
	    void refreshView() {
	    	FragmentTransaction ft = getFragmentManager().beginTransaction();
	    	ft.detach(this);
	    	ft.attach(this);
	    	ft.commit();
	    	
			// The toolbar title is updated only when the host is CytaInfo_MainActivity; other
			// hosts keep their title.
			if(mainActivity instanceof CytaInfo_MainActivity) 
	    		// change the text of the toolbar
	    		((CytaInfo_MainActivity) mainActivity).changeToolbarTitle(getString(R.string.contactus));
	    }

		@Override
		  public void onStart()
		  {
		    super.onStart();
			// Used for tracking purposes
		    EasyTracker.getInstance(getActivity()).activityStart(getActivity());  
		  }

		  @Override
		  public void onStop()
		  {
		    super.onStop();
		    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		  }
	   
	/**
	 * Pager adapter with one page per entry in R.array.contact_us, whose entries also serve as the
	 * tab titles.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

	    public MyFragmentPagerAdapter(FragmentManager fm) {
	      super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// Return a MyFragment (defined as a static inner class
	        // below) with the page number as its lone argument.
	    	Bundle args = new Bundle();
            // MyFragment looks its tab name up in contactus_tabs by this position, so contact_us
            // and contactus_tabs must line up by index.
            args.putInt("position", position);

	        return Fragment.instantiate(getActivity(), MyFragment.class.getName(), args);
	    }

	    @Override
	    public int getCount() {
	      // The array is read from resources on each call, so after a language rebuild the count
	      // and titles come from the new locale.
	      return getResources().getStringArray(R.array.contact_us).length; // number of sections
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	      return getResources().getStringArray(R.array.contact_us)[position];
	    }
	    
	  }
	
	/**
	 * Static nested page so it can be created by class name; it reads the outer class's static
	 * lists and tab names.
	 */
	public static class MyFragment extends Fragment {
	
	private ContactUsListAdapter dataAdapter = null;
	private ListView listView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.simple_listview, container, false);
	Bundle args = getArguments();
    int position = args.getInt("position");
    
	// contactus_tabs is set in the parent's onCreateView, which runs before the pager creates any
	// page.
	displayListView(contactus_tabs[position], rootView);
    return rootView;
    }
        
    @Override
    public void onResume() {
        super.onResume();
        
        // Set by the parent when the language changed while this screen was paused. The first page
        // to act clears it, since its rebuild resumes it again.
        if(ContactUs_Tabs_Frag.needUpdate) {
      		ContactUs_Tabs_Frag.needUpdate = false;
      		this.refreshView();
      	}
    }
    
	/**
	 * Detach then attach makes the page run onCreateView again against the current resources.
	 */
	public void refreshView()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
    	ft.detach(this);
    	ft.attach(this);
    	ft.commit();
	}
	
	/**
	 * Picks the list by exact tab name. A name matching none of the three literals leaves the
	 * ListView without an adapter or click handler.
	 */
	private void displayListView(String tabName, View view) {

		if(tabName.equals("Phone")) {
			dataAdapter = new ContactUsListAdapter(getActivity(),tabName,phone);
		
			listView = (ListView) view.findViewById(R.id.listview);
			listView.setAdapter(dataAdapter);
			listView.setTextFilterEnabled(true);
			// ask for confirmation before dialing the clicked number
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int pos, long id) {
										
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		 			// pos indexes the same phone list the adapter shows, so column 4 is the
		 			// clicked row's number.
		 			alertDialog.setTitle(phone.get(pos)[4]);
		 			alertDialog.setMessage(getString(R.string.callmsg) + ' ' + phone.get(pos)[4]);
		 			alertDialog.setIcon(R.drawable.cyta_logo_white);

		 			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
	 				  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							    // ACTION_DIAL only opens the dialer with the number filled in; the
							    // user still places the call.
							    Intent callIntent = new Intent(Intent.ACTION_DIAL);
							    callIntent.setData(Uri.parse("tel:"+phone.get(pos)[4]));
							    startActivity(callIntent);
						  }
						});
		 			
		 			// The empty listener lets Cancel just close the dialog.
		 			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
		 				  new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
							  }
							});
		 			
		 			alertDialog.show(); 
		 			
				}});
			}
		
		if(tabName.equals("Email")) {
			dataAdapter = new ContactUsListAdapter(getActivity(),tabName,email);
		
			listView = (ListView) view.findViewById(R.id.listview);
			listView.setAdapter(dataAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/plain");
					intent.setData(Uri.parse("mailto:" + email.get(position)[0]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}});
			}
		
		if((tabName.equals("Online"))) {
			dataAdapter = new ContactUsListAdapter(getActivity(),tabName,online);
			
			listView = (ListView) view.findViewById(R.id.listview);
			listView.setAdapter(dataAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {
					// Opens column 0 of the clicked online row with whatever app handles that URI.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(online.get(position)[0]));
					startActivity(intent);
				}});		
			}
		}
	}
}
