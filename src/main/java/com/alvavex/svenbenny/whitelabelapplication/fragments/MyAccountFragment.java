/*
 * Shows the account web page with the service's session token appended as a query parameter, plus
 * an initial_launch flag on its first showing when the config asks for one. configureWebView saves
 * the WebView's own user agent before replacing it with the service's; MyAccountWebViewClient puts
 * the saved one back after each page finishes. The has_been_shown preference is set after each
 * load, so later loads omit initial_launch. appendParams builds the query strings, and the client
 * reuses it along with loginUrlPattern.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.applib.retained.BaseWebFragment;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import football.tribune.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class MyAccountFragment extends BaseWebFragment {

    String savedUserAgent;
    private static final String prefsName = MyAccountFragment.class.getSimpleName();
    private static final String tag = MyAccountFragment.class.getSimpleName();
    /**
     * Group 1 captures everything after /login/, which the web client takes as the session token;
     * an empty remainder does not match.
     */
    static final Pattern loginUrlPattern = Pattern.compile("^appbridge://myaccountview/login/(.+)$");


    public MyAccountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        setActionBarTitle(R.string.myaccount_title);
        setHasOptionsMenu(true);
        View view = inflateLayout(R.layout.myaccount_fragment, viewgroup, false);
        webView = (WebView) view.findViewById(R.id.myaccount_webview);
        configureWebView();
        return view;
    }

    @Override
    public final void configureWebView() {
        super.configureWebView();
        // Saved before it is overwritten, so onPageFinished in the web client can restore it.
        savedUserAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(FulfillmentService.getInstance().userAgent);
        if (appConfig != null) {
            String myaccountviewurl = appConfig.getMyAccountViewUrl();
            HashMap hashMap = new HashMap();
            // A null token is still added, and appendParams writes it as session_token= with an
            // empty value.
            hashMap.put("session_token", FulfillmentService.getInstance().sessionToken);
            if (appConfig.isMyAccountViewInitialLaunch()) {
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences(prefsName, 0);
                if (!sharedpreferences.getBoolean("has_been_shown", false)) {
                    hashMap.put("initial_launch", "1");
                }
            }
            myaccountviewurl = appendParams(myaccountviewurl, hashMap);
            webView.loadUrl(myaccountviewurl);
            // Marked as shown after every load, even when the config never asked for
            // initial_launch.
            getActivity().getSharedPreferences(prefsName, 0).edit().putBoolean("has_been_shown", true).apply();
        }
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return new MyAccountWebViewClient(this);
    }

    /**
     * Appends each map entry as key=value, choosing the first separator from the URL: for example
     * acct with {a=1} gives acct?a=1, acct?x=2 gives acct?x=2&a=1, and acct?x=2& gives
     * acct?x=2&a=1. An empty map returns the URL unchanged, even null, and a null URL with entries
     * returns null. Keys and values are written as given, with no encoding, in the map's iteration
     * order.
     */
    static String appendParams(String url, Map params) {
        String flag;
        if (params.isEmpty()) {
            flag = url;
        } else if (url == null) {
            flag = null;
        } else {
            String s1;
            if (url.contains("?") && !url.endsWith("&")) {
                s1 = "&";
            } else {
                // A query that already ends with & takes the first pair as it is.
                s1 = url.contains("?") ? "" : "?";
            }
            for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                // Puts an & between pairs; it is skipped only while s1 is empty or still ends with
                // the first separator.
                if (s1.length() > 0 && !s1.endsWith("&") && !s1.endsWith("?")) {
                    s1 = (new StringBuilder()).append(s1).append("&").toString();
                }
                s1 = (new StringBuilder()).append(s1).append((String) entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue()).toString();
            }

            url = (new StringBuilder()).append(url).append(s1).toString();
            flag = url;
        }
        return flag;
    }

}
