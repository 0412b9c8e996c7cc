package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zenmemex.cytacare.helper.TextProgressBar;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.time.ZoneId;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import host.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {

	private static final String DATA = "{\"categories\":[{\"start\":1,\"end\":49,\"name\":\"General Channels\"},"
			+ "{\"start\":100,\"end\":199,\"name\":\"Movie Channels\"}],"
			+ "\"channels\":["
			+ "{\"number\":1,\"serviceId\":\"1001\",\"name\":\"Northwind One\",\"logo\":\"ch1.png\",\"category\":1,\"programmes\":["
			+ "{\"time\":\"00:00\",\"duration\":600,\"title\":\"Morning Show\",\"description\":\"Talk\",\"category\":\"Talk\",\"rating\":\"K\"},"
			+ "{\"time\":\"10:00\",\"duration\":840,\"title\":\"Evening Film\",\"description\":\"A film\",\"category\":\"Film\",\"rating\":\"12\"}]},"
			+ "{\"number\":2,\"serviceId\":\"1002\",\"name\":\"Northwind Two\",\"logo\":\"ch2.png\",\"category\":1,\"programmes\":[]},"
			+ "{\"number\":105,\"serviceId\":\"3105\",\"name\":\"Cinema Five\",\"logo\":\"c105.png\",\"category\":100,\"programmes\":["
			+ "{\"time\":\"00:00\",\"duration\":1440,\"title\":\"Film Marathon\",\"description\":\"Films all day\",\"category\":\"Film\",\"rating\":\"15\"}]}]}";

	private static final ZoneId NICOSIA = ZoneId.of("Asia/Nicosia");

	private CytaInfo_MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServers.start(DATA);
		activity = AppHost.start();
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	@Test
	public void nowNext() throws Exception {
		openNowNext();
		ListView now = page(0);
		assertEquals(2, now.getAdapter().getCount());
		View row = row(now, 1);
		assertEquals("Film Marathon", text(row, R.id.title));
		assertEquals("00:00", text(row, R.id.strattime));
		assertEquals("00:00", text(row, R.id.endtime));
		TextProgressBar bar = (TextProgressBar) row.findViewById(R.id.progress);
		int elapsed = LocalTime.now(NICOSIA).toSecondOfDay() / 60;
		System.out.println("PROBE bar " + ReflectionHelpers.getField(bar, "text") + " " + bar.getProgress() + " elapsed " + elapsed);

		search("marathon");
		System.out.println("PROBE count " + now.getAdapter().getCount());

		click(now, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("PROBE dialog " + shadowOf(dialog).getMessage());
		dialog.dismiss();

		ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		AppHost.idle();
		ListView next = page(1);
		System.out.println("PROBE next count " + next.getAdapter().getCount());
		click(next, 1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("PROBE dialog " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("PROBE intent " + intent + " " + intent.getExtras());
	}

	private void openNowNext() {
		click(home(), 0);
		click(list(), 0);
		waitFor(CytavisionTv_NowNext_Tabs_Frag.class);
	}

	private ListView home() {
		return (ListView) activity.findViewById(R.id.main).findViewById(R.id.listview);
	}

	private ListView list() {
		return (ListView) screen().getView().findViewById(R.id.listview);
	}

	private ListView page(int position) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof CytavisionTv_NowNext_Tabs_Frag.MyFragment && f.getArguments().getInt("position") == position) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no page " + position);
	}

	private void search(String query) {
		SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
		searchView.setQuery(query, false);
		AppHost.idle();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private void waitFor(Class<?> screen) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			AppHost.idle();
			if (screen.isInstance(screen())) {
				return;
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + ", showing " + screen());
	}

	private static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		list.performItemClick(row, position, adapter.getItemId(position));
		AppHost.idle();
	}
}
