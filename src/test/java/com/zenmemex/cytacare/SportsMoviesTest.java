/*
 * Robolectric tests for the sports, movies and favourite movies screens, opened from rows 1, 2 and
 * 3 of the home list. setUp pins the default time zone to Nicosia and serves DATA, whose sports
 * give days and movies give expiry as offsets from today, so every date is worked out from the
 * current day. Each test opens a row, waits for the tabs, then reads lists through page, which
 * finds a tab's fragment by its "position" argument, and rows, which flattens each row view into
 * '|'-joined texts. changeLanguage relies on the controller that openHomeRow(int) keeps, so only
 * tests opened through that overload can switch language. Some tests write to the app's database
 * through DataBaseHelper to set up blank or past dates.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import host.AppHost;
import host.server.StubServers;

/** J9 sports, J10 movies and J11 favourite movies, reached from the TV home screen. */
@RunWith(RobolectricTestRunner.class)
public class SportsMoviesTest {

	/**
	 * Zone shared by the default time zone and the expected dates, so "today" is the same in both.
	 */
	static final ZoneId NICOSIA = ZoneId.of("Asia/Nicosia");

	/**
	 * Two channels, numbers 1 and 10, both in the single category spanning numbers 1 to 49; each
	 * has an English and a Greek name.
	 */
	static final String CHANNELS = "\"categories\":[{\"start\":1,\"end\":49,\"name\":\"General\"}],"
			+ "\"channels\":[{\"number\":1,\"serviceId\":\"1001\",\"name\":{\"en\":\"One\",\"el\":\"Ένα\"},\"logo\":\"ch1.png\",\"category\":1},"
			+ "{\"number\":10,\"serviceId\":\"1010\",\"name\":{\"en\":\"Ten\",\"el\":\"Δέκα\"},\"logo\":\"ch10.png\",\"category\":1}],";
	/**
	 * Day is an offset from today: Old Match has passed, Quiz Night has an empty cause, and Derby
	 * and Final Four are the two live-streamed events.
	 */
	static final String SPORTS = "\"sports\":["
			+ "{\"day\":-1,\"time\":\"20:00\",\"channel\":1,\"title\":\"Old Match\",\"cause\":\"Football\"},"
			+ "{\"day\":0,\"time\":\"21:00\",\"channel\":1,\"title\":\"Derby\",\"cause\":\"Football\",\"liveStreaming\":true},"
			+ "{\"day\":0,\"time\":\"22:00\",\"channel\":10,\"title\":\"Quiz Night\",\"cause\":\"\"},"
			+ "{\"day\":1,\"time\":\"18:00\",\"channel\":10,\"title\":\"Final Four\",\"cause\":\"Basketball\",\"liveStreaming\":true},"
			+ "{\"day\":3,\"time\":\"12:00\",\"channel\":10,\"title\":\"Open\",\"cause\":\"Tennis\"}],";
	/**
	 * Gone expired three days ago and so is left out of the current lists; Shorts has an empty
	 * category in both languages.
	 */
	static final String MOVIES = "\"movies\":["
			+ movie(5, "Sea Story", "Drama", "Δράμα", 2019, "p1.png", "12", "3.99") + ","
			+ movie(2, "Laugh", "Comedy", "Κωμωδία", 2021, "p2.png", "K", "2.99") + ","
			+ movie(-3, "Gone", "Drama", "Δράμα", 2015, "p3.png", "12", "1.99") + ","
			+ movie(4, "Shorts", "", "", 2020, "p4.png", "K", "0.99") + "]";
	/**
	 * CHANNELS and SPORTS each end with a comma, so the three pieces join into one JSON object.
	 */
	static final String DATA = "{" + CHANNELS + SPORTS + MOVIES + "}";

	/**
	 * Builds one movie object by plain concatenation, so a title must hold no quote or backslash;
	 * movie(2, "Laugh", ...) begins {"expiresInDays":2,"title":"Laugh",...}.
	 */
	static String movie(int days, String title, String en, String el, int year, String poster, String rating, String price) {
		return "{\"expiresInDays\":" + days + ",\"title\":\"" + title + "\",\"category\":{\"en\":\"" + en + "\",\"el\":\"" + el
				+ "\"},\"year\":" + year + ",\"poster\":\"" + poster + "\",\"actors\":\"Ann Actor\",\"rating\":\"" + rating
				+ "\",\"price\":\"" + price + "\",\"description\":\"About " + title + ".\",\"duration\":\"95\"}";
	}

	/**
	 * The time zone in force before setUp, put back in tearDown.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		// The phone and the servers keep Nicosia time, so "today" is the same day for both.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(NICOSIA));
		// Served anew before each test; tearDown stops it.
		StubServers.start(DATA);
	}

	@After
	public void tearDown() {
		StubServers.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void sportsTabsListEventsAndAnEventRemindsInTheCalendar() {
		CytaInfo_MainActivity activity = openHomeRow(1);
		assertEquals("Sports", AppHost.toolbarTitle(activity));
		// Five tabs: by event, channel, live streaming, date and time, in that order.
		assertEquals(Arrays.asList("Event", "Channel", "Live streaming", "Date", "Time"), pageTitles(activity));

		// By event: the causes, the empty cause being the list of all events.
		assertEquals(list("Tennis", "Football", "Basketball", "All"), rows(page(activity, 0)));
		clickRow(activity, page(activity, 0), 1);
		assertEquals("Football", AppHost.toolbarTitle(activity));
		// The cause list keeps the passed Old Match; only the date tab leaves passed events out.
		assertEquals(list("Old Match|Football|Channel: 1", "Derby|Football|Channel: 1"), rows(screenList(activity)));
		activity.onBackPressed();
		AppHost.idle();
		// The empty cause lists all events, under a title that stays "All" in the other language.
		clickRow(activity, page(activity, 0), 3);
		assertEquals("All", AppHost.toolbarTitle(activity));
		// All five events, the passed one included.
		assertEquals(5, screenList(activity).getCount());
		changeLanguage(activity, "gr");
		assertEquals("Όλα", AppHost.toolbarTitle(activity));
		changeLanguage(activity, "en");
		activity.onBackPressed();
		AppHost.idle();
		// Back on the tabs, a language change shows each page once (beside the titles).
		changeLanguage(activity, "gr");
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getChildCount());
		changeLanguage(activity, "en");

		// By channel: channel 1 lists its own events, not those of channel 10, in the feed's order.
		assertEquals(list("Channel: 1", "Channel: 10"), rows(page(activity, 1)));
		clickRow(activity, page(activity, 1), 0);
		assertEquals("One", AppHost.toolbarTitle(activity));
		assertEquals(list("Old Match|Football|Channel: 1", "Derby|Football|Channel: 1"), rows(screenList(activity)));
		activity.onBackPressed();
		AppHost.idle();

		// The live streaming tab holds only the two events flagged liveStreaming.
		assertEquals(list("Derby|Football|Channel: 1", "Final Four|Basketball|Channel: 10"), rows(page(activity, 2)));
		// The time tab lists all five in the feed's order; column keeps the title field of each
		// row.
		assertEquals(list("Old Match", "Derby", "Quiz Night", "Final Four", "Open"), column(rows(page(activity, 4)), 0));

		// By date: passed events are left out, the rest grouped under today, tomorrow and their date.
		ExpandableListView byDate = (ExpandableListView) page(activity, 3);
		ExpandableListAdapter groups = byDate.getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			names.add(texts(groups.getGroupView(g, false, null, byDate)) + groups.getChildrenCount(g));
		}
		String later = LocalDate.now(NICOSIA).plusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		assertEquals(list("Today|2", "Tomorrow|1", later + "|1"), names);

		byDate.expandGroup(0);
		AppHost.idle();
		// With group 0 expanded, flat position 0 is its header and 1 its first child, Derby.
		byDate.performItemClick(null, 1, 0);
		AppHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith("Derby\n\nChannel: One\nNumber: 1\n\nEvent: Football\n"));
		assertTrue(message, message.endsWith("WebTv: webtv.cytanet.com.cy"));
		// The negative button makes a calendar reminder; nextStarted skips any other intents
		// queued before it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		Intent remind = nextStarted(activity, Intent.ACTION_EDIT);
		assertEquals("vnd.android.cursor.item/event", remind.getType());
		assertEquals("Derby", remind.getStringExtra("title"));
		// Today at 21:00 in Nicosia; the times are compared in whole seconds, and the end is two
		// hours (7200 s) after the start.
		long start = LocalDate.now(NICOSIA).atTime(21, 0).atZone(NICOSIA).toInstant().toEpochMilli();
		assertEquals(start / 1000, remind.getLongExtra("beginTime", 0) / 1000);
		assertEquals(start / 1000 + 7200, remind.getLongExtra("endTime", 0) / 1000);
	}

	@Test
	public void sportsOfflineShowStoredEventsWithTheOutOfDateAlertAndWithoutDataOnlyAnAlert() throws Exception {
		// Started online, so the feed is stored before the servers and the network go away.
		CytaInfo_MainActivity activity = AppHost.start();
		StubServers.stop();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).clearAllNetworks();
		shadowOf(manager).setActiveNetworkInfo(null);

		clickRow(activity, home(activity), 1);
		waitForTabs(activity);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Stored data brings the out-of-date alert; its message ends with days since the last
		// update, 0 here since the fetch was today.
		assertEquals(activity.getString(R.string.dataoutof), shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().endsWith(activity.getString(R.string.lastupdt) + " 0 "
				+ activity.getString(R.string.daysago)));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(list("Tennis", "Football", "Basketball", "All"), rows(page(activity, 0)));

		// Never fetched: only the connection alert, no lists.
		activity.onBackPressed();
		AppHost.idle();
		// Removing the last-init day makes the data look never fetched, so only the connection
		// alert shows and no tabs are made.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(activity.getString(R.string.sportsLastInitDay)).commit();
		clickRow(activity, home(activity), 1);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.connerr), shadowOf(alert).getTitle().toString());
		assertEquals(null, activity.findViewById(R.id.viewpager));
	}

	@Test
	public void sportsAndMoviesLeaveTheirProgressWhenTheServersCheckFails() {
		// The network stays on; only the servers stop, so the screens' background check fails.
		CytaInfo_MainActivity activity = AppHost.start();
		// Online at the start, but the servers do not answer the check in the background.
		StubServers.stop();
		for (int row : new int[] { 1, 2 }) {
			openHomeRow(activity, row);
			// The progress dialog shown while opening must be dismissed once the check fails.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			activity.onBackPressed();
			AppHost.idle();
		}
	}

	@Test
	public void aSportWithoutStartAndAMovieWithoutExpiryLeaveTheOthersListedAndOpen() {
		CytaInfo_MainActivity activity = AppHost.start();
		DataBaseHelper db = new DataBaseHelper(activity);
		db.openDataBase();
		// Blanks Open's start time and Sea Story's expiry directly in the tables, as the app
		// stores them.
		db.myDataBase.execSQL("UPDATE tblSports SET StartTime = '' WHERE title = 'Open'");
		db.myDataBase.execSQL("UPDATE tblMovies SET ExpirationDate = '' WHERE Title = 'Sea Story'");
		db.close();
		openHomeRow(activity, 1);
		ExpandableListView byDate = (ExpandableListView) page(activity, 3);
		// Open, without a start, drops out of the date groups, leaving Today and Tomorrow.
		assertEquals(2, byDate.getExpandableListAdapter().getGroupCount());
		activity.onBackPressed();
		AppHost.idle();

		// The expired movie is still marked, and the one without a date opens from each list.
		openHomeRow(activity, 2);
		assertEquals(list("Laugh|Comedy|2021", "Shorts||2020", "Sea Story|Drama|2019"), rows(page(activity, 2)));
		clickRow(activity, page(activity, 2), 2);
		// The title text "Sea Story|" plus an empty expiration "|" gives "Sea Story||".
		assertEquals("Sea Story||", texts(ShadowDialog.getLatestDialog().findViewById(R.id.title))
				+ texts(ShadowDialog.getLatestDialog().findViewById(R.id.expiration)));
		ShadowDialog.getLatestDialog().findViewById(R.id.favourites).performClick();
		for (int tab : new int[] { 0, 1 }) {
			// Tab 0 row 1 is the Drama category and tab 1 row 0 the rating 12; both list Sea Story
			// first.
			clickRow(activity, page(activity, tab), 1 - tab);
			clickRow(activity, screenList(activity), 0);
			assertEquals("Sea Story|", texts(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
			activity.onBackPressed();
			AppHost.idle();
		}
		activity.onBackPressed();
		AppHost.idle();
		openHomeRow(activity, 3);
		// Row 0 of the favourites tab is Sea Story, added just above.
		clickRow(activity, page(activity, 1), 0);
		assertEquals("Sea Story|", texts(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
	}

	@Test
	public void moviesTabsListCurrentMoviesAndAMovieOpensItsDetailsWithShareAndFavourite() {
		CytaInfo_MainActivity activity = openHomeRow(2);
		assertEquals("Movies", AppHost.toolbarTitle(activity));
		assertEquals(Arrays.asList("Category", "Rating", "Year"), pageTitles(activity));
		// "All" comes first, then categories in the feed's order; the empty category of Shorts
		// gives no row.
		assertEquals(list("All", "Drama", "Comedy"), rows(page(activity, 0)));
		assertEquals(list("12", "K"), rows(page(activity, 1)));
		// By year, newest first, without the expired movie; each row with its poster.
		ListView byYear = page(activity, 2);
		assertEquals(list("Laugh|Comedy|2021", "Shorts||2020", "Sea Story|Drama|2019"), rows(byYear));
		final View row = byYear.getAdapter().getView(2, null, byYear);
		// waitFor idles up to 1000 rounds while the poster for the Sea Story row loads.
		waitFor(activity, new Check() {
			public boolean done() {
				// The stand-in's posters are 32 pixels wide; the no-connection fallback is not.
				Drawable poster = ((ImageView) row.findViewById(R.id.list_image)).getDrawable();
				return poster instanceof BitmapDrawable && ((BitmapDrawable) poster).getBitmap().getWidth() == 32;
			}
		});

		clickRow(activity, byYear, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sea Story expires five days from today, shown as dd-MM-yyyy.
		String expiry = LocalDate.now(NICOSIA).plusDays(5).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		assertEquals("Sea Story|", texts(dialog.findViewById(R.id.title)));
		assertEquals("€3.99|" + expiry + "|Ann Actor|12|", texts(dialog.findViewById(R.id.price))
				+ texts(dialog.findViewById(R.id.expiration)) + texts(dialog.findViewById(R.id.actors))
				+ texts(dialog.findViewById(R.id.rating)));
		dialog.findViewById(R.id.share).performClick();
		// Sharing wraps a send intent in a chooser; the text rides in the inner intent's
		// EXTRA_TEXT.
		Intent chooser = nextStarted(activity, Intent.ACTION_CHOOSER);
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("Sea Story - €3.99\n\nCategory: Drama\nRating: 12\n"));
		dialog.findViewById(R.id.favourites).performClick();
		// The first click on favourites adds the movie, shown by the add toast.
		assertEquals(activity.getString(R.string.addf), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.okbutton).performClick();

		clickRow(activity, page(activity, 0), 1);
		assertEquals("Drama", AppHost.toolbarTitle(activity));
		// Gone is also Drama but has expired, so Sea Story stands alone.
		assertEquals(list("Sea Story|Drama|2019"), rows(screenList(activity)));
		clickRow(activity, screenList(activity), 0);
		assertEquals("Sea Story|", texts(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
		ShadowDialog.getLatestDialog().dismiss();
		// A category keeps its own title, and its rows their texts, in the other language.
		changeLanguage(activity, "gr");
		assertEquals("Δράμα", AppHost.toolbarTitle(activity));
		assertEquals(list("Sea Story|Δράμα|2019"), rows(screenList(activity)));
		// Back shows the tabs' title in the language on show.
		activity.onBackPressed();
		AppHost.idle();
		assertEquals("Ταινίες", AppHost.toolbarTitle(activity));
		changeLanguage(activity, "en");
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getChildCount());
		// Rating tab row 1 is K, holding Laugh and Shorts.
		clickRow(activity, page(activity, 1), 1);
		assertEquals("K", AppHost.toolbarTitle(activity));
		assertEquals(list("Laugh|Comedy|2021", "Shorts||2020"), rows(screenList(activity)));
	}

	@Test
	public void favouriteMoviesAreListedWithExpiredOnesMarkedAndOpenTheirDialog() {
		CytaInfo_MainActivity activity = openHomeRow(2);
		// On the year tab, rows 0, 2 and 1 add Laugh, Sea Story and Shorts; the second click on
		// row 1 removes Shorts again, so the last toast is the removal one.
		for (int row : new int[] { 0, 2, 1, 1 }) {
			clickRow(activity, page(activity, 2), row);
			ShadowDialog.getLatestDialog().findViewById(R.id.favourites).performClick();
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(activity.getString(R.string.remf), ShadowToast.getTextOfLatestToast());

		// Days later the catalogue date of Sea Story has passed; opening Movies marks it expired.
		DataBaseHelper db = new DataBaseHelper(activity);
		db.openDataBase();
		// Yesterday as an ISO date, which the next opening of Movies finds passed.
		db.myDataBase.execSQL("UPDATE tblMovies SET ExpirationDate = ? WHERE Title = ?",
				new Object[] { LocalDate.now(NICOSIA).minusDays(1).toString(), "Sea Story" });
		db.close();
		activity.onBackPressed();
		AppHost.idle();
		openHomeRow(activity, 2);
		assertEquals(list("Laugh|Comedy|2021", "Shorts||2020"), rows(page(activity, 2)));
		activity.onBackPressed();
		AppHost.idle();

		openHomeRow(activity, 3);
		ListView favourites = page(activity, 1);
		assertEquals(list("Sea Story|Drama|2019", "Laugh|Comedy|2021"), rows(favourites));
		View expiredRow = favourites.getAdapter().getView(0, null, favourites);
		// Sea Story stays a favourite after expiring, its row marked with the expired view.
		assertEquals(View.VISIBLE, expiredRow.findViewById(R.id.expired).getVisibility());
		// A recycled row of an expired movie shows a current one unmarked.
		View reused = favourites.getAdapter().getView(1, expiredRow, favourites);
		assertEquals(View.GONE, reused.findViewById(R.id.expired).getVisibility());

		clickRow(activity, favourites, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sea Story|", texts(dialog.findViewById(R.id.title)));
		// Sea Story is still a favourite, so this click removes it.
		dialog.findViewById(R.id.favourites).performClick();
		assertEquals(activity.getString(R.string.remf), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movieExpiryComparesWholeDates() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.openDataBase();
		// LocalDate.now() uses the default zone, which setUp set to Nicosia.
		LocalDate today = LocalDate.now();
		// Yesterday, today, day 365 of last year and day 1 of next year; day 365 exists in both
		// plain and leap years.
		String[] dates = { today.minusDays(1).toString(), today.toString(), today.minusYears(1).withDayOfYear(365).toString(),
				today.plusYears(1).withDayOfYear(1).toString() };
		for (int i = 0; i < dates.length; i++) {
			// Photo values p0 to p3 are the keys isExpiredMovie looks up below.
			db.myDataBase.execSQL("INSERT INTO tblMovies (ExpirationDate, Title, Photo) VALUES (?, ?, ?)",
					new Object[] { dates[i], "M" + i, "p" + i });
		}
		db.chkMoviesExpiration();
		List<String> expired = new ArrayList<String>();
		for (int i = 0; i < dates.length; i++) {
			expired.add(db.isExpiredMovie("p" + i) ? "expired" : "current");
		}
		db.close();
		// Today counts as current and each earlier date as expired, so expiry is a strict
		// before-today test on whole dates.
		assertEquals(list("expired", "current", "expired", "current"), expired);
	}

	@Test
	public void searchFiltersStayWithinTheirListAndTheAllListsSearchEveryItem() {
		CytaInfo_MainActivity activity = openHomeRow(1);
		// Each filter is checked on the list of its own tab; the time tab's rows are compared by
		// title only.
		assertEquals(list("Football"), filter(activity, page(activity, 0), "foot"));
		assertEquals(list("Channel: 10"), filter(activity, page(activity, 1), "ten"));
		assertEquals(list("Derby|Football|Channel: 1"), filter(activity, page(activity, 2), "der"));
		assertEquals(list("Final Four"), column(filter(activity, page(activity, 4), "four"), 0));

		clickRow(activity, page(activity, 0), 3);
		// The All list, reached from cause row 3, searches every event.
		assertEquals(list("Final Four|Basketball|Channel: 10"), filter(activity, screenList(activity), "four"));
		activity.onBackPressed();
		AppHost.idle();
		clickRow(activity, page(activity, 1), 0);
		// Channel 1's list finds Derby but would not find channel 10's events.
		assertEquals(list("Derby|Football|Channel: 1"), filter(activity, screenList(activity), "derby"));
		activity.onBackPressed();
		AppHost.idle();
		activity.onBackPressed();
		AppHost.idle();

		openHomeRow(activity, 2);
		assertEquals(list("Comedy"), filter(activity, page(activity, 0), "com"));
		assertEquals(list("K"), filter(activity, page(activity, 1), "k"));
		assertEquals(list("Sea Story|Drama|2019"), filter(activity, page(activity, 2), "sea"));
		clickRow(activity, page(activity, 0), 0);
		assertEquals("All", AppHost.toolbarTitle(activity));
		assertEquals(list("Laugh|Comedy|2021"), filter(activity, screenList(activity), "laugh"));
		activity.onBackPressed();
		AppHost.idle();
		clickRow(activity, page(activity, 0), 1);
		// The Drama list holds no Laugh, so the search stays within the category.
		assertEquals(list(), filter(activity, screenList(activity), "laugh"));
	}

	// ---- helpers ----

	interface Check {
		/**
		 * A poll condition for waitFor.
		 */
		boolean done();
	}

	/**
	 * Set only by openHomeRow(int), and used by changeLanguage.
	 */
	private ActivityController<CytaInfo_MainActivity> controller;

	/** Starts the app as AppHost does, keeping its controller for the trip to the settings screen. */
	CytaInfo_MainActivity openHomeRow(int row) {
		// AppHost.launch(null) is used, not start, so the controller can be kept.
		controller = AppHost.launch(null);
		openHomeRow(controller.get(), row);
		return controller.get();
	}

	/**
	 * Clicks the home row, then waits for its tabs, which come only after the screen's fetch.
	 */
	static void openHomeRow(CytaInfo_MainActivity activity, int row) {
		clickRow(activity, home(activity), row);
		waitForTabs(activity);
	}

	/** Waits until the screen on show holds tabs (the init fragments fetch first). */
	static void waitForTabs(final CytaInfo_MainActivity activity) {
		waitFor(activity, new Check() {
			public boolean done() {
				return activity.findViewById(R.id.viewpager) != null;
			}
		});
	}

	static void waitFor(CytaInfo_MainActivity activity, Check check) {
		// Up to 1000 idle rounds, then one more check, which fails the test with "waited in vain".
		for (int i = 0; i < 1000 && !check.done(); i++) {
			AppHost.idle();
		}
		assertTrue("waited in vain", check.done());
	}

	static ListView home(CytaInfo_MainActivity activity) {
		// The home list sits inside the R.id.main container.
		return (ListView) activity.findViewById(R.id.main).findViewById(R.id.listview);
	}

	static ListView screenList(CytaInfo_MainActivity activity) {
		// The list of whatever fragment now fills R.id.main, as after tapping a category or
		// channel.
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.listview);
	}

	static void clickRow(CytaInfo_MainActivity activity, ListView list, int position) {
		// Passes the adapter's own id for the row, so listeners that read the id get the right
		// one.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		AppHost.idle();
	}

	static List<String> pageTitles(CytaInfo_MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	/** The list of a tab, shown by selecting the tab (pages in the activity's or a screen's own manager). */
	@SuppressWarnings("unchecked")
	static <T extends View> T page(CytaInfo_MainActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(position);
		AppHost.idle();
		// Pages live in the activity's fragment manager or in the screen's own.
		List<Fragment> fragments = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
		fragments.addAll(activity.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().getFragments());
		for (Fragment f : fragments) {
			// A fragment counts only when its view sits directly in this pager and its "position"
			// argument matches the tab.
			if (f.getView() != null && f.getView().getParent() == pager && f.getArguments().getInt("position") == position) {
				return (T) f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no tab " + position);
	}

	/** Filters the list as its search box does. */
	static List<String> filter(CytaInfo_MainActivity activity, ListView list, String text) {
		// A one-element array lets the anonymous listener set a flag the method can read.
		final boolean[] done = { false };
		((Filterable) list.getAdapter()).getFilter().filter(text, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		// Filtering runs off the main thread; up to 200 idle rounds let its result reach the list.
		for (int wait = 0; wait < 200 && !done[0]; wait++) {
			AppHost.idle();
		}
		return rows(list);
	}

	/** Leaves for the settings screen, picks the language there and comes back. */
	void changeLanguage(CytaInfo_MainActivity activity, String language) {
		// Stop and restart stand for the trip to the settings screen; the language is written in
		// between.
		controller.pause().stop();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang", language).commit();
		controller.restart().resume();
		AppHost.idle();
	}

	static Intent nextStarted(CytaInfo_MainActivity activity, String action) {
		// Drains the started-activity queue, dropping each intent whose action does not match.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("no " + action);
	}

	/** Each row's texts, joined by '|', without the start times. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Cuts from "|Time: " to the end, then drops a trailing '|': "Derby|Football|Channel:
			// 1|Time: 21:00|" becomes "Derby|Football|Channel: 1".
			String row = texts(list.getAdapter().getView(i, null, list)).replaceAll("\\|Time: .*", "");
			rows.add(row.substring(0, row.length() - (row.endsWith("|") ? 1 : 0)));
		}
		return rows;
	}

	static List<String> column(List<String> rows, int index) {
		List<String> column = new ArrayList<String>();
		for (String row : rows) {
			// The -1 limit keeps empty fields, so "Shorts||2020" splits into three.
			column.add(row.split("\\|", -1)[index]);
		}
		return column;
	}

	static String texts(View view) {
		// Each TextView's text is followed by '|'; groups are walked depth-first, and any other
		// view adds nothing.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	static List<String> list(String... items) {
		return Arrays.asList(items);
	}
}
