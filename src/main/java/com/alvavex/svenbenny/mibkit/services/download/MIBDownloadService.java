package com.alvavex.svenbenny.mibkit.services.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadListenerEvent;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.ManagedThreadPool;

import guru.benson.pinch.ExtendedZipEntry;
import guru.benson.pinch.Pinch;

public class MIBDownloadService extends Service implements DownloadIdleListener {

    //<editor-fold desc="Members">
    /**
     * Used to track whether the device is currently online.
     */
    boolean connected;
    /**
     * Whether issues may be downloaded part by part; set from the app config through the binder.
     */
    volatile boolean progressiveDownloadAllowed = true;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager
                    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean hasConnectivity = connectivityManager != null &&
                    connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isConnected();
            // Reacts only to real transitions, so repeated broadcasts with the same state do not
            // pause or resume the queue again.
            if (connected != hasConnectivity) {
                connected = hasConnectivity;
                DebugLog.debug(logTag, "Received connectivity change: " + (connected ?
                        "CONNECTED" :
                        "DISCONNECTED"));
                onConnectivityChanged(connected);
            }
        }
    };
    /**
     * The {@link DownloadListener}s which are waiting to be notified when an issue has finished the
     * download process.
     */
    ConcurrentHashMap<String, CopyOnWriteArraySet<DownloadListener>> issueListeners = new ConcurrentHashMap<String,
            CopyOnWriteArraySet<DownloadListener>>();
    /**
     * The {@link DownloadListener}s which are waiting to be notified when a vertical has finished
     * the download process.
     */
    public ConcurrentHashMap<String, CopyOnWriteArraySet<DownloadListener>> verticalListeners = new
            ConcurrentHashMap<String, CopyOnWriteArraySet<DownloadListener>>();
    /**
     * The {@link DownloadCallback}s which are waiting to be notified when an issue has finished downloading.
     */
    ConcurrentHashMap<String, CopyOnWriteArraySet<DownloadCallback>> issueObservers = new ConcurrentHashMap<String,
            CopyOnWriteArraySet<DownloadCallback>>();
    /**
     * {@link DownloadCallback}s which are waiting for progress/status of any issue.
     */
    public Set<DownloadCallback> allObservers = new CopyOnWriteArraySet<DownloadCallback>();
    /**
     * The {@link DownloadExecutor} which is used to actually perform download tasks asynchronously in a thread pool.
     */
    private DownloadExecutor executor = new DownloadExecutor(this, 1, 1, 0L, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());
    /**
     * The pinch instances used to read the remote issue archives, keyed by issue URL.
     */
    private ConcurrentHashMap<String, Pinch> pinches;
    /**
     * The {@link IssueDownloadTask}s which are currently running.
     */
    public ConcurrentHashMap<String, IssueDownloadTask> issueDownloads;
    /**
     * Used to store the directory information for issues for retrieving the paths of files which have been downloaded.
     */
    private ConcurrentHashMap<String, IssueDirectory> issueDirectories;
    /**
     * Used to assign priorities to downloads.
     */
    private ConcurrentHashMap<String, Integer> priorities;
    /**
     * The binder through which clients interface with this service.
     */
    private final IBinder binder = new DownloadManager2(this);
    /**
     * Used to track whether a client is bound to {@link #binder}.
     */
    private boolean bound = false;
    /**
     * Used to provide notifications to the user about the status of downloads.
     */
    DownloadNotifications notifier;
    /**
     * Used to store the current {@link DownloadNotifications} class name, so that it can be recreated if the service
     * is recreated after the JVM has been killed.
     */
    private Class<? extends DownloadNotifications> notifierClass;
    /**
     * Set false at construction.
     */
    boolean ready;
    /**
     * Allows access to a backing store for the service, for queue state and other
     * important information which must be persisted across JVM deaths.
     */
    private SharedPreferences prefs;
    //</editor-fold>

    //<editor-fold desc="Log tag">
    public static final String logTag = MIBDownloadService.class.getSimpleName();
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public MIBDownloadService() {
        // The executor reports back through stopIfIdle so the service can stop itself once the
        // queue drains.
        this.executor.idleListener = this;
        this.pinches = new ConcurrentHashMap<String, Pinch>();
        this.issueDownloads = new ConcurrentHashMap<String, IssueDownloadTask>();
        this.issueDirectories = new ConcurrentHashMap<String, IssueDirectory>();
        this.priorities = new ConcurrentHashMap<String, Integer>();
        this.ready = false;
    }
    //</editor-fold>

    //<editor-fold desc="Notification support">
    /**
     * Action broadcast when the user dismisses a notification. The ID of the notification is read
     * from the intent extra {@link DownloadNotifications#notificationIdExtra}.
     */
    private static final String deleteNotificationAction =
            MIBDownloadService.class.getSimpleName() + ".actions.DELETE_NOTIFICATION";

    public static String getDeleteNotificationAction(final Context context) {
        return context.getPackageName() + "." + deleteNotificationAction;
    }

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id is the PendingIntent's request code; the grouped notifications use -1 and -2.
            int notificationId = intent.getIntExtra(DownloadNotifications.notificationIdExtra, -1);
            if (intent.hasExtra(DownloadNotifications.notificationIdExtra)) {
                DebugLog.debug(logTag, "Removing notification for id " + notificationId);
                // Remove the notification when the user clears it
                DownloadNotifications.cancelNotification(MIBDownloadService.this, notificationId);
                // The notification is cancelled first, then its state is dropped.
                notifier.loadFromBundle(intent.getExtras());
            } else {
                DebugLog.warn(logTag, "Deleted notification had no ID");
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="Service lifecycle methods">
    @Override
    public void onCreate() {
        this.prefs = getSharedPreferences("MIBDownloadService", Context.MODE_PRIVATE);
        // The reader asks for a vertical it lacks over the bus (VerticalLoadingFragment).
        de.greenrobot.event.EventBus.getDefault().register(this);
        String queueJson = prefs.getString("queue", null);
        String notifierJson = prefs.getString("notifier", null);
        String ids = prefs.getString("issue_download_states", null);
        String notifierClassName = prefs.getString("notifier_class", null);
        // Persisted state is read once and then wiped before restoration. A crash during restore
        // therefore cannot replay the same saved queue on the next start. Everything needed must
        // be taken from the locals above.
        prefs.edit().clear().apply();
        // Set before anything is restored: restored issue tasks read it when they start.
        connected = isNetworkConnected();
        // The notifier is recreated before the queue and the issue tasks are restored. Restored
        // queue items call notifier.onStarted, which is skipped while the notifier is null.
        if (!TextUtils.isEmpty(notifierClassName)) {
            try {
                Class<DownloadNotifications> clazz = DownloadNotifications.class;
                Class cls = Class.forName(notifierClassName);
                if (clazz.isAssignableFrom(cls)) {
                    DebugLog.info(logTag, "Recreating notifier as " + cls.getSimpleName());
                    notifier = (DownloadNotifications) cls.newInstance();
                    notifierClass = cls;
                } else {
                    DebugLog.warn(logTag, "Notifier class not assignable from DownloadNotifier");
                }
            } catch (ClassNotFoundException ex) {
                DebugLog.error(logTag, "Unable to recreate notifier", ex);
            } catch (InstantiationException e) {
                DebugLog.error(logTag, "Unable to recreate notifier", e);
            } catch (IllegalAccessException e) {
                DebugLog.error(logTag, "Unable to recreate notifier", e);
            }
        } else {
            DebugLog.debug(logTag, "No notifier class to restore");
        }
        if (!TextUtils.isEmpty(queueJson)) {
            try {
                restoreQueue(new DownloadQueueState(queueJson));
            } catch (JSONException e) {
                DebugLog.error(logTag, "Unable to recreate queue", e);
            }
        }
        if (!TextUtils.isEmpty(ids)) {
            try {
                JSONArray array = new JSONArray(ids);
                for (int i = 0; i < array.length(); i++) {
                    // Each restored task runs at once and is tracked by URL.
                    final IssueDownloadTask task = new IssueDownloadTask(this, array.getJSONObject(i));
                    issueDownloads.put(task.issueUrl, task);
                    task.execute();
                }
            } catch (JSONException e) {
                DebugLog.error(logTag, "Unable to restore issue downloads", e);
            }
        }
        // Notifier data is applied only if its class was recreated above. Saved data with no
        // restorable class is dropped.
        if (notifier != null && !TextUtils.isEmpty(notifierJson)) {
            try {
                notifier.restoreState(new JSONObject(notifierJson));
            } catch (JSONException e) {
                DebugLog.error(logTag, "Unable to recreate notifier data", e);
            }
        }
        // The flag is seeded above, before the receiver is registered, so the first broadcast
        // counts as a change only if it differs from the current state.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(deleteReceiver, new IntentFilter(getDeleteNotificationAction(this)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which is when
        // onCreate restores the state written by saveState.
        return START_STICKY;
    }

    /**
     * Stops the service if it is no longer performing work.
     */
    @Override
    public final void stopIfIdle() {
        if (isIdle()) {
            stopSelf();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // State is saved so queued work survives the app's task being removed. Saving shuts the
        // queue down and cancels the issue tasks, so the service stops too; its next start
        // restores them.
        saveState();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(deleteReceiver);
        saveState();
    }
    //</editor-fold>

    //<editor-fold desc="Binding">
    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        if (isIdle()) {
            stopSelf();
        }
        // The default super result means onRebind is not requested.
        return super.onUnbind(intent);
    }
    //</editor-fold>

    //<editor-fold desc="Idle checking">

    /**
     * Checks whether the service is currently running any downloads.
     *
     * @return <code>true</code> if there is no download activity to perform, rather the service is idle.
     */
    private boolean isIdle() {
        // The service counts as idle only when no client is bound, the executor has no running
        // work, and no issue task is registered. Any one of these keeps the service alive.
        return !bound && !executor.isBusy() && issueDownloads.size() <= 0;
    }
    //</editor-fold>

    //<editor-fold desc="Saving and state restoration">

    /**
     * Attempts to save the current state of all downloads so that they can be restored after a JVM death.
     */
    @SuppressWarnings("unchecked")
    private void saveState() {
        // Save the queue position
        List<Runnable> q = new ArrayList<Runnable>();
        Class<DownloadFuture> clazz = DownloadFuture.class;
        // Only work that is neither done nor cancelled is persisted.
        for (Runnable r : executor.activeTasks) {
            if (clazz.isInstance(r)) {
                DownloadFuture f = clazz.cast(r);
                if (!f.isDone() && !f.isCancelled()) q.add(r);
            }
        }
        // shutdownNow returns the queued tasks that never started. They are appended after the
        // active ones so the saved order keeps running tasks first.
        q.addAll(executor.shutdownNow());
        JSONArray issues = new JSONArray();
        for (IssueDownloadTask issue : issueDownloads.values()) {
            JSONObject state = issue.saveState();
            if (state != null) issues.put(state);
            issue.cancelWithCode(true, 7);
        }
        SharedPreferences.Editor state = prefs.edit();
        if (issues.length() > 0) {
            state.putString("issue_download_states", issues.toString());
        }
        if (!q.isEmpty()) {
            List<QueueItem> items = new ArrayList<QueueItem>(q.size());
            for (Runnable r : q) {
                if (clazz.isInstance(r)) {
                    DownloadFuture f = clazz.cast(r);
                    // A task may have completed between the snapshot and this point. Finished work
                    // is not persisted.
                    if (f.isDone()) continue;
                    DownloadTask task = f.task;
                    QueueItem item = new QueueItem();
                    // The type codes written here are 0 for a metadata task and 1 for a vertical
                    // task. Any other task type keeps the QueueItem default.
                    if (MetadataDownloadRunnable.class.isInstance(task)) {
                        item.type = 0;
                    } else if (VerticalDownloadRunnable.class.isInstance(task)) {
                        item.type = 1;
                        item.verticalName = ((VerticalDownloadRunnable) task).verticalName;
                    }
                    item.issueUrl = task.issue;
                    item.downloadDir = task.variant;
                    item.cachePath = task.destination;
                    item.priority = f.priority;
                    items.add(item);
                } else {
                    DebugLog.info(logTag, "Queue item was not a DownloadFutureTask, it was: "
                            + r.getClass().getSimpleName());
                }
            }
            DownloadQueueState qs = new DownloadQueueState();
            qs.items = items;
            DebugLog.debug(logTag, "Saving queue: " + qs);
            try {
                state.putString("queue", qs.toJson().toString());
            } catch (JSONException e) {
                DebugLog.error(logTag, "Unable to save queue", e);
            }
        }

        // Save the notifier state
        if (notifierClass != null) {
            // notifierClass is set only together with a notifier made from it.
            state.putString("notifier", notifier.saveState().toString());
            state.putString("notifier_class", notifierClass.getName());
        }
        // commit is synchronous, so the state is on disk before the process may be killed after
        // onDestroy or onTaskRemoved.
        if (!state.commit()) {
            DebugLog.warn(logTag, "Failed to save state");
        }
    }
    //</editor-fold>

    //<editor-fold desc="Connectivity">

    /**
     * Gets the current state of network connectivity. Returns true if the
     * active network is connected and its detailed state is "CONNECTED".
     *
     * @return boolean if the network is available
     */
    public final boolean isNetworkConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Requires both isConnected and the detailed CONNECTED state.
            if (ni != null) connected = ni.isConnected() && ni.getDetailedState() == NetworkInfo.DetailedState
                    .CONNECTED;
        }
        return connected;
    }

    /**
     * Called when the device connects or disconnects from a network.
     *
     * @param connected <code>true</code> if the device is now connected to a network.
     */
    final void onConnectivityChanged(final boolean connected) {
        this.connected = connected;
        if (this.connected) resumeQueue();
        else pauseQueue();
    }

    /**
     * Resumes downloads.
     */
    protected final void resumeQueue() {
        // The checks outside the lock skip taking the lock when the state already matches. The
        // flag is written and waiters are signalled only while pauseLock is held.
        if (executor.paused) {
            ManagedThreadPool pool = executor;
            pool.pauseLock.lock();
            try {
                pool.paused = false;
                // Wakes worker threads blocked while the pool was paused. Without this signal they
                // would stay blocked after the flag is cleared.
                pool.unpaused.signalAll();
            } finally {
                pool.pauseLock.unlock();
            }
        }
    }

    /**
     * Pauses downloads.
     */
    protected final void pauseQueue() {
        if (!executor.paused) {
            ManagedThreadPool pool = executor;
            pool.pauseLock.lock();
            try {
                pool.paused = true;
            } finally {
                pool.pauseLock.unlock();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Queue management">
    public final boolean setNotifierClass(final Class<? extends DownloadNotifications> clazz) {
        try {
            // When instantiation fails, notifierClass and notifier keep their previous values,
            // and the return reports whether any notifier exists.
            this.notifier = clazz.newInstance();
            this.notifierClass = clazz;
        } catch (InstantiationException e) {
            DebugLog.error(logTag, "Unable to create notifier", e);
        } catch (IllegalAccessException e) {
            DebugLog.error(logTag, "Unable to create notifier", e);
        }
        return notifier != null;
    }

    /**
     * Gets the directory data for the specified issue.
     *
     * @param issueUrl The URL to the issue directory.
     * @param userAgent The user agent for the requests.
     * @return The issue directory data.
     */
    final IssueDirectory getIssueDirectory(final String issueUrl, final String userAgent) {
        // The directory is built once per issue URL from the remote archive listing and then
        // cached. A failed fetch is not cached, so the next call tries again.
        IssueDirectory dir = issueDirectories.get(issueUrl);
        if (dir == null) {
            Pinch pinch = getOrCreatePinch(issueUrl, userAgent);
            if (pinch == null) {
                dir = null;
            } else {
                ArrayList<ExtendedZipEntry> res = pinch.parseCentralDirectory();
                if (res == null) {
                    DebugLog.warn(logTag, "pinch returned a null directory");
                    dir = null;
                } else {
                    dir = new IssueDirectory();
                    // The bracket is a character class of single characters, not a list of
                    // alternatives. Any name under thumbnails whose last character is one of
                    // ".jpgpn|" matches.
                    final Pattern thumbRegex = Pattern.compile("^verticals/[^/]+/thumbnails/.*[.jpg|.png]$");
                    // The negative lookahead keeps thumbnail files out of the per-vertical file
                    // lists. Group 1 is the vertical directory name.
                    final Pattern fileRegex = Pattern.compile("^verticals/([^/]+)/(?!thumbnails/).+");
                    final Pattern issueXML = Pattern.compile("^issue\\.xml$");
                    final Pattern verticalXML = Pattern.compile("^verticals/[^/]+/vertical.xml$");
                    final Pattern metadataZip = Pattern.compile("^metadata\\.zip$");
                    for (ExtendedZipEntry entry : res) {
                        String name = entry.getName();
                        // The order of tests matters. A vertical.xml also matches fileRegex, so it
                        // must be classified before the fallback branch.
                        if (issueXML.matcher(name).matches()) {
                            dir.issueEntry = entry;
                        } else if (verticalXML.matcher(name).matches()) {
                            // The offset 10 is the length of "verticals/". For
                            // "verticals/ab/vertical.xml" this yields "ab". The end index assumes
                            // File.separator is "/".
                            final String verticalName = name.substring(name.lastIndexOf("verticals/") + 10,
                                    name.lastIndexOf(File.separator));
                            dir.verticalXmlEntries.put(verticalName, entry);
                        } else if (metadataZip.matcher(name).matches()) {
                            dir.metadataEntry = entry;
                        } else if (thumbRegex.matcher(name).matches()) {
                            dir.thumbnailEntries.add(entry);
                        } else {
                            Matcher match = fileRegex.matcher(name);
                            if (match.matches()) {
                                String verticalName = match.group(1);
                                ArrayList<ExtendedZipEntry> list = dir.verticalEntries.get(verticalName);
                                if (list == null) {
                                    list = new ArrayList<ExtendedZipEntry>();
                                    dir.verticalEntries.put(verticalName, list);
                                }
                                list.add(entry);
                            }
                        }
                    }
                }
            }
            if (dir == null) {
                DebugLog.warn(logTag, "Unable to fetch issue directory");
            } else {
                issueDirectories.put(issueUrl, dir);
            }
        }
        return dir;
    }

    private void restoreQueue(DownloadQueueState state) {
        if (state.items != null) {
            for (QueueItem item : state.items) {
                // Type 0 restores a metadata task and type 1 a vertical task, matching the codes
                // written in saveState. The saved long priority is passed straight through, so it
                // is not packed a second time.
                if (item.type == 0) {
                    queueMetadataDownloadTask(item.issueUrl, item.downloadDir, item.cachePath, null,
                            item.priority);
                } else if (item.type == 1) {
                    queueFileDownloadTask(item.issueUrl, item.downloadDir, item.cachePath, item.verticalName, null,
                            item.priority);
                }
            }
        }
    }


    final void removeIssueDownload(final String issueUrl) {
        issueDownloads.remove(issueUrl);
        if (isIdle()) stopSelf();
    }

    //</editor-fold>

    //<editor-fold desc="Callbacks">

    /**
     * Adds a listener for a given vertical of an issue, so if that vertical is requested to be downloaded by its issue,
     * that listener will be notified of progress events.
     *
     * @param issueUrl The identifier of the issue to listen for download events from.
     * @param verticalName The identifier of the vertical of the issue to listen for download events from.
     * @param listener The listener to notify of download events related to the given vertical.
     */
    public final void addVerticalListener(final String issueUrl, final String verticalName, final DownloadListener listener) {
        // Listeners are keyed by issue URL concatenated with the vertical name, with no separator.
        // The same key format must be used when the listeners are removed in notifyVerticalError.
        CopyOnWriteArraySet<DownloadListener> set = this.verticalListeners.get(issueUrl + verticalName);
        // putIfAbsent keeps the set another caller put first, so no listener is lost.
        if (set == null) {
            set = new CopyOnWriteArraySet<DownloadListener>();
            CopyOnWriteArraySet<DownloadListener> first = verticalListeners.putIfAbsent(issueUrl + verticalName, set);
            if (first != null) set = first;
        }
        set.add(listener);
    }

    /**
     * Adds a listener for an issue to be notifed of download progress events.
     *
     * @param issueUrl the issue to listen for events from
     * @param callback the {@link DownloadCallback} to which events will be broadcast.
     */
    public final void addIssueListener(final String issueUrl, final DownloadCallback callback) {
        CopyOnWriteArraySet<DownloadCallback> set = this.issueObservers.get(issueUrl);
        if (set == null) {
            set = new CopyOnWriteArraySet<DownloadCallback>();
            CopyOnWriteArraySet<DownloadCallback> first = this.issueObservers.putIfAbsent(issueUrl, set);
            if (first != null) set = first;
        }
        set.add(callback);
    }
    //</editor-fold>

    //<editor-fold desc="Issue download queueing">

    /**
     * Schedules the download of an issue's metadata.
     *
     * @param issueUrl    The URL to the issue directory.
     * @param userAgent   The user agent for the requests.
     * @param downloadDir The path to the download directory for the issue.
     * @param listener    A listener to notify of progress events related to the given vertical.
     * @param priority    The priority of the download.
     * @return The future around the background task that will actually perform the download.
     */
    final DownloadFuture queueMetadataDownload(final String issueUrl, final String userAgent, final String downloadDir,
                                               final DownloadListener listener, final int priority) {
        // Packs two ints into one sortable long: the issue priority in the high 32 bits, and the
        // per-download priority in the low 32 bits. The low int is masked to unsigned so a
        // negative value cannot sign-extend over the high half. For example, issue priority 3 and
        // download priority 5 give 0x0000000300000005. Because getPriority is called with
        // increment false, an issue never seen before contributes 0 to the high half.
        final long stamp = (long) getPriority(issueUrl, false) << 32 | priority & 0xffffffffL;
        return queueMetadataDownloadTask(issueUrl, userAgent, downloadDir, listener, stamp);
    }

    private DownloadFuture queueMetadataDownloadTask(final String issueUrl, final String userAgent,
                                                     final String downloadDir, final DownloadListener listener,
                                                     final long priority) {
        // Check if the task is already queued
        DownloadFuture future = null;
        DownloadExecutor executor = this.executor;
        // De-duplicates against both the running and the waiting tasks, one metadata task per
        // issue URL. A repeated request only updates the priority and adds the listener.
        for (DownloadFuture active : executor.activeTasks) {
            if (MetadataDownloadRunnable.class.isInstance(active.task)
                    && issueUrl.equals(active.task.getIssueUrl())) {
                future = active;
                break;
            }
        }
        if (future == null) {
            // Task isn't active, check if it is queued
            for (Runnable r : executor.getQueue()) {
                // The cast assumes everything in the executor queue is a DownloadFuture. Any other
                // Runnable would throw ClassCastException here.
                DownloadFuture queued = (DownloadFuture) r;
                if (MetadataDownloadRunnable.class.isInstance(queued.task)
                        && issueUrl.equals(queued.task.getIssueUrl())) {
                    future = queued;
                    break;
                }
            }
        }
        if (listener != null) {
            // Add the callback before the task runs: a task that fails at once reports to it
            CopyOnWriteArraySet<DownloadListener> listeners = issueListeners.get(issueUrl);
            if (listeners == null) {
                listeners = new CopyOnWriteArraySet<DownloadListener>();
                CopyOnWriteArraySet<DownloadListener> first = issueListeners.putIfAbsent(issueUrl, listeners);
                if (first != null) listeners = first;
            }
            listeners.add(listener);
        }
        if (future == null) {
            future = new DownloadFuture(new MetadataDownloadRunnable(this, issueUrl, userAgent, downloadDir,
                    getCachePath(downloadDir)), priority);
            executeTask(future);
        } else {
            if (future.priority != priority) {
                // A waiting entry leaves the PriorityBlockingQueue while its priority changes and
                // goes back in, so the queue orders it by the new priority.
                boolean queued = executor.getQueue().remove(future);
                future.priority = priority;
                if (queued) executor.getQueue().add(future);
            }
        }
        if (notifier != null) {
            notifier.onStarted(this, new DownloadKey(0, issueUrl, priority));
        }
        return future;
    }

    /**
     * Schedules a download of a file belonging to a vertical of an issue.
     *
     * @param issueUrl     The URL to the issue directory.
     * @param userAgent    The user agent for the requests.
     * @param downloadDir  The path to the download directory for the issue.
     * @param verticalName The short name of the vertical to which the file belongs.
     * @param listener     A listener for download progress events from the download.
     * @param priority     The priority of the download.
     * @return The future around the background task that will actually perform the download.
     */
    public final DownloadFuture queueFileDownload(final String issueUrl, final String userAgent,
                                                  final String downloadDir, final String verticalName,
                                                  final DownloadListener listener, final int priority) {
        // Uses the same packing as queueMetadataDownload: issue priority in the high 32 bits, and
        // the masked download priority in the low 32 bits. For example, issue priority 2 and
        // download priority -1 give 0x00000002FFFFFFFF, which is still ordered by issue first.
        final long stamp = (long) getPriority(issueUrl, false) << 32 | priority & 0xffffffffL;
        return queueFileDownloadTask(issueUrl, userAgent, downloadDir, verticalName, listener, stamp);
    }

    final DownloadFuture queueFileDownloadTask(final String issueUrl, final String userAgent, final String downloadDir,
                                               final String verticalName, final DownloadListener listener,
                                               final long priority) {
        // Check if the task is already queued
        DownloadFuture future = null;
        DownloadExecutor executor = this.executor;
        for (DownloadFuture active : executor.activeTasks) {
            // The match is on issue URL plus vertical name. verticalName must be non-null or
            // equals throws.
            if (VerticalDownloadRunnable.class.isInstance(active.task)) {
                VerticalDownloadRunnable task = (VerticalDownloadRunnable) active.task;
                if (issueUrl.equals(task.getIssueUrl()) &&
                        verticalName.equals(task.verticalName)) {
                    future = active;
                    break;
                }
            }
        }
        if (future == null) {
            // Task isn't active, check if it is queued
            for (Runnable r : executor.getQueue()) {
                DownloadFuture queued = (DownloadFuture) r;
                if (VerticalDownloadRunnable.class.isInstance(queued.task)) {
                    VerticalDownloadRunnable task = (VerticalDownloadRunnable) queued.task;
                    if (issueUrl.equals(task.getIssueUrl()) &&
                            verticalName.equals(task.verticalName)) {
                        future = queued;
                        break;
                    }
                }
            }
        }
        // Add callback, before the task runs: a task that fails at once reports to it
        if (listener != null)
            addVerticalListener(issueUrl, verticalName, listener);
        if (future == null) {
            // Task doesn't exist yet
            future = new DownloadFuture(new VerticalDownloadRunnable(this, issueUrl, userAgent, downloadDir,
                    getCachePath(downloadDir), verticalName), priority);
            executeTask(future);
        } else {
            if (future.priority != priority) {
                boolean queued = executor.getQueue().remove(future);
                future.priority = priority;
                if (queued) executor.getQueue().add(future);
            }
        }
        if (notifier != null) {
            notifier.onStarted(this, new DownloadKey(1, issueUrl, verticalName, priority));
        }
        return future;
    }

    public void onEvent(DownloadVerticalEvent event) {
        queueFileDownload(event.mIssueUrl, event.mUserAgent, event.mIssuePath, event.mVerticalId, event.mListener,
                event.mPriority);
    }

    public void onEvent(VerticalDownloadListenerEvent event) {
        CopyOnWriteArraySet<DownloadListener> set = verticalListeners.get(event.mIssueUrl + event.mVerticalId);
        if (event.mAction == 1 && set != null) {
            set.remove(event.mListener);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Notification">

    /**
     * Signals to any callbacks that the given issue has finished downloading.
     *
     * @param issueUrl the URL of the issue that finished downloading.
     */
    final void notifyIssueFinished(final String issueUrl) {
        // Listeners are removed, so each one hears the completion only once. The observers are
        // kept and are told the issue paused.
        CopyOnWriteArraySet<DownloadListener> set = issueListeners.remove(issueUrl);
        if (set != null) {
            CompleteNotifyTask task = new CompleteNotifyTask(this, issueUrl, new ArrayList<DownloadListener>(set));
            task.start();
        }
        // Observers stay registered across runs.
        CopyOnWriteArraySet<DownloadCallback> observers = issueObservers.get(issueUrl);
        if (observers != null) {
            PauseNotifyTask task = new PauseNotifyTask(this, issueUrl, new ArrayList<DownloadCallback>(observers));
            task.start();
        }
        if (notifier != null) {
            notifier.onPaused(this, new DownloadKey(0, issueUrl));
        }
    }

    /**
     * Notifies the relevant callbacks for the issue that there has been an error.
     *
     * @param issueUrl the URL of the issue.
     */
    final void notifyIssueError(final String issueUrl, final int error) {
        dropActiveTask(issueUrl, null);
        CopyOnWriteArraySet<DownloadListener> set = issueListeners.remove(issueUrl);
        if (set != null) {
            FailNotifyTask task = new FailNotifyTask(this, issueUrl, set, error);
            task.start();
        }
        if (notifier != null) {
            notifier.onFailed(this, new DownloadKey(0, issueUrl), error);
        }
    }

    /**
     * Notifies the relevant callbacks for the vertical that there has been an error.
     *
     * @param issueUrl     The URL of the issue to which this vertical belongs.
     * @param verticalName The vertical of the issue that this error relates to.
     */
    final void notifyVerticalError(final String issueUrl, final String verticalName, final int error) {
        dropActiveTask(issueUrl, verticalName);
        CopyOnWriteArraySet<DownloadListener> set = verticalListeners.remove(issueUrl + verticalName);
        if (set != null) {
            FailNotifyTask task = new FailNotifyTask(this, issueUrl, set, error);
            task.start();
        }
        if (notifier != null) {
            notifier.onFailed(this, new DownloadKey(1, issueUrl, verticalName), error);
        }
    }

    final void notifyObserversFinished(String issueUrl) {
        Collection<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
        Collection<DownloadCallback> localCallbacks = this.issueObservers.get(issueUrl);
        if (localCallbacks != null) {
            callbacks.addAll(localCallbacks);
        }
        callbacks.addAll(allObservers);
        if (callbacks.size() > 0) {
            CompleteNotifyTask task = new CompleteNotifyTask(this, issueUrl, callbacks);
            task.start();
        }
        if (notifier != null) {
            notifier.onPaused(this, new DownloadKey(2, issueUrl));
        }
    }

    /**
     * Notifies the relevant callbacks that there has been an error downloading the specified issue.
     *
     * @param issueUrl The URL of the issue to which the error relates.
     * @param error    The error code.
     */
    final void notifyObserversError(final String issueUrl, final int error) {
        Collection<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
        Collection<DownloadCallback> localCallbacks = issueObservers.get(issueUrl);
        if (localCallbacks != null) {
            callbacks.addAll(localCallbacks);
        }
        callbacks.addAll(allObservers);
        if (callbacks.size() > 0) {
            FailNotifyTask task = new FailNotifyTask(this, issueUrl, callbacks, error);
            task.start();
        }
        if (notifier != null) {
            notifier.onFailed(this, new DownloadKey(2, issueUrl), error);
        }
    }

    /**
     * Notifies any observers of an issue that there has been progress in the download of that issue.
     *
     * @param issueUrl  The URL of the issue.
     * @param downloaded The number of bytes downloaded so far.
     * @param total      The number of bytes that make up the complete issue.
     */
    final void notifyObserversProgress(final String issueUrl, final long downloaded, final long total) {
        Collection<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
        Collection<DownloadCallback> localCallbacks = this.issueObservers.get(issueUrl);
        if (localCallbacks != null) callbacks.addAll(localCallbacks);
        callbacks.addAll(allObservers);
        if (callbacks.size() > 0) {
            ProgressNotifyTask task = new ProgressNotifyTask(this, issueUrl, callbacks, downloaded, total);
            task.start();
        }
        if (notifier != null) {
            notifier.onProgress(this, new DownloadKey(2, issueUrl), downloaded, total);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helper methods">

    /**
     * Forgets the running task of a failed metadata (verticalName null) or vertical download: the
     * listeners hear of the error while that task is still ending, and a retry must queue a new
     * task rather than join the failed one.
     */
    private void dropActiveTask(final String issueUrl, final String verticalName) {
        for (DownloadFuture active : executor.activeTasks) {
            if (issueUrl.equals(active.task.getIssueUrl()) && (verticalName == null
                    ? MetadataDownloadRunnable.class.isInstance(active.task)
                    : VerticalDownloadRunnable.class.isInstance(active.task)
                    && verticalName.equals(((VerticalDownloadRunnable) active.task).verticalName))) {
                executor.activeTasks.remove(active);
            }
        }
    }

    /**
     * Assigns the given {@link DownloadFuture} to the {@link DownloadExecutor} to be actually executed in the
     * background.
     *
     * @param future The future representing the active task.
     */
    private void executeTask(DownloadFuture future) {
        this.executor.execute(future);
    }

    /**
     * Retrieves or creates a pinch instance to download data for the given issue.
     *
     * @param issueUrl The URL to the issue directory.
     * @param userAgent The user agent for the requests.
     * @return A pinch instance for the specified issue, or <code>null</code> if the URL is malformed.
     */
    final Pinch getOrCreatePinch(final String issueUrl, final String userAgent) {
        // One instance per issue URL. The userAgent of the first call is the one kept.
        Pinch pinch = this.pinches.get(issueUrl);
        if (pinch == null) {
            try {
                pinch = new Pinch(new URL(issueUrl), userAgent);
                this.pinches.put(issueUrl, pinch);
            } catch (MalformedURLException e) {
                DebugLog.error(logTag, "Unable to create pinch", e);
                pinch = null;
            }
        }
        return pinch;
    }

    /**
     * Issue priorities count down from Integer.MAX_VALUE. The first issue registered gets
     * MAX_VALUE, and each later new issue gets one less than the current minimum, floored at 0.
     * For example, MAX_VALUE, then MAX_VALUE-1, then MAX_VALUE-2. Once the floor is reached, every
     * further new issue shares priority 0. With increment false an unknown issue is reported as 0
     * and nothing is stored.
     */
    final int getPriority(final String issueUrl, final boolean increment) {
        Integer i = this.priorities.get(issueUrl);
        int ret;
        if (i != null) ret = i;
        else if (!increment) ret = 0;
        else if (this.priorities.size() == 0) {
            this.priorities.put(issueUrl, Integer.MAX_VALUE);
            ret = Integer.MAX_VALUE;
        } else {
            List<Integer> prios = new ArrayList<Integer>(this.priorities.values());
            Collections.sort(prios);
            ret = prios.get(0) - 1;
            if (ret < 0) {
                // Issues past the floor all share priority 0.
                ret = 0;
                this.priorities.put(issueUrl, ret);
            } else this.priorities.put(issueUrl, ret);
        }
        return ret;
    }

    private String getCachePath(final String downloadDir) {
        // Keeps the last path segment, including its leading separator, and appends it to the app
        // cache directory. For example, "/a/b/issue7" gives cacheDir + "/issue7". A path without a
        // separator starts at index -1 and throws.
        return getCacheDir() + downloadDir.substring(downloadDir.lastIndexOf(File.separator));
    }
    //</editor-fold>

    //<editor-fold desc="Disk helpers">

    public static boolean isIssueDownloaded(final String downloadDir) {
        File file = new File(downloadDir);
        if (!file.exists()) {
            return false;
        } else {
            // The issue counts as downloaded when every vertical listed under toc or overlay has
            // its marker. For the remaining verticals, only the thumbnails directory needs to
            // exist.
            File issueXML = new File(file + File.separator + "issue.xml");
            if (!issueXML.exists()) {
                return false;
            } else {
                // Check all verticals in toc
                List<String> verticals = parseTocVerticals(issueXML);
                for (String vertical : verticals) {
                    if (!isVerticalDownloaded(downloadDir, vertical)) {
                        return false;
                    }
                }

                // Check for at least thumbnails for all verticals
                verticals = parseVerticals(issueXML, false);
                for (String vertical : verticals) {
                    File thumbDir =
                            new File(file.getPath() + File.separator + "verticals" + File.separator + vertical +
                                    File.separator + "thumbnails");
                    if (!thumbDir.exists()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean isVerticalDownloaded(final String downloadDir, final String vertical) {
        String path;
        if (!downloadDir.endsWith(File.separator)) {
            path = downloadDir + File.separator;
        } else {
            path = downloadDir;
        }
        path += "verticals" + File.separator + vertical;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else {
            // A vertical is complete only when the ".downloaded" marker exists. The directory
            // alone is not enough.
            File trackerFile = new File(file, ".downloaded");
            return trackerFile.exists();
        }
    }

    public static boolean isIssueFullyDownloaded(final String downloadDir) {
        if (isIssueDownloaded(downloadDir)) {
            String path;

            if (!downloadDir.endsWith(File.separator)) {
                path = downloadDir + File.separator;
            } else {
                path = downloadDir;
            }

            File issueXML = new File(path + "issue.xml");
            List<String> verticals = parseVerticals(issueXML, false);
            for (String vertical : verticals) {
                if (!isVerticalDownloaded(path, vertical)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * True when the issue directory holds some files but not the whole issue.
     */
    public static boolean hasPartialDownload(final String downloadDir) {
        String[] files = new File(downloadDir).list();
        return files != null && files.length > 0 && !isIssueFullyDownloaded(downloadDir);
    }

    /**
     * Collects the link attribute of each vertical element inside a toc or overlay element. The
     * inner loop ends at the first END_TAG, so the vertical elements must be flat. Parse errors
     * return whatever was collected so far.
     */
    static List<String> parseTocVerticals(File xml) {
        FileInputStream in = null;
        List<String> ret = new ArrayList<String>();
        try {
            in = new FileInputStream(xml);
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("toc") || tag.equalsIgnoreCase("overlay")) {
                        while (eventType != XmlPullParser.END_TAG) {
                            if (eventType == XmlPullParser.START_TAG) {
                                tag = parser.getName();
                                if (tag.equalsIgnoreCase("vertical")) {
                                    ret.add(parser.getAttributeValue(null, "link"));
                                    // Skips to the vertical's own end tag. This works only if the
                                    // vertical element has no child elements.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        ;
                                    }
                                }
                            }
                            eventType = parser.next();
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            DebugLog.error(logTag, "Error getting vertical links", e);
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    static List<String> parseVerticals(File xml, boolean excludeDownloaded) {
        FileInputStream in = null;
        List<String> ret = new ArrayList<String>();
        try {
            in = new FileInputStream(xml);
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only vertical elements under a verticals element are collected.
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("verticals")) {
                        while (eventType != XmlPullParser.END_TAG) {
                            if (eventType == XmlPullParser.START_TAG) {
                                tag = parser.getName();
                                if (tag.equalsIgnoreCase("vertical")) {
                                    String vertical = parser.getAttributeValue(null, "link");
                                    // The parent directory of issue.xml is used as the download
                                    // directory for the marker check.
                                    if (!excludeDownloaded || !isVerticalDownloaded(xml.getParent(), vertical)) {
                                        ret.add(parser.getAttributeValue(null, "link"));
                                    }
                                    // Skips the contents of the vertical element up to its end
                                    // tag.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        ;
                                    }
                                }
                            }
                            eventType = parser.next();
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Returns the partial list on failure.
            DebugLog.error(logTag, "Error getting vertical links", e);
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }
    //</editor-fold>

    //<editor-fold desc="Static helpers">
    static boolean hasEnoughSpace(final String path, final long required) {
        // StatFs needs an existing path.
        final StatFs stat = new StatFs(path);
        long available;
        // getAvailableBytes exists from API 18. Older versions multiply the block count by the
        // block size in long arithmetic to avoid int overflow. Equal to the requirement counts as
        // not enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) available = stat.getAvailableBytes();
        else available = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        // The comparison is strict, so equality fails.
        return available > required;
    }

    static void writeDownloadMarkers(final File... dirs) {
        if (dirs != null) {
            for (File dir : dirs) {
                try {
                    // Failures to write a marker are ignored so that the remaining directories
                    // are still processed.
                    FileUtils.touch(new File(dir, ".downloaded"));
                } catch (IOException e) {
                }
            }
        }
    }
    //</editor-fold>
}
