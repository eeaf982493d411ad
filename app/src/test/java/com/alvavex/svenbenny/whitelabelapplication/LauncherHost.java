package com.alvavex.svenbenny.whitelabelapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.vending.billing.InAppBillingService;

import serviceplus.local.ServicePlusServer;

/**
 * The host's part of running the program under Robolectric, as a device does it: the stand-in
 * backend runs, the services of the manifest answer bindService and are created once the launcher has
 * bound them, before their connections arrive (Robolectric's bindService creates no service), the
 * Play Store's billing service answers its bind with the stand-in store and its catalogue, the
 * external storage is mounted and has free space (Robolectric's StatFs knows no path), a media source
 * that opens plays for TRACK_MILLIS (Robolectric's MediaPlayer knows no media), Google Play services
 * are present (HostPlayServices), the launcher starts through the manifest's MAIN/LAUNCHER intent,
 * and the main looper runs while background work (HTTP, unpacking) finishes.
 */
final class LauncherHost {
    /**
     * Duration reported for every media source that opens. Sources that fail to open get no media
     * info.
     */
    private static final int TRACK_MILLIS = 5000;
    final ServicePlusServer server;
    final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    ActivityController<? extends Activity> controller;
    /**
     * Services are created once per host, even across several launches. stop() destroys them only
     * if they were created.
     */
    private boolean servicesCreated;

    LauncherHost() throws Exception {
        // Each host owns a running backend on the default port from construction until stop().
        // Tests must call stop() in every path.
        server = ServicePlusServer.start(ServicePlusServer.DEFAULT_PORT, ServicePlusServer.findDemo());
    }

    /**
     * Hands the binder of each service of the manifest, and the Play Store's billing service, to
     * whoever binds it; launch() creates the manifest's.
     */
    LauncherHost startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries the package so it matches the billing bind, which names
        // com.android.vending.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), InAppBillingService.fromCatalogue());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks each of total, free and available space, registered for the external
        // storage directory only.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The source's data source string must be a URL that opens. A path that is not a URL
            // throws MalformedURLException, an IOException, and also gets null.
            try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                return new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0);
            } catch (IOException e) {
                return null;
            }
        });
        // Every service the manifest declares. Services whose onBind returns null are neither
        // registered nor created.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type);
            Intent intent = new Intent(app, type);
            // onBind runs on an instance not yet created; create() follows in launch(). The binder
            // is handed out before onCreate runs.
            IBinder binder = service.get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
                services.add(service);
            }
        }
        return this;
    }

    /** Starts the activity that the manifest names for the launcher. */
    Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the intent's activity; the services are created with the first. */
    Activity launch(Intent intent) throws Exception {
        // Services are created after the activity's onCreate and before onStart. Their connections
        // are delivered on the looper only after that.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        if (!servicesCreated) {
            for (ServiceController<?> service : services) {
                service.create();
            }
        }
        // Set even when there are no services, so a later launch() never creates them again.
        servicesCreated = true;
        // postCreate(null) passes no saved state, as for a first start.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        return controller.get();
    }

    /** Runs the main looper until the condition holds; false if it still fails after the time. */
    static boolean settle(BooleanSupplier condition, long millis) throws InterruptedException {
        // Wall-clock polling every 20 ms. The looper is idled before each check, so a condition
        // already true still idles once. With millis <= 0 the condition is never checked and false
        // is returned.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    void stop() {
        if (controller != null) {
            // Only the most recently launched activity is torn down here. Tests that relaunch end
            // the earlier ones themselves.
            controller.pause().stop().destroy();
        }
        if (servicesCreated) {
            for (ServiceController<?> service : services) {
                service.destroy();
            }
        }
        // Always stopped, so the port is free for the next host.
        server.stop();
    }

    /** The texts and views on screen (the activity, an open dialog, the last toast), one a line. */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Skips views that are hidden or fully clipped, together with their subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // The top byte of a resource id is its package: 0x7f for the app, 0x01 for the framework.
        // NO_ID (-1, top byte 0xff) and generated ids have no entry name, and looking one up would
        // throw.
        if (view.getId() >>> 24 == 0x7f || view.getId() >>> 24 == 0x01) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the window must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless. The quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
