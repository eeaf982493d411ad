/*
 * Fragment that shows a web view with back, forward, reload and external-browser menu items.
 * onCreate binds to FulfillmentService, and the connection callback later fills appConfig and
 * fulfillmentBinder and calls configureWebView, so webView must be set by then; onDestroy unbinds.
 * The client from createWebViewClient writes pageLoading and the cached menu items as pages start
 * and finish, and onOptionsItemSelected reads pageLoading to choose between stop and reload.
 * onResume and onPause pass through to the web view so it pauses with the fragment.
 */
package com.alvavex.svenbenny.applib.retained;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import football.tribune.R;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

public class BaseWebFragment extends BaseToolbarFragment {
	public Menu menu;
	public WebView webView;
    /**
     * Set and cleared by FulfillmentServiceConnection as the service connects and disconnects.
     */
    protected boolean serviceBound;
	/**
	 * True between the client's onPageStarted and onPageFinished; decides whether the reload item
	 * stops or reloads.
	 */
	protected boolean pageLoading = false;

	/**
	 * These three are cached in onCreateOptionsMenu and stay null until the menu exists, so every
	 * user checks them for null.
	 */
	protected MenuItem backMenuItem;
	protected MenuItem forwardMenuItem;
	protected MenuItem reloadMenuItem;

	public AppConfig appConfig;
	public FulfillmentBinder fulfillmentBinder;

	/**
	 * One instance per fragment, passed to both bindService and unbindService, which must receive
	 * the same object.
	 */
	private ServiceConnection serviceConnection = new FulfillmentServiceConnection(this);

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(final Menu contextMenu, final MenuInflater inflater) {
		// Stored so BaseWebViewClient can tell whether a menu exists before updating items.
		inflater.inflate(R.menu.base_web_menu, contextMenu);
		menu = contextMenu;

		// find all menu items for later use
		backMenuItem = menu.findItem(R.id.web_menu_back_item);
		forwardMenuItem = menu.findItem(R.id.web_menu_forward_item);
		reloadMenuItem = menu.findItem(R.id.web_menu_reload_item);

		// on creation check if webview is not null we want disable back
		// and forward icons initially
		if (webView != null) {
			// Items start enabled only when the web view already has history, for example when the
			// menu is rebuilt over a page that is already loaded.
			if (backMenuItem != null) {
				backMenuItem.setEnabled(webView.canGoBack());
			}

			if (forwardMenuItem != null) {
				forwardMenuItem.setEnabled(webView.canGoForward());
			}
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem
	 * )
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean itemSelected = false;

		if (webView != null) {
			if (item.getItemId() == R.id.web_menu_external_browser_item) {
				// open current webpage in external browser
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
				getActivity().startActivity(intent);
				itemSelected = true;
			} else if (item.getItemId() == R.id.web_menu_back_item) {
				// go back
				webView.goBack();

				// disable back button if you can't go back anymore
				if (!webView.canGoBack()) {
					// This branch only disables; the client's page callbacks enable the item again
					// once canGoBack is true.
					item.setEnabled(false);
				}

				itemSelected = true;
			} else if (item.getItemId() == R.id.web_menu_forward_item) {
				// go forward
				webView.goForward();

				// disable forward button if you can't go forward anymore
				if (!webView.canGoForward()) {
					item.setEnabled(false);
				}

				itemSelected = true;
			} else if (item.getItemId() == R.id.web_menu_reload_item) {
				// While a page loads the item acts as stop, and the client swaps its icon between
				// stop and reload to match.
				if (pageLoading) {
					webView.stopLoading();
				} else {
					webView.reload();
				}

				itemSelected = true;
			}
		}

		// Unknown items, and every item while webView is null, fall through to the superclass.
		if (itemSelected == false) {
			itemSelected = super.onOptionsItemSelected(item);
		}

		return itemSelected;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bind to FulfillmentService
		final Activity fragmentActivity = getActivity();
		// Flag 0 means this bind does not create the service, so the connection callback fires
		// only once FulfillmentService is running.
		fragmentActivity.bindService(new Intent(fragmentActivity, FulfillmentService.class), serviceConnection, 0);

		// this forces new menu creation for every fragment
		setHasOptionsMenu(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (webView != null) {
			webView.onResume();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (webView != null) {
			webView.onPause();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		final Activity fragmentActivity = getActivity();
		// Releases the binding made in onCreate using the same connection object.
		fragmentActivity.unbindService(serviceConnection);
	}

	/**
	 * Called by FulfillmentServiceConnection once the app config is known or its fetch has
	 * answered; webView must be non-null at that point.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void configureWebView() {
        // Configure WebView
        webView.setWebViewClient(createWebViewClient());

        // configure web view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Wide viewport together with overview mode lays pages out at their declared width and
        // starts zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
	}

	/**
	 * Subclasses override this to supply another client; the default one keeps the menu state in
	 * step with page loads.
	 */
	protected WebViewClient createWebViewClient() {
		return new BaseWebViewClient(this);
	}
}
