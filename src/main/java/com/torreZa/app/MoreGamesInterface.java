/*
 * Adds two script-callable methods: the default locale's language code, such as "en", and
 * finishing the hosting activity, posted to the UI thread.
 */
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
		return Locale.getDefault().getLanguage();
	}	

	@JavascriptInterface 
	public void moveActivityToBackground()
	{
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				activity.finish();
			}
		});
	}

}
