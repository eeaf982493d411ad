/*
 * Runs push registration against a local backend. The first test primes GcmRegistrar as a bound
 * reader would leave it and hands GcmReceiver a registration broadcast. It then waits until the
 * backend records one device PUT carrying the new id. The second test starts two reader activities
 * over one in-process FulfillmentService binding, then checks which reader the registrar keeps and
 * how many connections are released. Each test assigns fulfillment, which teardown destroys before
 * stopping the backend and clearing the static pushEnabled flag.
 */
package com.alvavex.svenbenny.applib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.NavDrawerTest;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.HostPlayServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Set;

import serviceplus.local.ServicePlusServer;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest {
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
        // pushEnabled is static, so it is reset here rather than carried into later tests in the
        // same run.
        BaseReaderActivity.pushEnabled = false;
    }

    @Test
    public void registrationBroadcastSendsTheNewIdToTheBackend() throws Exception {
        fulfillment = Robolectric.buildService(FulfillmentService.class).create();
        FulfillmentService service = fulfillment.get();
        // As GcmRegistrar stands once a reader has started and bound FulfillmentService.
        GcmRegistrar registrar = GcmRegistrar.getInstance();
        // The in-process binder returned by onBind is cast to FulfillmentBinder, so the registrar
        // reaches the service without a bindService round trip.
        registrar.binder = (FulfillmentBinder) service.onBind(new Intent());
        Field bound = GcmRegistrar.class.getDeclaredField("bound");
        bound.setAccessible(true);
        ((Set<Activity>) bound.get(registrar)).add(new Activity());
        // This stored id differs from the new-id carried by the broadcast.
        registrar.registrationId = "old-id";
        BaseReaderActivity.pushEnabled = true;

        new GcmReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "new-id"));

        // Polls up to 2000 times, idling the main looper and sleeping 10 ms on each pass (about 20
        // s at most). It stops at the first request the backend records.
        for (int i = 0; i < 2000 && server.received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one request must arrive, so the PUT checked next is the only call made; the
        // request line serves as the failure message.
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0), server.received.get(0).matches("PUT /v5/device .*\"new-id\".*"));
    }

    @Test
    @Config(shadows = {HostPlayServices.Util.class, HostPlayServices.Messaging.class})
    public void eachReaderReleasesItsOwnBindingAndTheLaterReaderStaysTheContext() {
        fulfillment = Robolectric.buildService(FulfillmentService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FulfillmentService.class);
        // Maps bindService for this intent to the live service's binder, so each reader's bind
        // connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), fulfillment.get().onBind(intent));

        // A second reader starts before the first one stops; the first ends, then the second stops.
        ActivityController<NavDrawerTest.ReaderActivity> first = Robolectric.buildActivity(NavDrawerTest.ReaderActivity.class).setup();
        ActivityController<NavDrawerTest.ReaderActivity> second = Robolectric.buildActivity(NavDrawerTest.ReaderActivity.class).setup();
        first.pause().stop().destroy();
        // After the first reader is destroyed, the registrar's activity must be the reader still
        // alive.
        assertSame(second.get(), GcmRegistrar.getInstance().activity);
        second.pause().stop();
        // The first reader's favourites binding ends at its destroy; the registrar's, one a
        // reader, at each stop.
        assertEquals(3, shadowOf(app).getUnboundServiceConnections().size());
    }
}
