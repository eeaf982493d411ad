/*
 * Receives push broadcasts and lets the base GcmReceiver handle each one first, then reacts to
 * Appboy actions. An opened notification launches WhiteLabelActivity with destination "home" and
 * the push's cid. A clicked slide-up posts an event that switches to the alerts fragment. Other
 * intents get RESULT_OK only for the GCM RECEIVE action and RESULT_CANCELED otherwise.
 * getComponentName points the base class at WhiteLabelIntentService.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appboy.push.AppboyNotificationUtils;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.gcm.GcmReceiver;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

public class WhiteLabelBroadcastReceiver extends GcmReceiver {

    @Override
    public void onReceive(Context context, Intent intentReceived) {
        super.onReceive(context, intentReceived);
        if (AppboyNotificationUtils.isAppboyPushMessage(intentReceived)) {
            String pushAction = intentReceived.getAction();
            String packageName = context.getPackageName();

            // Actions carry the app's package name as a prefix, e.g. package "com.x" expects
            // "com.x.intent.APPBOY_NOTIFICATION_OPENED".
            if (pushAction.equals(packageName + ".intent.APPBOY_NOTIFICATION_OPENED")) {
                // the user clicked on the push
                Bundle extras = new Bundle();
                extras.putString("destination", "home");
                extras.putString("cid", intentReceived.getStringExtra("cid"));
                Intent intent = new Intent(context, WhiteLabelActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing WhiteLabelActivity instead of
                // stacking a copy; NEW_TASK is required because a receiver context is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source", "Appboy");
                intent.putExtras(extras);
                context.startActivity(intent);
            } else if (pushAction.equals(packageName + ".intent.APPBOY_SLIDEUP_CLICKED")) {
                EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.alertsTitle));
            }
            // Set for every Appboy push, whichever action matched, including one that matched
            // neither branch.
            setResultCode(Activity.RESULT_OK);
        } else {
            String action = intentReceived.getAction();
            if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                setResultCode(Activity.RESULT_OK);
            } else {
                setResultCode(Activity.RESULT_CANCELED);
            }
        }
    }

    @Override
    public final ComponentName getComponentName(Context context) {
        // Returned to the base receiver; it names WhiteLabelIntentService inside this app's
        // package.
        return new ComponentName(context.getPackageName(), WhiteLabelIntentService.class.getName());
    }
}
