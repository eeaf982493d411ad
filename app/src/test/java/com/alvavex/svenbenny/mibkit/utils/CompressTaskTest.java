/*
 * Zips a folder holding a single issue.xml into an MIB with CompressTask and checks the outcome.
 * The test itself subscribes on EventBus; the last CompressEvent must report success and one
 * notification must be posted. It registers before executing and unregisters in finally, so no
 * later test receives its events.
 */
package com.alvavex.svenbenny.mibkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An issue folder zipped into an MIB. */
@RunWith(RobolectricTestRunner.class)
public class CompressTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CompressEvent done;

    /**
     * greenrobot's EventBus finds this handler by the name onEvent. Only the done event is kept.
     */
    public void onEvent(CompressEvent event) {
        if (event.isDone) done = event;
    }

    @Test
    public void notifiesAndReportsTheEndOfARun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File source = tmp.newFolder("issue");
        Files.write(new File(source, "issue.xml").toPath(), "<issue/>".getBytes(StandardCharsets.UTF_8));
        CompressRequest request = new CompressRequest(app);
        request.sourceDir = source.getPath();
        request.mibPath = new File(tmp.getRoot(), "issue.mib").getPath();
        request.notify = true;
        // With notify on, the task posts this bare Notification, which the NotificationManager
        // shadow counts.
        request.notification = new Notification();
        CompressTask task = new CompressTask();
        task.request = request;
        EventBus.getDefault().register(this);
        try {
            task.execute(request.sourceDir, request.mibPath);
            // Waits up to 10 s for the background result. Idling the main looper then runs what
            // the task posted there before done is read.
            assertTrue(task.get(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(done.result);
        // Exactly one notification is expected for the run.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
