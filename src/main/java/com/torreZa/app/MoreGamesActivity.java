/*
 * Configures WebViewActivity to show the bundled games page on black and registers
 * MoreGamesInterface before the base class turns on JavaScript and loads the page.
 */
package com.torreZa.app;

import android.webkit.WebView;

import infrastructure.WebViewActivity;

public class MoreGamesActivity extends WebViewActivity
{
	public void initVariables()
	{
		backgroundColor = "#000000";
		curUrl = "file:///android_asset/more_games.html";
		layoutId = R.layout.activity_webview;
		linearLayoutId = R.id.linearLayout;
		webviewId = R.id.webview;
	}
	
	public void addJavascriptInterface(WebView currentWebview)
	{
		MoreGamesInterface jsInterface = new MoreGamesInterface(this);
		currentWebview.addJavascriptInterface(jsInterface, "MoreGamesInterface");
		super.addJavascriptInterface(currentWebview);
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs the page's createMoreGamesTable function on every resume.
		webView.loadUrl("javascript:createMoreGamesTable()");
	}
}
