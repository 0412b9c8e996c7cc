/*
 * Robolectric tests that drive the main activity through its drawer to the find-us, Wi-Fi spot and
 * contact tabs screens, checking tab titles, row order, dialogs and the intents each click starts.
 * Each test starts the activity, may serve a hotspot feed through StubServers and may simulate a
 * GPS fix, clicks a drawer row, then polls with waitForPager until the tab fragment has a view.
 * The helpers page, texts and titles read the adapters directly, building one row view per
 * position, so a check sees every row and not only those laid out. Dialog answers go through the
 * latest shadow dialog, and started intents are read from the activity's shadow queue.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.MakeCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import host.server.StubServers;

/** J12 find a shop, J13 Wi-Fi hotspots and J14 contact us, reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/** The feed gives Greek city names; the Nicosia spot near the fix sorts last by name. */
	private static final String HOTSPOTS = "{\"hotspots\": ["
			+ "{\"name\": \"Ledra Cafe\", \"address\": \"142 Ledra Street\", \"city\": {\"en\": \"Nicosia\", \"el\": \"Λευκωσία\"},"
			+ " \"telephone\": \"22665412\", \"url\": \"http://www.ledra.example/\", \"logo\": \"cafe1.png\", \"lat\": 35.1460, \"lng\": 33.3450},"
			+ "{\"name\": \"Arts Centre\", \"address\": \"19 Apostolou Varnava\", \"city\": {\"en\": \"Nicosia\", \"el\": \"Λευκωσία\"},"
			+ " \"telephone\": \"\", \"url\": \"\", \"logo\": \"arts.png\", \"lat\": 35.1725, \"lng\": 33.3613},"
			+ "{\"name\": \"Molos Zone\", \"address\": \"Molos Promenade\", \"city\": {\"en\": \"Limassol\", \"el\": \"Λεμεσός\"},"
			+ " \"telephone\": \"25123456\", \"url\": \"\", \"logo\": \"park1.png\", \"lat\": 34.6730, \"lng\": 33.0440}]}";

	/**
	 * Runs after every test, so a feed started by one test cannot answer the next.
	 */
	@After
	public void stopServers() {
		StubServers.stop();
	}

	/**
	 * The fix sits on the Strovolos shop, so that shop sorts first in the Nicosia tab, though by
	 * name it sorts last, as the Greek test without a fix shows.
	 */
	@Test
	public void findUsOrdersShopsByDistanceAndCallsOnlyAfterYes() {
		CytaInfo_MainActivity activity = startWithFixAtStrovolos();

		// Drawer row 1 opens the find-us screen; the other tests use row 2 for Wi-Fi spots and row
		// 5 for contact us.
		drawer(activity, 1);
		ViewPager pager = waitForPager(activity, FindUs_Tabs_Frag.class);
		assertEquals("Find us", AppHost.toolbarTitle(activity));
		assertEquals(Arrays.asList("Nicosia", "Limassol", "Larnaca", "Paphos", "Famagusta"), titles(pager));
		ListView nicosia = page(pager, 0);
		assertEquals(Arrays.asList("Strovolos", "Makariou", "Aglantzia"), texts(nicosia, R.id.cytashopName));
		assertEquals(Arrays.asList("Germasogeia", "Anexartisias"), texts(page(pager, 1), R.id.cytashopName));

		// Fetched again after moving to tab 1, so the click goes to the list page() returns for
		// the first tab once it is current again.
		nicosia = page(pager, 0);
		nicosia.performItemClick(null, 0, 0);
		AppHost.idle();
		Dialog shop = ShadowDialog.getLatestDialog();
		assertEquals("Cytashop Strovolos", text(shop, R.id.title));
		shop.findViewById(R.id.address).performClick();
		// The address row starts a geo: view intent whose query holds the shop's coordinates, here
		// the same as the simulated fix, and its name as the label.
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=35.1448,33.3447 (Cytashop Strovolos)", map.getData().toString());

		// The phone asks first: Cancel calls nobody, Yes hands the number to MakeCallActivity.
		AlertDialog ask = askToCall(shop);
		assertEquals("Cytashop Strovolos", shadowOf(ask).getTitle().toString());
		assertEquals("Do you want to call 22701102", shadowOf(ask).getMessage().toString());
		// Cancel must start nothing, so the shadow's queue of started activities is empty.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A fresh confirm dialog is raised, since the first one was answered with Cancel.
		click(askToCall(shop), DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeCallActivity.class.getName(), call.getComponent().getClassName());

		// Creating the activity from the captured intent is enough for it to start ACTION_DIAL
		// with the number and to finish itself.
		Activity caller = Robolectric.buildActivity(MakeCallActivity.class, call).create().get();
		Intent dial = shadowOf(caller).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:22701102", dial.getData().toString());
		assertTrue(caller.isFinishing());
	}

	/**
	 * Hotspots arrive with both city names, yet they land under the English tab title; with the
	 * fix at Strovolos the Nicosia rows sort by distance, not by name.
	 */
	@Test
	public void wifiSpotsOfEnglishTabListsGreekCityHotspotsByDistance() throws Exception {
		// Started before the activity so the feed is there when the screen's init fetches it.
		StubServers.start(HOTSPOTS);
		CytaInfo_MainActivity activity = startWithFixAtStrovolos();

		drawer(activity, 2);
		ViewPager pager = waitForPager(activity, WifiSpots_Tabs_Frag.class);
		assertEquals("Wi-Fi spots", AppHost.toolbarTitle(activity));
		assertEquals("Nicosia", pager.getAdapter().getPageTitle(0));
		ListView nicosia = page(pager, 0);
		// Ledra Cafe is about 0.0012° of latitude (≈133 m) and 0.0003° of longitude (≈27 m) from
		// the fix, about 136 m in all; Arts Centre is ≈3.4 km away, so distance puts Ledra first.
		assertEquals(Arrays.asList("Ledra Cafe", "Arts Centre"), texts(nicosia, R.id.wifiname));
		assertEquals(Arrays.asList("142 Ledra Street", "19 Apostolou Varnava"), texts(nicosia, R.id.wifiaddress));
		assertEquals("Phone: 22665412", texts(nicosia, R.id.wifiphone).get(0));
		List<String> distances = texts(nicosia, R.id.wifidistance);
		// Under a kilometre the distance shows as meters with two decimals, as in "Distance:
		// 136.xx meters"; the second spot shows "Distance: 3.4x km".
		assertTrue(distances.get(0), distances.get(0).matches("Distance: \\d{2,3}\\.\\d\\d meters"));
		assertTrue(distances.get(1), distances.get(1).matches("Distance: 3\\.\\d\\d km"));
		assertEquals(Arrays.asList("Molos Zone"), texts(page(pager, 1), R.id.wifiname));
		// Each row shows its spot's logo, fetched at init into the logo folder, not the fallback icon.
		for (int i = 0; i < 2; i++) {
			// A new row is built each pass; the inner loop idles up to 200 rounds until the
			// downloaded logo has been set on it.
			ImageView view = (ImageView) nicosia.getAdapter().getView(i, null, nicosia).findViewById(R.id.wifilogo);
			for (int wait = 0; wait < 200 && view.getDrawable() == null; wait++) {
				AppHost.idle();
			}
			Drawable logo = view.getDrawable();
			// A BitmapDrawable not created from wireless_zone tells a fetched logo from the
			// fallback icon resource.
			assertTrue(logo instanceof BitmapDrawable && shadowOf(logo).getCreatedFromResId() != R.drawable.wireless_zone);
		}

		nicosia = page(pager, 0);
		nicosia.performItemClick(null, 0, 0);
		AppHost.idle();
		AlertDialog spot = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ledra Cafe", shadowOf(spot).getTitle().toString());
		assertTrue(shadowOf(spot).getMessage().toString().startsWith("Address: 142 Ledra Street\nPhone: 22665412"));
		click(spot, DialogInterface.BUTTON_NEGATIVE);
		// The map query prints the feed's 35.1460 as 35.146, the double's own string form.
		assertEquals("geo:0,0?q=35.146,33.345 (Ledra Cafe)", shadowOf(activity).getNextStartedActivity().getData().toString());
		// The dialog is opened again for its positive button, which dials at once, unlike a shop,
		// which asks first and goes through MakeCallActivity.
		nicosia.performItemClick(null, 0, 0);
		AppHost.idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:22665412", dial.getData().toString());
		// A spot without a phone number cannot be called.
		nicosia.performItemClick(null, 1, 1);
		AppHost.idle();
		// Arts Centre has an empty telephone in the feed, so its call button is disabled.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// The search view is the action view of the toolbar's search item; setQuery with submit
		// false filters as typed, and the loop waits up to 100 idle rounds for one row.
		SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
		search.setQuery("arts", false);
		for (int wait = 0; wait < 100 && nicosia.getAdapter().getCount() != 1; wait++) {
			AppHost.idle();
		}
		assertEquals(Arrays.asList("Arts Centre"), texts(nicosia, R.id.wifiname));

		// The hotspot pages leave with their screen: the next one has its own menu, not their search.
		drawer(activity, 5);
		waitForPager(activity, ContactUs_Tabs_Frag.class);
		// The toolbar now holds only the settings item, so the hotspot screen's search item went
		// away with it.
		assertEquals(1, toolbar.getMenu().size());
		assertEquals(R.id.action_settings, toolbar.getMenu().getItem(0).getItemId());
	}

	/**
	 * Contact us needs no feed or fix; its three tabs come from the app itself.
	 */
	@Test
	public void contactUsDialsAfterYesWritesMailAndOpensPage() {
		CytaInfo_MainActivity activity = AppHost.start();

		drawer(activity, 5);
		ViewPager pager = waitForPager(activity, ContactUs_Tabs_Frag.class);
		assertEquals("Contact us", AppHost.toolbarTitle(activity));
		assertEquals(Arrays.asList("Phone", "E-mail", "Online"), titles(pager));

		ListView phone = page(pager, 0);
		assertEquals(5, phone.getAdapter().getCount());
		assertEquals("Customer Service", texts(phone, R.id.line1).get(0));
		assertEquals("Call: 80000132", texts(phone, R.id.phone).get(0));
		// The first phone row raises a confirm dialog titled with the number; only Yes starts the
		// dial.
		phone.performItemClick(null, 0, 0);
		AppHost.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("80000132", shadowOf(ask).getTitle().toString());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:80000132", dial.getData().toString());

		ListView email = page(pager, 1);
		assertTrue(texts(email, R.id.email).get(1).contains("support@cyta.example"));
		// The second e-mail row starts ACTION_SENDTO with a mailto: address, with no dialog in
		// between.
		email.performItemClick(null, 1, 1);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@cyta.example", mail.getData().toString());

		ListView online = page(pager, 2);
		assertEquals("Follow us on Twitter", texts(online, R.id.url).get(1));
		// The second online row opens its link as an ACTION_VIEW intent.
		online.performItemClick(null, 1, 1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://twitter.com/cytacare_example", page.getData().toString());
	}

	/**
	 * The "gr" language is written before start, and no permission or fix is given, so both the
	 * shops and the hotspots fall back to ordering by name.
	 */
	@Test
	public void greekScreensShowGreekTabsAndOrderByNameWithoutFix() throws Exception {
		StubServers.start(HOTSPOTS);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", "gr").commit();
		CytaInfo_MainActivity activity = AppHost.start();

		drawer(activity, 1);
		ViewPager pager = waitForPager(activity, FindUs_Tabs_Frag.class);
		assertEquals(Arrays.asList("Λευκωσία", "Λεμεσός", "Λάρνακα", "Πάφος", "Αμμόχωστος"), titles(pager));
		assertEquals(Arrays.asList("Αγλαντζιάς", "Μακαρίου", "Στροβόλου"), texts(page(pager, 0), R.id.cytashopName));

		drawer(activity, 2);
		pager = waitForPager(activity, WifiSpots_Tabs_Frag.class);
		assertEquals(Arrays.asList("Λευκωσία", "Λεμεσός", "Λάρνακα", "Πάφος", "Αμμόχωστος"), titles(pager));
		ListView nicosia = page(pager, 0);
		// Without a fix the hotspots sort by name, Arts Centre before Ledra Cafe.
		assertEquals(Arrays.asList("Arts Centre", "Ledra Cafe"), texts(nicosia, R.id.wifiname));
		// With no distance to show, the label stands alone.
		assertEquals(Arrays.asList("Απόσταση:", "Απόσταση:"), texts(nicosia, R.id.wifidistance));

		drawer(activity, 5);
		pager = waitForPager(activity, ContactUs_Tabs_Frag.class);
		assertEquals(Arrays.asList("Τηλέφωνο", "Email", "Διαδίκτυο"), titles(pager));
		assertEquals("Εξυπηρέτηση Πελατών", texts(page(pager, 0), R.id.line1).get(0));
	}

	@Test
	public void tabScreensKeepOneSetOfPagesAcrossLanguageChanges() {
		// The controller is kept so the activity can be paused, stopped and restarted around each
		// language change.
		ActivityController<CytaInfo_MainActivity> main = AppHost.launch(null);
		CytaInfo_MainActivity activity = main.get();
		for (Class<? extends Fragment> screen : Arrays.asList(FindUs_Tabs_Frag.class, ContactUs_Tabs_Frag.class)) {
			drawer(activity, screen == FindUs_Tabs_Frag.class ? 1 : 5);
			waitForPager(activity, screen);
			for (String language : new String[] { "gr", "en" }) {
				// Each round writes the language while the activity is stopped and restarts it, as
				// a trip to the settings screen would; after "gr" then "en" the tab screen must
				// not hold doubled pages.
				main.pause().stop();
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang", language).commit();
				main.restart().resume();
				AppHost.idle();
			}
			// The shown tab and the one beside it, each once.
			assertEquals(2, activity.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().getFragments().size());
		}
	}

	/** Starts the app with the location permission granted, then the phone finds itself at the Strovolos shop. */
	private static CytaInfo_MainActivity startWithFixAtStrovolos() {
		// Granted before AppHost.start, so the permission is in place when the activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		CytaInfo_MainActivity activity = AppHost.start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.1448);
		fix.setLongitude(33.3447);
		// Stamped with the current time so the fix reads as fresh.
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to its registered listeners; idling then runs
		// the work that follows on the main looper.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppHost.idle();
		return activity;
	}

	/**
	 * Clicks the drawer row with its position as the id, then idles so the screen change runs.
	 */
	private static void drawer(CytaInfo_MainActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		drawer.performItemClick(null, position, position);
		AppHost.idle();
	}

	/** Waits (through FindUsInit's or WifiSpotsInit's background work) for the tabs screen. */
	private static ViewPager waitForPager(CytaInfo_MainActivity activity, Class<? extends Fragment> screen) {
		// Up to 400 rounds of idling with a 20 ms sleep between them; the view check is needed
		// because the fragment can be in place before its view is made.
		for (int wait = 0; wait < 400; wait++) {
			AppHost.idle();
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main);
			if (screen.isInstance(shown) && shown.getView() != null) {
				return (ViewPager) shown.getView().findViewById(R.id.viewpager);
			}
			AppHost.sleep(20);
		}
		throw new AssertionError(screen.getSimpleName() + " did not show");
	}

	private static List<String> titles(ViewPager pager) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	/**
	 * Selects the tab without smooth scrolling, idles, and takes the page's fragment from
	 * instantiateItem to reach its list.
	 */
	private static ListView page(ViewPager pager, int position) {
		pager.setCurrentItem(position, false);
		AppHost.idle();
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		return (ListView) page.getView().findViewById(R.id.listview);
	}

	/**
	 * Builds each row with a null convertView, so all rows are read, whether or not they are on
	 * screen.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the shop dialog's tel view and returns the confirm dialog it raises.
	 */
	private static AlertDialog askToCall(Dialog shop) {
		shop.findViewById(R.id.tel).performClick();
		AppHost.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click so whatever the button starts has run before the caller checks it.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		AppHost.idle();
	}
}
