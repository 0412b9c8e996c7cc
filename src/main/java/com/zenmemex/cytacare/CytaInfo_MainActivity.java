package com.zenmemex.cytacare;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.FaqParser;
import com.zenmemex.cytacare.helper.InitDataBase;
import com.zenmemex.cytacare.helper.MenuHelper;
import com.zenmemex.cytacare.helper.MyLocation;
import com.zenmemex.cytacare.helper.NavigationListViewAdapter;
import com.zenmemex.cytacare.helper.NavigationListViewItemModel;
import com.zenmemex.cytacare.helper.QuickPrefsActivity;
import com.zenmemex.cytacare.models.UpdateModel;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;
import java.util.Locale;
import java.util.Stack;

/**
 * Main Activity Class of the Application (CytaInfo+) <br>
 */
public class CytaInfo_MainActivity extends AppCompatActivity{

	boolean notifs_prefs, menuInited = false;
	DrawerLayout drawer;
	ListView navList = null;
	private MenuHelper menuHelper;
	private Boolean exitApp = false;
	/**
	 * Index into the parallel menuHelper name and class arrays. It starts on the same entry as
	 * HOME_PAGE_POSITION.
	 */
	private int selection = HOME_PAGE_POSITION;
	/**
	 * The two stacks are always pushed, popped and cleared together, so index i in one matches
	 * index i in the other.
	 */
	private final Stack<Fragment> mFragmentStack = new Stack<>();
	/**
	 * Each entry is {English title, other-language title}. When the second is null, the first is
	 * read as a string resource name.
	 */
	private final Stack<String[]> mFragmentStackNames = new Stack<>();
	private String[] classes = null;
	private SharedPreferences prefs = null;
	private boolean analytics;
	private Boolean opened = null, hasInit = true;
	private boolean notifs;
	private String language;
	private FrameLayout mDrawerFrame;
	private ProgressDialog mDialog;
    private double mylat, mylng;
	private MyLocation.LocationResult locationResult;
	private String oldlanguage;
	private final MyLocation myLocation = new MyLocation();
	private static final int HOMEID = android.R.id.home;
	private static final int HOME_PAGE_POSITION = 3;
	private static final String OPENED_KEY = "OPENED_KEY";
	private boolean initingCytaInfo = false;
	private boolean initedCytaInfo = false;
	public boolean rightMenuFavSelected = false;
	private NotificationCompat.Builder mBuilder = null;
	private NotificationManager mNotifyManager;
	private ActionBarDrawerToggle mDrawerToggle;
	private static final int LOCATION_PERMISSION = 200;
	int notificationId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerFrame = (FrameLayout)findViewById(R.id.left_drawer);
		navList = (ListView)findViewById(R.id.drawer);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Get prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		getPrefs();

		analytics = prefs.getBoolean(getString(R.string.allowdata), false);
		// Set Analytics status: opted out unless the user allows usage data
		GoogleAnalytics.getInstance(this).setAppOptOut(!analytics);

		if(getString(R.string.app_mode).equals(getString(R.string.dev_mode))){
			// Kill Analytics calls if in DEV mode
			GoogleAnalytics.getInstance(this).setDryRun(true);
		}

		// Seperate thread looking for user's location
		Thread location = new Thread(new Runnable() {
			public void run() {
				locationResult = new MyLocation.LocationResult() {
					@Override
					public void gotLocation(Location location) {
						if(location!=null){
							mylat = location.getLatitude();
							mylng = location.getLongitude();
						}
					}
				};
			}
		});
		location.start();

		// The constructor raises initingCytaInfo at once, so the lifecycle guards below treat the
		// activity as not ready until onPostExecute.
		InitCytaInfo cit = new InitCytaInfo(this);
	
		// menuHelper, the drawer toggle and the menu exist only after this task's onPostExecute.
		// Code reaching them earlier must keep to the init flags.
		cit.execute();
	} // End onCreate method
	
	/** After initialization, setup the navigation menu and drawer toggle */
	void createAndInitDrawers() {

		// Get the NavClasses of the Menu
		classes = menuHelper.getNav_Classes();
		_initMenu();
		mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_close, R.string.drawer_open) {
			public void onDrawerClosed(View view) {
				// Changes the Icon and Title
				supportInvalidateOptionsMenu();
				if( (opened != null) && (opened != true) ) {
					opened = true; // First time Menu is opened
					// Update Preference to know Menu was opened
					if(prefs != null){
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean(OPENED_KEY, opened); edit.apply();
					}
				}
			}
			public void onDrawerOpened(View drawerView) {
				// Changes the Icon and Title
				supportInvalidateOptionsMenu();
			}
		};
		// Set the drawer toggle as the DrawerListener
		drawer.addDrawerListener(mDrawerToggle);
		// Set the navigation drawer new behavior
		navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// selection must be set before changeFragment, which reads it to pick the name and
				// class.
				selection = position; drawer.closeDrawer(mDrawerFrame); changeFragment();
			}
		});
		// Display new Fragment based on selected option header
		changeFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if( (initedCytaInfo == true) && (initingCytaInfo == false) ) {
			mDrawerToggle.syncState();
		}
	}

	// Create Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the drawer is open, hide action items related to the content view
		if( (drawer != null) && (navList != null) ) {
            if (menu.findItem(R.id.action_settings) != null) {
                if (drawer.isDrawerOpen(mDrawerFrame)) {
                    (menu.findItem(R.id.action_settings)).setVisible(false);
                } else {
                    (menu.findItem(R.id.action_settings)).setVisible(true);
                }
            }

            if (menu.findItem(R.id.search) != null) {
                if (drawer.isDrawerOpen(mDrawerFrame)) {
                    (menu.findItem(R.id.search)).setVisible(false);
                } else {
                    (menu.findItem(R.id.search)).setVisible(true);
                }
            }

            if (menu.findItem(R.id.back) != null) {
                if (drawer.isDrawerOpen(mDrawerFrame)) {
                    (menu.findItem(R.id.back)).setVisible(false);
                } else {
                    (menu.findItem(R.id.back)).setVisible(true);
                }
            }

            if (menu.findItem(R.id.refresh) != null) {
                if (drawer.isDrawerOpen(mDrawerFrame)) {
                    (menu.findItem(R.id.refresh)).setVisible(false);
                } else {
                    (menu.findItem(R.id.refresh)).setVisible(true);
                }
            }

            if (menu.findItem(R.id.forward) != null) {
                if (drawer.isDrawerOpen(mDrawerFrame)) {
                    (menu.findItem(R.id.forward)).setVisible(false);
                } else {
                    (menu.findItem(R.id.forward)).setVisible(true);
                }
            }
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// Handle action clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(CytaInfo_MainActivity.this, QuickPrefsActivity.class);
			startActivity(intent);
		}
		if(item.getItemId() == HOMEID) { // Toggle Drawer from actionBar icon
			if(drawer.isDrawerOpen(mDrawerFrame)) { drawer.closeDrawer(mDrawerFrame);
			} else{ drawer.openDrawer(mDrawerFrame); }
		} // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
		return ( mDrawerToggle.onOptionsItemSelected(item) );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if(mDrawerToggle==null)return; mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void onPause() {
		super.onPause();
		// Kept on pause so onResume can tell whether the language was changed in the settings
		// screen.
		oldlanguage = prefs.getString("lang", "en");
		if( (initedCytaInfo == true) && (initingCytaInfo == false) && (drawer.isDrawerOpen(mDrawerFrame)) ) { // Close Menu
			drawer.closeDrawer(mDrawerFrame);
		}
	}

	public void onResume() {
		super.onResume();
		// Skipped while init runs. onPostExecute builds the menu itself with the current
		// preferences.
		if( (initedCytaInfo == true) && (initingCytaInfo == false) ) {
			final String newlanguage = prefs.getString(getString(R.string.app_language), "en");
			final boolean notifstatus = prefs.getBoolean(getString(R.string.get_notifications), true);
			final boolean analytics_stat = prefs.getBoolean(getString(R.string.allowdata), false);
			// Compare Current Notifications Status, if there is a change
			if (notifs != notifstatus)
				// Update Current_NotifsStatus in this Activity
				notifs = notifstatus;
			// Compare Current Analytics Status, if there is a change
			if (analytics != analytics_stat) {
				// Update Analytics Status in this Activity
				analytics = analytics_stat;
				GoogleAnalytics.getInstance(this).setAppOptOut(!analytics);
			}
			// The locale is set again and the menu labels rebuilt; fragments that track the
			// language rebuild their texts when they resume.
			if (!oldlanguage.equals(newlanguage)) {
				// Refresh the navigation menu if the user changed the language from Options
				if ((initedCytaInfo == true) && (initingCytaInfo == false)) {
					getPrefs();
					_initMenu();
				}
			}
		}
	}

	/* Change Fragment based on navigation menu choice */
	private void changeFragment() {
		//////////// It pops every Fragment from the stack /////////////
		/////////////////////////// plus the old one ///////////////////
		mFragmentStackNames.clear();
		// Choosing from the drawer drops all history, so the chosen entry becomes the only stack
		// entry.
		mFragmentStack.clear();
		exitApp = false;
		// Get the Titles of the Menu
		String[] nav_names = menuHelper.getNav_Names();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle data = new Bundle();
		Fragment fragment = null;
		// Both entries get the last known coordinates, or 0.0 and 0.0 if no fix has arrived yet.
		if( (nav_names[selection].equals(getString(R.string.findus))) || (nav_names[selection].equals(getString(R.string.wifispots))) ) {
			data.putDouble("mylatnow", mylat);
			data.putDouble("mylngnow", mylng);
		}
		fragment = Fragment.instantiate(CytaInfo_MainActivity.this, classes[selection], data);
		String[] titles = new String[2];

		if (nav_names[selection].equals("CytaInfo+")) {
			titles[0] = "CytaInfo+";
			titles[1] = "CytaInfo+";
		} else {
			titles[0] = nav_names[selection];
			titles[1] = null;
		}

		String title = nav_names[selection];
		// Do not save StackHistory for TV, Find Us or WiFi Spots Fragment
		if( (title != null) && (!title.equals(getString(R.string.cytavision_txt))) &&
				(!title.equals(getString(R.string.findus))) && (!title.equals(getString(R.string.wifispots))) ) {
			mFragmentStackNames.push(titles);
			mFragmentStack.push(fragment);
		}
		transaction.replace(R.id.main, fragment);
		// Can run from onPostExecute after state is saved. Plain commit() would then throw
		// IllegalStateException.
		transaction.commitAllowingStateLoss();
		// Set the title of the action bar from navigation menu
		changeToolbarTitle(title);
	}
	
	/* Lets child fragments perform transactions through the activity's fragment stack */
	@SuppressWarnings("deprecation")
	public void performTransaction(Fragment new_fragment, String[] titles, Boolean addFragment) {
		exitApp = false;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(addFragment) {
			mFragmentStackNames.push(titles);
			mFragmentStack.push(new_fragment);
		}
		// Title Check
		if(titles[1] == null)
			changeToolbarTitle( (String) getResources().getText(getResources().getIdentifier(titles[0], "string", getPackageName())) );
		else if(prefs.getString("lang", "en").equals("en"))
			changeToolbarTitle(titles[0]); else changeToolbarTitle(titles[1]);
		transaction.replace(R.id.main, new_fragment);
		// Can run from onPostExecute (a notification's screen) after state is saved, like
		// changeFragment.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		if(drawer.isDrawerOpen(mDrawerFrame)) {
			// Close Menu
			drawer.closeDrawer(mDrawerFrame);
			return;
		} else {
			// Two or more entries: drop the current one and show the one below it.
			if(mFragmentStack.size() >= 2){ // Not the Home Fragment in stack
				mFragmentStack.pop(); mFragmentStackNames.pop(); // Pop The Old One
				Fragment fragment = mFragmentStack.peek();
				String[] titles = mFragmentStackNames.peek();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.main, fragment);
				transaction.commit(); exitApp = false;
				// The title the entry showed when opened (as performTransaction sets it): without a
				// second text, the string resource named by the first, or the first text itself (a
				// menu name); otherwise the text of the current language.
				String title = titles[0];
				if(titles[1] != null) { if(!prefs.getString("lang", "en").equals("en")) title = titles[1]; }
				else if(title != null) {
					int resourceID = getResources().getIdentifier(title, "string", getPackageName());
					if(resourceID != 0) title = (String) this.getResources().getText(resourceID);
				}
				if(title == null || title.length() <= 0) title = getString(R.string.app_name);
				// Set the title of the action bar from hidden navigation menu
				changeToolbarTitle(title);
			} else {
                // Exactly one entry: reload the home entry. Home is not kept in the stack, so this
                // leaves the stack empty and the next Back warns before exiting.
                if (mFragmentStack.size() > 0 ){
                    // Go on Home Fragment
                    selection = HOME_PAGE_POSITION;
                    changeFragment();
                } else {
                    // Empty stack: the first Back only warns, the second finishes. Any transaction
                    // resets exitApp, so the two presses must be consecutive.
                    if (!exitApp){
                        // Back key pressed once more to kill the application
                        Toast.makeText(this, "Press Back again to exit", Toast.LENGTH_SHORT).show();
                        exitApp = true;
                    } else {
                        this.finish();
                    }
                }
			}
		}
	}

	/** Method to Initiate the navigation Menu */
	private void _initMenu() {
		NavigationListViewAdapter navAdapter = new NavigationListViewAdapter(getApplicationContext());
		// Get the Titles of the Menu
		String[] nav_names = menuHelper.getNav_Names(); int count = 0;
		// Get the Icons of the Menu
		String[] drawableMenu = menuHelper.getMenu_Icons();
		// Fill up the Left Navigation Menu
		for (String title : nav_names) {
			// Get the drawable id of the icon
			int icon_id = getResources().getIdentifier(drawableMenu[count], "drawable", getPackageName());
			// Add new Menu item to the Navigation Menu
			navAdapter.addItem(new NavigationListViewItemModel(title, icon_id)); count++;
		}
        if(navList != null) {
            navList.setAdapter(navAdapter);
        }
		menuInited = true;
	}// End _initMenu

	/** Method to Get Notifications, Locale Bundle and Boolean from Preferences */
	void getPrefs() {
		notifs_prefs = prefs.getBoolean(getString(R.string.get_notifications), true);
		language = prefs.getString("lang", "en");
		
		// Only "gr" selects Greek. Any other stored value, including a missing one, falls back to
		// English.
		if(language.equals("gr")) { // Set locale to greek
			Locale locale = new Locale("gr"); Locale.setDefault(locale);
			Configuration config = new Configuration(); config.locale = locale;
			// Only strings read after this call use the new locale. getPrefs therefore runs before
			// any menu texts are loaded.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else { // Set locale to english
			Locale locale = new Locale("en"); Locale.setDefault(locale);
			Configuration config = new Configuration(); config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}// End getPrefs

	/** Try find user's current location only when needed */
	void findCurrentLocation() {
		// Location is requested as soon as either permission is granted. Only FINE is asked for
		// when both are missing.
		if ( (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ) {
			// The answer arrives in onRequestPermissionsResult, which retries this method. On
			// denial nothing happens and the coordinates stay 0.0.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
		}
		else{ // Request online location
			myLocation.getLocation(this, locationResult);
		}
	}// End findCurrentLocation

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (LOCATION_PERMISSION == requestCode && (grantResults.length > 0)
				&& (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
			findCurrentLocation();
		}
	}// End onRequestPermissionsResult

	/** Method to ease Toolbar Title changes from both contexts, such as Right and Left Menu */
	public void changeToolbarTitle(String name){
		// Set the title of the ActionBar
		if(name != null) { getSupportActionBar().setTitle(name); }
	}// End changeToolbarTitle

	void clearApplicationData(Context context) {
		File cacheDirectory = context.getCacheDir();
		// The parent of the cache directory is the app's data directory. Every entry under it is
		// removed, including preferences and databases.
		File applicationDirectory = new File(cacheDirectory.getParent());
		if (applicationDirectory.exists()) {
			String[] fileNames = applicationDirectory.list();
			for (String fileName : fileNames) {
				deleteDir(new File(applicationDirectory, fileName));
			}
		}
	}// End clearApplicationData

	private boolean deleteDir(File dir) {
		if (dir!=null && dir.isDirectory()) {
			String[] children = dir.list();
			// Depth first: children go before their directory. The first child that fails stops
			// the rest of this directory.
			for (String aChildren : children) {
				boolean success = deleteDir(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
		}// The directory is now empty so delete it
		// Ignore GoogleAnalytics Files
		if (dir.getName().contains("google_analytics") ) {
			return true;
		}
		return dir.delete();
	}// End deleteDir

	private void showDialog() {
		if(mDialog == null) { return; }
		// Show and dismiss failures, for example when the window is gone, are only logged so that
		// init goes on.
		try { mDialog.show();
		} catch (Exception e) { e.printStackTrace(); }
	}// End showDialog

	private void dismissDialog() {
		if( (mDialog != null) && (mDialog.isShowing()) ) {
			try { mDialog.dismiss();
			} catch (Exception e) { e.printStackTrace(); }
		}
	}// End dismissDialog

	/** Initializes CytaInfo+ */
	private class InitCytaInfo extends AsyncTask<String, String, String> {

		final Context mContext;
		boolean resetMode;

		InitCytaInfo(Context ctx) {
			mContext = ctx;
			initingCytaInfo = true;
			initedCytaInfo = false;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			mDialog.setMessage(values[0]);
		}// End onProgressUpdate

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			mDialog = new ProgressDialog(CytaInfo_MainActivity.this);
			mDialog.setCancelable(false); mDialog.setCanceledOnTouchOutside(false);
			resetMode = prefs.getBoolean(getString(R.string.resetdata), false);
			// The confirmation is only shown here. doInBackground still runs at once, returns
			// early because resetMode is set, and onPostExecute builds the menus while this alert
			// is up.
			if(resetMode) {
				final AlertDialog alert = new AlertDialog.Builder(CytaInfo_MainActivity.this).create();
				alert.setTitle(getString(R.string.reset_data));
				alert.setMessage(getString(R.string.resetdatasummary_off) + "\n\n" + getString(R.string.areusure));
				alert.setIcon(R.drawable.cyta_logo_white);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i("logatag", "Reset Data Running..");
						alert.dismiss();
						mDialog = new ProgressDialog(CytaInfo_MainActivity.this);
						mDialog.setMessage(getString(R.string.resetting_wait));
						showDialog();
						// These three values are read before clear(), because afterwards they
						// would be lost.
						String lang = prefs.getString(getString(R.string.app_language), "en");
						boolean opened = prefs.getBoolean(OPENED_KEY, true);
						boolean tourTaken = prefs.getBoolean(getString(R.string.helpTourTaken), false);
						// Clear all Preferences
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						// clear() also removes resetdata and firstrun. The restarted task
						// therefore runs in normal mode and does a full first-run init.
						editor.clear(); editor.commit();
						Log.i("logatag", "SharedPreferences Deleted");
						// Clear All Application's Files & Data
						clearApplicationData(getBaseContext());
						Log.i("logatag", "ApplicationData Deleted");
						// Ensure a few settings are preserved
						prefs.edit().putString(getString(R.string.app_language), lang).commit();
						prefs.edit().putBoolean(OPENED_KEY, opened).commit();
						prefs.edit().putBoolean(getString(R.string.helpTourTaken), tourTaken).commit();
						// Delete External Directory Of The App from Android/data Folder
						try{
							// getExternalFilesDir returns null when external storage is
							// unavailable. The NPE from getPath is then caught below.
							File dir = new File(getExternalFilesDir(null).getPath());
							if (dir!=null && dir.isDirectory()) {
								deleteDir(dir);
								Log.i("logatag", "ExternalFiles Directory Deleted");
							}
						} catch (Exception e){ Log.e("logatag", "Fail to clear ExternalFiles Directory " + e.getMessage()); }
						AQUtility.cleanCacheAsync(CytaInfo_MainActivity.this); // Delete Images from cache Directory
						dismissDialog();
						// A fresh task is needed because an AsyncTask instance can be executed
						// only once.
						InitCytaInfo c = new InitCytaInfo(mContext); c.execute("");
					}
				});
				alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Ensure resetData is false, only if the user clicked Reset Data First
						prefs.edit().putBoolean(getString(R.string.resetdata), false).apply();
						Toast.makeText(getApplicationContext(), getString(R.string.canceled), Toast.LENGTH_SHORT).show();
					}
				});
				alert.show();
			} // Do Nothing if Reset Data was not clicked
			Boolean firstrun = prefs.getBoolean(getString(R.string.firstrun), true);
			if(firstrun) { // Show Notification Only on First Run
				// Resets the update timers so that every update object runs on this pass.
				UpdateModel.resetAllTimers(); // Set Update for Init All The DataBases
				mDialog.setMessage(getString(R.string.initing_wait));
				showDialog();
				mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mBuilder = new NotificationCompat.Builder(CytaInfo_MainActivity.this);
				mBuilder.setContentTitle(getString(R.string.initializing)).setContentText(getString(R.string.initing_wait))
						.setSmallIcon(R.drawable.icon);
				final Intent notifyIntent = new Intent(CytaInfo_MainActivity.this, CytaInfo_MainActivity.class);
				notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				final PendingIntent notifyResultIntent = PendingIntent.getActivity(CytaInfo_MainActivity.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The notification id is the icon resource id. The same id is needed for later
				// progress updates and for cancel in onPostExecute.
				mBuilder.setContentIntent(notifyResultIntent); notificationId = R.drawable.icon;
				// Progress starts at 1 and grows by 10 for each update object. For example, after
				// 6 objects the bar shows 61, and it is then set to 100 after the loop.
				mBuilder.setProgress(100, 1, false); // Set Icon Progress
				mNotifyManager.notify(notificationId , mBuilder.build());
			} else { // If already ran, just show a ProgressDialog Instead
				mDialog.setMessage(getString(R.string.updating_wait));
				showDialog();
			}
		}// End onPreExecute

		@SuppressWarnings("null")
		@Override
		protected String doInBackground(String... params) {

			final Context context = getApplicationContext();
			InitDataBase idb = new InitDataBase(context);
			DataBaseHelper db = new DataBaseHelper(context);
			int operations = 1;

			if(resetMode) {
				// No need to fill DB when we are on Reset Mode
				return "COMPLETE!";
			}

			db.openDataBase();
			for(UpdateModel update_now : UpdateModel.getUpdateObjects()){
				// mBuilder is only created on the first-run path, so later launches show just the
				// dialog.
				if(mBuilder != null) { mBuilder.setProgress(100, operations += 10, false);
					// Set Icon Progress
					mNotifyManager.notify(notificationId , mBuilder.build());
				}
				if(update_now.needUpdate()) {
					if(update_now.name.equals("wifiinited")) {
                        // publishProgress forwards the text to onProgressUpdate on the UI thread,
                        // where the dialog message changes.
                        publishProgress(getString(R.string.adding_wifi)); // Update ProgressDialog
                        try {
                            File dir = new File(getExternalFilesDir(null).getPath());
                            if (dir != null && dir.isDirectory()) {
                                // Old WiFi logos are removed before the table is refilled. On a
                                // first run the folder may not exist yet, which lands in the catch
                                // below.
                                File logoFolder = new File(getExternalFilesDir(null).getPath() + "/" + getString(R.string.wifilogopath));
                                if (logoFolder != null && logoFolder.isDirectory()) {
                                    deleteDir(logoFolder);
                                    Log.i("logatag", "ExternalFiles Directory for WifiLogos Deleted");
                                    Log.i("logatag", "ExternalFiles Directory: " + logoFolder.getAbsolutePath());
                                }
                            }
                        } catch (Exception e) {
                            Log.e("logatag", "Fail to clear ExternalFiles Directory for WifiLogos , errMsg: " + e.getMessage());
                            Log.e("logatag", "If you are on FirstRun this is normal");
                        }
						int result = idb.filltblWifi(db);
						// Only a positive result marks this update as done. Zero or negative keeps
						// it pending and sets hasInit false.
						if(result > 0){
							prefs.edit().putBoolean(getString(R.string.wifiinited), true).apply();
							update_now.updatedSuccessfully();
						}
						else {
							hasInit = false;
							// A result below -1 means the local xml was used. It still counts as
							// not done, so the online source is tried again next time.
							if(result < -1) {
								Log.i("logatag", "Wifi Hot Spots Inited from local xml");
								Log.i("logatag", "Will keep trying to Init them from online xml until we succeed");
							}
						}
					}
					else if(update_now.name.equals("findusinited")) {
						publishProgress(getString(R.string.adding_cytashops));
						int result = idb.filltblFindUsParse(db);
						if(result > 0){
							prefs.edit().putBoolean(getString(R.string.findusinited), true).apply();
							update_now.updatedSuccessfully();
						}
						else{ hasInit = false; }
					}
					else if(update_now.name.equals("channelsinited")) {
						publishProgress(getString(R.string.adding_channels));
						try {
							File dir = new File(getExternalFilesDir(null).getPath());
							if (dir!=null && dir.isDirectory()) {
								File logoFolder = new File(getExternalFilesDir(null).getPath() + "/" +
										getString(R.string.channellogopath));
								if (logoFolder!=null && logoFolder.isDirectory()) { deleteDir(logoFolder); }
                            }
						} catch (Exception e) { e.printStackTrace(); }
						// Keep Previous Favorite Choices in Database: read them (getCount fills the
						// cursor) before the fill replaces the rows
						Cursor favcurs = db.getFavoriteChannels(); favcurs.getCount();
						int result = idb.filltblChannels(db);
						if(result > 0){
							if( (favcurs != null) && (favcurs.getCount() != 0) ) {
								int counter = 0;
								// Re-marking favourites runs in one transaction. If it throws,
								// endTransaction runs without setTransactionSuccessful and none of
								// the marks are kept.
								db.myDataBase.beginTransaction();
								try {
									// looping through all rows and making favorite
									if (favcurs.moveToFirst()) {
										while (!favcurs.isAfterLast()) {
											String serviceId = favcurs.getString(favcurs.getColumnIndex("serviceId"));
											db.addToFavoritesChannel(serviceId); counter++; favcurs.moveToNext();
										}
									}
									db.myDataBase.setTransactionSuccessful();
								} catch (Exception e) {
									Log.e("logatag", "Error: Unable to preserve Favorite Channels");
								} finally {
									db.myDataBase.endTransaction();
									// counter counts rows attempted, so it can be non-zero even
									// when the transaction was rolled back.
									Log.i("logatag", counter + " Channels preserved as Favorite and Updated in DB");
								}
							}
							prefs.edit().putBoolean(getString(R.string.channelsinited), true).apply();
							update_now.updatedSuccessfully();
						}
						else{ hasInit = false; }
					}
					else if(update_now.name.equals("sportsinited")) {
						publishProgress(getString(R.string.adding_sports));
						int result = idb.filltblSports(db);
						if(result > 0){
							prefs.edit().putBoolean(getString(R.string.sportsinited), true).apply();
							update_now.updatedSuccessfully();
						}
						else{ hasInit = false; }
					}
					else if(update_now.name.equals("moviesinited")) {
						publishProgress(getString(R.string.adding_movies));
						// Keep Previous Fav_Movies Choices in Database, read before the fill
						Cursor favcurs = db.getFavoriteMovies(); favcurs.getCount();
						int result = idb.filltblMovies(db);
						if(result > 0){
							if( (favcurs != null) && (favcurs.getCount() != 0) ) {
								int counter = 0;
								db.myDataBase.beginTransaction();
								try {
									// looping through all rows and making favorite
									if (favcurs.moveToFirst()) {
										while (!favcurs.isAfterLast()) {
											String photo = favcurs.getString(favcurs.getColumnIndex("Photo"));
											db.addToFavoritesMovie(photo); counter++; favcurs.moveToNext();
										}
									}
									db.myDataBase.setTransactionSuccessful();
								} catch (Exception e) {
									Log.e("logatag", "Error: Unable to preserve Favorite Movies");
								} finally {
									db.myDataBase.endTransaction();
									Log.i("logatag", counter + " Movies preserved as Favorite and Updated in DB");
								}
							}
							prefs.edit().putBoolean(getString(R.string.moviesinited), true).apply();
							update_now.updatedSuccessfully();
						}
						else{ hasInit = false; }
					}
					else if(update_now.name.equals("faqinited")){ // This is inited from FaqParser
						publishProgress(getString(R.string.adding_faq));
						(new FaqParser(getApplicationContext())).execute(); // Parse FAQ
						update_now.updatedSuccessfully();
					}
				} // End needUpdate()
			} // End for
			// Closed only after every update object has been processed, since all fill calls share
			// this handle.
			db.close();
			if(mBuilder != null) { mBuilder.setProgress(100, 100, false);
				// Set Icon Progress
				mNotifyManager.notify(notificationId , mBuilder.build());
			}

			return "COMPLETE!";
		}// End doInBackground

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			// mBuilder is non-null only if a first-run notification was posted, so cancel uses the
			// same id.
			if(mBuilder != null) { mNotifyManager.cancel(notificationId); }
			if(result.equals("FAILED!!!")) { // FAILED TO INIT APPLICATION
				final AlertDialog alert = new AlertDialog.Builder(CytaInfo_MainActivity.this).create();
				alert.setTitle(getString(R.string.appFailed));
				alert.setMessage(getString(R.string.appFailedMsg));
				alert.setCancelable(false); alert.setIcon(R.drawable.fail);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss(); CytaInfo_MainActivity.this.finish(); }
				});
				alert.show();
			} else { // INIT MENUS IF INIT IS SUCCESSFULL
				menuHelper = new MenuHelper(getApplicationContext());
				notifs = prefs.getBoolean(getString(R.string.get_notifications), true);
				findCurrentLocation(); // Complete Init Finding Current Location
				createAndInitDrawers(); // Fill the Menus
				// Must follow createAndInitDrawers, which creates mDrawerToggle. onPostCreate
				// skipped this step while init was running.
				mDrawerToggle.syncState();
				boolean firstrun = prefs.getBoolean(getString(R.string.firstrun), true);
				if(!hasInit) { // INIT OR UPDATE DB FAILED
					Log.e("logatag", "CytaInfo+ Initialization Failed");
					Toast.makeText(mContext, getString(R.string.initFailed), Toast.LENGTH_LONG).show();
				} else if( (hasInit) && (firstrun) ) { // INIT/UPDATE DB SUCCEEDED
					Log.i("logatag", "CytaInfo+ Initialization Finished Succesfully");
					prefs.edit().putBoolean(getString(R.string.firstrun), false).apply();
					prefs.edit().putBoolean(getString(R.string.resetdata), false).apply();
				}
			}
			// Set only after the drawers exist, because onPause and onResume touch the drawer when
			// these flags allow it.
			initingCytaInfo = false; initedCytaInfo = true;
			// Check if we have notification to pass as fragment
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getBoolean("has_notification", false)) {
				Notification_Fragment nf = new Notification_Fragment();
				Bundle data = new Bundle();
				String title = extras.getString("title", getString(R.string.app_name));
				data.putString("title", title);
				data.putString("body", extras.getString("body", "")); nf.setArguments(data);
				// Both slots hold the same text, so performTransaction shows it unchanged in
				// either language.
				String[] titles = new String[]{title, title}; // Set Title for Notification Fragment Opened from Message
				// Pushed above the entry added by createAndInitDrawers, so Back returns to that
				// fragment.
				performTransaction(nf, titles, true); // Special Transaction
			}
		}// End onPostExecute

	}// End InitCytaInfo Background Class

} // End CytaInfo_MainActivity class
