/*
 * Base activity for a single WebView page. onCreate calls initVariables first, so a subclass can
 * set the layout and view ids, URL and background color, then inflates the layout and builds the
 * WebView, calling addJavascriptInterface so the subclass registers its bridges before JavaScript
 * is enabled and the page loads. Web and market links leave for other apps. finish destroys the
 * WebView before the activity closes.
 */
package infrastructure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class WebViewActivity  extends Activity
{
	public Activity currentActivity = this;
	public Context context = this;
	protected WebView webView;
	protected String curUrl = "file:///android_asset/menu.html";
	protected String backgroundColor = "#ff0000";
	protected int layoutId = 1;
	protected int linearLayoutId = 1;

	protected int webviewId = 1;

	public void initVariables(){}
	
	public void addJavascriptInterface(WebView currentWebview) {}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView because layoutId is read right after.
		initVariables();

		setContentView(layoutId);

		initWebView();
	}


	private void initWebView()
	{	
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		CookieManager.getInstance().setAcceptCookie(true);		

		webView = findViewById(webviewId);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(getFilesDir().getPath() + "/data/" + this.getPackageName() + "/databases/");

		addJavascriptInterface(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){}); 
		// Color.parseColor throws IllegalArgumentException on a malformed color string.
		webView.setBackgroundColor(Color.parseColor(backgroundColor));

		// Web and market links are handed to an external app
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// "http" also matches https; returning true keeps the WebView from loading the
				// link, while file pages and other schemes load in place.
				if(url != null && (url.startsWith("http") || url.startsWith("market://")))
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
					return true;
				}					
				else
				{
					return false;
				}
			}
		});

		webView.loadUrl(curUrl);
	}

	@Override
	public void finish()
	{
		// Teardown runs before super.finish, and the null check makes a second call do nothing.
		killWebView();
		super.finish();
	}

	public void killWebView()
	{
		if(webView != null)
		{
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
	}

	public String getDeviceLanguage()
	{
		return Locale.getDefault().getLanguage();
	}


}
