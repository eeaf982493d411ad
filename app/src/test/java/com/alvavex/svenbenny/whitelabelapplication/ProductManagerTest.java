/*
 * Tests the product store and analytics set-up: building a ProductInfo from an imported issue
 * folder, ignoring decompress events for issues the store lacks, reading the backend's release
 * dates in UTC, and keeping one tracker per integration when the fulfillment service reconnects.
 * ProductManager and AnalyticsManager are singletons, and the default time zone is JVM-wide, so
 * one test's changes to them can carry into another. tearDown therefore restores the zone and
 * clears the trackers. Only two tests start a LauncherHost, which is why tearDown checks it for
 * null.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.analytics.FlurryTracker;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import java.io.File;
import java.io.FileWriter;
import java.time.Instant;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The product store: imported issues, the backend's issues and decompress events; the launcher's analytics trackers. */
@RunWith(RobolectricTestRunner.class)
public class ProductManagerTest {
    /**
     * Captured when the test instance is built, so tearDown can undo the New York zone that one
     * test sets.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private LauncherHost host;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Without this, trackers added during one test would still count in the next test's tally.
        AnalyticsManager.getInstance().trackers.clear();
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void anImportedIssueWithAnEmptyVerticalsElementLoads() throws Exception {
        // An imported issue is a folder holding issue.xml. This one has a brand and an empty
        // verticals element, and nothing else.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imported");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "issue.xml"))) {
            out.write("<issue><brand>Imported</brand><verticals></verticals></issue>");
        }
        AtomicReference<ProductInfo> made = new AtomicReference<ProductInfo>();
        // The constructor runs on its own daemon thread so that a parse that never finishes shows
        // up as a timeout here instead of hanging the build. Being a daemon, the thread cannot
        // keep the JVM alive.
        Thread reader = new Thread(() -> made.set(new ProductInfo(RuntimeEnvironment.getApplication(), dir)));
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        // Still alive after the 10-second join means the parse never finished.
        assertFalse("still parsing", reader.isAlive());
        assertEquals("Imported", made.get().title);
        // The XML names no cover, so coverUrl stays null instead of failing the load.
        assertNull(made.get().coverUrl);
    }

    @Test
    public void aDecompressEventForAnIssueNotInTheStoreIsIgnored() {
        // Path 98765 is chosen because no product has that id. The event is sent first as started,
        // then as finished with progress 1.
        DecompressEvent event = new DecompressEvent();
        event.mMIBPath = "/sdcard/98765.zip";
        event.mDecompressPath = "/sdcard/98765";
        event.isStarted = true;
        ProductManager.getInstance().onEvent(event);
        event.isStarted = false;
        event.mProgress = 1;
        ProductManager.getInstance().onEvent(event);
        // Handling both events must not add a product under that id.
        assertNull(ProductManager.getInstance().products.findById(98765, 0));
    }

    @Test
    public void theBackendsReleaseDateIsReadInUtcOnADeviceOutsideUtc() throws Exception {
        // New York is hours behind UTC, so a timestamp read in local time would miss the expected
        // instant by that offset.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The product already held before launch, if any. The wait below requires a different
        // object with a release date, so the check uses the data freshly loaded from the backend.
        ProductInfo stale = ProductManager.getInstance().products.findById(1, 0);
        host = new LauncherHost().startServices();
        host.launch();
        assertTrue("issue 1", LauncherHost.settle(() -> {
            ProductInfo issue = ProductManager.getInstance().products.findById(1, 0);
            return issue != null && issue != stale && issue.releaseDate != null;
        }, 30000));
        // the stand-in's 1.json: "released_at": "2024-01-31T12:00:00Z"
        assertEquals(Instant.parse("2024-01-31T12:00:00Z").toEpochMilli(), ProductManager.getInstance().products.findById(1, 0).releaseDate.getTime());
    }

    @Test
    public void aReconnectedServiceKeepsOneTrackerEach() throws Exception {
        // The activity must be the launcher's own WhiteLabelActivity, because its
        // serviceConnection and fulfillmentBinder are used below.
        host = new LauncherHost().startServices();
        WhiteLabelActivity activity = (WhiteLabelActivity) host.launch();
        // Both the binding and the config load must be done first, or the tracker set-up may not
        // have run yet.
        assertTrue("config", LauncherHost.settle(() -> activity.serviceBound && activity.fulfillmentBinder.service.configLoaded, 30000));
        // Gives the loaded config's flurry integration a key through reflection, so the connection
        // code sets up a FlurryTracker.
        Object integrations = ReflectionHelpers.getField(FulfillmentService.getInstance().appConfig, "integrations");
        ReflectionHelpers.setField(ReflectionHelpers.getField(integrations, "flurry"), "key", "flurry-key");
        // Calls onServiceConnected twice with the same binder, as a reconnect would. The expected
        // result is still exactly one FlurryTracker.
        activity.serviceConnection.onServiceConnected(null, activity.fulfillmentBinder);
        activity.serviceConnection.onServiceConnected(null, activity.fulfillmentBinder);
        // Idles the looper for about 200 ms so any tracker work posted by the connections has run.
        LauncherHost.settle(() -> false, 200);
        int flurry = 0;
        for (AnalyticsManager.Tracker tracker : AnalyticsManager.getInstance().trackers) {
            flurry += tracker instanceof FlurryTracker ? 1 : 0;
        }
        assertEquals(1, flurry);
    }
}
