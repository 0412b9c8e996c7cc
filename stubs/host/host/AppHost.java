/*
 * Stand-in for the Android host's part of starting the app, under Robolectric: the Picasso provider
 * that a device's manifest merge would create, letting the app's start-up work finish, and a picture
 * of the screen. Used by the start launcher (StartApp) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;
import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.R;
import com.zenmemex.cytacare.helper.NavigationListViewItemModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AppHost {

	private AppHost() {
	}

	/** Starts the launcher activity as the system would, and waits for its start-up work. */
	public static CytaInfo_MainActivity start() {
		return launch(null).get();
	}

	/** Starts the launcher activity with the intent (null for the launcher's), waits for its start-up work, and
	 * gives its controller, for trips away from the app and back. */
	public static ActivityController<CytaInfo_MainActivity> launch(Intent intent) {
		// A device's clock shows the real time; Robolectric's starts near 1970.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		Robolectric.setupContentProvider(PicassoProvider.class, "com.zenmemex.cytacare.com.squareup.picasso");
		ActivityController<CytaInfo_MainActivity> controller = Robolectric.buildActivity(CytaInfo_MainActivity.class, intent).setup();
		waitForStartUp(controller.get());
		return controller;
	}

	/** Runs the main looper until the drawer holds the menu, or about four minutes pass. */
	public static void waitForStartUp(CytaInfo_MainActivity activity) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		for (int wait = 0; wait < 2400; wait++) {
			idle();
			if (drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0) {
				idle();
				return;
			}
			sleep(50);
		}
		throw new AssertionError("the app's start-up work did not finish");
	}

	/** Runs what is due on the main looper, giving background work a moment to post its results. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String toolbarTitle(CytaInfo_MainActivity activity) {
		CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
		return title == null ? "" : title.toString();
	}

	public static List<String> drawerEntries(CytaInfo_MainActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.drawer)).getAdapter();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			entries.add(((NavigationListViewItemModel) adapter.getItem(i)).title);
		}
		return entries;
	}

	/** Draws the window (and a dialog on top, if one shows) into a PNG file. */
	public static void screenshot(CytaInfo_MainActivity activity, File png) throws Exception {
		View view = activity.getWindow().getDecorView();
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
