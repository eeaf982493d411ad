/*
 * Shows the configured live-window page in a WebView and, when the app config allows it, an action
 * bar item that opens the same URL in an external browser. That item is made visible in two
 * places: onCreateOptionsMenu covers a menu built after the config is known, and configureWebView
 * covers a menu that already exists. Nothing loads while appConfig is null.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvavex.svenbenny.applib.retained.BaseWebFragment;

import football.tribune.R;

public final class LiveFragment extends BaseWebFragment {
    public LiveFragment() {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        if (appConfig != null && appConfig.showLiveWindowExternalBrowserButton()) {
            MenuItem menuitem = menu.findItem(R.id.externalBrowser);
            if (menuitem != null) {
                menuitem.setVisible(true);
                // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so the item sits on the bar when there is
                // space.
                menuitem.setShowAsAction(1);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag;
        if (menuitem.getItemId() == R.id.externalBrowser) {
            if (appConfig != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getLiveWindowUrl()));
                getActivity().startActivity(intent);
            }
            // The tap counts as handled even when appConfig is null and no browser opens.
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setActionBarTitle(R.string.live_title);
        View view = inflateLayout(R.layout.live_fragment, viewGroup, false);
        // webView must be set before configureWebView, which loads the URL into it.
        webView = (WebView)view.findViewById(R.id.live_webview);
        configureWebView();
        return view;
    }

    @Override
    public final void configureWebView() {
        super.configureWebView();
        if (appConfig != null) {
            // The menu field may still be null here, in which case onCreateOptionsMenu does this
            // setup later.
            if (menu != null && appConfig.showLiveWindowExternalBrowserButton()) {
                MenuItem menuItem = menu.findItem(R.id.externalBrowser);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                    menuItem.setShowAsAction(1);
                }
            }
            webView.loadUrl(appConfig.getLiveWindowUrl());
        }
    }
}
