package com.zenmemex.cytacare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ShellScratchTest {

	static Fragment current(CytaInfo_MainActivity a) {
		AppHost.idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	static void click(CytaInfo_MainActivity a, int pos) {
		ListView drawer = (ListView) a.findViewById(R.id.drawer);
		drawer.performItemClick(null, pos, pos);
		AppHost.idle();
	}

	static void p(String s) { System.out.println("XX " + s); }

	@Test
	public void explore() {
		CytaInfo_MainActivity a = AppHost.start();
		p("drawer " + AppHost.drawerEntries(a));
		for (int i = 0; i < 7; i++) {
			click(a, i);
			p(i + " " + current(a).getClass().getSimpleName() + " title=" + AppHost.toolbarTitle(a) + " dialog=" + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
			if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
		}
		click(a, 0);
		WebView wv = (WebView) current(a).getView().findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(wv);
		p("mycyta url " + sw.getLastLoadedUrl() + " focus=" + wv.hasFocus() + " fitm=" + wv.isFocusableInTouchMode());
		sw.pushEntryToHistory("https://www.northwind.example/mycyta");
		sw.pushEntryToHistory("https://www.northwind.example/mycyta/a");
		sw.pushEntryToHistory("https://www.northwind.example/mycyta/b");
		p("url " + wv.getUrl() + " canGoBack " + wv.canGoBack());
		p("req " + wv.requestFocus() + " focus=" + wv.hasFocus());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
		p("after back url " + wv.getUrl() + " goBacks " + sw.getGoBackInvocations() + " frag " + current(a).getClass().getSimpleName());
		a.onBackPressed();
		click(a, 6);
		current(a).getView().findViewById(R.id.miu).performClick();
		p("miu frag " + current(a).getClass().getSimpleName() + " title " + AppHost.toolbarTitle(a) + " alert " + ((android.widget.TextView) current(a).getView().findViewById(R.id.alert)).getText());
		a.onBackPressed();
		p("back frag " + current(a).getClass().getSimpleName() + " title " + AppHost.toolbarTitle(a));
		a.onBackPressed();
		p("after onBackPressed frag " + current(a).getClass().getSimpleName() + " title " + AppHost.toolbarTitle(a));
		a.onBackPressed();
		p("toast " + ShadowToast.getTextOfLatestToast());
		a.onBackPressed();
		p("finishing " + a.isFinishing());
	}
}
