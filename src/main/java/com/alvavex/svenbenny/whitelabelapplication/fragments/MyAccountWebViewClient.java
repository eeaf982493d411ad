/*
 * Handles the account page's appbridge links so the app's session follows what happens on the
 * page. A login link carrying a token reloads the account page with it, stores it in
 * FulfillmentService, resets and refreshes ProductManager, logs an Appboy event when enabled, and
 * switches to the issues screen. A logout link clears the token, moves products of type 0 in state
 * 1 to state 0, resets and refreshes, and switches to issues. A close link only switches, and
 * every other URL goes to the base client. After each page finishes, the WebView's saved user
 * agent is restored.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.webkit.WebView;

import com.appboy.Appboy;
import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.retained.BaseWebViewClient;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

public final class MyAccountWebViewClient extends BaseWebViewClient {
    final MyAccountFragment fragment;

    protected MyAccountWebViewClient(MyAccountFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        boolean flag = false;
        // The login prefix is checked first; logout and close are tested only for other URLs.
        if (!s.startsWith("appbridge://myaccountview/login/")) {
            if (s.startsWith("appbridge://myaccountview/logout")) {
                FulfillmentService.getInstance().setSessionToken(null);
                // Runs before reset so the state change is made on the products ProductManager
                // holds at logout.
                for (Iterator iterator = ProductManager.getInstance().products.iterator(); iterator.hasNext(); ) {
                    ProductInfo info = (ProductInfo) iterator.next();
                    if (info.type == 0 && info.state == 1) {
                        info.setState(0);
                    }
                }

                ProductManager.getInstance().reset();
                ProductManager.getInstance().refresh(false);
                fragment.webView.getSettings().setUserAgentString(FulfillmentService.getInstance().userAgent);
                EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle));
            }
            // A logout URL does not start with close, so after the logout work it falls to the
            // base client and its result is returned.
            if (s.startsWith("appbridge://myaccountview/close")) {
                EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle));
                flag = true;
            } else {
                flag = super.shouldOverrideUrlLoading(webview, s);
            }
        } else if (fragment.appConfig == null) {
            flag = false;
        } else {
            Matcher matcher = MyAccountFragment.loginUrlPattern.matcher(s);
            // The prefix matched but the pattern needs at least one character after /login/, so a
            // bare login URL gives false.
            if (!matcher.matches()) {
                flag = false;
            } else {
                String sessionToken = matcher.group(1);
                HashMap hashmap = new HashMap();
                hashmap.put("session_token", sessionToken);
                // The service user agent is set before the reload, since onPageFinished keeps
                // switching back to the saved one.
                fragment.webView.getSettings().setUserAgentString(FulfillmentService.getInstance().userAgent);
                String accountUrl = fragment.appConfig.getMyAccountViewUrl();
                accountUrl = MyAccountFragment.appendParams(accountUrl, hashmap);
                fragment.webView.loadUrl(accountUrl);
                // The token is stored after the reload starts, and ProductManager is reset and
                // refreshed with it in place.
                FulfillmentService.getInstance().setSessionToken(sessionToken);
                ProductManager.getInstance().reset();
                ProductManager.getInstance().refresh(false);
                if(BaseReaderActivity.appboyEnabled) {
                    Appboy.getInstance(fragment.getActivity()).logCustomEvent("Subscription API Logged In");
                }
                EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle));
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public final void onPageFinished(WebView webview, String s) {
        super.onPageFinished(webview, s);
        // Restores the agent saved in configureWebView after every finished page, so the service
        // agent applies only to loads started by this code.
        fragment.webView.getSettings().setUserAgentString(fragment.savedUserAgent);
    }

}
