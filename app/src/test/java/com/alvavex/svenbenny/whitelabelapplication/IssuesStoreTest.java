/*
 * Drives the Issues screen's All tab under Robolectric against the local backend server that
 * LauncherHost runs. Each test marks the network as connected Wi-Fi, launches the launcher and
 * waits until the grid shows the three catalogue products. Helpers walk the window's view tree to
 * reach the All tab's cells, pick a cell by its product title and check which button it shows. The
 * tests then click, search, buy and open dialogs, polling with LauncherHost.settle, which idles
 * the main looper until a condition holds or the time runs out. After each test the host is
 * stopped, which ends the activity, the created services and the server.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;
import football.tribune.R;

/** The Issues screen of the launcher against the stand-in backend's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class IssuesStoreTest {
    /**
     * Default polling limit in milliseconds for settle. The download test passes 60000 instead,
     * because it waits for a whole issue to arrive.
     */
    private static final long WAIT = 30000;
    /**
     * The Robolectric application, the same one LauncherHost reads through RuntimeEnvironment, so
     * the ConnectivityManager set up here is the one the launcher queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Constructing the host already starts the backend server, so every test gets its own
        // server for tearDown to stop.
        host = new LauncherHost();
        // Makes a connected Wi-Fi network the active one, so code that checks the active network
        // sees a working link before it fetches from the backend.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // setUp always assigns host, so no null check is needed here.
        host.stop();
    }

    /**
     * startServices must come first: it registers the binders that the launcher's bindService
     * calls receive, and launch() creates the services it registered.
     */
    private void launch() throws Exception {
        host.startServices();
        activity = host.launch();
        // Three cells is the whole catalogue (the subscription and both demo issues); a grid that
        // never reaches it fails the test here rather than in a later, less clear assertion.
        assertTrue(LauncherHost.settle(() -> cells().size() == 3, WAIT));
    }

    /**
     * Depth-first and pre-order, with children in index order, so results come back in on-screen
     * order. A view is added only if it is of the type and isShown, which requires it and all its
     * ancestors to be visible. Hidden groups are still walked, but nothing inside them can pass
     * the isShown check.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * The cells of the All tab, the list with the banner header, in grid order; the list is scrolled
     * to its first row, which shows on the next layout.
     */
    private List<ProductItemView> cells() {
        List<View> lists = new ArrayList<>();
        // Every shown ListView in the window; several tabs may hold one, so the next loop filters
        // them.
        collect(activity.getWindow().getDecorView(), ListView.class, lists);
        List<View> cells = new ArrayList<>();
        for (View list : lists) {
            // Only the store_library_issues list that has a header is the All tab. setSelection(1)
            // scrolls to position 1, the first row after one header, but the scroll takes effect
            // on the next layout, which the looper idle inside settle provides; a direct call may
            // see the old rows.
            if (((ListView) list).getHeaderViewsCount() > 0 && list.getId() == R.id.store_library_issues) {
                ((ListView) list).setSelection(1);
                // Only rows the list has currently laid out are found, not every adapter item.
                collect(list, ProductItemView.class, cells);
            }
        }
        List<ProductItemView> result = new ArrayList<>();
        // The casts cannot fail, since collect added only ProductItemView instances.
        for (View cell : cells) {
            result.add((ProductItemView) cell);
        }
        return result;
    }

    /**
     * Matches on the product model's title, not on the rendered text, and returns null when no
     * laid-out cell has it; callers that dereference the result then fail with a
     * NullPointerException.
     */
    private ProductItemView cell(String title) {
        for (ProductItemView cell : cells()) {
            if (title.equals(cell.getProduct().title)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * False when the cell is not on screen; otherwise true only if the button view inside that
     * cell is VISIBLE.
     */
    private boolean shows(String title, int button) {
        ProductItemView cell = cell(title);
        return cell != null && cell.findViewById(button).getVisibility() == View.VISIBLE;
    }

    /** The view of the given id in the dialog on screen, if it holds one. */
    private static View dialogWith(int id) {
        // Null when no dialog was ever shown, when the latest one has been dismissed, or when it
        // holds no view with that id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    /**
     * Reads the product_title TextView's displayed text, unlike cell(), so the assertions check
     * what the screen renders.
     */
    private static List<String> titles(List<ProductItemView> cells) {
        List<String> titles = new ArrayList<>();
        for (ProductItemView cell : cells) {
            titles.add(((TextView) cell.findViewById(R.id.product_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void allTabListsTheCatalogue() throws Exception {
        // The catalogue order shown below puts the undated subscription ahead of the dated issues.
        launch();
        // newest first; the subscription has no release date
        assertEquals(Arrays.asList("Yearly subscription", "Demo issue, second edition", "Demo issue"), titles(cells()));
        // The entitled "Demo issue" offers Download, while the unentitled second edition offers
        // Buy.
        assertTrue(shows("Demo issue", R.id.download_button));
        assertTrue(shows("Demo issue, second edition", R.id.purchase_button));
    }

    @Test
    public void searchNarrowsTheGrid() throws Exception {
        launch();
        // The menu as Robolectric recorded it; expanding the item puts its SearchView on screen.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.search);
        item.expandActionView();
        try {
            ((SearchView) item.getActionView()).setQuery("second", false);
            // Only one of the three titles contains "second", so the grid shrinks to one cell once
            // the filter has run on the looper.
            assertTrue(LauncherHost.settle(() -> cells().size() == 1, WAIT));
            assertEquals(Arrays.asList("Demo issue, second edition"), titles(cells()));
        } finally {
            // closing the search drops the query, which the product store keeps
            item.collapseActionView();
        }
    }

    @Test
    public void entitledIssueDownloadsFromItsCellAndEndsInRead() throws Exception {
        launch();
        // cell() must find the cell here, or the click throws a NullPointerException.
        cell("Demo issue").findViewById(R.id.download_button).performClick();
        // state 3 (readable while the rest downloads) also offers Read; 4 is the whole issue
        assertTrue(LauncherHost.settle(() -> cell("Demo issue").getProduct().state == 4, 60000));
        // The product can reach state 4 before the cell redraws, so this waits separately for the
        // buttons: Read shown and Cancel gone.
        assertTrue(LauncherHost.settle(() -> shows("Demo issue", R.id.read_button) && !shows("Demo issue", R.id.download_cancel_button), WAIT));
        assertFalse(shows("Demo issue", R.id.download_button));
    }

    /** Hears the end of a purchase. */
    public static final class PurchaseRecorder extends AtomicReference<ProductPurchasedEvent> {
        /**
         * greenrobot's EventBus delivers to public methods named onEvent by their parameter type;
         * this one keeps the latest ProductPurchasedEvent for the test to read.
         */
        public void onEvent(ProductPurchasedEvent event) {
            set(event);
        }
    }

    @Test
    public void buyingAnIssueEndsUnpaidAndTheCellStillOffersBuy() throws Exception {
        launch();
        String issue = "Demo issue, second edition";
        // the price of the stand-in Play Store's catalogue, which the host hands the app
        assertTrue(LauncherHost.settle(() -> "1.99 EUR".equals(((TextView) cell(issue).findViewById(R.id.purchase_button)).getText().toString()), WAIT));
        PurchaseRecorder result = new PurchaseRecorder();
        // Registered before the click so the event cannot slip past. Unregistered in finally
        // because the default bus is process-wide and would otherwise keep delivering to this
        // recorder in later tests.
        EventBus.getDefault().register(result);
        try {
            cell(issue).findViewById(R.id.purchase_button).performClick();
            assertTrue(LauncherHost.settle(() -> result.get() != null, WAIT));
        } finally {
            EventBus.getDefault().unregister(result);
        }
        // the Play Store's "cancelled" (1), which no store status maps to a result
        assertEquals(-1, result.get().mResult);
        // After the cancelled purchase the product stays unentitled, and its enabled Buy button
        // lets the user try again.
        assertFalse(cell(issue).getProduct().entitled);
        assertTrue(shows(issue, R.id.purchase_button));
        assertTrue(cell(issue).findViewById(R.id.purchase_button).isEnabled());
    }

    @Test
    public void previewDialogPagesThroughTheIssuesAndKeepsTheFocusedOne() throws Exception {
        launch();
        // Tapping a cell's cover opens the preview dialog rather than starting a purchase or
        // download.
        cell("Demo issue").findViewById(R.id.image).performClick();
        assertTrue(LauncherHost.settle(() -> dialogWith(R.id.issue_preview_item_pager) != null, WAIT));
        ViewPager pager = (ViewPager) dialogWith(R.id.issue_preview_item_pager);
        // Three pages, one per catalogue item. Item 2 is "Demo issue", the third in newest-first
        // order, because that is the cell that was tapped.
        assertTrue(LauncherHost.settle(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2, WAIT));
        // each page pages through its issue's cover and preview images
        List<View> pagers = new ArrayList<>();
        // collect also adds the outer pager itself, since it matches the type; the next line
        // removes it so only the per-issue pagers remain.
        collect(pager, ViewPager.class, pagers);
        pagers.remove(pager);
        assertFalse(pagers.isEmpty());
        for (View images : pagers) {
            // Two pages each: the cover plus one preview image.
            assertEquals(2, ((ViewPager) images).getAdapter().getCount());
        }
        // Swipes to page 1, the second edition, which becomes the focused issue.
        pager.setCurrentItem(1);
        // a change of the store brings the pager back to the focused issue, which follows the swipe
        ProductManager.getInstance().products.refresh();
        // The condition is always false, so this just runs the main looper for about half a second
        // to let the refresh reach the pager.
        LauncherHost.settle(() -> false, 500);
        // The refreshed pager stays on the swiped-to page instead of going back to the tapped
        // issue's page 2.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void subscriptionsDialogListsTheServersSubscriptions() throws Exception {
        launch();
        List<View> subscribe = new ArrayList<>();
        // Each round clears and re-collects all shown views, because the subscribe button may only
        // appear after a later layout. Only views with the subscribe_button id are kept.
        assertTrue(LauncherHost.settle(() -> {
            subscribe.clear();
            collect(activity.getWindow().getDecorView(), View.class, subscribe);
            subscribe.removeIf(view -> view.getId() != R.id.subscribe_button);
            return !subscribe.isEmpty();
        }, WAIT));
        // The first match in tree order is clicked, in case more than one is shown.
        subscribe.get(0).performClick();
        assertTrue(LauncherHost.settle(() -> dialogWith(R.id.subscriptions_list) != null, WAIT));
        ListView list = (ListView) dialogWith(R.id.subscriptions_list);
        // One row, because the catalogue holds only one subscription.
        assertTrue(LauncherHost.settle(() -> list.getChildCount() == 1, WAIT));
        assertEquals("Yearly subscription", ((TextView) list.getChildAt(0).findViewById(R.id.product_title)).getText().toString());
    }
}
