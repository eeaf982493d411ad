/*
 * Background task that registers with GCM for the sender ids enabled by the BaseReaderActivity
 * flags and hands the result to GcmRegistrar. GcmRegistrar.fetchAndRegister creates it, sets
 * activityRef and then executes it. doInBackground reads that reference, so it must be set before
 * execute. The id obtained is written into the registrar, sent to the backend and saved to
 * preferences.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvavex.svenbenny.applib.BaseReaderActivity;
import football.tribune.R;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
    final GcmRegistrar registrar;
    /**
     * Weak, so a pending task does not keep a stopped activity alive; if the activity has been
     * collected, doInBackground does nothing.
     */
    WeakReference<Activity> activityRef;

    GcmRegisterTask(GcmRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    protected final Void doInBackground(final Void[] params) {
        final Activity   context;
        String           regid;
        List<String> senderIds;

        context = activityRef.get();
        if (context != null) {
            String gcmSenderId = context.getResources().getString(
                    R.string.com_appboy_push_gcm_sender_id);
            String pushSenderId = context.getResources().getString(
                    R.string.push_gcm_sender_id);

            senderIds = new ArrayList<>();
            // The list starts empty, so this first check always passes. The second check adds
            // pushSenderId only when it differs, so two equal ids, for example both "123", give
            // the one-element array ["123"].
            if (BaseReaderActivity.appboyEnabled && !senderIds.contains(gcmSenderId)) {
                senderIds.add(gcmSenderId);
            }
            if (BaseReaderActivity.pushEnabled && !senderIds.contains(pushSenderId)) {
                senderIds.add(pushSenderId);
            }
            if (senderIds.isEmpty()) {
                Logger.warning(GcmRegistrar.TAG, "No senderIds available");
            } else {
                try {
                    String[] senderIdsArray = senderIds.toArray(new String[senderIds.size()]);
                    GoogleCloudMessaging gcmInstance = GoogleCloudMessaging.getInstance(context);
                    regid = gcmInstance.register(senderIdsArray);
                    registrar.registrationId = regid;
                } catch (final IOException ex) {
                    Logger.error(GcmRegistrar.TAG, "Unable to register gcm", ex);
                }

                // This runs even after register threw. registerWithBackend then works with
                // whatever id the registrar already held, and logs and skips if that is empty. The
                // store call saves that same value.
                registrar.registerWithBackend();
                registrar.storeRegistrationId(registrar.registrationId);
            }
        }
        return null;
    }
}
