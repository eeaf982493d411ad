/*
 * Copies the demo.zip asset into a temporary folder and unpacks it with DecompressManager. Each
 * DecompressEvent it posts on EventBus is collected in a queue. The first test follows the events
 * from the start to the done event and checks the entry count, the target path, an extracted file
 * and that the archive is gone. The second checks that cancelAll on a new manager does not block a
 * later enqueue.
 */
package com.alvavex.svenbenny.mibkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The demo MIB unzipped the way the Help screen does it. */
@RunWith(RobolectricTestRunner.class)
public class DecompressManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A blocking queue, since events can arrive from the manager's own threads while the test
     * waits on poll.
     */
    private final LinkedBlockingQueue<DecompressEvent> events = new LinkedBlockingQueue<>();

    public void onEvent(DecompressEvent event) {
        events.add(event);
    }

    @Test
    public void unzipsTheDemoIssueReportingEachEntry() throws Exception {
        File mib = new File(tmp.getRoot(), "demo.zip");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("demo/demo.zip")) {
            Files.copy(in, mib.toPath());
        }
        File target = new File(tmp.getRoot(), "demo");
        EventBus.getDefault().register(this);
        try {
            // enqueueWithOptions returns true once the archive is taken; the false and true flags
            // are passed as they stand.
            assertTrue(new DecompressManager(RuntimeEnvironment.getApplication()).enqueueWithOptions(mib.getPath(), target.getPath(), false, true));
            // The first event must be the start event, which carries the entry count.
            DecompressEvent started = events.poll(10, TimeUnit.SECONDS);
            assertTrue(started.isStarted);
            DecompressEvent event = started;
            // Skips progress events until the done event; each poll waits up to 10 s.
            while (!event.isDone)
                event = events.poll(10, TimeUnit.SECONDS);
            assertTrue(event.result);
            // The done event's progress equals the start event's entry count, so every entry was
            // reported.
            assertEquals(started.mNumOfEntries, event.mProgress);
            assertEquals(target.getPath(), event.mDecompressPath);
            assertTrue(new File(target, "verticals/v2/vertical.xml").exists());
            // The archive no longer exists once unpacking is done.
            assertTrue(!mib.exists());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void takesAnArchiveAfterCancellingAll() throws Exception {
        File mib = new File(tmp.getRoot(), "demo.zip");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("demo/demo.zip")) {
            Files.copy(in, mib.toPath());
        }
        DecompressManager manager = new DecompressManager(RuntimeEnvironment.getApplication());
        // Cancels while nothing is queued; the enqueue below must still be taken and run to
        // success.
        manager.cancelAll();
        EventBus.getDefault().register(this);
        try {
            assertTrue(manager.enqueueWithOptions(mib.getPath(), new File(tmp.getRoot(), "demo").getPath(), false, true));
            DecompressEvent event = events.poll(10, TimeUnit.SECONDS);
            while (!event.isDone)
                event = events.poll(10, TimeUnit.SECONDS);
            assertTrue(event.result);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
