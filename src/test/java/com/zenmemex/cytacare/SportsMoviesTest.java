package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import host.AppHost;
import host.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SportsMoviesTest {

	static final String DATA = "{"
			+ "\"categories\":[{\"start\":1,\"end\":49,\"name\":\"General\"}],"
			+ "\"channels\":[{\"number\":1,\"serviceId\":\"1001\",\"name\":{\"en\":\"One\",\"el\":\"Ένα\"},\"logo\":\"ch1.png\",\"category\":1},"
			+ "{\"number\":10,\"serviceId\":\"1010\",\"name\":{\"en\":\"Ten\",\"el\":\"Δέκα\"},\"logo\":\"ch10.png\",\"category\":1}],"
			+ "\"sports\":["
			+ "{\"day\":-1,\"time\":\"20:00\",\"channel\":1,\"title\":\"Old Match\",\"cause\":\"Football\"},"
			+ "{\"day\":0,\"time\":\"21:00\",\"channel\":1,\"title\":\"Derby\",\"cause\":\"Football\",\"liveStreaming\":true},"
			+ "{\"day\":1,\"time\":\"18:00\",\"channel\":10,\"title\":\"Final Four\",\"cause\":\"Basketball\"},"
			+ "{\"day\":3,\"time\":\"12:00\",\"channel\":10,\"title\":\"Open\",\"cause\":\"Tennis\"}],"
			+ "\"movies\":["
			+ "{\"expiresInDays\":5,\"title\":\"Sea Story\",\"category\":{\"en\":\"Drama\",\"el\":\"Δράμα\"},\"year\":2019,\"poster\":\"p1.png\",\"actors\":\"A. Actor\",\"rating\":\"12\",\"price\":\"3.99\",\"description\":\"About the sea.\",\"duration\":\"100\"},"
			+ "{\"expiresInDays\":2,\"title\":\"Laugh\",\"category\":{\"en\":\"Comedy\",\"el\":\"Κωμωδία\"},\"year\":2021,\"poster\":\"p2.png\",\"actors\":\"B. Actor\",\"rating\":\"K\",\"price\":\"2.99\",\"description\":\"Funny.\",\"duration\":\"90\"},"
			+ "{\"expiresInDays\":-3,\"title\":\"Gone\",\"category\":{\"en\":\"Drama\",\"el\":\"Δράμα\"},\"year\":2015,\"poster\":\"p3.png\",\"actors\":\"C. Actor\",\"rating\":\"12\",\"price\":\"1.99\",\"description\":\"Old.\",\"duration\":\"95\"}]"
			+ "}";

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Nicosia"));
		StubServers.start(DATA);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	static ListView home(CytaInfo_MainActivity a) {
		return (ListView) a.findViewById(R.id.main).findViewById(R.id.listview);
	}

	static void dump(String label, ListAdapter ad) {
		System.out.println("DUMP " + label + " count=" + (ad == null ? -1 : ad.getCount()));
	}

	static View page(CytaInfo_MainActivity a, Class<?> tabs, int pos) {
		Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.main);
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) host.getView().findViewById(R.id.viewpager);
		vp.setCurrentItem(pos);
		AppHost.idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getClass().getEnclosingClass() == tabs && f.getArguments() != null && f.getArguments().getInt("position") == pos && f.getView() != null) {
				return f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no page " + pos);
	}

	static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			b.append("[").append(texts(v)).append("]");
		}
		return b.toString();
	}

	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
		}
		return b.toString();
	}

	static ListView current(CytaInfo_MainActivity a) {
		return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.listview);
	}

	static String dialog() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "none" : shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage() + " showing=" + d.isShowing();
	}

	static String dlgView(android.app.Dialog d) {
		return d == null ? "none" : texts(d.getWindow().getDecorView()) + " showing=" + d.isShowing();
	}

	@Test
	public void exploreMovies() {
		CytaInfo_MainActivity a = AppHost.start();
		home(a).performItemClick(null, 2, 2);
		for (int i = 0; i < 20; i++) { AppHost.idle(); }
		System.out.println("DUMP title=" + AppHost.toolbarTitle(a));
		Class<?> t = Cytavision_Movies_Tabs_Frag.class;
		for (int p = 0; p < 3; p++) {
			ListView l = (ListView) page(a, t, p);
			System.out.println("DUMP page " + p + " " + rows(l));
		}
		ListView l = (ListView) page(a, t, 2);
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("DUMP dlg " + dlgView(d));
		d.findViewById(R.id.favourites).performClick();
		d.findViewById(R.id.share).performClick();
		android.content.Intent in;
		while ((in = shadowOf(a).getNextStartedActivity()) != null) System.out.println("DUMP intent " + in + " " + in.getExtras());
		d.findViewById(R.id.okbutton).performClick();
		l = (ListView) page(a, t, 0);
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP cat title=" + AppHost.toolbarTitle(a) + " " + rows(current(a)));
		current(a).performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg cat " + dlgView(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
		a.onBackPressed();
		AppHost.idle();
		l = (ListView) page(a, t, 1);
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP rating title=" + AppHost.toolbarTitle(a) + " " + rows(current(a)));
		current(a).performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg rat " + dlgView(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
		a.onBackPressed();
		AppHost.idle();
		a.onBackPressed();
		AppHost.idle();
		System.out.println("DUMP back title=" + AppHost.toolbarTitle(a));
		home(a).performItemClick(null, 3, 3);
		AppHost.idle();
		l = (ListView) page(a, Favorites_Tabs_Frag.class, 1);
		System.out.println("DUMP fav " + rows(l));
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg fav " + dlgView(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
	}

	@Test
	public void exploreSports() {
		CytaInfo_MainActivity a = AppHost.start();
		home(a).performItemClick(null, 1, 1);
		for (int i = 0; i < 20; i++) { AppHost.idle(); }
		Class<?> t = Cytavision_Sports_Tabs_Frag.class;
		for (int p = 0; p < 5; p++) {
			View l = page(a, t, p);
			System.out.println("DUMP page " + p + " " + l.getClass().getSimpleName() + " " + (l instanceof android.widget.ExpandableListView ? "" : rows((ListView) l)));
		}
		android.widget.ExpandableListView e = (android.widget.ExpandableListView) page(a, t, 3);
		android.widget.ExpandableListAdapter ea = e.getExpandableListAdapter();
		for (int g = 0; g < ea.getGroupCount(); g++) {
			System.out.println("DUMP group " + texts(ea.getGroupView(g, false, null, e)));
			for (int c = 0; c < ea.getChildrenCount(g); c++) System.out.println("DUMP   child " + texts(ea.getChildView(g, c, false, null, e)));
		}
		e.expandGroup(0);
		AppHost.idle();
		e.performItemClick(null, 1, 0);
		AppHost.idle();
		System.out.println("DUMP dlg date " + dialog());
		ListView l = (ListView) page(a, t, 4);
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg time " + dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		System.out.println("DUMP intent " + shadowOf(a).getNextStartedActivity());
		l = (ListView) page(a, t, 2);
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg live " + dialog());
		l = (ListView) page(a, t, 1);
		l.performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP chan title=" + AppHost.toolbarTitle(a) + " " + rows(current(a)));
		current(a).performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg chan " + dialog());
		a.onBackPressed();
		AppHost.idle();
		l = (ListView) page(a, t, 0);
		l.performItemClick(null, 1, 0);
		AppHost.idle();
		System.out.println("DUMP event title=" + AppHost.toolbarTitle(a) + " " + rows(current(a)));
		current(a).performItemClick(null, 0, 0);
		AppHost.idle();
		System.out.println("DUMP dlg ev " + dialog());
	}

	@Test
	public void explore() {
		CytaInfo_MainActivity a = AppHost.start();
		home(a).performItemClick(null, 1, 1);
		for (int i = 0; i < 100; i++) { AppHost.idle(); }
		System.out.println("DUMP title=" + AppHost.toolbarTitle(a));
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			System.out.println("DUMP frag " + f + " args=" + f.getArguments() + " view=" + f.getView());
			if (f.getView() != null) {
				View l = f.getView().findViewById(R.id.listview);
				if (l instanceof ListView) dump(f.toString(), ((ListView) l).getAdapter());
			}
		}
	}
}
