/*
 * Checks that store screens and views join and leave the EventBus with their lifecycle, that the
 * launcher recovers when its fulfillment service was destroyed, and that download progress reaches
 * the progress bars. The first two tests run the whole launcher through LauncherHost. The others
 * use a bare activity from Robolectric.setupActivity and inflate a single layout into it. Views
 * updated from a worker thread post to the main looper, so several tests call idle() before
 * reading a bar.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.issues.UnreadIssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedContentView;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedProductImageView;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import football.tribune.R;

/** The store's screens and views: their lifecycles on the bus and their download progress. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    /**
     * Only the launcher tests assign it, so tearDown checks for null.
     */
    private LauncherHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Runs only the tasks already queued on the main looper, without waiting or polling.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null unless the fragment is resumed and has created its view, so callers can poll until a
     * screen is really up.
     */
    private static Fragment resumed(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment : null;
    }

    /**
     * Inflated without a parent, so the root's layout params from the XML are not applied. Setting
     * it as the content view attaches it to a window, so isShown and looper-posted updates behave
     * as on screen.
     */
    private static View inflate(Activity activity, int layout) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void theIssuesScreenLeavesTheBusWithItsViewAndComesBackWithIt() throws Exception {
        host = new LauncherHost().startServices();
        FragmentManager fm = ((FragmentActivity) host.launch()).getSupportFragmentManager();
        // The Issues fragment is tagged with its screen title.
        assertTrue(LauncherHost.settle(() -> resumed(fm, WhiteLabelActivity.issuesTitle) != null, 30000));
        Fragment issues = fm.findFragmentByTag(WhiteLabelActivity.issuesTitle);
        // Detach destroys the fragment's view but keeps the instance. The commit is asynchronous,
        // so idle() runs it before the check.
        fm.beginTransaction().detach(issues).commit();
        idle();
        assertFalse(EventBus.getDefault().isRegistered(issues));
        // Reattaching recreates the view, which must register the same fragment on the bus again.
        fm.beginTransaction().attach(issues).commit();
        assertTrue(LauncherHost.settle(() -> resumed(fm, WhiteLabelActivity.issuesTitle) != null, 10000));
        assertTrue(EventBus.getDefault().isRegistered(issues));
    }

    @Test
    public void reopeningTheAppBeforeItsServiceIsBackShowsTheIssues() throws Exception {
        host = new LauncherHost().startServices();
        FragmentActivity first = (FragmentActivity) host.launch();
        assertTrue(LauncherHost.settle(() -> first.findViewById(R.id.featured_content_view) != null
                && first.findViewById(R.id.featured_content_view).isShown(), 30000));
        // Back ends the launcher, whose unbinding ends the fulfillment service until a new bind
        host.controller.pause().stop().destroy();
        // Destroys the FulfillmentService controller and removes it from host.services so stop()
        // won't destroy it a second time. The break right after the removal stops the loop before
        // it could touch the modified list again.
        for (ServiceController<?> service : host.services) {
            if (service.get() instanceof FulfillmentService) {
                service.destroy();
                host.services.remove(service);
                break;
            }
        }
        // servicesCreated is already true, so this second launch creates no service. The launcher
        // must still reach a resumed Issues screen.
        FragmentManager fm = ((FragmentActivity) host.launch()).getSupportFragmentManager();
        assertTrue(LauncherHost.settle(() -> resumed(fm, WhiteLabelActivity.issuesTitle) != null, 30000));
    }

    @Test
    public void anUnreadIssuesListLeavesTheBusWithItsScreen() {
        // A plain FragmentActivity is enough to host the list, with no launcher or backend
        // involved.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        UnreadIssuesFragment fragment = new UnreadIssuesFragment();
        // The add is asynchronous; idle() runs it so the fragment goes through its lifecycle and
        // onto the bus.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        idle();
        // Removing the fragment must take it off the bus, or the bus would keep a reference to it
        // and go on delivering events to it.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        idle();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    @Test
    public void aProductImageLetGoBeforeItsStateChangeRunsKeepsItsBarHidden() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FeaturedProductImageView page = (FeaturedProductImageView) inflate(activity, R.layout.product_image);
        ProductInfo product = new ProductInfo(activity);
        // The state is set by hand and refreshState is then called while a product is set. The
        // product is cleared before idle() runs the looper, and the bar must still end INVISIBLE.
        product.state = 2;
        page.setProductInfo(product);
        page.refreshState();
        page.setProductInfo(null);
        idle();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.download_progress).getVisibility());
    }

    @Test
    public void progressFromAWorkerReachesTheCellsBarOnTheMainThread() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ProductItemView cell = (ProductItemView) inflate(activity, R.layout.issue_list_item);
        ProgressBar bar = (ProgressBar) cell.findViewById(R.id.download_progress);
        // Starts the bar indeterminate so the change to a determinate bar is visible to the
        // checks.
        bar.setIndeterminate(true);
        // Reports 250 of 1000 bytes from a non-main thread, as a download worker would.
        Thread worker = new Thread(() -> cell.onDownloadProgress(250, 1000));
        worker.start();
        worker.join();
        // Right after the worker ends the bar has not changed yet: the update waits on the main
        // looper.
        assertTrue(bar.isIndeterminate());
        idle();
        // Once idle() runs the posted update, the bar shows determinate progress.
        assertFalse(bar.isIndeterminate());
    }

    @Test
    public void downloadProgressFillsTheBarsAsTheBytesArrive() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View header = inflate(activity, R.layout.issues_list_header);
        ((FeaturedContentView) header.findViewById(R.id.featured_content_view)).onDownloadProgress(250, 1000);
        assertEquals(250, ((ProgressBar) header.findViewById(R.id.product_download_progress)).getProgress());
        // Each inflate replaces the content view. The header has already been checked, so only the
        // page and the cell need to stay attached.
        FeaturedProductImageView page = (FeaturedProductImageView) inflate(activity, R.layout.product_image);
        page.onDownloadProgress(250, 1000);
        ProductItemView cell = (ProductItemView) inflate(activity, R.layout.issue_list_item);
        cell.onDownloadProgress(250, 1000);
        // The page and the cell only update on the looper; after idle() both show 250.
        idle();
        assertEquals(250, ((ProgressBar) page.findViewById(R.id.download_progress)).getProgress());
        assertEquals(250, ((ProgressBar) cell.findViewById(R.id.download_progress)).getProgress());
    }
}
