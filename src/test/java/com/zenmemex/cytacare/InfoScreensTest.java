/*
 * Drives the news, FAQ, tips and programme-info screens of the main activity under Robolectric.
 * Each screen is opened through performTransaction with its tag, and the test checks what the
 * screen lists and what a tap on a row opens. Data comes from one of two places: a JSON file whose
 * path goes into a FirebaseDatabase system property (database), or StubServers started with a JSON
 * body. tearDown clears both so no test sees another's data. Screens load asynchronously, so the
 * helpers keep calling AppHost.idle until a pager adapter, list rows or the expected tip lines
 * appear, and fail after 30 seconds.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import host.AppHost;
import host.server.StubServers;

/** J18 news, J19 FAQ, J20 tips and PIS: screens kept out of the drawer, opened as the activity opens a screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/**
	 * Body served for the FAQ: per category, questions keyed by language. Telephony has two
	 * English questions and one Greek one; internet has one English question and an empty Greek
	 * list, which the Greek test relies on for its empty page.
	 */
	private static final String FAQ = "{\"faq\": {"
			+ "\"telephony\": {\"en\": [{\"q\": \"Keep my number?\", \"a\": \"Yes, it moves with you.\"},"
			+ " {\"q\": \"Set up?\", \"a\": \"Use the phone port.\"}], \"el\": [{\"q\": \"Αριθμός;\", \"a\": \"Ναι.\"}]},"
			+ "\"internet\": {\"en\": [{\"q\": \"Slow?\", \"a\": \"Restart.\"}], \"el\": []}}}";

	/**
	 * Runs after every test, passing or failing, so that a property set by database or by the
	 * missing-database test cannot reach later tests in the same JVM.
	 */
	@After
	public void tearDown() {
		StubServers.stop();
		System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
	}

	@Test
	public void newsListsTodaysItemsNewestFirstAndOpensDetails() throws Exception {
		// 11 characters plus 150 x's gives 161, more than the 125 a list row keeps, so the row is
		// expected to show the first 125 characters followed by "...".
		String body = "Long body. " + new String(new char[150]).replace('\0', 'x');
		// Item a runs from ten days ago to ten days ahead and was created three days ago. Item b
		// ended yesterday, so it must be left out. Item c was created today, so it must come
		// first. The EL item must not show, since no language is set here.
		database("{\"news\": {\"EN\": {"
				+ "\"a\": " + item(1, "Older", "Old body", -10, 10, -3) + ","
				+ "\"b\": " + item(2, "Expired", "Gone", -10, -1, -1) + ","
				+ "\"c\": " + item(3, "Newest", body, -1, 1, 0) + "},"
				+ "\"EL\": {\"d\": " + item(4, "Νέα", "Κείμενο", -1, 1, 0) + "}}}");
		CytaInfo_MainActivity activity = AppHost.start();
		ListView list = openNews(activity);

		assertEquals("News", AppHost.toolbarTitle(activity));
		assertEquals("[Newest, Older]", titles(list).toString());
		TextView shortText = (TextView) row(list, 0).findViewById(R.id.description);
		assertEquals(body.substring(0, 125) + "...", shortText.getText().toString());
		// Once rows are in, the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		list.performItemClick(row(list, 0), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), started.getComponent().getClassName());
		// The item travels in a parcel, as between processes.
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		// setup takes the activity through create, start and resume, so its views are filled from
		// the rebuilt intent before they are read.
		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		assertEquals("Newest", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals(body, ((TextView) details.findViewById(R.id.body)).getText().toString());
	}

	@Test
	public void newsIsValidThroughItsLastDayAndGreekReadsEl() throws Exception {
		// Traced case by case under EL: "Ends today" has valid_to = today and is kept. "Starts
		// today" is kept. "Starts tomorrow" is out. Item 5 has a valid_from in another format and
		// is out. Item 6 has an unparsable created_at and is out. The three kept items are sorted
		// by created_at, newest first: 0, -1, -4.
		database("{\"news\": {\"EN\": {\"e\": " + item(1, "English", "x", -1, 1, 0) + "}, \"EL\": ["
				+ item(1, "Ends today", "x", -5, 0, -4) + ","
				+ item(2, "Starts today", "x", 0, 3, -1) + ","
				+ item(3, "Starts tomorrow", "x", 1, 3, 0) + ","
				+ item(4, "Created today", "x", -2, 2, 0) + ","
				+ "{\"id\": 5, \"title\": \"Bad date\", \"body\": \"x\", \"valid_from\": \"2020-01-01\", \"valid_to\": \""
				+ day(3) + "\", \"created_at\": \"" + day(0) + "\", \"updated_at\": \"" + day(0) + "\"},"
				+ "{\"id\": 6, \"title\": \"Bad creation date\", \"body\": \"x\", \"valid_from\": \"" + day(-1) + "\", \"valid_to\": \""
				+ day(1) + "\", \"created_at\": \"today\", \"updated_at\": \"" + day(0) + "\"}]}}");
		// The stored value "gr" makes the news screen read the EL branch instead of EN.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", "gr").commit();
		CytaInfo_MainActivity activity = AppHost.start();
		ListView list = openNews(activity);

		assertEquals("[Created today, Starts today, Ends today]", titles(list).toString());
	}

	@Test
	public void newsWithoutItsDatabaseSaysSoAndStopsLoading() {
		// The path cannot be opened, so the database read fails and the screen must show the error
		// toast.
		System.setProperty(FirebaseDatabase.FILE_PROPERTY, "/nonexistent/firebase.json");
		CytaInfo_MainActivity activity = AppHost.start();
		activity.performTransaction(new News_Fragment(), new String[] { "news", null }, true);
		AppHost.idle();

		assertEquals(activity.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.onBackPressed();
		AppHost.idle();

		// Left before its sign-in ends (round 0), or while its read is on the way (round 1, the loading dialog
		// up): no dialog stays and nothing answers the screen.
		ShadowToast.reset();
		// Round 0 presses back right after the transaction commits. Round 1 first steps the main
		// looper until the loading dialog is up.
		for (int round = 0; round < 2; round++) {
			activity.performTransaction(new News_Fragment(), new String[] { "news", null }, true);
			activity.getSupportFragmentManager().executePendingTransactions();
			// Runs one queued task at a time and stops as soon as the dialog shows. The cap of 50
			// keeps a dialog that never appears from looping forever.
			for (int task = 0; round == 1 && task < 50 && !ShadowDialog.getLatestDialog().isShowing(); task++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertEquals(round == 1, ShadowDialog.getLatestDialog().isShowing());
			activity.onBackPressed();
			activity.getSupportFragmentManager().executePendingTransactions();
			AppHost.idle();
			// Back pops the news transaction, so the home screen fragment must again fill the main
			// container.
			assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof Cytavision);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void faqShowsParsedQuestionsPerCategoryAndOpensAnswer() throws Exception {
		StubServers.start(FAQ);
		CytaInfo_MainActivity activity = AppHost.start();
		ViewPager pager = openFaq(activity);

		assertEquals("FAQ", AppHost.toolbarTitle(activity));
		// The pager has five pages although only two categories are served, and the served ones
		// take the first two titles.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Broadband Telephony", pager.getAdapter().getPageTitle(0));
		assertEquals("Internet connection", pager.getAdapter().getPageTitle(1));
		ListView questions = faqPage(pager, 0);
		// Telephony's two English questions, in served order.
		assertEquals(2, questions.getAdapter().getCount());
		TextView question = (TextView) row(questions, 0).findViewById(R.id.question);
		assertEquals("Keep my number?", question.getText().toString());

		// A tap opens an alert whose title is the question and whose message is the answer.
		questions.performItemClick(row(questions, 0), 0, 0);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keep my number?", shadowOf(answer).getTitle().toString());
		assertEquals("Yes, it moves with you.", shadowOf(answer).getMessage().toString());
		answer.dismiss();

		// Back from another screen, the FAQ shows its pages again.
		activity.performTransaction(new MoreFragment(), new String[] { "more", null }, true);
		AppHost.idle();
		activity.onBackPressed();
		// The pager is looked up again because coming back rebuilds the FAQ view.
		pager = waitForPager(activity);
		assertEquals(2, faqPage(pager, 0).getAdapter().getCount());
	}

	@Test
	public void faqInGreekListsEachCategorysGreekPage() throws Exception {
		StubServers.start(FAQ);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", "gr").commit();
		// launch hands back the controller, so the same activity can be paused, stopped and
		// restarted below.
		ActivityController<CytaInfo_MainActivity> controller = AppHost.launch(null);
		CytaInfo_MainActivity activity = controller.get();
		ViewPager pager = openFaq(activity);

		assertEquals("Ευρυζωνική Τηλεφωνία", pager.getAdapter().getPageTitle(0));
		assertEquals("Σύνδεση με το Διαδίκτυο", pager.getAdapter().getPageTitle(1));
		ListView telephony = faqPage(pager, 0);
		assertEquals(1, telephony.getAdapter().getCount());
		assertEquals("Αριθμός;", ((TextView) row(telephony, 0).findViewById(R.id.question)).getText().toString());
		// The internet category has no Greek questions: its English one stays out.
		assertEquals(0, faqPage(pager, 1).getAdapter().getCount());

		// After a change to English, the rebuilt pages list the English questions.
		controller.pause().stop();
		// The language is changed while the activity is stopped; restart and resume must then
		// rebuild the pages in English.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang", "en").commit();
		controller.restart().resume();
		pager = waitForPager(activity);
		assertEquals("Keep my number?", ((TextView) row(faqPage(pager, 0), 0).findViewById(R.id.question)).getText().toString());
	}

	@Test
	public void tipsAreFetchedInTheAppsLanguageWithTheirAgesAndStoredOnesShowOffline() throws Exception {
		// Five tips. Two are in English, from the helpdesk author and tagged, 2 hours and 0.5
		// hours old. One is tagged but from another author, one is untagged, and one is Greek and
		// 26 hours old. Only the two helpdesk English tips should show, with the tag matched
		// whatever its case. The 0.5 becomes "30 minutes ago" and comes first.
		StubServers.start("{\"tips\": ["
				+ tip("Restart the router: https://www.northwind.example/help #CYTATIPS", "en", "helpdesk_example", 2) + ","
				+ tip("Check the cables #cytatips", "en", "helpdesk_example", 0.5) + ","
				+ tip("Not the helpdesk #CYTATIPS", "en", "northwind_fan", 1) + ","
				+ tip("Untagged", "en", "helpdesk_example", 1) + ","
				+ tip("Ελέγξτε τα καλώδια #CYTATIPS", "el", "helpdesk_example", 26) + "]}");
		ActivityController<CytaInfo_MainActivity> controller = AppHost.launch(null);
		CytaInfo_MainActivity activity = controller.get();
		activity.performTransaction(new CytaTips_Fragment(), new String[] { "cytatips", null }, true);

		// The helpdesk's tagged tips in the app's language, newest first, with their ages.
		ListView list = tips(activity, "[Check the cables #cytatips|30 minutes ago, "
				+ "Restart the router: https://www.northwind.example/help #CYTATIPS|2 hours ago]");
		// Row 1 is the two-hour tip with the link. Its dialog message must carry exactly one
		// URLSpan, made from that link.
		list.performItemClick(row(list, 1), 1, 1);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.cytatips), shadowOf(tip).getTitle().toString());
		CharSequence text = ((TextView) tip.findViewById(android.R.id.message)).getText();
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
		tip.dismiss();

		// After a language change, the Greek tips.
		controller.pause().stop();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang", "gr").commit();
		controller.restart().resume();
		tips(activity, "[Ελέγξτε τα καλώδια #CYTATIPS|μία ημέρα πριν]");

		// A failed search keeps the stored tips; with Twitter unreachable, they show and the loading dialog goes.
		StubServers.start("{\"tipsRateLimited\": true}");
		// The servers now answer the search as rate limited, and the screen must still list the
		// Greek tip stored earlier.
		activity.performTransaction(new CytaTips_Fragment(), new String[] { "cytatips", null }, true);
		tips(activity, "[Ελέγξτε τα καλώδια #CYTATIPS|μία ημέρα πριν]");
		// With the servers stopped, the search cannot connect at all.
		StubServers.stop();
		activity.performTransaction(new CytaTips_Fragment(), new String[] { "cytatips", null }, true);
		tips(activity, "[Ελέγξτε τα καλώδια #CYTATIPS|μία ημέρα πριν]");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Offline, the stored tips with the out-of-date alert.
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing every network and the active network info makes the device look offline to the
		// screen.
		shadowOf(manager).clearAllNetworks();
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.performTransaction(new CytaTips_Fragment(), new String[] { "cytatips", null }, true);
		AppHost.idle();
		// Offline, the screen raises an alert titled with the out-of-date text before listing the
		// stored tips.
		assertEquals(activity.getString(R.string.dataoutof), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		tips(activity, "[Ελέγξτε τα καλώδια #CYTATIPS|μία ημέρα πριν]");
	}

	@Test
	public void tipsAuthorizationPageShowsAgainWhenItsScreenResumes() throws Exception {
		StubServers.start("{}");
		ActivityController<CytaTips_AuthActivity> auth = Robolectric.buildActivity(CytaTips_AuthActivity.class).setup();
		// Pause followed by resume must load the authorization page again.
		auth.pause().resume();
		// The page is the first child of the content frame, which is the WebView the activity set
		// as its content.
		WebView page = (WebView) ((ViewGroup) auth.get().findViewById(android.R.id.content)).getChildAt(0);
		// The URL carries the request token that StubServers hands out.
		assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=request-token", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pisShowsDetailsDialogAndTabs() throws Exception {
		// A single channel whose programme starts at 00:00 and lasts 1440 minutes, so it is on now
		// at any hour the test runs.
		StubServers.start("{\"categories\":[{\"start\":1,\"end\":49,\"name\":\"General Channels\"}],\"channels\":["
				+ "{\"number\":1,\"serviceId\":\"1001\",\"name\":\"Northwind One\",\"logo\":\"ch1.png\",\"category\":1,\"programmes\":["
				+ "{\"time\":\"00:00\",\"duration\":1440,\"title\":\"All Day\",\"description\":\"x\",\"category\":\"Talk\",\"rating\":\"K\"}]}]}");
		CytaInfo_MainActivity activity = AppHost.start();
		// Now/Next fetches the programmes on now, which PIS lists.
		activity.performTransaction(new com.zenmemex.cytacare.helper.NowNextInit(), new String[] { "nownext", null }, true);
		// Waits until Now/Next has loaded and replaced itself with its tabs screen, so PIS finds
		// the programmes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CytavisionTv_NowNext_Tabs_Frag;
			}
		});
		activity.performTransaction(new Pis_Fragment(), new String[] { "pis", null }, true);
		AppHost.idle();

		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(details.isShowing());
		assertEquals("Doctor Details", shadowOf(details).getTitle().toString());
		// The neutral button of the details dialog leads on to the Now/Next tabs.
		details.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals("Now", pager.getAdapter().getPageTitle(0));
		assertEquals("Next", pager.getAdapter().getPageTitle(1));
		assertEquals("Programme info", AppHost.toolbarTitle(activity));
		// The Now page lists the programme on now.
		ListView now = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.listview);
		assertEquals("All Day", ((TextView) row(now, 0).findViewById(R.id.title)).getText().toString());
	}

	private static ViewPager openFaq(CytaInfo_MainActivity activity) throws Exception {
		// "menu_faq" is the tag under which the activity records this transaction.
		activity.performTransaction(new FAQ_Tabs_Frag(), new String[] { "menu_faq", null }, true);
		return waitForPager(activity);
	}

	/** Waits until the screen's pager has its pages. */
	private static ViewPager waitForPager(CytaInfo_MainActivity activity) throws Exception {
		// Idles before the lookup so the committed transaction has put the pager into the layout.
		AppHost.idle();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// Idles once more after the adapter is set, so the pages are built before callers read
		// them.
		AppHost.idle();
		return pager;
	}

	/** The question list of the FAQ page at the position, as the pager shows it. */
	private static ListView faqPage(ViewPager pager, int position) {
		// Moves without smooth scrolling, so the page at that position is created and attached
		// during the idle below.
		pager.setCurrentItem(position, false);
		AppHost.idle();
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		// A page that is built but not attached to the pager would pass an adapter check, so the
		// test checks the view's parent.
		assertTrue("FAQ page " + position + " is shown", page.getView() != null && page.getView().getParent() == pager);
		return (ListView) page.getView().findViewById(R.id.questions_list);
	}

	/**
	 * One tip entry. ageHours may be fractional, for example 0.5. The text is inserted raw, so it
	 * must not contain a double quote.
	 */
	private static String tip(String text, String lang, String author, double ageHours) {
		return "{\"text\": \"" + text + "\", \"lang\": \"" + lang + "\", \"author\": \"" + author + "\", \"ageHours\": " + ageHours + "}";
	}

	/** Waits until the tips screen lists the tips given (text|age each), and gives its list. */
	private static ListView tips(CytaInfo_MainActivity activity, String expected) {
		ListView list = null;
		List<String> shown = new ArrayList<String>();
		// Keeps re-reading until the shown lines match, because tips arrive asynchronously and a
		// reopened screen may first show stale rows.
		for (long end = System.currentTimeMillis() + 30000; !shown.toString().equals(expected) && System.currentTimeMillis() < end;) {
			AppHost.idle();
			// The list is looked up from the fragment in the main container on every pass, because
			// each performTransaction replaces that fragment.
			list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.listview);
			shown.clear();
			// The adapter stays null until the first load, which counts as no rows.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				android.view.View row = row(list, i);
				shown.add(((TextView) row.findViewById(R.id.answer)).getText() + "|" + ((TextView) row.findViewById(R.id.time)).getText());
			}
		}
		// After a timeout this assert fails with the expected and shown lines side by side.
		assertEquals(expected, shown.toString());
		return list;
	}

	/** Opens the news screen and waits until its list holds rows. */
	private static ListView openNews(CytaInfo_MainActivity activity) throws Exception {
		activity.performTransaction(new News_Fragment(), new String[] { "news", null }, true);
		AppHost.idle();
		// The list is looked up once after the idle and then polled until it holds at least one
		// row.
		final ListView list = (ListView) activity.findViewById(R.id.news_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static void database(String json) throws Exception {
		// A fresh temp file per call, removed when the JVM exits. UTF-8 keeps the Greek titles
		// intact.
		File file = File.createTempFile("firebase", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		// FirebaseDatabase reads this property to find the file it serves.
		System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
	}

	private static String item(int id, String title, String body, int from, int to, int created) {
		// Every item says "language": "en". The language the screen reads is chosen by placing the
		// item under EN or EL. The three int arguments are day offsets from today, so item(1,
		// "Older", ..., -10, 10, -3) runs from ten days ago to ten days ahead and was created
		// three days ago.
		return "{\"id\": " + id + ", \"language\": \"en\", \"type\": \"news\", \"title\": \"" + title + "\", \"body\": \""
				+ body + "\", \"valid_from\": \"" + day(from) + "\", \"valid_to\": \"" + day(to) + "\", \"created_at\": \""
				+ day(created) + "\", \"updated_at\": \"" + day(created) + "\"}";
	}

	/** Today plus the given days, as the database writes dates. */
	private static String day(int offset) {
		// Calendar.add rolls across month and year ends, so an offset of -1 on the first of a
		// month gives the last day of the month before.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The title view of each row, in adapter order.
			titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private static android.view.View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a fresh row for the position,
		// whatever the screen currently shows.
		return list.getAdapter().getView(position, null, list);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before the deadline, so a condition that turns true on the last
		// pass still succeeds.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			AppHost.idle();
		}
	}
}
