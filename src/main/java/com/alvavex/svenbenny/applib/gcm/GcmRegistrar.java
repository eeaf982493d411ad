/*
 * Singleton that drives GCM registration from the lifecycle of BaseReaderActivity instances, and
 * it only acts once registered as activity lifecycle callbacks. On each reader start it checks
 * Play services and loads the stored id. It then registers through GcmRegisterTask when no id is
 * stored, and binds FulfillmentService. When the service connects and its config is loaded,
 * fetchAndRegister runs again. registerWithBackend sends the id to Appboy and, while a binding is
 * held, to the fulfillment service, whose failure callback retries after ten seconds. If that path
 * is unavailable and the device is offline, it posts a NetworkConnectivityEvent, and a later event
 * with a connection repeats fetchAndRegister. registrationId is package state that GcmRegisterTask
 * and GcmReceiver also write.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.utils.NetworkUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ActionCallback;
import com.alvavex.svenbenny.serviceplus.AppConfigListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles GCM registration, both with GCM and with the backend.
 * <p/>
 * Call {@link #getInstance()} to get access to this class
 */
public class GcmRegistrar implements Application.ActivityLifecycleCallbacks {

    static final String TAG = GcmRegistrar.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile GcmRegistrar instance;
    /**
     * The last started reader that passed the Play services check. It is the context for
     * preferences, Appboy and the task, and is nulled when the last bound reader is destroyed.
     */
    Activity        activity;
    /**
     * Null or empty means no id is known yet, which makes fetchAndRegister start a fresh GCM
     * registration.
     */
    String          registrationId;
    /**
     * Set once a reader passes the Play services check and never reset, so network events are
     * ignored until then.
     */
    private boolean started;
    /**
     * Result of the Appboy openSession call; a resume requests a slideup refresh only when it is
     * true.
     */
    private boolean sessionOpen;
    /**
     * Set on start and cleared on resume, so only the resume that follows a start skips the
     * duplicate Play services check.
     */
    private boolean checkedOnStart;

    /** The reader activities that have bound the fulfillment service and not yet stopped. */
    private final Set<Activity> bound = new HashSet<Activity>();
    /**
     * Set on connect and cleared on disconnect; registerWithBackend posts to the service only
     * while this is non-null.
     */
    FulfillmentBinder binder;

    /**
     * Retries the registration with the backend
     */
    Runnable retryRegistration = new Runnable() {
        @Override
        public void run() {
            // Null after the last bound reader is destroyed, which ends the retry chain.
            if (activity == null) {
                Logger.warning(TAG, "Context was null when trying to register gcm id");
            } else {
                // Reget reg id if it was null
                if (TextUtils.isEmpty(registrationId)) {
                    registrationId = getStoredRegistrationId();

                    if (TextUtils.isEmpty(registrationId)) {
                        Logger.warning(TAG, "Unable to get gcm id, abort registration");
                        return;
                    }
                }
                registerWithBackend();
            }
        }
    };
    private ActionCallback registrationCallback = new ActionCallback() {
        @Override
        public final void onSuccess() {
            Logger.info(TAG, "Successfully registered gcm id.");
        }

        @Override
        public final void onFailure() {
            Logger.info(TAG, "Failed to register gcm id.");
            // Every failure schedules another attempt. Retries continue until success, until
            // activity is null, or until no id can be found.
            new Handler(Looper.getMainLooper()).postDelayed(retryRegistration, 10_000);
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            // Config must be loaded before registering, so registration waits for onAppConfig
            // when needed.
            GcmRegistrar.this.binder = (FulfillmentBinder) service;
            // If the config is already loaded, registration runs at once; otherwise the listener
            // below defers it.
            if (binder.service.configLoaded) {
                fetchAndRegister();
            } else {
                binder.service.addListener(new AppConfigListener() {
                    @Override
                    public void onAppConfig(AppConfig appConfig) {
                        // The listener removes itself first, so fetchAndRegister runs once per
                        // connection and not on every later config.
                        binder.service.removeListener(this);
                        fetchAndRegister();
                    }
                });
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            GcmRegistrar.this.binder = null;
        }
    };

    private GcmRegistrar() {
        // Subscribes for the singleton's lifetime, so onEvent receives NetworkConnectivityEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the instance of the registrar
     *
     * @return the Gcm Handler
     */
    public static GcmRegistrar getInstance() {
        if (GcmRegistrar.instance == null) {
            synchronized (GcmRegistrar.class) {
                if (GcmRegistrar.instance == null) {
                    GcmRegistrar.instance = new GcmRegistrar();
                }
            }
        }
        return GcmRegistrar.instance;
    }

    private static boolean checkPlayServices(final Activity context) {
        final int resultCode;
        boolean   result;

        resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Returns false for any code other than SUCCESS. A recoverable error shows the Play
        // services dialog, and any other error is only logged.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        9000)
                        .show();
            } else {
                Logger.info(TAG, "This device is not supported.");
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    final String getStoredRegistrationId() {
        final SharedPreferences gcmPreferences;
        int                     registeredVersion;
        int                     currentVersion;
        String                  registrationId;

        gcmPreferences = this.activity.getSharedPreferences("gcm_pref_registration_id", Context
                .MODE_PRIVATE);
        // Get Registration ID
        registrationId = gcmPreferences.getString("gcm_registration_id", "");
        // An empty string means nothing was ever stored.
        if (registrationId.isEmpty()) {
            Logger.info(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Verify app version
            final int notFound = Integer.MIN_VALUE;
            // A missing stored version gets the sentinel, so it counts as a version change.
            registeredVersion = gcmPreferences.getInt("gcm_appVersion", notFound);
            currentVersion = getAppVersion(activity);
            // For example, an id stored on versionCode 41 and read on 42 returns "", which forces
            // a new GCM registration.
            if (registeredVersion != currentVersion) {
                Logger.info(TAG, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    private static int getAppVersion(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // Wraps the checked exception, since the app's own package name is looked up.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public final void registerWithBackend() {
        // If id is null or not availiable yet dont attempt to register
        if (TextUtils.isEmpty(registrationId)) {
            Logger.info(TAG, "Registration id was empty(" + registrationId +
                    "), unable to register with backend.");
        } else {
            // Appboy gets the id whenever it is enabled, whether or not the fulfillment service is
            // bound.
            if (BaseReaderActivity.appboyEnabled) {
                Appboy.getInstance(this.activity).registerAppboyGcmMessages(registrationId);
            }

            // The backend post needs a held binding and a connected binder. When it is online but
            // the binder has not arrived yet, nothing more happens here, because serviceConnection
            // calls fetchAndRegister later.
            if (BaseReaderActivity.pushEnabled && !bound.isEmpty() && binder != null) {
                binder.service.postGCMRegistration(registrationId, registrationCallback);
            } else if (!NetworkUtils.isConnected(this.activity)) {
                NetworkConnectivityEvent networkConnectivityEvent = new NetworkConnectivityEvent();
                // Asks for connectivity monitoring; a later event with hasConnection reaches
                // onEvent.
                networkConnectivityEvent.startBroadcastReceiver = true;
                EventBus.getDefault().post(networkConnectivityEvent);
            }
        }
    }

    final void fetchAndRegister() {
        // With no id, an asynchronous GCM registration runs and then calls registerWithBackend
        // itself; with an id, only the backend step runs.
        if (TextUtils.isEmpty(registrationId)) {
            GcmRegisterTask registerTask;
            registerTask = new GcmRegisterTask(this);
            registerTask.activityRef = new WeakReference<Activity>(activity);
            registerTask.execute();
        } else {
            registerWithBackend();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Unused
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        Intent fulfillmentServiceIntent;
        if (activity instanceof BaseReaderActivity) {
            // Set before the check, so the following resume skips its check even when this one
            // fails.
            this.checkedOnStart = true;

            if (checkPlayServices(activity)) {
                this.activity = activity;
                // Reloaded from preferences on each start, replacing the in-memory id; the value
                // is empty after an app version change.
                this.registrationId = getStoredRegistrationId();
                fetchAndRegister();

                // Bind to the fulfillment service
                fulfillmentServiceIntent = new Intent(activity, FulfillmentService.class);
                // One shared serviceConnection serves every bound reader, and BIND_AUTO_CREATE
                // creates the service if needed.
                activity.bindService(fulfillmentServiceIntent, this.serviceConnection,
                        Context.BIND_AUTO_CREATE);
                // Marked bound as soon as bindService is called, before the connection arrives;
                // onActivityStopped unbinds each activity in the set, its own binding only.
                this.bound.add(activity);
                this.started = true;

            }

            // Open an appboy session
            if (BaseReaderActivity.appboyEnabled) {
                // Opened even when Play services are unavailable.
                this.sessionOpen = Appboy.getInstance(activity).openSession(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseReaderActivity) {
            // The start that comes just before has checked already; a resume alone checks again.
            if (!this.checkedOnStart) {
                // The result is ignored; the call only shows the dialog or logs.
                checkPlayServices(activity);
            }
            this.checkedOnStart = false;

            if (BaseReaderActivity.appboyEnabled) {
                AppboySlideupManager.getInstance().registerSlideupManager(activity);

                if (this.sessionOpen) {
                    Appboy.getInstance(activity).requestSlideupRefresh();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof BaseReaderActivity) {
            if (BaseReaderActivity.appboyEnabled) {
                AppboySlideupManager.getInstance().unregisterSlideupManager(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof BaseReaderActivity) {
            if (BaseReaderActivity.appboyEnabled) {
                Appboy.getInstance(activity).closeSession(activity);
            }

            // Readers that failed the Play services check never entered the set, so they are not
            // unbound.
            if (this.bound.remove(activity)) {
                activity.unbindService(this.serviceConnection);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Unused
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // While another reader holds a binding (started, not stopped), all stays for it.
        if (activity instanceof BaseReaderActivity && this.bound.isEmpty()) {
            // Stops receiving lifecycle callbacks once the last started BaseReaderActivity is destroyed.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);

            // With activity null, retryRegistration stops, and storeRegistrationId skips saving.
            this.activity = null;
        }
    }

    // Storage
    final void storeRegistrationId(final String regId) {
        // With no reader yet, for example when GcmReceiver runs first, the id is kept only in
        // memory.
        if (this.activity != null) {
            final SharedPreferences gcmPreferences;
            final int               appVersion;
            appVersion = getAppVersion(activity);
            Logger.info(TAG, "Saving regId on app version " + appVersion);
            gcmPreferences = activity.getSharedPreferences("gcm_pref_registration_id", Context
                    .MODE_PRIVATE);
            final SharedPreferences.Editor editor = gcmPreferences.edit();
            editor.putString("gcm_registration_id", regId);
            editor.putInt("gcm_appVersion", appVersion);
            // apply writes the preferences asynchronously.
            editor.apply();
        }
    }

    public void onEvent(NetworkConnectivityEvent event) {
        // started ensures activity has been set at least once before registration is attempted.
        if (started && event.hasConnection) fetchAndRegister();
    }

}
