/*
 * Starts the local ServicePlusServer before each test and drives MIBDownloadService, mostly
 * through the DownloadManager2 binder its onBind returns and once through an EventBus event. It
 * then checks the folders and .downloaded markers a download leaves, and the codes a Recorder
 * hears. Network state and free storage are set through Robolectric shadows. Two tests swap in a
 * DownloadManager shadow so the system download path can be carried out by the test itself.
 * Smaller tests cover DownloadExecutor's idle check, stopping on task removal, and saving state
 * when a notifier cannot be made.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;

import serviceplus.local.ServicePlusServer;

/** Issue downloads from the stand-in backend, through the download service's binder. */
@RunWith(RobolectricTestRunner.class)
public class MIBDownloadServiceTest {
    /**
     * The download's key: the service stores the system download id under this string, and
     * issueDownloads is looked up by it. Its port must match the port the server is started on.
     */
    private static final String ISSUE = "http://127.0.0.1:8089/issues/1.zip";

    private ServicePlusServer server;
    private ServiceController<MIBDownloadService> controller;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The issue's target folder under the app's files directory, which assertDownloaded inspects.
     */
    private final String dir = new File(app.getFilesDir(), "my_issues/1").getPath();

    /** Hears the download's end and its last progress. */
    static final class Recorder implements DownloadCallback {
        /**
         * A count of one, so either onComplete or onError releases await, whichever comes first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the callbacks run on the service's threads while the test thread reads
         * these fields after await.
         */
        volatile int error;
        volatile long progress;
        volatile long total;

        public void onComplete() { done.countDown(); }
        /**
         * The code is stored before countDown, so it is already set when await returns.
         */
        public void onError(int errorCode) { error = errorCode; done.countDown(); }
        public void onProgress(long progress, long total) {
            // Keeps only progress above zero, so a later report of zero cannot erase the last real
            // one the test checks.
            if (progress > 0) { this.progress = progress; this.total = total; }
        }
        public void onPause() { }
        public void onResume() { }
    }

    /** Robolectric's DownloadManager, with a new download pending as the system's is. */
    @Implements(DownloadManager.class)
    public static class PendingDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // The request is marked pending before it is stored, so the test can then move it
            // through running and successful by hand.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            return super.enqueue(request);
        }
    }

    /** A notifier class that cannot be made: it is abstract. */
    abstract static class UnmadeNotifier extends DownloadNotifications {
    }

    @Before
    public void setUp() throws Exception {
        // findDemo supplies the content the server serves, including the issue zip at ISSUE.
        server = ServicePlusServer.start(ServicePlusServer.DEFAULT_PORT, ServicePlusServer.findDemo());
        // 100000 free blocks is room enough; reportsTooLittleSpace lowers it to 0.
        freeSpace(100000);
    }

    @After
    public void tearDown() {
        // The service is destroyed before the server stops.
        // savesItsStateWhenANotifierCouldNotBeMade sets controller to null so its service is not
        // destroyed twice.
        if (controller != null) controller.destroy();
        if (server != null) server.stop();
    }

    private static void freeSpace(int blocks) {
        // Registers 100000 blocks in all, with the given free and available counts, for external
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
    }

    private void setNetwork(boolean connected) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The broadcast tells the service the network changed. Idling the main looper delivers it
        // before the test goes on.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager2 bind() {
        controller = Robolectric.buildService(MIBDownloadService.class).create();
        // The Intent's content plays no part here; the binder is used as a DownloadManager2.
        return (DownloadManager2) controller.get().onBind(new Intent());
    }

    private static void await(Recorder recorder) throws InterruptedException {
        // Fails with "timed out" after 60 seconds instead of hanging the run.
        assertTrue("timed out", recorder.done.await(60, TimeUnit.SECONDS));
    }

    private void assertDownloaded() {
        assertTrue(MIBDownloadService.isIssueFullyDownloaded(dir));
        File[] verticals = new File(dir, "verticals").listFiles();
        assertTrue(verticals.length > 0);
        for (File vertical : verticals) {
            // Every vertical folder must hold a .downloaded marker once the download completes.
            assertTrue(vertical + " has no marker", new File(vertical, ".downloaded").exists());
        }
    }

    @Test
    public void downloadsAnIssuePartByPartOnceTheNetworkIsBack() throws Exception {
        DownloadManager2 binder = bind();
        // Going offline and then online sends two connectivity broadcasts, so the service has seen
        // the network come back before the download is asked for.
        setNetwork(false);
        setNetwork(true);
        Recorder recorder = new Recorder();
        binder.download(ISSUE, "test agent", dir, recorder);
        await(recorder);

        assertEquals(0, recorder.error);
        assertTrue(recorder.progress > 0 && recorder.progress <= recorder.total);
        assertDownloaded();
        // No system download request means the online path fetched the issue itself.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    @Config(shadows = PendingDownloadManager.class)
    public void hasTheSystemDownloadTheWholeZipWhenOffline() throws Exception {
        // Offline before binding, so the service hands the whole zip to the system
        // DownloadManager.
        setNetwork(false);
        DownloadManager2 binder = bind();
        Recorder recorder = new Recorder();
        binder.download(ISSUE, "test agent", dir, recorder);

        // Robolectric's DownloadManager fetches nothing: the test does its part.
        long id = -1;
        // Polls every 20 ms, for up to 20 s, until the service's thread has stored the system
        // download id under ISSUE.
        for (long end = System.currentTimeMillis() + 20000; id == -1 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            id = app.getSharedPreferences("IssueDownloadTask.downloadIds", Context.MODE_PRIVATE).getLong(ISSUE, -1);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
                (DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        // Fetches the request's URL and writes it to the request's destination, doing what the
        // system would.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        File zip = new File(Uri.parse(request.getDestination().toString()).getPath());
        zip.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setTotalSize(zip.length());
        request.setBytesSoFar(zip.length());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Waits until the service has polled the running request and reported a total. Only then
        // is success set, so the total check below has a report to read.
        for (long end = System.currentTimeMillis() + 20000; recorder.total == 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        await(recorder);

        assertEquals(0, recorder.error);
        // The reported total is the zip's byte size, as set on the request.
        assertEquals(zip.length(), recorder.total);
        assertDownloaded();
    }

    @Test
    public void downloadsAVerticalTheReaderAsksForOverTheBus() throws Exception {
        bind();
        setNetwork(true);
        final CountDownLatch done = new CountDownLatch(1);
        // The service, once created, takes this event from the default bus and downloads only
        // vertical v2. The trailing 1 is passed as it stands.
        de.greenrobot.event.EventBus.getDefault().post(new DownloadVerticalEvent(ISSUE, "test agent", dir, "v2",
                new DownloadListener() {
                    public void onComplete() { done.countDown(); }
                    public void onError(int errorCode) { }
                    public void onProgress(long progress, long total) { }
                }, 1));
        assertTrue("timed out", done.await(60, TimeUnit.SECONDS));
        // Only v2's marker is checked, as only v2 was asked for.
        assertTrue(new File(dir, "verticals/v2/.downloaded").exists());
    }

    @Test
    public void reportsTooLittleSpace() throws Exception {
        // No free blocks: the service answers with code 11 and writes no issue.xml.
        freeSpace(0);
        Recorder recorder = new Recorder();
        bind().download(ISSUE, "test agent", dir, recorder);
        await(recorder);
        assertEquals(11, recorder.error);
        assertFalse(new File(dir, "issue.xml").exists());
    }

    @Test
    public void reportsANetworkErrorWhenTheServerGoesAway() throws Exception {
        DownloadManager2 binder = bind();
        // the archive's directory was read before the server went away
        controller.get().getIssueDirectory(ISSUE, "test agent");
        // server is set to null so tearDown does not stop it a second time. The download then ends
        // with code 2.
        server.stop();
        server = null;
        Recorder recorder = new Recorder();
        binder.download(ISSUE, "test agent", dir, recorder);
        await(recorder);
        assertEquals(2, recorder.error);
    }

    @Test
    public void theExecutorIsIdleOnlyWithNothingQueuedOrRunning() {
        // An executor with one thread, zero keep-alive and a priority queue. Nothing has been
        // executed, so isIdle starts true.
        DownloadExecutor executor = new DownloadExecutor(null, 1, 1, 0L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        assertTrue(executor.isIdle());
        // The future is added to the queue directly and never run, so isIdle must look at the
        // queue, not just at running tasks.
        executor.getQueue().add(new DownloadFuture(new MetadataDownloadRunnable(null, ISSUE, null, null, null), 0L));
        assertFalse(executor.isIdle());
    }

    @Test
    @Config(shadows = PendingDownloadManager.class)
    public void cancellingTheDownloadRemovesTheSystemsPart() throws Exception {
        setNetwork(false);
        DownloadManager2 binder = bind();
        Recorder recorder = new Recorder();
        binder.download(ISSUE, "test agent", dir, recorder);
        SharedPreferences ids = app.getSharedPreferences("IssueDownloadTask.downloadIds", Context.MODE_PRIVATE);
        // Waits for the stored id, as in the offline test, so a system request exists before the
        // cancel.
        for (long end = System.currentTimeMillis() + 20000; ids.getLong(ISSUE, -1) == -1 && System.currentTimeMillis() < end; ) Thread.sleep(20);

        // as the store's cancel does
        controller.get().issueDownloads.get(ISSUE).cancelWithCode(true, 6);
        await(recorder);
        // The cancel's code 6 reaches the callback as the error, the stored id is removed, and the
        // system request is gone.
        assertEquals(6, recorder.error);
        assertEquals(-1, ids.getLong(ISSUE, -1));
        assertEquals(0, shadowOf((DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void stopsOnceTheAppsTaskIsRemoved() {
        bind();
        // Removing the app's task makes the service stop itself.
        controller.get().onTaskRemoved(new Intent());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void savesItsStateWhenANotifierCouldNotBeMade() {
        bind();
        // An abstract class cannot be instantiated, so the setter returns false.
        assertFalse(controller.get().setNotifierClass(UnmadeNotifier.class));
        ServiceController<MIBDownloadService> service = controller;
        controller = null;
        // controller is cleared first so tearDown does not destroy the service again. After
        // destroy, no notifier_class is saved.
        service.destroy();
        assertEquals(null, app.getSharedPreferences("MIBDownloadService", Context.MODE_PRIVATE).getString("notifier_class", null));
    }
}
