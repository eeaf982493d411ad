/*
 * Shows a URL passed through createArguments in a WebView hosted by an activity that closes when
 * touched outside its window. The WebViewClient keeps the loading flag and the progress bar up to
 * date, and it rebuilds the options menu after every finished page. The menu maps back, forward,
 * reload or stop, and an optional external-browser item onto the WebView. The pause, resume and
 * destroy lifecycle calls are passed on to the WebView.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.MenuResources;
import com.alvavex.svenbenny.mibkit.utils.BaseWebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	private WebView webView;
	/**
	 * Set true when a page starts and false when it finishes without an override in between. The
	 * reload item reads it to decide between stop and reload.
	 */
	boolean loading;
	private boolean allowExternal;

	public static Bundle createArguments(String url, boolean allowExternal) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("allow_external", allowExternal);
		return bundle;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault);
		setTitle(null);
		setFinishOnTouchOutside(true);
		Bundle bundle = getIntent().getExtras();
		final String url = bundle.getString("url");
		allowExternal = bundle.getBoolean("allow_external");

		setContentView(LayoutResources.webview_dialog);

		webView = (WebView) findViewById(IdResources.webview_dialog_webview);
		final ProgressBar progressBar = (ProgressBar) findViewById(IdResources.webview_dialog_loading_progress);

		webView.setWebViewClient(new BaseWebViewClient(WebViewActivity.this) {
				// pageState is 1 after onPageStarted and 2 after shouldOverrideUrlLoading.
				// onPageFinished clears the progress bar and loading only in state 1, so a load
				// overridden partway keeps the spinner until a later page starts and then
				// finishes.
				private int pageState;
				private final int stateStarted = 1;
				private final int stateOverridden = 2;

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					pageState = stateStarted;
					loading = true;
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					pageState = stateOverridden;
					return super.shouldOverrideUrlLoading(view, url);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (pageState == stateStarted) {
						progressBar.setVisibility(View.GONE);
						loading = false;
					}
					// Rebuilds the menu so the enabled state of back and forward follows the new
					// history.
					invalidateOptionsMenu();

				}

		});
		webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// When the page has no title, the starting URL is shown instead.
					setTitle(title != null ? title : url);
				}
		});
		WebSettings settings = webView.getSettings();

		// When the boolean resource is set, pages start at scale 100 with a wide viewport and
		// overview mode.
		if (getResources().getBoolean(BoolResources.override_zoom_in_web_activity)) {
			this.webView.setInitialScale(100);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}

		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);

		webView.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(MenuResources.base_web_menu, menu);
		MenuItem backItem = menu.findItem(IdResources.web_menu_back_item);
		MenuItem forwardItem = menu.findItem(IdResources.web_menu_forward_item);
		menu.findItem(IdResources.web_menu_reload_item);

		// The external-browser item is changed only when allowExternal is true; otherwise it keeps
		// the state given in the menu resource.
		if (allowExternal) {
			MenuItem externalItem = menu.findItem(IdResources.web_menu_external_browser_item);
			if (externalItem != null) {
				externalItem.setEnabled(true);
				externalItem.setVisible(true);
			}
		}

		if (backItem != null) {
			// Back and forward follow the history; each finished page rebuilds the menu.
			backItem.setEnabled(webView.canGoBack());
		}
		if (forwardItem != null) {
			forwardItem.setEnabled(webView.canGoForward());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.web_menu_external_browser_item) {
			// Opens the WebView's current URL, not the starting one, with ACTION_VIEW.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
			startActivity(intent);
		}
		if (item.getItemId() == IdResources.web_menu_back_item) {
			webView.goBack();

		}
		if (item.getItemId() == IdResources.web_menu_forward_item) {
			webView.goForward();
		}
		if (item.getItemId() == IdResources.web_menu_reload_item) {
			// While a page is loading the same item stops the load; otherwise it reloads the page.
			if (loading)
				webView.stopLoading();
			else
				webView.reload();
		}
		// Every branch falls through to the superclass, and its result is returned whatever was
		// handled above.
		return super.onOptionsItemSelected(item);
	}

}
