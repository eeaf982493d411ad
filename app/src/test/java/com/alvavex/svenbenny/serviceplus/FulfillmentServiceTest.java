/*
 * Runs FulfillmentService against the local ServicePlusServer and checks the answers to its calls.
 * These are the app config, the library, subscription products, an issue list when the server is
 * gone, a download report and a device registration. Each answer arrives through a callback on the
 * main looper, so tests store it in an AtomicReference and spin await until it is set. setUp waits
 * for onCreate's config load, so every test starts with the config already read.
 */
package com.alvavex.svenbenny.serviceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import serviceplus.local.ServicePlusServer;

/** FulfillmentService against the stand-in backend that the string service_plus_url points at. */
@RunWith(RobolectricTestRunner.class)
public class FulfillmentServiceTest {
    private ServicePlusServer server;
    private ServiceController<FulfillmentService> controller;
    private FulfillmentService service;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the service is created, since onCreate fetches the config
        // from it.
        server = ServicePlusServer.start(ServicePlusServer.DEFAULT_PORT, ServicePlusServer.findDemo());
        // onCreate fetches the config, as the device is online
        controller = Robolectric.buildService(FulfillmentService.class).create();
        service = controller.get();
        // Until configLoaded is true, fields such as maxRequestSize are not yet set from the
        // config.
        await(() -> service.configLoaded);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, then fails once 20 s have passed, and otherwise drains the
        // main looper and sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesTheConfigAgainForALaterListener() throws Exception {
        // 20 is the value the config loaded in setUp gives.
        assertEquals(20, service.maxRequestSize);
        AtomicReference<AppConfig> config = new AtomicReference<>();
        // A listener asking after the load still gets an answer from a fresh fetch.
        service.fetchAppConfig(config::set);
        await(() -> config.get() != null);
        assertEquals("http://127.0.0.1:8089/covers/<id>.png", config.get().getIssueImageUrlTemplate());
        assertTrue(config.get().isSubscriptionApiEnabled());
    }

    @Test
    public void loadsTheLibraryAndTheSubscriptionProducts() throws Exception {
        AtomicReference<Library> library = new AtomicReference<>();
        service.loadLibrary(library::set, false);
        await(() -> library.get() != null);
        assertEquals(Arrays.asList(1L, 2L), library.get().getAvailableIssues());
        // Entitlements hold only issue 1 of the two available.
        assertEquals(Arrays.asList(1L), library.get().getEntitlements());
        // the banner's extra key is skipped
        assertEquals("internal://issue/1", library.get().getBanners().get(0).getLink());

        AtomicReference<List<ServicePlusSubscription>> subscriptions = new AtomicReference<>();
        // Asks for the products with id 10; the answer arrives through onSubscriptions.
        service.fetchSubscriptions(Arrays.asList(10L), new SubscriptionListener() {
            public void onSubscriptions(List<ServicePlusSubscription> list) { subscriptions.set(list); }
            public void onFailure() { }
        });
        await(() -> subscriptions.get() != null);
        assertEquals("Yearly subscription", subscriptions.get().get(0).getTitle());
    }

    @Test
    public void anIssueFetchThatFailsStillAnswersTheListCallback() throws Exception {
        // With the server gone the request fails. The callback still runs, and its answer is
        // empty, as is the list handed to ListSubscriber.
        server.stop();
        AtomicReference<List> issues = new AtomicReference<>();
        service.backend.getIssues(new IdList(service, Arrays.asList(1L)))
                .subscribe(new ListSubscriber(service, issues::set, new java.util.ArrayList()));
        await(() -> issues.get() != null);
        assertTrue(issues.get().isEmpty());
    }

    @Test
    public void reportsADownloadAndRegistersTheDevice() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        service.reportDownloadComplete(1, 1, new DownloadCompleteListener() {
            public void onSuccess() { result.set("ok"); }
            public void onFailure() { result.set("failed"); }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());

        // Cleared so the next await waits for the registration's own answer rather than the first
        // "ok".
        result.set(null);
        service.postGCMRegistration("registration-1", new ActionCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFailure() { result.set("failed"); }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
        // server.received logs each request as method, path and body, in order. The download
        // report sends an empty JSON object; the registration sends the id.
        assertEquals(Arrays.asList("POST /v5/issues/1/mibs/1/download_complete {}",
                "PUT /v5/device {\"gcm_registration_id\":\"registration-1\"}"), server.received);
    }
}
