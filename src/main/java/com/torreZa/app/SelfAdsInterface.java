/*
 * Exposes two methods to a WebView page's script through @JavascriptInterface: one shows the
 * page's text as a short toast, the other returns the package name of the held context.
 */
package com.torreZa.app;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class SelfAdsInterface {

	public Context context;

	SelfAdsInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public String getPackageName() {
		return context.getPackageName();
	}

}
