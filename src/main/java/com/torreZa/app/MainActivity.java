/*
 * Hosts a WebView that shows a bundled HTML page and exposes MenuInterface to its script as
 * "JSInterface", through which the page switches the light. Each toggle reads the static
 * FlashlightService.ON_OFF: while it is clear the service is started, with a "type" extra asking
 * for blinking, and otherwise the service is stopped. onPause and onDestroy stop the service, so
 * the light goes out when the activity leaves the foreground. onCreate also counts the launch and
 * may show the rating prompt through RateDialog.
 */
package com.torreZa.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import infrastructure.RateDialog;

public class MainActivity extends Activity
{
	private WebView webView;
	private String curUrl = "file:///android_asset/index.html";
	String adUrl = "http://playlist.example/Math/flashlightAd.html";
	public boolean closeApp = false;
	public Activity curActivity = this;
	public Thread discoThread = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		CookieManager.getInstance().setAcceptCookie(true);
		Bundle bundle = getIntent().getExtras();
		// Any extras at all, not only "type", switch to the blinking page;
		// MenuInterface.openBlinking adds one and openFlashlight adds none.
		if(bundle != null)
			curUrl = "file:///android_asset/blinking.html";

		webView = findViewById(R.id.webview);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

		// The MainActivity constructor is what lets the page's toggle calls reach flashlightOnOff
		// and blinkingOnOff here.
		MenuInterface jsInterface = new MenuInterface(this, true);
		webView.addJavascriptInterface(jsInterface, "JSInterface");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){}); 

		if(!isNetworkAvailable())
			webView.loadUrl(curUrl);
		else
			webView.loadUrl(curUrl);

		// Camera.open returns null when there is no back-facing camera; otherwise the camera is
		// released at once, leaving it free for FlashlightService to open.
		initCamera();

		RateDialog rateDialog = new RateDialog(this);
		rateDialog.show();
	}

	private boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo != null;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		String menuItem = item.getTitle().toString();
		if(menuItem.equals("Close"))
		{
			closeApp = true;
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void onBackPressed()
	{
		// When the page has history, back reloads the starting page instead of stepping back one
		// page; with no history the activity handles back normally.
		if (webView.canGoBack())
			webView.loadUrl(curUrl);
		else
			super.onBackPressed();
	}

	private void initCamera()
	{
		Camera camera = Camera.open();
		if(camera == null)
			return;
		camera.stopPreview();	
		camera.release();
	}

	public void flashlightOnOff()
	{
		// Both toggles share this flag, so pressing blinking while the steady light is on stops
		// the service instead of switching mode.
		if (!FlashlightService.ON_OFF)
			startFlashlightService();
		else
			stopFlashlightService();
	}

	public void blinkingOnOff()
	{
		if (!FlashlightService.ON_OFF)
			startBlinkingService();
		else
			stopBlinkingService();
	}

	private void stopFlashlightService()
	{
		Intent intent = new Intent(this, com.torreZa.app.FlashlightService.class);
		stopService(intent);
	}	

	private void startFlashlightService()
	{	
		Intent intent = new Intent(this, com.torreZa.app.FlashlightService.class);
		startService(intent);
	}

	private void stopBlinkingService() 
	{
		Intent intent = new Intent(this, com.torreZa.app.FlashlightService.class);
		intent.putExtra("type", "blinking");
		stopService(intent);
	}	

	private void startBlinkingService() 
	{
		Intent intent = new Intent(this, com.torreZa.app.FlashlightService.class);
		intent.putExtra("type", "blinking");
		startService(intent);
	}
	
	protected void onPause()
	{
		stopFlashlightService();
		stopBlinkingService();
		super.onPause();
	}
	public void onDestroy()
	{
		stopFlashlightService();
		stopBlinkingService();
		super.onDestroy();
	}
}
