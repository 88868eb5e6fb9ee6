/*
 * Tests MainActivity and its JSInterface bridge (a MenuInterface) without a device. launch(),
 * webView() and bridge() are shared helpers, also used by the flashlight and more-games tests.
 * They build the activity from a launcher intent, take its WebView by R.id.webview, and fetch the
 * bridge registered under "JSInterface". The tests call bridge methods and menu and back handlers
 * directly. Then they inspect the intents, dialogs, loaded URLs and process state the activity
 * leaves behind.
 */
package com.torreZa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	static ActivityController<MainActivity> launch(Intent intent)
	{
		// setup() runs create, start and resume, so the WebView has loaded its page and registered
		// its bridge by the time this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static ActivityController<MainActivity> launch()
	{
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static ShadowWebView webView(Activity activity)
	{
		return shadowOf((WebView) activity.findViewById(R.id.webview));
	}

	static MenuInterface bridge(MainActivity activity)
	{
		// The cast fails if the object registered under "JSInterface" is not a MenuInterface.
		return (MenuInterface) webView(activity).getJavascriptInterface("JSInterface");
	}

	@Test
	public void launchLoadsTheStartPageWithItsBridgeAndBlinkingWithAnExtra()
	{
		MainActivity activity = launch().get();
		assertEquals("file:///android_asset/index.html", webView(activity).getLastLoadedUrl());
		assertTrue(bridge(activity) instanceof MenuInterface);

		bridge(activity).openBlinking();
		// The intent that openBlinking() queued is launched as a new activity, to check that its
		// extra makes it load blinking.html.
		Intent blinking = shadowOf(activity).getNextStartedActivity();
		assertEquals("file:///android_asset/blinking.html", webView(launch(blinking).get()).getLastLoadedUrl());
	}

	/** A device without a back-facing camera, where Camera.open() returns null. */
	@Implements(Camera.class)
	public static class ShadowCameraWithoutBack extends ShadowCamera
	{
		@Implementation
		protected static Camera open()
		{
			// Returning null acts like Camera.open() on a device without a back camera, and the
			// app must still start.
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowCameraWithoutBack.class)
	public void launchWithoutABackCameraLoadsTheStartPage()
	{
		assertEquals("file:///android_asset/index.html", webView(launch().get()).getLastLoadedUrl());
	}

	@Test
	public void flashQueryAndPageTexts()
	{
		MainActivity activity = launch().get();
		MenuInterface menu = bridge(activity);
		// Robolectric reports no flash feature until one is set, so the bridge answers with the
		// string "false". It answers "true" once the feature is set.
		assertEquals("false", menu.IsHasFlash());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		assertEquals("true", menu.IsHasFlash());

		assertEquals(activity.getString(R.string.app_name), menu.getText("flashlight"));
		assertEquals(activity.getString(R.string.blinking), menu.getText("blinking"));
		assertEquals(activity.getString(R.string.more_games), menu.getText("more_games"));
		// An unknown key gives an empty string, not null.
		assertEquals("", menu.getText("other"));
	}

	@Test
	public void bridgeOpensEachScreen()
	{
		MainActivity activity = launch().get();
		MenuInterface menu = bridge(activity);

		menu.openFlashlight();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The plain flashlight screen is started with no extras at all, while the blinking one
		// carries type=blinking.
		assertNull(intent.getExtras());

		menu.openBlinking();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("blinking", intent.getStringExtra("type"));

		menu.openMoreGames();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void openAppGoesToTheStoreAndToTheWebStoreWithoutOne() throws Exception
	{
		MainActivity activity = launch().get();
		MenuInterface menu = bridge(activity);

		menu.openApp("a.b");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=a.b", intent.getDataString());

		// After checkActivities(true), a start that no activity can handle fails in Robolectric,
		// so the market link fails. The app then falls back to the web address, which the
		// registered http browser can handle.
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("a.browser", "a.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		menu.openApp("a.b");
		assertEquals("http://play.google.com/store/apps/details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void closeItemKillsTheProcess()
	{
		MainActivity activity = launch().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The close action is the first item the activity puts in its menu.
		activity.onOptionsItemSelected(menu.getItem(0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backReloadsTheStartPageWithHistoryAndLeavesWithout()
	{
		MainActivity activity = launch().get();
		// With history present, back reloads the start page and the screen stays open. With no
		// history, back finishes the activity.
		webView(activity).setCanGoBack(true);
		webView(activity).pushEntryToHistory("file:///android_asset/other.html");
		activity.onBackPressed();
		assertEquals("file:///android_asset/index.html", webView(activity).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		webView(activity).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pausingStopsTheLightAndAPlainBridgeCannotToggle()
	{
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		// Pausing queues a stop for the flashlight service, and the stop intent carries the
		// "blinking" type.
		controller.pause();
		assertEquals(FlashlightService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals("blinking", shadowOf(activity).getNextStoppedService().getStringExtra("type"));

		// A bridge built directly from the activity, not the one registered on the WebView, starts
		// no service from either toggle.
		MenuInterface plain = new MenuInterface(activity);
		plain.flashlightOnOff();
		plain.blinkingOnOff();
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void thirdLaunchWithANetworkShowsTheRateDialog()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Of four launches, only the second has no active network. No dialog shows after the first
		// three, and the fourth, which is the third with a network, shows it.
		launch();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		MainActivity activity = launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rate_us_5_star), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.we_are_working) + "\n" + activity.getString(R.string.your_5), shadowOf(dialog).getMessage());
		// The buttons are positive "dislike it", neutral "no thanks" and negative "rate 5 star";
		// the negative one leads to the store.
		assertEquals(activity.getString(R.string.dislike_it), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(activity.getString(R.string.no_thanks), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals(activity.getString(R.string.rate_5_star), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The click's work runs only after the main looper is idled, so the store intent is queued
		// only then.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.torreZa.app", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
