/*
 * Turns download-service events for keys of kind 2 into status-bar notifications, one per issue,
 * with the issue id as notification id. Each handler looks up the DownloadInfo registered under
 * the key's URL in downloads, builds a fresh notification, attaches a cover from loadIcon and
 * posts it through showNotification. Completed and failed URLs accumulate in completedIds and
 * failedIds. Once either set holds more than one entry, the per-issue notifications are cancelled
 * and replaced by a grouped summary. loadFromBundle removes the entries named in a delete bundle,
 * and saveState and restoreState keep downloads as JSON.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import football.tribune.R;

import com.alvavex.svenbenny.mibkit.services.download.DownloadKey;
import com.alvavex.svenbenny.mibkit.services.download.DownloadNotifications;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNotifier extends DownloadNotifications {
    /**
     * Maps a download URL (the DownloadKey url) to its issue details. Events for URLs missing here
     * post nothing, though completion and failure URLs are still added to the sets.
     */
    HashMap<String, DownloadInfo> downloads = new HashMap<String, DownloadInfo>();
    /**
     * URLs whose download failed and that loadFromBundle has not yet removed. As a set, a repeated
     * failure counts once; being copy-on-write, it lets the loops in onFailed iterate while
     * entries are added or removed.
     */
    Set<String> failedIds = new CopyOnWriteArraySet<String>();
    /**
     * URLs reported through onPaused, which this class shows as completed; entries leave only
     * through loadFromBundle.
     */
    Set<String> completedIds = new CopyOnWriteArraySet<String>();

    private static NotificationCompat.Builder createNotificationBuilder(Context context) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // setOnlyAlertOnce lets the repeated reposts of the same id during a download update
        // silently instead of alerting each time.
        mBuilder.setSmallIcon(R.drawable.ic_download_service).setOnlyAlertOnce(true);
        mBuilder.setColor(context.getResources().getColor(R.color.brand_color));

        return mBuilder;
    }

    /**
     * From Android 8 on a notification shows only in a channel, so each one is put in the
     * downloads channel first.
     */
    public static void showNotification(Context context, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("downloads", context.getString(R.string.progressive_notification_channel), NotificationManager.IMPORTANCE_LOW));
            // The compat builder sets no channel, so the built notification is turned back into a
            // platform builder to attach the channel id. Creating a channel that already exists
            // leaves it in place, so the call is repeated on every post.
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("downloads").build();
        }
        DownloadNotifications.showNotification(context, id, notification);
    }

    private static PendingIntent createIssueIntent(Context context, long issueId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("internal://issue/" + issueId), context, WhiteLabelActivity.class);
        PendingIntent resultIntent = PendingIntent.getActivity(context, (int)issueId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return resultIntent;
    }

    /**
     * Opens the library; it is the tap action of both group summaries and always uses request code
     * 0.
     */
    private static PendingIntent createLibraryIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("internal://library/open"), context, WhiteLabelActivity.class);
        PendingIntent resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return resultIntent;
    }

    /**
     * Returns the issue's cover bitmap when it is already at hand, and otherwise null while the
     * cover loads asynchronously. A loaded icon stays in info.icon, so later calls return it at
     * once. If the image loader was not yet initialised, it is set up and the memory cache is
     * skipped; otherwise a memory-cache hit under coverUrl is returned directly. On a miss the
     * load runs in the background, and when it finishes the listener in info.iconListener sets the
     * large icon on the builder given here and reposts the notification under the issue id.
     */
    private Bitmap loadIcon(final Context context, final NotificationCompat.Builder builder, final DownloadInfo info) {
        if (info.icon == null) {
            final BitmapListener listener = new BitmapListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    builder.setLargeIcon(bitmap);
                    showNotification(context, (int) info.id, builder.build());
                }
            };

            // Initialize the image loader if needed, otherwise try its memory cache first
            if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context).build());
            } else {
                info.icon = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().get(info.coverUrl);
                if (info.icon != null) {
                    return info.icon;
                }
            }

            // Only the newest listener is kept, so a late load reposts the builder from the most
            // recent call. The completion and failure handlers clear it so an old progress
            // notification is not posted again over the final one.
            info.iconListener = listener;

            Resources resources = context.getResources();
            int iconSize = resources.getDimensionPixelSize(R.dimen.notification_icon_size);
            final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            String uri = info.coverUrl;
            com.nostra13.universalimageloader.core.assist.ImageSize size = new com.nostra13.universalimageloader.core.assist.ImageSize(iconSize, iconSize);
            com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener loadingListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    info.icon = loadedBitmap;
                    if (info.iconListener != null) {
                        info.iconListener.onBitmapLoaded(info.icon);
                    }
                }
            };
            imageLoader.loadImage(uri, size, loadingListener);
        }

        return info.icon;
    }

    @Override
    public final void onStarted(Context context, DownloadKey key) {
        // Kinds other than 2 are ignored here and in every other event handler of this class.
        if (key.kind == 2) {
            DownloadInfo info = downloads.get(key.url);
            if (info != null) {
                Resources resources = context.getResources();
                NotificationCompat.Builder builder = createNotificationBuilder(context);
                builder.setLargeIcon(loadIcon(context, builder, info));
                // A maximum and progress of 0 with indeterminate set shows a moving bar until
                // onProgress reports sizes.
                builder.setContentTitle(resources.getString(R.string.progressive_notification_title_added, info.title))
                        .setContentText(resources.getString(R.string.progressive_notification_content_text_added))
                        .setProgress(0, 0, true);
                // setOngoing keeps the notification ongoing while the download runs. The
                // same call is made in onProgress and onResumed.
                builder.setOngoing(true);
                builder.setContentIntent(createIssueIntent(context, info.id));
                showNotification(context, (int)info.id, builder.build());
            }
        }
    }

    @Override
    public final void onPaused(Context context, DownloadKey key) {
        if (key.kind == 2) {
            // The URL is recorded before the lookup, so it counts toward grouping even without a
            // DownloadInfo.
            completedIds.add(key.url);
            Resources resources = context.getResources();
            NotificationCompat.Builder builder = createNotificationBuilder(context);
            Bundle b = new Bundle();

            // Example: issues A and then B complete while both are still in the set. The first
            // event shows A's own notification; the second finds two URLs, cancels both issue
            // notifications and posts one summary with id -1 that lists both titles.
            if (completedIds.size() > 1) {
                // Need to group
                builder.setContentTitle(resources.getString(R.string.progressive_notification_title_completed_group));
                builder.setContentIntent(createLibraryIntent(context));
                builder.setAutoCancel(true);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
                ArrayList<String> issueUrls = new ArrayList<String>();
                for (String issueUrl : completedIds) {
                    DownloadInfo info = downloads.get(issueUrl);
                    if (info != null) {
                        // Clearing the listener stops a pending cover load from reposting the
                        // cancelled notification.
                        info.iconListener = null;
                        cancelNotification(context, (int)info.id);
                        inboxStyle.addLine(resources.getString(R.string.progressive_notification_content_text_completed_group, info.title));
                        issueUrls.add(info.issueUrl);
                    }
                }
                // loadFromBundle removes the strings stored under downloaded_issues from
                // completedIds.
                b.putStringArrayList("downloaded_issues", issueUrls);
                builder.setDeleteIntent(createPendingIntent(context, -1, b));
                showNotification(context, -1, builder.build());
            } else {
                DownloadInfo info = downloads.get(key.url);
                if (info != null) {
                    info.iconListener = null;
                    // The ongoing progress notification is cancelled first, so the completion is
                    // posted as a new notification under the same id.
                    cancelNotification(context, (int) info.id);
                    b.putString("downloaded_issue", info.issueUrl);
                    builder.setLargeIcon(loadIcon(context, builder, info));
                    builder.setContentTitle(resources.getString(R.string.progressive_notification_title_completed, info.title))
                            .setContentText(resources.getString(R.string.progressive_notification_content_text_completed))
                            .setContentIntent(createIssueIntent(context, info.id));
                    builder.setDeleteIntent(createPendingIntent(context, (int) info.id, b));

                    showNotification(context, (int) info.id, builder.build());
                }
            }
        }
    }

    @Override
    public final void onFailed(final Context context, final DownloadKey key, int reason) {
        // Reason 7 is ignored completely, and reason 6 only removes the issue's notification
        // without recording a failure; any other reason is reported as a failure.
        if (key.kind == 2 && reason != 7) {
            if (reason == 6) {
                DownloadInfo info = downloads.get(key.url);
                if (info != null) {
                    info.iconListener = null;
                    cancelNotification(context, (int) info.id);
                }
            } else {
                failedIds.add(key.url);
                Resources resources = context.getResources();
                NotificationCompat.Builder builder = createNotificationBuilder(context);
                Bundle b = new Bundle();

                // This uses the same grouping as onPaused: from the second failed URL on, the
                // individual notifications give way to one summary.
                if (failedIds.size() > 1) {
                    // Need to group
                    builder.setContentTitle(resources.getString(R.string.progressive_notification_title_failed_group));
                    builder.setContentIntent(createLibraryIntent(context));
                    builder.setAutoCancel(true);

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
                    ArrayList<String> issueUrls = new ArrayList<String>();
                    for (String issueUrl : failedIds) {
                        DownloadInfo info = downloads.get(issueUrl);
                        if (info != null) {
                            info.iconListener = null;
                            cancelNotification(context, (int) info.id);
                            inboxStyle.addLine(resources.getString(R.string.progressive_notification_content_text_failed_group, info.title));
                            issueUrls.add(info.issueUrl);
                        }
                    }
                    // loadFromBundle removes the strings stored under failed_issues from
                    // failedIds.
                    b.putStringArrayList("failed_issues", issueUrls);
                    builder.setDeleteIntent(createPendingIntent(context, -2, b));
                    // The failure group has its own notification id, -2, beside the completed group's -1.
                    showNotification(context, -2, builder.build());
                } else {
                    DownloadInfo info = downloads.get(key.url);
                    if (info != null) {
                        info.iconListener = null;
                        cancelNotification(context, (int) info.id);
                        b.putString("failed_issue", info.issueUrl);
                        // Unlike a single completion notification, a single failure notification
                        // is removed when tapped.
                        builder.setAutoCancel(true);
                        builder.setLargeIcon(loadIcon(context, builder, info));
                        builder.setContentTitle(resources.getString(R.string.progressive_notification_title_failed, info.title))
                                .setContentText(resources.getString(R.string.progressive_notification_content_text_failed))
                                .setContentIntent(createIssueIntent(context, info.id));
                        builder.setDeleteIntent(createPendingIntent(context, (int) info.id, b));
                        showNotification(context, (int) info.id, builder.build());
                    }
                }
            }
        }
    }

    @Override
    public final void onProgress(Context context, DownloadKey key, long downloadedBytes, long totalBytes) {
        if (key.kind == 2) {
            DownloadInfo info = downloads.get(key.url);
            if (info != null) {
                NotificationCompat.Builder builder = createNotificationBuilder(context);
                Resources resources = context.getResources();
                builder.setLargeIcon(loadIcon(context, builder, info));
                // A negative byte count means the size is unknown, which gives a moving bar and no
                // percentage.
                boolean indeterminate = (downloadedBytes < 0 || totalBytes < 0);
                builder.setContentTitle(resources.getString(R.string.progressive_notification_title_downloading, info.title))
                        .setContentText(resources.getString(R.string.progressive_notification_content_text_downloading))
                        .setProgress((int) totalBytes, (int) downloadedBytes, indeterminate);
                builder.setOngoing(true);
                builder.setContentIntent(createIssueIntent(context, info.id));
                if (!indeterminate) {
                    // Example: 25 of 200 bytes gives 0.125, which is passed as 12.5 to the percent
                    // string.
                    float percent = (float) downloadedBytes / totalBytes;
                    builder.setContentInfo(resources.getString(R.string.progressive_notification_title_downloading_percent, percent * 100));
                }
                showNotification(context, (int) info.id, builder.build());
            }
        }
    }

    @Override
    public final void onResumed(Context context, DownloadKey key) {
        if (key.kind == 2) {
            DownloadInfo info = downloads.get(key.url);
            if (info != null) {
                NotificationCompat.Builder builder = createNotificationBuilder(context);
                Resources resources = context.getResources();
                builder.setLargeIcon(loadIcon(context, builder, info));
                // A resume is shown as the extracting stage with an indeterminate bar.
                builder.setContentTitle(resources.getString(R.string.progressive_notification_title_downloading, info.title))
                        .setContentText(resources.getString(R.string.progressive_notification_content_text_extracting))
                        .setProgress(0, 0, true);
                builder.setOngoing(true);
                builder.setContentIntent(createIssueIntent(context, info.id));
                showNotification(context, (int) info.id, builder.build());
            }
        }
    }

    /**
     * Removes the entries named in a delete bundle from the pending sets, so later events no
     * longer count them toward a group. Keys absent from the bundle are skipped.
     */
    @Override
    public final void loadFromBundle(Bundle b) {
        if (b.containsKey("downloaded_issue")) {
            completedIds.remove(b.getString("downloaded_issue"));
        }
        if (b.containsKey("downloaded_issues")) {
            completedIds.removeAll(b.getStringArrayList("downloaded_issues"));
        }
        if (b.containsKey("failed_issue")) {
            failedIds.remove(b.getString("failed_issue"));
        }
        if (b.containsKey("failed_issues")) {
            failedIds.removeAll(b.getStringArrayList("failed_issues"));
        }
    }

    @Override
    public final void restoreState(JSONObject module) {
        // Reads the infos entry as JSON text and creates one DownloadInfo per key, replacing any
        // entry under the same key. On a parse error the error is logged, and entries read before
        // it remain.
        try {
            JSONObject infos = new JSONObject(module.getString("infos"));
            Iterator i = infos.keys();
            while (i.hasNext()) {
                String key = (String)i.next();
                downloads.put(key, new DownloadInfo(this, infos.getJSONObject(key)));
            }
        } catch (JSONException e) {
            DebugLog.warn("WLDownloadNotifier", "Unable to convert bundle data to json", e);
        }
    }

    @Override
    public final JSONObject saveState() {
        JSONObject state = new JSONObject();
        JSONObject infos = new JSONObject();
        // Each entry is written under its URL key with the field names the JSON constructor of
        // DownloadInfo reads. An entry that fails is logged and left out. The icon and its
        // listener are not saved, so covers load again after a restore.
        for (String key : downloads.keySet()) {
            JSONObject value = new JSONObject();
            DownloadInfo info = downloads.get(key);
            try {
                JSONObject json = value.put("id", info.id)
                        .put("title", info.title)
                        .put("issue_url", info.issueUrl)
                        .put("cover_url", info.coverUrl);
                infos.put(key, json);
            } catch (JSONException e) {
                DebugLog.warn("WLDownloadNotifier", "Unable to convert notification info to json", e);
            }
        }

        try {
            state.put("infos", infos);
        } catch (JSONException e) {
            DebugLog.error("WLDownloadNotifier", "Unable to save state", e);
        }
        return state;
    }
}
