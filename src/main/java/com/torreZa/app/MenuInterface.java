/*
 * Script bridge registered on a WebView: each @JavascriptInterface method can be called from page
 * script, which WebView does on a background thread, so the two toggles post their work to the UI
 * thread before calling MainActivity. Only the MainActivity constructor sets isMainActivity, so
 * instances made with the plain constructor ignore toggle calls. The other methods open
 * MainActivity, with a "type" extra for the blinking page, the games page, or a store listing.
 */
package com.torreZa.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class MenuInterface  
{
	private Activity activity;
	private MainActivity mainActivity;
	private boolean isMainActivity = false;

	public MenuInterface(Activity _context)
	{
		activity = _context;
	}

	public MenuInterface(MainActivity _context, boolean mainActivityFlag)
	{
		activity = _context;
		mainActivity = _context;
		isMainActivity = true;
	}

	@JavascriptInterface 
	public String IsHasFlash()
	{	
		// The flag is returned as the text "true" or "false".
		return String.valueOf(activity.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
	}

	@JavascriptInterface 
	public void flashlightOnOff()
	{
		if(isMainActivity)
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mainActivity.flashlightOnOff();					
				}
			});
	}

	@JavascriptInterface 
	public void blinkingOnOff()
	{
		if(isMainActivity)
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mainActivity.blinkingOnOff();					
				}
			});
	}

	@JavascriptInterface 
	public void openFlashlight()
	{
		Intent i = new Intent();
		i.setClass(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		activity.startActivity(i);
	}

	@JavascriptInterface 
	public void openBlinking()
	{
		Intent i = new Intent();
		i.setClass(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("type", "blinking");
		activity.startActivity(i);
	}

	@JavascriptInterface 
	public void openMoreGames()
	{
		Intent i = new Intent();
		i.setClass(activity, MoreGamesActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		activity.startActivity(i);
	}

	@JavascriptInterface 
	public String getText(String requestedText)
	{
		// Unknown keys give an empty string; a null key throws NullPointerException.
		if(requestedText.equals("flashlight"))
			return activity.getResources().getString(R.string.app_name);
		else if(requestedText.equals("blinking"))
			return activity.getResources().getString(R.string.blinking);
		else if(requestedText.equals("more_games"))
			return activity.getResources().getString(R.string.more_games);
		else
			return "";
	}

	@JavascriptInterface 
	public void openApp(String appId)
	{
		Uri uri = Uri.parse("market://details?id=" + appId);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
		}
	}

}
