/*
 * Web view client that offers each link to UriRouter before the web view loads it, and copies page
 * load state back to its BaseWebFragment. A page start marks the fragment as loading, refreshes
 * back and forward enablement and shows the stop icon. A page finish clears the flag and restores
 * the reload icon, but only while the fragment is still added.
 */
package com.alvavex.svenbenny.applib.retained;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import football.tribune.R;
import com.alvavex.svenbenny.mibkit.utils.UriRouter;

public class BaseWebViewClient extends WebViewClient {
	/**
	 * The fragment whose pageLoading flag, web view and cached menu items this client updates.
	 */
	final BaseWebFragment fragment;

	public BaseWebViewClient(final BaseWebFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Pass call off to UriRouter using current URI.
		final Uri intentUri = Uri.parse(url);
		final Context context = fragment.getActivity();
		// When the router handles the link, returning true stops the web view from loading it;
		// otherwise the default decision applies.
		final boolean uriRouterFoundPath = UriRouter.dispatch(intentUri, context);

		// If no matching path was found pass request onto default implementation.
		return uriRouterFoundPath ? true : super.shouldOverrideUrlLoading(view, url);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
	 * java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Unlike onPageFinished, this runs without checking that the fragment is still added.
		fragment.pageLoading = true;

		if (fragment.backMenuItem != null) {
			fragment.backMenuItem.setEnabled(fragment.webView.canGoBack());
		}

		if (fragment.forwardMenuItem != null) {
			fragment.forwardMenuItem.setEnabled(fragment.webView.canGoForward());
		}

		if (fragment.reloadMenuItem != null) {
			fragment.reloadMenuItem.setIcon(R.drawable.web_stop_button);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 * java.lang.String)
	 */
	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		// A finish can arrive after the fragment is detached, and this check skips touching its
		// menu and resources then.
		if (fragment.isDetached() == false && fragment.isAdded()) {
			fragment.pageLoading = false;
			
			if (fragment.menu != null) {
				if (fragment.backMenuItem != null) {
					fragment.backMenuItem.setEnabled(fragment.webView.canGoBack());
				}
	
				if (fragment.forwardMenuItem != null) {
					fragment.forwardMenuItem.setEnabled(fragment.webView.canGoForward());
				}
	
				if (fragment.reloadMenuItem != null && fragment.getResources() != null) {
					fragment.reloadMenuItem.setIcon(R.drawable.web_reload_button);
				}
			}
		}
	}
}
