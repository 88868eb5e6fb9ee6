package com.torreZa.app;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.Locale;

public class MoreGamesInterface extends SelfAdsInterface
{
	MoreGamesInterface(Context context)
	{
		super(context);
	}

	@JavascriptInterface 
	public String getDeviceLanguage()
	{
		String lng = Locale.getDefault().getLanguage();
		return lng;
	}	

	@JavascriptInterface 
	public void moveActivityToBackground()
	{
		// Assumes the inherited context is an Activity; any other context makes the cast throw
		// ClassCastException.
		Activity activty = (Activity) context;
		// finish runs on the UI thread. WebViewActivity.finish also tears down its web view.
		activty.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Activity activity = (Activity) context;
				activity.finish();
			}
		});
	}

}
