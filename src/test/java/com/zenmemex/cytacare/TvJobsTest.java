/*
 * Robolectric tests that drive the main activity through the TV guide screens (now and next,
 * categories, channels, day schedule, favourites and IR channel change) against local servers
 * started with the DATA feed. Helpers reach each screen by clicking list rows and running the main
 * looper. They poll with time limits, because background loads post their results later. The tests
 * share `activity` (set by `start` or `launch`, which must run before any helper reads it), the
 * `sent` IR patterns, and the default time zone, which is set to Nicosia before each test and
 * restored after it.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.IConsumerIrService;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.helper.IR_Support;
import com.zenmemex.cytacare.helper.NATIVE_IR;
import com.zenmemex.cytacare.helper.TextProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import host.AppHost;
import host.server.StubServers;

/** J5 to J8: now and next, day schedule, favourite channels, IR channel change, on the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {

	/**
	 * Feed with two categories and three channels. Channel 2 has no programmes, so lists that drop
	 * empty channels show two rows. Channel 1's 600 and 840 minutes fill exactly one day, as do
	 * the 1440 minutes of channel 105's one programme.
	 */
	private static final String DATA = "{\"categories\":[{\"start\":1,\"end\":49,\"name\":\"General Channels\"},"
			+ "{\"start\":100,\"end\":199,\"name\":\"Movie Channels\"}],\"channels\":["
			+ "{\"number\":1,\"serviceId\":\"1001\",\"name\":\"Northwind One\",\"logo\":\"ch1.png\",\"category\":1,\"programmes\":["
			+ "{\"time\":\"00:00\",\"duration\":600,\"title\":\"Morning Show\",\"description\":\"Talk\",\"category\":\"Talk\",\"rating\":\"K\"},"
			+ "{\"time\":\"10:00\",\"duration\":840,\"title\":\"Evening Film\",\"description\":\"A film\",\"category\":\"Film\",\"rating\":\"12\"}]},"
			+ "{\"number\":2,\"serviceId\":\"1002\",\"name\":\"Northwind Two\",\"logo\":\"ch2.png\",\"category\":1,\"programmes\":[]},"
			+ "{\"number\":105,\"serviceId\":\"3105\",\"name\":\"Cinema Five\",\"logo\":\"c105.png\",\"category\":100,\"programmes\":["
			+ "{\"time\":\"00:00\",\"duration\":1440,\"title\":\"Film Marathon\",\"description\":\"Films all day\",\"category\":\"Film\",\"rating\":\"15\"}]}]}";
	/**
	 * Zone used for every expected date and time, matching the default zone set in setUp.
	 */
	private static final ZoneId NICOSIA = ZoneId.of("Asia/Nicosia");

	private CytaInfo_MainActivity activity;
	/**
	 * The default zone found before the test, put back in tearDown.
	 */
	private TimeZone zone;
	/** The patterns the phone's IR emitter sent, when the test gives the phone one. */
	private final List<int[]> sent = new ArrayList<int[]>();

	/**
	 * Saves the default zone before overriding it, so tearDown can restore it and later tests in
	 * the same JVM keep their zone.
	 */
	@Before
	public void setUp() throws Exception {
		// The users' phones run on Cyprus time, as the feeds do.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(NICOSIA));
		StubServers.start(DATA);
	}

	@After
	public void tearDown() {
		// Stops the servers before the next test starts them with its own feed.
		StubServers.stop();
		TimeZone.setDefault(zone);
	}

	/**
	 * Checks Now rows, remaining time and progress, search filtering, the programme dialog, a
	 * reminder from Next, and reopening the tabs.
	 */
	@Test
	public void nowAndNextListFilterAndRemind() throws Exception {
		start();
		openNowNext();
		ListView now = tab(0);
		assertEquals(2, now.getAdapter().getCount());
		Time clock = new Time();
		clock.setToNow();
		clock.switchTimezone("Asia/Nicosia");
		// Minutes since midnight in Cyprus time. At 06:00 this gives 360.
		int elapsed = clock.hour * 60 + clock.minute;
		View row = row(now, 1);
		assertEquals("Film Marathon", text(row, R.id.title));
		// The 1440-minute programme starts and ends at midnight, so both times show 00:00.
		assertEquals("00:00", text(row, R.id.strattime));
		assertEquals("00:00", text(row, R.id.endtime));
		TextProgressBar bar = (TextProgressBar) row.findViewById(R.id.progress);
		// The bar's label is held in its private text field, which is read by reflection.
		String remaining = ReflectionHelpers.getField(bar, "text");
		int minutes = Integer.parseInt(remaining.replaceAll("\\D", ""));
		// Remaining minutes are 1440 minus elapsed. At 06:00 that is 1080. A minute of slack
		// covers the clock turning between the app's computation and this one.
		assertTrue(remaining, remaining.startsWith("Remaining: ") && Math.abs(1440 - elapsed - minutes) <= 1);
		// Progress is the elapsed share in percent. At 06:00, 360 * 100 / 1440 = 25.
		assertTrue(Math.abs(elapsed * 100 / 1440 - bar.getProgress()) <= 1);

		search("marathon", now, 1);
		search("", now, 2);

		// Without an IR emitter the logo is no IR button and the dialog has no IR icon; Now has no reminder.
		assertFalse(row.findViewById(R.id.image).hasOnClickListeners());
		click(now, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Film Marathon\n\nChannel: Cinema Five\nNumber: 105"));
		assertNull(dialog.findViewById(R.id.irIcon));
		// On the Now tab the negative button, which sets a reminder elsewhere, stays hidden.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		dialog.dismiss();

		ListView next = tab(1);
		row = row(next, 1);
		assertEquals("Film Marathon", text(row, R.id.title));
		// On Next the bar shows the duration instead of the remaining time.
		assertEquals("Duration: 1440 minutes", ReflectionHelpers.getField(row.findViewById(R.id.progress), "text"));
		search("cinema five", next, 1);
		click(next, 0);
		// The negative button on a Next programme asks the calendar to add an event.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LocalDate tomorrow = LocalDate.now(NICOSIA).plusDays(1);
		// Channel 105's next programme is tomorrow's marathon, running from tomorrow's midnight to
		// the following one.
		assertReminder("Film Marathon", tomorrow + " 00:00:00", tomorrow.plusDays(1) + " 00:00:00");

		// Back and in again: the programmes are still current, so the tabs open on the stored ones.
		activity.onBackPressed();
		waitFor(Cytavision_Channels.class);
		click(list(), 0);
		waitFor(CytavisionTv_NowNext_Tabs_Frag.class);
		assertEquals(2, page(0).getAdapter().getCount());
	}

	@Test
	public void remainingTimeAndProgressRecomputed() {
		// The programmes' times are taken from the same instant as the device clock.
		long t = System.currentTimeMillis();
		// Robolectric's clock is set to the same instant the expected times are built from.
		// Otherwise the app would compute against a different now.
		SystemClock.setCurrentTimeMillis(t);
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.openDataBase();
		DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
		LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), NICOSIA);
		// Row 1 started 45 minutes ago and row 2 starts in 30 minutes, both lasting 60 minutes.
		db.myDataBase.execSQL("INSERT INTO tblTvNow (serviceId, duration, startTime) VALUES ('1', '60', ?), ('2', '60', ?)",
				new Object[] { stamp.format(now.minusMinutes(45)), stamp.format(now.plusMinutes(30)) });
		// The test expects 2, one for each inserted row.
		assertEquals(2, db.updatetblTvNow());
		Cursor c = db.myDataBase.rawQuery("SELECT remTime, progress FROM tblTvNow ORDER BY serviceId", null);
		c.moveToFirst();
		assertEquals(15, c.getInt(0));
		// 60 - 45 = 15 minutes remain, and 45 / 60 gives 75 percent progress.
		assertEquals(75, c.getInt(1));
		// Not started yet: no progress.
		c.moveToNext();
		assertEquals(0, c.getInt(1));
		c.close();
		db.close();
	}

	/**
	 * Walks home, categories, channels and the day picker to a schedule, then sets a reminder and
	 * checks the alert for a channel with no programmes.
	 */
	@Test
	public void dayScheduleThroughCategoriesChannelsAndDayPicker() throws Exception {
		start();
		click(home(), 0);
		click(list(), 1);
		waitFor(CytavisionTv_Categories.class);
		assertEquals(3, list().getAdapter().getCount());
		search("movie", list(), 1);
		search("", list(), 3);
		// A channel number finds its category's range.
		search("7", list(), 1);
		assertEquals("General Channels (1-49)", text(row(list(), 0), R.id.title));
		click(list(), 0);
		waitFor(CytavisionTv_Channels.class);
		assertEquals("General Channels", AppHost.toolbarTitle(activity));
		// The general category holds channels 1 and 2, counted even though channel 2 has no
		// programmes.
		assertEquals(2, list().getAdapter().getCount());
		search("two", list(), 1);
		search("", list(), 2);

		// The picker offers today and the six days after it.
		click(list(), 0);
		RadioGroup days = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dateslider_days);
		assertEquals(7, days.getChildCount());
		LocalDate today = LocalDate.now(NICOSIA);
		assertEquals("Today - " + dayName(today), ((TextView) days.getChildAt(0)).getText().toString());
		assertEquals("Tomorrow - " + dayName(today.plusDays(1)), ((TextView) days.getChildAt(1)).getText().toString());
		assertEquals(dayName(today.plusDays(6)), ((TextView) days.getChildAt(6)).getText().toString());
		// Index 2 picks the day after tomorrow.
		pickDay(2);
		waitFor(CytavisionTv_DaySchedule.class);
		assertEquals(dayName(today.plusDays(2)), AppHost.toolbarTitle(activity));
		ListView schedule = list();
		assertEquals(2, schedule.getAdapter().getCount());
		assertEquals("Morning Show", text(row(schedule, 0), R.id.title));
		assertEquals("10:00", text(row(schedule, 1), R.id.start));
		click(schedule, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Evening Film\n\nChannel: Northwind One\nNumber: 1\n\nTime: 10:00"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Evening Film starts at 10:00 and lasts 840 minutes, so it ends at 24:00, which is
		// midnight of the next day.
		assertReminder("Evening Film", today.plusDays(2) + " 10:00:00", today.plusDays(3) + " 00:00:00");

		// Back to the channels, under the category's name: a channel without programmes that day gets the
		// empty schedule alert.
		activity.onBackPressed();
		waitFor(CytavisionTv_Channels.class);
		assertEquals("General Channels", AppHost.toolbarTitle(activity));
		// Channel 2 has no programmes on any day.
		click(list(), 1);
		pickDay(0);
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 seconds for the empty schedule toast. The alert is then expected to carry
		// the same text.
		while (!activity.getString(R.string.emptyschedule).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			AppHost.idle();
		}
		assertEquals(activity.getString(R.string.emptyschedule), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Marks a channel as favourite in its day picker, checks the favourites tab, opens a schedule
	 * from it, then unmarks it.
	 */
	@Test
	public void favouriteChannelMarkedInDayPickerListedAndUnmarked() throws Exception {
		start();
		click(home(), 3);
		waitFor(Favorites_Tabs_Frag.class);
		// With no favourites the hint replaces the list.
		assertTrue(favouritesHint().isShown());
		assertTrue(favouritesHint().getText().toString().startsWith(activity.getString(R.string.emptyfavourites)));

		activity.onBackPressed();
		waitFor(Cytavision.class);
		click(home(), 0);
		click(list(), 1);
		waitFor(CytavisionTv_Categories.class);
		// Index 1 is the movie category, whose first channel is 105.
		click(list(), 1);
		waitFor(CytavisionTv_Channels.class);
		click(list(), 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Tapping the favourite row toggles the mark and shows a toast saying the channel was
		// added.
		picker.findViewById(R.id.dateslider_favourite_row).performClick();
		assertEquals(activity.getString(R.string.addf), ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.dateslider_cancel).performClick();
		AppHost.idle();

		// Three back presses go from channels to categories, to the TV list, and to the home
		// screen.
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onBackPressed();
		waitFor(Cytavision.class);
		click(home(), 3);
		waitFor(Favorites_Tabs_Frag.class);
		assertFalse(favouritesHint().isShown());
		ListView favourites = favouritesList();
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Cinema Five", text(row(favourites, 0), R.id.title));
		// The production field of a favourite row shows the channel number.
		assertEquals("105", text(row(favourites, 0), R.id.production));

		// Its day picker shows it marked and opens the channel's schedule of the day picked.
		click(favourites, 0);
		// The marked state is checked by the drawable resource the icon was created from.
		assertEquals(R.drawable.favorite_icon_s, shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dateslider_favourite))
				.getDrawable()).getCreatedFromResId());
		pickDay(1);
		waitFor(CytavisionTv_DaySchedule.class);
		assertEquals("Film Marathon", text(row(list(), 0), R.id.title));

		// Unmarked there, the channel leaves the list when the picker closes.
		activity.onBackPressed();
		waitFor(Favorites_Tabs_Frag.class);
		click(favouritesList(), 0);
		picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.dateslider_favourite_row).performClick();
		assertEquals(activity.getString(R.string.remf), ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.dateslider_cancel).performClick();
		AppHost.idle();
		// The list empties as soon as the picker is cancelled, without leaving the screen.
		assertEquals(0, favouritesList().getAdapter().getCount());
		assertTrue(favouritesHint().isShown());
	}

	/**
	 * Changes language while a tabbed screen shows and checks that the screen ends up with exactly
	 * two page fragments.
	 */
	@Test
	public void tabPagesBuiltOnceWhenTheLanguageChanges() throws Exception {
		ActivityController<CytaInfo_MainActivity> main = AppHost.launch(null);
		activity = main.get();
		openNowNext();
		relanguage(main, "gr");
		// Two pages, one for each tab. Extra pages would mean the tabs were built again on top of
		// the old ones.
		assertEquals(2, pages(CytavisionTv_NowNext_Tabs_Frag.MyFragment.class));
		assertEquals(2, tab(0).getAdapter().getCount());

		activity.onBackPressed();
		waitFor(Cytavision_Channels.class);
		activity.onBackPressed();
		waitFor(Cytavision.class);
		click(home(), 3);
		waitFor(Favorites_Tabs_Frag.class);
		relanguage(main, "en");
		assertEquals(2, pages(Favorites_Tabs_Frag.MyFragment.class));
		assertTrue(favouritesHint().isShown());
	}

	/**
	 * With the servers stopped after start-up, both the day schedule and the now and next load
	 * must end in a timeout alert with no progress dialog still showing.
	 */
	@Test
	public void loadingDialogsCloseWhenTheServersAreUnreachable() throws Exception {
		start();
		StubServers.stop();
		click(home(), 0);
		click(list(), 1);
		waitFor(CytavisionTv_Categories.class);
		click(list(), 0);
		waitFor(CytavisionTv_Channels.class);
		click(list(), 0);
		// Tomorrow's schedule has to be fetched, so the load hits the stopped servers.
		pickDay(1);
		assertLoadingClosedWithAlert();
		// The positive button closes the alert before navigating back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activity.onBackPressed();
		waitFor(Cytavision_Channels.class);
		click(list(), 0);
		assertLoadingClosedWithAlert();
	}

	/**
	 * With a fake IR emitter that records each pattern, checks that channel 105 is sent as its
	 * digits 1, 0 and 5, both from the row's logo and from the dialog's IR icon.
	 */
	@Test
	public void irSendsChannelDigitsFromListAndDialog() throws Exception {
		// Without the service the app sees no IR emitter.
		assertFalse(new IR_Support(RuntimeEnvironment.getApplication()).ir_enable());
		ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IConsumerIrService.Stub() {
			@Override
			public boolean hasIrEmitter() {
				return true;
			}

			@Override
			public void transmit(String packageName, int carrierFrequency, int[] pattern) {
				// Each transmit call adds one pattern, so `sent` holds one entry per digit.
				sent.add(pattern);
			}

			@Override
			public int[] getCarrierFrequencies() {
				return new int[] { 30000, 60000 };
			}
		});
		// The LG blaster made above (no LG IR service here) does not hide the phone's emitter.
		StubServers.start(DATA.replace("c105.png", ""));
		start();
		openNowNext();
		// The expected patterns come from a fresh sender's own table, keyed by digit.
		SparseArray<int[]> codes = ReflectionHelpers.getField(new NATIVE_IR(activity), "irData");

		View row = row(tab(0), 1);
		// Cinema Five has no logo here: touched while none shows, the logo still sends the channel.
		View logo = row.findViewById(R.id.image);
		// A touch down is dispatched before the click.
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		logo.performClick();
		AppHost.idle();
		// Three patterns in order, each equal to its digit's table entry.
		assertDigits(codes, 1, 0, 5);
		// Each burst and gap is in microseconds: digit 1's first burst is 52 cycles of its 52.5 kHz carrier.
		assertEquals(991, sent.get(0)[0]);

		// Cleared so the dialog's sends are counted from zero.
		sent.clear();
		click(page(0), 1);
		View irIcon = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.irIcon);
		assertNotNull(irIcon);
		irIcon.performClick();
		AppHost.idle();
		assertDigits(codes, 1, 0, 5);
	}

	/** Waits for the connection alert and checks that no loading dialog still shows. */
	private void assertLoadingClosedWithAlert() {
		// Polls up to 30 seconds for the timeout toast, then checks that the alert carries the
		// same text.
		long end = System.currentTimeMillis() + 30000;
		while (!activity.getString(R.string.conntimeout).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			AppHost.idle();
		}
		assertEquals(activity.getString(R.string.conntimeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// A progress dialog may remain in the shown list only if it no longer shows.
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		// Resets toasts so a later call waits for a new timeout toast rather than passing on this
		// one.
		ShadowToast.reset();
	}

	/** Leaves the app, stores another language as the settings screen does, and comes back. */
	private void relanguage(ActivityController<CytaInfo_MainActivity> main, String language) {
		// Stopping and restarting the activity, rather than recreating it, lets the screen reread
		// the stored language on resume.
		main.pause().stop();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang", language).commit();
		main.restart().resume();
		AppHost.idle();
	}

	/** The added pages of the type, in the activity's fragment manager and the screen's own. */
	private int pages(Class<?> type) {
		// Pages may be held by the activity's manager or by the screen's child manager, so both
		// are counted.
		List<Fragment> fragments = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
		fragments.addAll(screen().getChildFragmentManager().getFragments());
		int count = 0;
		for (Fragment f : fragments) {
			if (type.isInstance(f) && f.isAdded()) {
				count++;
			}
		}
		return count;
	}

	private void assertDigits(SparseArray<int[]> codes, int... digits) {
		// The count is checked first, so extra or missing sends fail before the patterns are
		// compared.
		assertEquals(digits.length, sent.size());
		for (int i = 0; i < digits.length; i++) {
			assertTrue("digit " + i, Arrays.equals(codes.get(digits[i]), sent.get(i)));
		}
	}

	/**
	 * Checks that the last started activity is a calendar event edit with the title and times.
	 */
	private void assertReminder(String title, String begin, String end) throws Exception {
		AppHost.idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertEquals(title, intent.getStringExtra("title"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Both sides are divided by 1000 to compare whole seconds. The strings are parsed in the
		// default zone, which setUp made Nicosia.
		assertEquals(format.parse(begin).getTime() / 1000, intent.getLongExtra("beginTime", 0) / 1000);
		assertEquals(format.parse(end).getTime() / 1000, intent.getLongExtra("endTime", 0) / 1000);
	}

	private void start() {
		activity = AppHost.start();
	}

	private void openNowNext() {
		click(home(), 0);
		click(list(), 0);
		waitFor(CytavisionTv_NowNext_Tabs_Frag.class);
	}

	private void pickDay(int index) {
		Dialog picker = ShadowDialog.getLatestDialog();
		RadioGroup days = (RadioGroup) picker.findViewById(R.id.dateslider_days);
		// Checking the day's radio button and pressing Set applies the choice.
		days.check(days.getChildAt(index).getId());
		picker.findViewById(R.id.dateslider_set).performClick();
		AppHost.idle();
	}

	private static String dayName(LocalDate day) {
		// Builds the full English day name followed by the day and month without padding or year,
		// the form the picker and toolbar show.
		return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day.getDayOfMonth() + "/" + day.getMonthValue();
	}

	private ListView home() {
		// The home list is looked up inside the main container, not across the whole window.
		return (ListView) activity.findViewById(R.id.main).findViewById(R.id.listview);
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private ListView list() {
		return (ListView) screen().getView().findViewById(R.id.listview);
	}

	private View favouritesPage() {
		for (Fragment f : screen().getChildFragmentManager().getFragments()) {
			// Position 0 is the channels tab. Only its shown view counts, so a page kept for
			// another tab is skipped.
			if (f instanceof Favorites_Tabs_Frag.MyFragment && f.getArguments().getInt("position") == 0 && f.getView().isShown()) {
				return f.getView();
			}
		}
		throw new AssertionError("no Channels tab");
	}

	private TextView favouritesHint() {
		return (TextView) favouritesPage().findViewById(R.id.title);
	}

	private ListView favouritesList() {
		return (ListView) favouritesPage().findViewById(R.id.listview);
	}

	/** Shows the tab (the pager opens on the tab last seen) and gives its list. */
	private ListView tab(int position) {
		((ViewPager) screen().getView().findViewById(R.id.viewpager)).setCurrentItem(position);
		AppHost.idle();
		return page(position);
	}

	private ListView page(int position) {
		for (Fragment f : screen().getChildFragmentManager().getFragments()) {
			// Matches the page by its position argument, and only if its view shows.
			if (f instanceof CytavisionTv_NowNext_Tabs_Frag.MyFragment && f.getArguments().getInt("position") == position && f.getView().isShown()) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** Opens the toolbar's search box by tapping its icon, types into it and waits for the list's filter to give the count of rows. */
	private void search(String query, ListView list, int count) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
		if (searchView.isIconified()) {
			toolbar.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
			AppHost.idle();
		}
		searchView.setQuery(query, false);
		// Polls up to 200 idles, because the list's filter results arrive after the query is set.
		for (int wait = 0; wait < 200 && list.getAdapter().getCount() != count; wait++) {
			AppHost.idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	private void waitFor(Class<?> screen) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			AppHost.idle();
			// Checks the fragment in the main container after each idle, for up to 30 seconds.
			if (screen.isInstance(screen())) {
				return;
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + ", showing " + screen());
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no view to reuse, not the row on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Clicks with a freshly built row and the adapter's id for that position.
		list.performItemClick(row(list, position), position, adapter.getItemId(position));
		AppHost.idle();
	}
}
