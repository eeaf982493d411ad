/*
 * Base for the download notification handler. Subclasses react to start, progress, pause, resume
 * and failure of a key, and save or restore their state as JSON or a Bundle. The static helpers
 * post and cancel system notifications under the service's simple class name as tag, so an id
 * needs to be unique only within that tag. They also build the one-shot broadcast fired when a
 * notification is dismissed, which carries the id back as an extra.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class DownloadNotifications {
    /**
     * Intent extra of the delete-notification broadcast: the id of the dismissed notification.
     */
    public static final String notificationIdExtra = "notification_id";

    public abstract void onStarted(Context context, DownloadKey key);

    public abstract JSONObject saveState();

    public abstract void onFailed(Context context, DownloadKey key, int code);

    public abstract void onProgress(Context context, DownloadKey key, long progress, long total);

    public abstract void loadFromBundle(Bundle extras);

    public abstract void restoreState(JSONObject from);

    public abstract void onPaused(Context context, DownloadKey key);

    public abstract void onResumed(Context context, DownloadKey key);

    public static void showNotification(Context context, int flags, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // flags serves as the notification id; tag and id together identify it again for
        // cancelNotification.
        notificationManager.notify(MIBDownloadService.class.getSimpleName(), flags, notification);
    }

    public static void cancelNotification(Context context, int flags) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MIBDownloadService.class.getSimpleName(), flags);
    }

    public static PendingIntent createPendingIntent(Context context, int flags, Bundle extras) {
        // flags doubles as the request code, so each notification id gets its own PendingIntent.
        // The id extra is put after the given extras and so overrides any same key in them.
        // FLAG_ONE_SHOT lets the broadcast fire once.
        return PendingIntent.getBroadcast(context, flags,
                new Intent(MIBDownloadService.getDeleteNotificationAction(context)).putExtras(extras).putExtra(notificationIdExtra, flags),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
