/*
 * Tests MoreGamesActivity: the page it loads, the script it runs on each resume, how its
 * WebViewClient splits links between the WebView and other apps, and its MoreGamesInterface
 * bridge. It reuses MainActivityTest.webView() to reach the shadow of the WebView.
 */
package com.torreZa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest
{
	@Test
	public void loadsItsPageOnBlackAndBuildsTheTableOnEachResume()
	{
		// Only create() is run, to show that the page and the black background are set in onCreate
		// before any resume.
		ActivityController<MoreGamesActivity> controller = Robolectric.buildActivity(MoreGamesActivity.class).create();
		WebView webView = controller.get().findViewById(R.id.webview);
		assertEquals("file:///android_asset/more_games.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(Color.BLACK, shadowOf(webView).getBackgroundColor());

		controller.start().resume();
		// On resume the WebView is given a javascript: URL that calls createMoreGamesTable() on
		// the page.
		assertEquals("javascript:createMoreGamesTable()", shadowOf(webView).getLastLoadedUrl());
		// The page is loaded again to replace the last URL, so the next check proves the script is
		// sent again on a later resume.
		webView.loadUrl("file:///android_asset/more_games.html");
		controller.pause().resume();
		assertEquals("javascript:createMoreGamesTable()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void webAndMarketLinksLeaveAndFilePagesStay()
	{
		MoreGamesActivity activity = Robolectric.setupActivity(MoreGamesActivity.class);
		WebView webView = activity.findViewById(R.id.webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// true means the client handled the link by starting an activity for it, for both https
		// and market links. A file link returns false and stays in the WebView, with nothing
		// started.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
		assertEquals("https://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=a.b"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=a.b", market.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bridgeShowsToastsAndFinishesTheScreenWithItsWebView()
	{
		MoreGamesActivity activity = Robolectric.setupActivity(MoreGamesActivity.class);
		ShadowWebView webView = MainActivityTest.webView(activity);
		MoreGamesInterface bridge = (MoreGamesInterface) webView.getJavascriptInterface("MoreGamesInterface");

		assertEquals("com.torreZa.app", bridge.getPackageName());
		bridge.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		bridge.moveActivityToBackground();
		// Finishing takes effect only after the main looper is idled; the bridge then clears the
		// history and blanks the WebView.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(webView.wasClearHistoryCalled());
		assertEquals("about:blank", webView.getLastLoadedUrl());
	}
}
