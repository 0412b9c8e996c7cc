/*
 * Checks that the main activity's start-up init copies the JSON served by StubServers into the
 * app's SQLite tables. It also checks that later starts fetch only the sections whose UpdateModel
 * timers have run out. DATA holds one category, two channels made by channel, one sport, one
 * movie, one hotspot and one FAQ question in each language, mostly with English and Greek text
 * side by side. rows opens a fresh DataBaseHelper for each query and returns column 0 of every
 * row, and the tests compare that with lists built by list.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.zenmemex.cytacare.helper.DataBaseHelper;
import com.zenmemex.cytacare.models.UpdateModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.server.StubServers;

/** J1: first-run init fills the database from the servers' stand-in; later starts update only what is due. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/**
	 * Names, cities and FAQ entries are keyed by en and el, and the tables store both. The single
	 * FAQ question in each language yields the two rows that the first test waits for.
	 */
	static final String DATA = "{"
			+ "\"categories\":[{\"start\":1,\"end\":49,\"name\":{\"en\":\"General\",\"el\":\"Γενικά\"}}],"
			+ "\"channels\":["
			+ channel(1, "1001", "One", "Ένα", "ch1.png") + ","
			+ channel(12, "1012", "Twelve", "Δώδεκα", "ch12.png") + "],"
			+ "\"sports\":[{\"day\":0,\"time\":\"20:45\",\"channel\":1,\"title\":{\"en\":\"Derby\",\"el\":\"Ντέρμπι\"},"
			+ "\"cause\":{\"en\":\"Football\",\"el\":\"Ποδόσφαιρο\"},\"exclusive\":true,\"liveStreaming\":false}],"
			+ "\"movies\":[{\"expiresInDays\":30,\"title\":{\"en\":\"Storm\",\"el\":\"Καταιγίδα\"},\"category\":{\"en\":\"Drama\",\"el\":\"Δράμα\"},"
			+ "\"year\":2019,\"poster\":\"storm.jpg\",\"actors\":\"A. Reed\",\"rating\":\"12\",\"price\":\"3.99\",\"description\":\"Sea.\",\"duration\":100}],"
			+ "\"hotspots\":[{\"name\":\"Central Cafe\",\"address\":\"Makariou 12\",\"city\":{\"en\":\"Nicosia\",\"el\":\"Λευκωσία\"},"
			+ "\"telephone\":\"22123456\",\"url\":\"http://cafe.example/\",\"logo\":\"cafe1.png\",\"category\":\"Cafe\",\"lat\":35.16,\"lng\":33.36}],"
			+ "\"faq\":{\"internet\":{\"en\":[{\"q\":\"Slow line?\",\"a\":\"Restart the router.\"}],\"el\":[{\"q\":\"Αργή γραμμή;\",\"a\":\"Επανεκκινήστε.\"}]}}"
			+ "}";

	/**
	 * Every channel gets category 1 and one programme from 00:00 lasting 1440 minutes, so each
	 * channel falls within the 1–49 range of the only category.
	 */
	static String channel(int number, String serviceId, String en, String el, String logo) {
		return "{\"number\":" + number + ",\"serviceId\":\"" + serviceId + "\",\"name\":{\"en\":\"" + en + "\",\"el\":\"" + el
				+ "\"},\"description\":\"d\",\"logo\":\"" + logo + "\",\"category\":1,\"programmes\":[{\"time\":\"00:00\","
				+ "\"duration\":1440,\"title\":\"All day\",\"description\":\"x\",\"category\":\"News\",\"rating\":\"K\"}]}";
	}

	@After
	public void stopServers() {
		StubServers.stop();
	}

	@Test
	public void firstRunFillsEveryTableThenLaterStartsUpdateOnlyWhatIsDue() throws Exception {
		StubServers.start(DATA);
		CytaInfo_MainActivity activity = AppHost.start();
		// Polls until both FAQ rows exist before reading the other tables.
		waitFor("faqs", 2);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// A successful first run turns the firstrun flag off, so the next start does not repeat
		// the full init.
		assertFalse(prefs.getBoolean(activity.getString(R.string.firstrun), true));
		assertNotEquals(activity.getString(R.string.initFailed), ShadowToast.getTextOfLatestToast());
		assertEquals(7, AppHost.drawerEntries(activity).size());

		assertEquals(list("Central Cafe/Λευκωσία"), rows("SELECT name || '/' || city FROM tblWifi"));
		// English and Greek records are paired by position.
		assertEquals(list("One/Ένα", "Twelve/Δώδεκα"), rows("SELECT channelName_en || '/' || channelName_el FROM tblChannels ORDER BY _id"));
		// "Name (start-end)" gives the name and the channel number range.
		assertEquals(list("General/Γενικά/1/49"), rows("SELECT categoryName_en || '/' || categoryName_el || '/' || categoryRange_start"
				+ " || '/' || categoryRange_end FROM tblChCategories WHERE categoryId = '1'"));
		assertEquals(list("ch1.png", "ch12.png"), rows("SELECT logofilename FROM tblChannels ORDER BY _id"));
		// The logo named in the feed is stored as a file under the external files directory, in
		// the channel-logo path.
		assertTrue(new File(activity.getExternalFilesDir(null), activity.getString(R.string.channellogopath) + "ch1.png").isFile());
		assertEquals(list("Derby/Football/1"), rows("SELECT title || '/' || cause || '/' || channelNo FROM tblSports"));
		assertEquals(list("Storm"), rows("SELECT Title FROM tblMovies"));
		assertEquals(list("Αργή γραμμή;/el", "Slow line?/en"), rows("SELECT question || '/' || lang FROM faqs ORDER BY lang"));
		// Shops come from the bundled lists, English and Greek of one shop on one row.
		assertEquals(8, rows("SELECT name_en FROM tblFindUs WHERE name_el <> name_en").size());

		// Within the update intervals nothing is fetched: the next start succeeds with the servers down.
		StubServers.stop();
		activity = AppHost.start();
		assertNotEquals(activity.getString(R.string.initFailed), ShadowToast.getTextOfLatestToast());

		// Once the channels' and movies' intervals have passed, only those are fetched again. A new channel and a
		// new film now come before the favourite ones, which stay favourites.
		DataBaseHelper db = new DataBaseHelper(activity);
		db.openDataBase();
		// Channels are marked as favourites by serviceId; "1012" is Twelve.
		db.addToFavoritesChannel("1012");
		// The movie is marked by its full poster URL, which ends in the served file name
		// storm.jpg.
		db.addToFavoritesMovie("http://www.tvprovider.example/posters/storm.jpg");
		db.close();
		// Channel 5 and a film that expires in nine days are added at the head of their lists. The
		// sport is renamed to Final, but its timer is not reset, so Derby must remain.
		StubServers.start(DATA.replace("\"channels\":[", "\"channels\":[" + channel(5, "1005", "Five", "Πέντε", "ch5.png") + ",")
				.replace("\"movies\":[", "\"movies\":[{\"expiresInDays\":9,\"title\":\"Dawn\",\"poster\":\"dawn.jpg\"},")
				.replace("Derby", "Final"));
		// Only the timers of the channels and movies sections are reset, which makes just those
		// two sections due.
		for (UpdateModel update : UpdateModel.getUpdateObjects()) {
			if (update.name.equals("channelsinited") || update.name.equals("moviesinited")) {
				update.resetTimer();
			}
		}
		AppHost.start();
		// The new channel Five takes its row between One and Twelve in _id order.
		assertEquals(list("One/Ένα", "Five/Πέντε", "Twelve/Δώδεκα"), rows("SELECT channelName_en || '/' || channelName_el FROM tblChannels ORDER BY _id"));
		// The favourite mark set on 1012 survives the refetch.
		assertEquals(list("Twelve"), rows("SELECT channelName_en FROM tblChannels WHERE favoriteCh = '1'"));
		assertEquals(list("Storm"), rows("SELECT Title FROM tblMovies WHERE Favorite = 1"));
		assertEquals(list("Derby/Football/1"), rows("SELECT title || '/' || cause || '/' || channelNo FROM tblSports"));
	}

	@Test
	public void hotspotsComeFromTheBundledListWhenTheOnlineListCannotBeRead() throws Exception {
		// Renaming the key leaves the feed with no hotspots, so init falls back to the bundled
		// list.
		StubServers.start(DATA.replace("\"hotspots\":[", "\"unpublished\":["));
		CytaInfo_MainActivity activity = AppHost.start();
		// The bundled list holds nine hotspots.
		assertEquals(9, rows("SELECT name FROM tblWifi").size());
		// The bundled list does not count as done: the online list is tried again at the next start.
		assertEquals(activity.getString(R.string.initFailed), ShadowToast.getTextOfLatestToast());
	}

	static void waitFor(String table, int count) {
		// Up to 600 idle passes with no assertion of its own; if the count is never reached, the
		// caller's later checks fail instead.
		for (int i = 0; i < 600 && rows("SELECT * FROM " + table).size() < count; i++) {
			AppHost.idle();
		}
	}

	static List<String> rows(String sql) {
		// Opens its own helper on the application context, so it also works from the static
		// waitFor with no activity at hand.
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.openDataBase();
		List<String> rows = new ArrayList<String>();
		Cursor cursor = db.myDataBase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Only the first column is kept, so each query puts the values it compares into one
			// concatenated column.
			rows.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return rows;
	}

	static List<String> list(String... values) {
		// An ArrayList built from the arguments; List.equals compares elements in order, so its
		// type does not affect the asserts.
		List<String> list = new ArrayList<String>();
		for (String value : values) {
			list.add(value);
		}
		return list;
	}
}
