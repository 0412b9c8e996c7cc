package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.AppHost;

/** J1 without the servers: the start still builds the drawer and the TV home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startWithoutServersShowsDrawerAndHome() {
		CytaInfo_MainActivity activity = AppHost.start();

		assertEquals(Arrays.asList("MyCyta", "Find us", "Wi-Fi spots", "Cytavision TV", "Forum", "Contact us", "More"),
				AppHost.drawerEntries(activity));
		assertEquals(activity.getString(R.string.cytavision_txt), AppHost.drawerEntries(activity).get(3));
		assertEquals(activity.getString(R.string.cytavision_txt), AppHost.toolbarTitle(activity));
		ListView home = (ListView) activity.findViewById(R.id.main).findViewById(R.id.listview);
		assertEquals(4, home.getAdapter().getCount());

		// The feeds could not be reached: init says so and runs again at the next start.
		assertEquals(activity.getString(R.string.initFailed), ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.firstrun), true));
	}
}
