/*
 * Drives LiveFragment in a plain FragmentActivity, with FulfillmentService running in-process
 * against a local backend. Once the service's config has loaded, its binder is registered for
 * binding and the fragment is added. The test then checks that the web view loaded the configured
 * live URL. Next it feeds page start and finish events to the fragment's WebViewClient and reads
 * the reload and back items of a menu the fragment filled. Last, it selects the external-browser
 * item and checks the VIEW intent started.
 */
package com.alvavex.svenbenny.applib.retained;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import football.tribune.R;
import serviceplus.local.ServicePlusServer;

@RunWith(RobolectricTestRunner.class)
public class BaseWebFragmentTest {
    private ServicePlusServer server;
    private ServiceController<FulfillmentService> fulfillment;

    @Before
    public void startBackend() throws Exception {
        server = ServicePlusServer.start(ServicePlusServer.DEFAULT_PORT, ServicePlusServer.findDemo());
    }

    @After
    public void stopBackend() {
        fulfillment.destroy();
        server.stop();
    }

    /**
     * Uses Robolectric's drawable shadow to read the resource id the item's current icon was
     * created from, so icon swaps compare as R.drawable ids.
     */
    private static int iconOf(Menu menu, int item) {
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void liveFragmentLoadsTheConfiguredPageAndItsMenuFollowsTheLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fulfillment = Robolectric.buildService(FulfillmentService.class).create();
        FulfillmentService service = fulfillment.get();
        // Waits up to 2000 passes of 10 ms for configLoaded. The live URL is later read from the
        // service's appConfig, so the config must have loaded first.
        for (int i = 0; i < 2000 && !service.configLoaded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Any bindService the fragment makes to FulfillmentService now receives this in-process
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FulfillmentService.class), service.onBind(new Intent()));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveFragment fragment = new LiveFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        String url = service.appConfig.getLiveWindowUrl();
        assertEquals(url, shadowOf(fragment.webView).getLastLoadedUrl());

        // PopupMenu supplies a real Menu instance for onCreateOptionsMenu, apart from the
        // activity's own options menu.
        Menu menu = new PopupMenu(activity, fragment.webView).getMenu();
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        WebViewClient client = shadowOf(fragment.webView).getWebViewClient();
        client.onPageStarted(fragment.webView, url, null);
        // While a page is loading, the reload item shows the stop icon; once the page finishes, it
        // returns to the reload icon.
        assertEquals(R.drawable.web_stop_button, iconOf(menu, R.id.web_menu_reload_item));
        client.onPageFinished(fragment.webView, url);
        assertEquals(R.drawable.web_reload_button, iconOf(menu, R.id.web_menu_reload_item));
        // After a single finished load with no earlier page, the back item stays disabled.
        assertFalse(menu.findItem(R.id.web_menu_back_item).isEnabled());

        fragment.onOptionsItemSelected(menu.findItem(R.id.web_menu_external_browser_item));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The external browser is asked to view the same live URL the web view loaded.
        assertEquals(url, browser.getDataString());
    }
}
