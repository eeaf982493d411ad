/*
 * Handles GCM intents. Send errors and server-side deletions are only logged. A regular message
 * has its "payload" extra parsed by Gson into a PushPayload and shown as a notification that opens
 * WhiteLabelActivity at an issue or library URI. It then refreshes the library if a
 * FulfillmentService instance exists. On Android O and later the notification is moved onto a
 * channel named after this class. The base GcmIntentService handler runs after all of this.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.alvavex.svenbenny.applib.gcm.GcmIntentService;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import football.tribune.R;

public class WhiteLabelIntentService extends GcmIntentService {
    private static final String TAG = WhiteLabelIntentService.class.getSimpleName();

    public WhiteLabelIntentService() {
        super(WhiteLabelIntentService.class.getSimpleName());
    }

    public WhiteLabelIntentService(String name) {
        super(name);
    }
	
	@Override
	public void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The GCM library classifies the intent as a send error, a deleted-messages notice or a
		// regular message.
		String messageType = gcm.getMessageType(intent);
        DebugLog.debug(TAG, "onHandleIntent:\nintent: " + intent.toString() + "\n\ttype: " + messageType + "\n\textras: " + extras.toString());

		// With an empty bundle, all local handling is skipped and the intent goes straight to the
		// base class.
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
					
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                DebugLog.warn(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                DebugLog.warn(TAG, "Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {


                // If the "payload" extra is missing, Gson returns null, so no notification is
                // posted; the library refresh below still runs.
                PushPayload payload = new Gson().fromJson(extras.getString("payload"), PushPayload.class);

                if (payload != null) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    Uri launchUri;

                    if (payload != null && payload.getIssueId() != -1) {
                        launchUri = Uri.parse("internal://issue/" + payload.getIssueId());
                    } else {
                        launchUri = Uri.parse("internal://library/open");
                    }

                    String message = null;
                    // An explicit message wins. Otherwise the issue title replaces the "%&" marker
                    // in the new-issue string. If neither is present, the notification has no
                    // text.
                    if (payload != null) {
                        if (payload.message != null) {
                            message = payload.message;
                        } else if (payload.getIssueTitle() != null) {
                            message = getResources().getString(R.string.push_new_issue_message)
                                    .replace("%&", payload.getIssueTitle());
                        }
                    }

                    Intent pushIntent = new Intent(Intent.ACTION_VIEW, launchUri, this, WhiteLabelActivity.class);
                    // FLAG_IMMUTABLE keeps the wrapped intent from being altered, and newer
                    // Android releases require a mutability flag.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_IMMUTABLE);

                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().bigText(message);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.app_icon)
                            .setContentTitle(getResources().getString(R.string.brand_app_name))
                            .setStyle(bigText).setContentText(message);

                    mBuilder.setColor(getResources().getColor(R.color.brand_color));
                    // The notification is dismissed once the user taps it.
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentIntent(contentIntent);
                    Notification notification = mBuilder.build();
                    // Channels exist only from Android O on. The compat-built notification is
                    // rebuilt with a platform builder so the channel id can be attached. Creating
                    // the same channel again on later pushes does no harm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        nm.createNotificationChannel(new NotificationChannel(TAG, getResources().getString(R.string.brand_app_name), NotificationManager.IMPORTANCE_DEFAULT));
                        notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(TAG).build();
                    }
                    // The fixed id 1 means each new push replaces the previous notification
                    // instead of adding another.
                    nm.notify(1, notification);
                }
		        DebugLog.debug(TAG, "Received message: " + extras.toString());

                // Runs whether or not a notification was shown, but only when a FulfillmentService
                // instance already exists.
                FulfillmentService service = FulfillmentService.getInstance();
                if (service != null) {
                    service.refreshLibrary();
                }
			}
		}
		// Reached for every intent, including empty or non-message ones, after the local handling.
		super.onHandleIntent(intent);
	}
}
