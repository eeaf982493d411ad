package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends the links the reader handles itself (jump, popup, media, ...) to UriRouter; other urls load
 * in the WebView.
 */
public class BaseWebViewClient extends WebViewClient {
	final Context activity;

	public BaseWebViewClient(Context activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The router sees the url first; only an unhandled url reaches the default, which returns
		// false so the WebView loads it.
		return UriRouter.dispatch(Uri.parse(url), activity) || super.shouldOverrideUrlLoading(view, url);
	}
}
