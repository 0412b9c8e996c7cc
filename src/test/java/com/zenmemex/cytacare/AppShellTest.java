/*
 * Robolectric tests that drive the main activity as a user would: the drawer and Back, the
 * settings screen, the reset prompt at start, the web pages, the usage page, push notifications
 * and messaging topics. Each test seeds shared preferences, files or shadow services first, then
 * starts the activity through AppHost and acts through the private helpers. Every helper that acts
 * runs AppHost.idle() afterwards, so queued work finishes before the next assertion. Results are
 * read back from the fragment in R.id.main, the default shared preferences and the shadows of
 * dialogs, toasts, web views and notifications.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zenmemex.cytacare.fcm.MyFirebaseMessagingService;
import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.QuickPrefsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import host.AppHost;

/** J2 drawer and Back, J3 settings, J4 reset, J15 web pages, J16 usage, J17 push: the app's shell, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	/**
	 * The application context. prefs is its default shared preferences, the same store the
	 * settings screen writes and the activity reads, so tests seed and check settings through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@After
	public void forgetDatabaseFile() {
		// One test points FirebaseDatabase at a JSON file through this property. Clearing it keeps
		// that file from leaking into later tests, and the forum fallback test needs no file to be
		// set.
		System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
	}

	@Test
	public void drawerRowsOpenTheirScreensAndBackWalksHistoryThenExits() {
		CytaInfo_MainActivity activity = AppHost.start();
		List<String> rows = AppHost.drawerEntries(activity);
		// The order must match the drawer rows, because row i is expected to open screens[i];
		// rows.get(6) below is More for the same reason.
		Class<?>[] screens = { MyCyta.class, FindUs_Tabs_Frag.class, WifiSpots_Tabs_Frag.class, Cytavision.class,
				Forum_Fragment.class, ContactUs_Tabs_Frag.class, MoreFragment.class };
		for (int i = 0; i < screens.length; i++) {
			openRow(activity, rows.get(i));
			// The screen can change after the click has been handled, so the test polls for the
			// expected fragment instead of checking it once.
			waitForScreen(activity, screens[i]);
			assertEquals(rows.get(i), AppHost.toolbarTitle(activity));
		}

		// More -> usage; Back walks back to More, then to the TV home, where it warns once and then exits.
		openMore(activity, R.id.miu);
		assertEquals(activity.getString(R.string.miu), AppHost.toolbarTitle(activity));
		pressBack(activity);
		assertTrue(screen(activity) instanceof MoreFragment);
		assertEquals(rows.get(6), AppHost.toolbarTitle(activity));
		pressBack(activity);
		assertTrue(screen(activity) instanceof Cytavision);
		assertEquals(activity.getString(R.string.cytavision_txt), AppHost.toolbarTitle(activity));
		// On the home screen the first Back only shows the warning toast and leaves the activity
		// running.
		pressBack(activity);
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A screen opened after the warning: back home, Back warns again instead of exiting.
		openRow(activity, rows.get(1));
		waitForScreen(activity, FindUs_Tabs_Frag.class);
		pressBack(activity);
		assertTrue(screen(activity) instanceof Cytavision);
		// Opening a screen after the warning resets it, so this Back on home warns again and only
		// the next one finishes the activity.
		pressBack(activity);
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsKeepChoicesAndNewLanguageShowsInDrawerAndScreen() {
		// launch returns the controller rather than a started activity, so the test can stop the
		// same instance while settings is in front and restart it afterwards.
		ActivityController<CytaInfo_MainActivity> main = AppHost.launch(null);
		CytaInfo_MainActivity activity = main.get();
		assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut()); // usage data not allowed yet
		openRow(activity, "More");
		// Settings is the options menu's one item.
		assertEquals(1, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickPrefsActivity.class.getName(), settings.getComponent().getClassName());
		// The main activity is paused and stopped as it would be behind the settings screen; the
		// later restart and resume are what make it reread the stored choices.
		main.pause().stop();

		ActivityController<QuickPrefsActivity> screen = Robolectric.buildActivity(QuickPrefsActivity.class, settings).setup();
		ListView list = screen.get().getListView();
		// Row 0 is the language list; clicking it opens an alert whose list has Greek at position
		// 1, and picking that row stores "gr".
		clickRow(list, 0);
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Greek", languages.getListView().getAdapter().getItem(1).toString());
		languages.getListView().performItemClick(null, 1, 1);
		// Rows 1 to 3 are toggled once each, so each flips from its default, which the four
		// assertions below check under their keys.
		for (int row = 1; row <= 3; row++) {
			clickRow(list, row); // notifications off, usage data on, reset data on
		}
		screen.pause().stop().destroy();
		// Stored under the keys the rest of the app reads.
		assertEquals("gr", prefs.getString("lang", null));
		assertFalse(prefs.getBoolean("get_notifications", true));
		assertTrue(prefs.getBoolean("allowdata", false));
		assertTrue(prefs.getBoolean("resetdata", false));

		// Restarting and resuming make the activity apply the new language to the drawer labels
		// and the visible More screen, and apply allowdata so analytics is no longer opted out.
		main.restart().resume();
		AppHost.idle();
		assertEquals(Arrays.asList("MyCyta", "Βρείτε μας", "Σημεία Wi-Fi", "Τηλεόραση Cytavision", "Φόρουμ", "Επικοινωνία",
				"Περισσότερα"), AppHost.drawerEntries(activity));
		assertEquals("Περισσότερα", AppHost.toolbarTitle(activity));
		assertEquals("Χρήση κινητού διαδικτύου", text(screen(activity), R.id.miu));
		assertFalse(GoogleAnalytics.getInstance(activity).getAppOptOut());
	}

	@Test
	public void resetAsksAtNextStartAndYesClearsAllButLanguageThenInitsAgain() throws Exception {
		// The stored state of a user who ticked reset: Greek, usage data allowed, firstrun false.
		// At start the activity then asks about the reset, in Greek.
		prefs.edit().putString("lang", "gr").putBoolean("resetdata", true).putBoolean("allowdata", true)
				.putBoolean("firstrun", false).commit();
		// A file in the app's files directory and an extra movie row are the data the reset must
		// delete; both are checked again at the end.
		File notes = new File(app.getFilesDir(), "notes.txt");
		assertTrue(notes.createNewFile());
		DataBaseHelper db = new DataBaseHelper(app);
		db.openDataBase();
		db.myDataBase.execSQL("INSERT INTO tblMovies (Title) VALUES (?)", new Object[] { "Old Movie" });
		db.close();

		CytaInfo_MainActivity activity = AppHost.start();
		AlertDialog ask = showingAlert();
		assertEquals("Επαναφορά δεδομένων", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// The new init shows its progress dialog until it is done.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Runs queued work for up to 120 seconds until the init's progress dialog is gone; the
		// assertion after the loop fails if the time ran out first.
		for (long end = System.currentTimeMillis() + 120000; progress.isShowing() && System.currentTimeMillis() < end;) {
			AppHost.idle();
		}
		assertFalse(progress.isShowing());

		// The reset keeps only the language: allowdata is removed, resetdata ends false, and
		// findusinited is set again because the init runs after the reset.
		assertEquals("gr", prefs.getString("lang", null));
		assertFalse(prefs.contains("allowdata"));
		assertFalse(prefs.getBoolean("resetdata", false));
		assertTrue(prefs.getBoolean("findusinited", false)); // filled again from the bundled shops
		assertFalse(notes.exists());
		db = new DataBaseHelper(app);
		db.openDataBase();
		Cursor old = db.myDataBase.rawQuery("SELECT _id FROM tblMovies WHERE Title = ?", new String[] { "Old Movie" });
		assertEquals(0, old.getCount());
		old.close();
		db.close();
		assertEquals("Βρείτε μας", AppHost.drawerEntries(activity).get(1));
	}

	@Test
	public void resetCancelledUnticksItAndKeepsData() {
		// The same start state with the default language; this time the No button is pressed.
		prefs.edit().putBoolean("resetdata", true).putBoolean("allowdata", true).putBoolean("firstrun", false).commit();
		CytaInfo_MainActivity activity = AppHost.start();
		showingAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(activity.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
		// A cancelled reset clears the reset tick but leaves the other settings, such as
		// allowdata, untouched.
		assertFalse(prefs.getBoolean("resetdata", true));
		assertTrue(prefs.getBoolean("allowdata", false));
	}

	@Test
	public void webPagesLoadTheirAddressesAndBackStepsThroughTheirHistory() throws Exception {
		// Writes a small database file holding url.forum and points FirebaseDatabase at it, so the
		// forum page should load that address instead of its bundled one.
		File database = File.createTempFile("firebase", ".json");
		FileOutputStream out = new FileOutputStream(database);
		out.write("{\"url\": {\"forum\": \"https://www.northwind.example/community\"}}".getBytes("UTF-8"));
		out.close();
		System.setProperty(FirebaseDatabase.FILE_PROPERTY, database.getPath());
		CytaInfo_MainActivity activity = AppHost.start();

		openRow(activity, "MyCyta");
		String home = activity.getString(R.string.myCytaUrl);
		assertEquals(home, page(activity).getLastLoadedUrl());
		// The user follows two links; each Back goes one page back, then leaves the screen.
		page(activity).pushEntryToHistory(home);
		page(activity).pushEntryToHistory(home + "/bills");
		page(activity).pushEntryToHistory(home + "/bills/march");
		pressBack(activity);
		assertEquals(home + "/bills", webView(activity).getUrl());
		pressBack(activity);
		assertEquals(home, webView(activity).getUrl());
		pressBack(activity);
		assertTrue(screen(activity) instanceof Cytavision);

		openRow(activity, "Forum");
		assertEquals("https://www.northwind.example/community", page(activity).getLastLoadedUrl());

		// Webmail is reached from the More screen, so its last Back returns to More instead of to
		// home.
		openMore(activity, R.id.webmail);
		assertTrue(screen(activity) instanceof WebMail_Fragment);
		assertEquals("Webmail", AppHost.toolbarTitle(activity));
		String webmail = activity.getString(R.string.webmail_url);
		assertEquals(webmail, page(activity).getLastLoadedUrl());
		page(activity).pushEntryToHistory(webmail);
		page(activity).pushEntryToHistory(webmail + "inbox");
		pressBack(activity);
		assertEquals(webmail, webView(activity).getUrl());
		pressBack(activity);
		assertTrue(screen(activity) instanceof MoreFragment);
	}

	@Test
	public void forumUsesBundledAddressWhenDatabaseFailsAndOfflineShowsConnectionAlert() {
		CytaInfo_MainActivity activity = AppHost.start(); // no database file: the read is cancelled
		openRow(activity, "Forum");
		assertEquals(activity.getString(R.string.cytaForumUrl), page(activity).getLastLoadedUrl());
		pressBack(activity);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, and both Wi-Fi and mobile reported disconnected, make the app treat
		// itself as offline. The forum then loads nothing and shows the connection alert, whose
		// positive button goes back home.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		openRow(activity, "Forum");
		assertNull(page(activity).getLastLoadedUrl());
		AlertDialog alert = showingAlert();
		assertEquals(activity.getString(R.string.connerr), shadowOf(alert).getTitle().toString());
		assertEquals(activity.getString(R.string.pleaseconn), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(screen(activity) instanceof Cytavision);
	}

	@Test
	public void usageShowsOperatorsPageOnlyOnItsMobileData() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is the active network and the operator name is set on the shadow telephony
		// manager; the usage page checks both.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		CytaInfo_MainActivity activity = AppHost.start();
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkOperatorName("CYTAMOBILE-VODAFONE");

		openMore(activity, R.id.miu); // on Wi-Fi
		// On Wi-Fi the usage screen shows the alert text and loads no page.
		assertEquals(activity.getString(R.string.miualert), text(screen(activity), R.id.alert));
		assertNull(page(activity).getLastLoadedUrl());

		pressBack(activity);
		// With mobile data active and the expected operator name, the next tap shows the web view
		// and loads the operator's page.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		screen(activity).getView().findViewById(R.id.miu).performClick();
		assertEquals(View.VISIBLE, webView(activity).getVisibility());
		assertEquals(activity.getString(R.string.cytamobileUrl), page(activity).getLastLoadedUrl());

		pressBack(activity);
		// With another operator name on mobile data, the tap shows the alert again.
		shadowOf(phone).setNetworkOperatorName("Other Mobile");
		screen(activity).getView().findViewById(R.id.miu).performClick();
		assertEquals(View.VISIBLE, screen(activity).getView().findViewById(R.id.alert).getVisibility());
	}

	@Test
	public void pushMessageNotificationOpensAppOnItsTitleAndBody() throws Exception {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// onMessageReceived is called directly with a message built from a title and a body, as
		// the service would receive it.
		service.onMessageReceived(new RemoteMessage("Works tonight", "Service stops from 23:00 to 01:00."));
		Notification shown = onlyNotification(service);
		assertEquals("Works tonight", shadowOf(shown).getContentTitle().toString());

		// Sending the content intent starts an activity; the intent it started is read from the
		// application shadow and used to launch the main activity.
		shown.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CytaInfo_MainActivity activity = AppHost.launch(opened).get();
		assertTrue(screen(activity) instanceof Notification_Fragment);
		assertEquals("Works tonight", AppHost.toolbarTitle(activity));
		assertEquals("Works tonight", text(screen(activity), R.id.title));
		assertEquals("Service stops from 23:00 to 01:00.", text(screen(activity), R.id.body));
		pressBack(activity);
		assertTrue(screen(activity) instanceof Cytavision);

		// Sent to the background before its start-up work ends, the app opens the message when it comes back.
		final CountDownLatch hold = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocked task holds back every AsyncTask
		// queued after it, including the activity's start-up work, until the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { // the start-up work waits behind this
			public void run() {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		// The activity is set up, then paused and stopped while its start-up work is still held,
		// as when the user leaves the app at once.
		ActivityController<CytaInfo_MainActivity> later = Robolectric.buildActivity(CytaInfo_MainActivity.class, opened).setup().pause().stop();
		// Releasing the latch lets the held start-up work finish while the activity is stopped;
		// waitForStartUp waits for it before the activity comes back.
		hold.countDown();
		AppHost.waitForStartUp(later.get());
		later.restart().resume();
		assertTrue(screen(later.get()) instanceof Notification_Fragment);
	}

	@Test
	public void eachNotificationOpensItsOwnMessage() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage("First", "one"));
		PendingIntent first = onlyNotification(service).contentIntent;
		service.onMessageReceived(new RemoteMessage("Second", "two"));
		Notification second = onlyNotification(service); // it takes the first one's place
		// The first pending intent still carries its own extras after the second message, so a new
		// notification never overwrites an earlier message's title and body.
		assertEquals("First", shadowOf(first).getSavedIntent().getStringExtra("title"));
		assertEquals("one", shadowOf(first).getSavedIntent().getStringExtra("body"));
		assertEquals("Second", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("title"));
		assertEquals("two", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("body"));

		// Without a title the notification shows the app's name and the app falls back to it.
		service.onMessageReceived(new RemoteMessage(null, "three"));
		Notification untitled = onlyNotification(service);
		assertEquals(app.getString(R.string.app_name), shadowOf(untitled).getContentTitle().toString());
		assertFalse(shadowOf(untitled.contentIntent).getSavedIntent().hasExtra("title"));

		// With the Notifications setting off, a message shows nothing.
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		prefs.edit().putBoolean("get_notifications", false).commit();
		service.onMessageReceived(new RemoteMessage("Fourth", "four"));
		assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void topicsFollowTheStoredLanguageAtStart() {
		// Before the first assertion the application has started with no language stored, which
		// gives the "news" and "en" topics.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("news", "en")), FirebaseMessaging.getInstance().getSubscribedTopics());
		prefs.edit().putString("lang", "gr").commit();
		((Application) app).onCreate(); // the next start
		assertEquals(new LinkedHashSet<String>(Arrays.asList("news", "el")), FirebaseMessaging.getInstance().getSubscribedTopics());
		prefs.edit().putString("lang", "en").commit();
		((Application) app).onCreate();
		assertEquals(new LinkedHashSet<String>(Arrays.asList("news", "en")), FirebaseMessaging.getInstance().getSubscribedTopics());
	}

	private static Fragment screen(CytaInfo_MainActivity activity) {
		// Idles first so pending fragment changes are committed before the fragment in R.id.main
		// is looked up.
		AppHost.idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private static void waitForScreen(CytaInfo_MainActivity activity, Class<?> type) {
		// Polls every 20 milliseconds for up to 30 seconds; the final assertEquals wants the exact
		// class, so a subclass of the screen fails.
		for (long end = System.currentTimeMillis() + 30000; !type.isInstance(screen(activity)) && System.currentTimeMillis() < end;) {
			AppHost.sleep(20);
		}
		assertEquals(type, screen(activity).getClass());
	}

	private static void openRow(CytaInfo_MainActivity activity, String title) {
		// Finds the row by its title in the drawer's current entries, so callers can use titles in
		// either language; the title is the failure message when the row is missing.
		int row = AppHost.drawerEntries(activity).indexOf(title);
		assertTrue(title, row >= 0);
		((ListView) activity.findViewById(R.id.drawer)).performItemClick(null, row, row);
		AppHost.idle();
	}

	private static void openMore(CytaInfo_MainActivity activity, int button) {
		// Always goes through the drawer's More row first, then clicks the given button on the
		// More screen's view.
		openRow(activity, activity.getString(R.string.more));
		screen(activity).getView().findViewById(button).performClick();
		AppHost.idle();
	}

	private static void clickRow(ListView list, int row) {
		// A fresh row view from the adapter is passed as the clicked view, with the row as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppHost.idle();
	}

	/** Back as a phone delivers it: first to the page's key listener (a WebView hands keys to it), else to the activity. */
	private static void pressBack(CytaInfo_MainActivity activity) {
		View page = screen(activity).getView().findViewById(R.id.webview);
		// View offers no getter for its key listener, so it is read through the private fields
		// mListenerInfo and mOnKeyListener; both are null when no page or no listener exists.
		Object listeners = page == null ? null : ReflectionHelpers.getField(page, "mListenerInfo");
		View.OnKeyListener keys = listeners == null ? null : (View.OnKeyListener) ReflectionHelpers.getField(listeners, "mOnKeyListener");
		// Only the result of the down event decides whether the page took Back. The up event is
		// still sent, so a listener that acts on up sees a full press.
		boolean taken = keys != null && keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		if (keys != null) {
			keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		if (!taken) {
			activity.onBackPressed();
		}
		AppHost.idle();
	}

	private static WebView webView(CytaInfo_MainActivity activity) {
		return (WebView) screen(activity).getView().findViewById(R.id.webview);
	}

	private static ShadowWebView page(CytaInfo_MainActivity activity) {
		return shadowOf(webView(activity));
	}

	private static String text(Fragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}

	private static AlertDialog showingAlert() {
		// Returns the first shown alert that is still showing. ProgressDialog extends AlertDialog,
		// so it is skipped, and AssertionError is thrown when no alert is showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no alert shows");
	}

	private static Notification onlyNotification(Context context) {
		List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification must be showing; that is how a second message proves it
		// replaced the first one.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	private static NetworkInfo network(int type, boolean connected) {
		// Builds a NetworkInfo of the given type whose detailed state, state and connected flag
		// all agree with connected.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}
