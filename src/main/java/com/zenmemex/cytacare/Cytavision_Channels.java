package com.zenmemex.cytacare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.AlertDialogManager;
import com.zenmemex.cytacare.helper.Binding_cytavision_menu;
import com.zenmemex.cytacare.helper.NowNextInit;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Menu screen with two rows, "now/next" and "schedule". It rebuilds itself when the "lang"
 * preference changes while it is paused.
 */
public class Cytavision_Channels extends Fragment{
	
	/**
	 * Assigned in onCreateView, with or without a container, before onPause and onResume read it.
	 */
	private static SharedPreferences sharedPrefs;
	/**
	 * The language in effect when the view was built or last paused. onResume compares against it
	 * to detect a change.
	 */
	private String oldlanguage;
	private boolean channelsinited;

	//Declare an onCreateView Method
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());     
        // "en" is used when no language has been stored yet.
        oldlanguage= sharedPrefs.getString("lang", "en");
        
		if (container == null) {
            // We have different layouts, and in one of them this fragment's containing frame doesn't exist. The fragment may still be created from its saved state, but there is no reason to initialize that view of the UI, so just return null.
            return null;
        }
		
        setHasOptionsMenu(true);
        
        // Inflate the layout 
        return inflater.inflate(R.layout.simple_listview,container,false);
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Take a snapshot at pause, so a language chosen on another screen is noticed on resume.
	    oldlanguage= sharedPrefs.getString("lang", "en");
	}
	
    @Override
    public void onResume() {
      super.onResume();
      //Refresh when the language preference has changed
    	String currentlanguage= sharedPrefs.getString("lang", "en");
        // Rebuild only on an actual change. Otherwise every return to this screen would recreate
        // the view.
        if (!oldlanguage.equals (currentlanguage)) {
            refreshView();
        }
    }
    
    /**
     * Detaching and attaching in one transaction destroys and recreates the view once committed,
     * so the list strings are reloaded in the new language. The title is reset separately because
     * the host activity owns it.
     */
    void refreshView () {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();        
        
        //Change Title
		FragmentActivity activity = getActivity();
		//Change Title of Master Activity
		if (activity instanceof CytaInfo_MainActivity) {
			CytaInfo_MainActivity mainActivity = (CytaInfo_MainActivity) activity;
			mainActivity.changeToolbarTitle(getString(R.string.channels));
		}
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() is set here unless onCreateView returned no view for want of a container.
		if (getView() == null) {
			super.onActivityCreated(savedInstanceState);
			return;
		}
		final ListView lv = (ListView) getView().findViewById(R.id.listview);
		super.onActivityCreated(savedInstanceState);
		// The three lists are parallel. Index i of each describes row i, and click positions
		// follow this order.
		ArrayList<String> header = new ArrayList<String>();
		ArrayList<String> contents = new ArrayList<String>();
		ArrayList<Integer> icons = new ArrayList<Integer>();
		header.add(getString(R.string.nownext));
		contents.add(getString(R.string.nownextcv));
		icons.add(R.drawable.tv);
		header.add(getString(R.string.schedule));
		contents.add(getString(R.string.schedulecv));
		icons.add(R.drawable.tv);
		lv.setAdapter(new Binding_cytavision_menu(getActivity(),header,contents,icons));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 @Override
			 public void onItemClick(AdapterView<?> parent,View clickedView, int position, long id) {
				switch (position) {
					case 0:
						//On Now Next
					       NowNextInit nowNext = new NowNextInit();
					       ((CytaInfo_MainActivity) getActivity()).performTransaction(nowNext, new String[] {"nownext",null},false);
						break;
					// Read at click time rather than on creation, so a flag stored after the view
					// was built is honoured.
					case 1: 
							//Schedule CHeck For Inited Channels !!!!!
							channelsinited = sharedPrefs.getBoolean(getString(R.string.channelsinited), false);
							//If the channels have been initialized
							if(channelsinited){
								//Go Ahead with normalSchedule
								//Initialize Categories ect
							    Fragment categories = new CytavisionTv_Categories();                              
							    //Change Fragment, add in Backstack
							    ((CytaInfo_MainActivity) getActivity()).performTransaction(categories, new String[] {"schedule",null},true);
							}else{
							  // Both a short toast and a dialog are shown, and the dialog tells
							  // the user to connect and rerun the app.
							  Toast toast = Toast.makeText(getActivity(), getString(R.string.appNotInitedyet), Toast.LENGTH_SHORT);
							  toast.show();
							  
							  AlertDialogManager alert = new AlertDialogManager();
			      			  alert.showAlertDialog(getActivity(), getString(R.string.appNotInited),
					  	      		getString(R.string.appNotInitedyet)+"\n"+
			      			  		getString(R.string.pleaseconn) +"\n"+
			      	                getString(R.string.runAppAgain),
			      	                false,getActivity(),false,true);
							}
						break;
					case 2: 
						/* Search Dialog */
						LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
						View promptView = layoutInflater.inflate(R.layout.searchdialog, null);
						AlertDialog.Builder searchDialogBuilder = new AlertDialog.Builder(getActivity());
						searchDialogBuilder.setTitle(getActivity().getString(R.string.searchtext));
						searchDialogBuilder.setView(promptView);
	 
						final EditText textsearch = (EditText) promptView.findViewById(R.id.searchText);
						// setup a dialog window
						searchDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(!textsearch.getText().toString().isEmpty()){
									
									String searchterm = textsearch.getText().toString();

								    SearchFragment searchclass = new SearchFragment();
	                                // Supply val input as an argument.
	                                Bundle args = new Bundle();
	                                args.putString("searchterm", searchterm);
	                                searchclass.setArguments(args);
	                                ((CytaInfo_MainActivity) getActivity()).performTransaction(searchclass, new String[] {"search",null},false);
								}else{
									//cancel Dialog
					    			dialog.cancel();
								}
							   }
							});
						searchDialogBuilder.setNegativeButton("Cancel",
							  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							  });
						// create an alert dialog
						AlertDialog mydialog = searchDialogBuilder.create();
						mydialog.show();
						break;
				 }
			 }
        });
	}
	
	/**
	 * Each activityStart here is matched by activityStop in onStop, so tracking follows this
	 * fragment's visible span.
	 */
	@Override
	    public void onStart() {
	        super.onStart();
	        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	@Override
	   public void onStop() {
	        super.onStop();
	        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

}
