package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@Test
	public void explore() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		CytaInfo_MainActivity activity = AppHost.start();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		System.out.println("LISTENERS " + shadowOf(lm).getLocationUpdateListeners());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.1448);
		fix.setLongitude(33.3447);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		AppHost.idle();
		drawer(activity, 1);
		ViewPager pager = waitForPager(activity);
		System.out.println("TITLE " + AppHost.toolbarTitle(activity) + " tabs " + pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(0));
		ListView list = page(pager, 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("ROW " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cytashopName)).getText());
		}
	}

	@Test
	public void exploreWifi() throws Exception {
		host.server.StubServers.start("{\"hotspots\":[{\"name\":{\"en\":\"Central Cafe\",\"el\":\"Κεντρικό Καφέ\"},\"address\":\"12 Makariou Avenue\",\"city\":{\"en\":\"Nicosia\",\"el\":\"Λευκωσία\"},\"telephone\":\"22123456\",\"url\":\"http://www.central-cafe.example/\",\"logo\":\"cafe1.png\",\"category\":\"Cafe\",\"lat\":35.1667,\"lng\":33.3617}]}");
		try {
			org.robolectric.shadows.ShadowLog.stream = System.out;
			long t0 = System.currentTimeMillis();
			CytaInfo_MainActivity activity = AppHost.start();
			System.out.println("STARTED in " + (System.currentTimeMillis() - t0));
			drawer(activity, 2);
			ViewPager pager = waitForPager(activity);
			System.out.println("TITLE " + AppHost.toolbarTitle(activity) + " tabs " + pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(0));
			ListView list = page(pager, 0);
			System.out.println("WIFIROWS " + list.getAdapter().getCount());
			com.zenmemex.cytacare.helper.DataBaseHelper db = new com.zenmemex.cytacare.helper.DataBaseHelper(activity);
			db.openDataBase();
			android.database.Cursor c = db.getWifis();
			while (c.moveToNext()) System.out.println("WIFI " + c.getString(c.getColumnIndex("name")) + " " + c.getString(c.getColumnIndex("city")));
			db.close();
		} finally {
			host.server.StubServers.stop();
		}
	}

	private static void drawer(CytaInfo_MainActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		drawer.performItemClick(null, position, position);
		AppHost.idle();
	}

	private static ViewPager waitForPager(CytaInfo_MainActivity activity) {
		for (int wait = 0; wait < 400; wait++) {
			AppHost.idle();
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
			if (pager != null && pager.getAdapter() != null) {
				AppHost.idle();
				return pager;
			}
			AppHost.sleep(50);
		}
		throw new AssertionError("no tabs");
	}

	private static ListView page(ViewPager pager, int position) {
		pager.setCurrentItem(position);
		AppHost.idle();
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		return (ListView) page.getView().findViewById(R.id.listview);
	}
}
