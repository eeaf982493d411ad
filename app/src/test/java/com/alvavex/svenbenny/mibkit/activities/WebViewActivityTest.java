/*
 * Starts WebViewActivity through a subclass that keeps the options menu it receives, loading a
 * page given by the createArguments extras. It checks the menu against the web view's history. At
 * first the external-browser item is visible and back is disabled. Back becomes enabled after a
 * later page finishes while the shadow reports back history.
 */
package com.alvavex.svenbenny.mibkit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import football.tribune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Keeps the menu the window builds, to look at its items. */
    public static class MenuRecordingActivity extends WebViewActivity {
        /**
         * Assigned when the window builds its options menu; the test reads it only after setup and
         * idling.
         */
        Menu menu;

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            this.menu = menu;
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Test
    public void loadsThePageAndTheMenuFollowsItsHistory() {
        String url = "http://127.0.0.1:1/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuRecordingActivity.class)
                .putExtras(WebViewActivity.createArguments(url, true));
        // createArguments is called with true, and the test then expects the external-browser item
        // visible.
        MenuRecordingActivity activity = Robolectric.buildActivity(MenuRecordingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.findViewById(R.id.webview_dialog_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.menu.findItem(R.id.web_menu_external_browser_item).isVisible());
        assertFalse(activity.menu.findItem(R.id.web_menu_back_item).isEnabled());

        // History is set on the shadow before the page-finished event is fed by hand, so any menu
        // update that event causes sees canGoBack true.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:1/next.html");
        // Lets a menu refresh posted to the main looper run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.menu.findItem(R.id.web_menu_back_item).isEnabled());
    }
}
