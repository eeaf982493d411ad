/*
 * Hosts the tabbed issue lists: a ViewPager fed by IssuesPagerAdapter under a styled
 * PagerSlidingTabStrip, plus a toolbar search item whose listeners push queries into
 * ProductManager and announce search mode on the EventBus. The fragment is on the bus only while
 * its view exists, and it opens IssuePreviewFragment dialogs when an IssuePreviewEvent arrives,
 * including a sticky one replayed at view creation. Each resume asks ProductManager to refresh. On
 * attach it checks for a legacy issue database and, once the service config is loaded and legacy
 * issues exist, locks the screen orientation and asks the user whether to migrate.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SearchView;

import com.astuetz.PagerSlidingTabStrip;
import com.alvavex.svenbenny.applib.retained.BaseToolbarFragment;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuesPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.issues.IssueListFragment;
import com.alvavex.svenbenny.whitelabelapplication.migration.LegacyIssueMigration;
import com.alvavex.svenbenny.whitelabelapplication.migration.MigrationNegativeListener;
import com.alvavex.svenbenny.whitelabelapplication.migration.MigrationNeutralListener;
import com.alvavex.svenbenny.whitelabelapplication.migration.MigrationPositiveListener;

import de.greenrobot.event.EventBus;
import football.tribune.R;

import java.io.File;
import java.util.List;

public class IssuesFragment extends BaseToolbarFragment {
    private ViewPager pager;
    IssuesPagerAdapter adapter;
    /**
     * Null until the menu is built, and stays null when brand search is off;
     * IssuesSearchQueryListener checks for null before clearing focus.
     */
    SearchView searchView;
    /**
     * Null until onCreateOptionsMenu runs, which isSearchExpanded allows for by reporting false.
     */
    private MenuItem searchItem;
    private SearchView.OnQueryTextListener queryListener = new IssuesSearchQueryListener(this);
    private static final String tag = IssuesFragment.class.getSimpleName();
    private MenuItem.OnActionExpandListener expandListener = new IssuesSearchExpandListener(this);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.issues_menu, menu);
        searchItem = menu.findItem(R.id.search);
        if (searchItem != null) {
            // When the brand flag is off the item is hidden and disabled, so search can never
            // expand and the listeners are never attached.
            if (getResources().getBoolean(R.bool.brand_search_enabled)) {
                searchView = (SearchView)searchItem.getActionView();
                if (searchView != null) {
                    // Listeners are attached only when the item has an action view that yields a
                    // SearchView.
                    searchItem.setOnActionExpandListener(expandListener);
                    searchView.setOnQueryTextListener(queryListener);
                    searchView.setQueryHint(getResources().getText(R.string.issues_search_hint));
                }
            } else {
                searchItem.setVisible(false);
                searchItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    public final boolean isSearchExpanded() {
        return searchItem != null && searchItem.isActionViewExpanded();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle) {
        setActionBarTitle(R.string.issues_title);
        View view = layoutInflater.inflate(R.layout.issues_view, null);
        pager = (ViewPager)view.findViewById(R.id.viewPager);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the child fragment manager because the tab pages are fragments nested inside this
        // one.
        adapter = new IssuesPagerAdapter(getActivity(), getChildFragmentManager());
        pager.setAdapter(adapter);
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.pagerStrip);
        pagerSlidingTabStrip.setViewPager(pager);
        // The strip takes over the pager's page change listener, so IssuesPageChangeListener is
        // given to the strip, which passes page events on to it.
        pagerSlidingTabStrip.setOnPageChangeListener(new IssuesPageChangeListener(this));
        pagerSlidingTabStrip.setAllCaps(true);
        pagerSlidingTabStrip.setUnderlineHeight(0);
        // For example, at a density of 2.0 the 4dp indicator is 8px high.
        pagerSlidingTabStrip.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, dm));
        // Converts 16sp to pixels, for example 32px when the scaled density is 2.0; the cast drops
        // any fraction.
        pagerSlidingTabStrip.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16F, dm));
        pagerSlidingTabStrip.setTextColorResource(R.color.solid_grey_180);
        pagerSlidingTabStrip.setSelectedTextColor(Color.WHITE);
        pagerSlidingTabStrip.tabTypeface = Typeface.DEFAULT;
        pagerSlidingTabStrip.tabTypefaceStyle = Typeface.NORMAL;
        // The normal typeface is applied to every tab first; the selected-tab typeface is set
        // afterwards and the styles are refreshed a second time.
        pagerSlidingTabStrip.updateTabStyles();
        pagerSlidingTabStrip.selectedTabTypeface = Typeface.DEFAULT_BOLD;
        pagerSlidingTabStrip.selectedTabTypefaceStyle = Typeface.BOLD;
        pagerSlidingTabStrip.updateTabStyles();
        pagerSlidingTabStrip.setIndicatorColorResource(R.color.brand_color);
        pagerSlidingTabStrip.setDividerColorResource(R.color.solid_grey_160);
        pagerSlidingTabStrip.setShouldExpand(false);
        pagerSlidingTabStrip.setTabBackground(R.color.solid_grey_130);
        // Registered with the view and unregistered in onDestroyView, so events arrive only while
        // pager and adapter exist, which onEventMainThread relies on.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A plain register does not deliver sticky events, so a preview request posted while no
        // view existed is picked up here by hand.
        IssuePreviewEvent issuePreviewEvent = EventBus.getDefault().getStickyEvent(IssuePreviewEvent.class);
        if (issuePreviewEvent != null) {
            onEventMainThread(issuePreviewEvent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks ProductManager to refresh with true; the account screen's login and
        // logout paths pass false instead.
        ProductManager.getInstance().refresh(true);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down, matching the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FulfillmentService fulfillmentservice = FulfillmentService.getInstance();
        // No migration is attempted while the service instance is null.
        if (fulfillmentservice != null) {
            LegacyIssueMigration legacyIssueManager = new LegacyIssueMigration(activity, fulfillmentservice.issuesDirectory);
            File db = legacyIssueManager.context.getDatabasePath("elMorro.sqlite");
            // The presence of the legacy database file decides whether a migration is pending;
            // without it nothing else happens.
            if (!db.exists()) {
                Log.i(LegacyIssueMigration.TAG, "No conversion necessary");
            } else if (!FulfillmentService.getInstance().configLoaded) {
                Log.i(LegacyIssueMigration.TAG, "Do not migrate before getting appconfig.");
            } else {
                List issues = legacyIssueManager.loadLegacyIssues();
                legacyIssueManager.legacyIssues = issues;
                // A null or empty legacy list finishes the migration at once without asking the
                // user.
                if (legacyIssueManager.legacyIssues == null || legacyIssueManager.legacyIssues.size() == 0) {
                    legacyIssueManager.finishMigration();
                } else {

                    // The migration was built with the activity passed to onAttach, so this cast
                    // holds.
                    Activity act = (Activity) legacyIssueManager.context;
                    WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
                    //current orientation
                    Configuration configuration = act.getResources().getConfiguration();

                    //orientation of display
                    int rotation = wm.getDefaultDisplay().getRotation();
                    // True when the device's natural orientation is landscape: the configuration
                    // is landscape at 0 or 180 degrees, or portrait at 90 or 270. For example, a
                    // phone turned to ROTATION_90 reports landscape, which gives false.
                    boolean landscape;
                    if((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                            (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
                            (configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
                                    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))){
                        landscape = true;
                    } else {
                        landscape = false;
                    }
                    // Rotation is measured from the natural orientation, so each branch maps it to
                    // the orientation now on screen and locks the activity there; for example, a
                    // natural-landscape device at ROTATION_90 is locked to reverse portrait.
                    if (landscape) {
                        switch (rotation) {
                            case Surface.ROTATION_0:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                            case Surface.ROTATION_90:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                break;
                            case Surface.ROTATION_180:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                break;
                            case Surface.ROTATION_270:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                break;
                        }
                    } else {
                        switch (rotation) {
                            case Surface.ROTATION_0:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                break;
                            case Surface.ROTATION_90:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                            case Surface.ROTATION_180:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                break;
                            case Surface.ROTATION_270:
                                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                break;
                        }
                    }
                    // This login-required dialog is not shown here; its builder is handed to
                    // MigrationPositiveListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(legacyIssueManager.context);
                    builder.setMessage("You need to log in before attempting to migrate issues.");
                    builder.setTitle("Error, login required.");
                    builder.setNeutralButton(android.R.string.ok, new MigrationNeutralListener(legacyIssueManager));
                    AlertDialog.Builder migrationBuilder = new AlertDialog.Builder(legacyIssueManager.context);
                    // Fills migrate_msg with the number of legacy issues, for example 3.
                    String startmsg = String.format(legacyIssueManager.context.getResources().getString(R.string.migrate_msg), new Object[] {
                            Integer.valueOf(legacyIssueManager.legacyIssues.size())
                    });
                    migrationBuilder.setMessage(startmsg);
                    migrationBuilder.setTitle(R.string.migrate_title);
                    migrationBuilder.setPositiveButton(android.R.string.ok, new MigrationPositiveListener(legacyIssueManager, builder));
                    migrationBuilder.setNegativeButton(android.R.string.cancel, new MigrationNegativeListener(legacyIssueManager));
                    // Not cancelable, so the user must choose OK or Cancel to get past it.
                    AlertDialog alertdialog = migrationBuilder.setCancelable(false).create();
                    alertdialog.show();
                }
            }
        }
    }

    /**
     * Opens a preview dialog for the event's product, with the filter chosen by where the request
     * came from.
     */
    public void onEventMainThread(IssuePreviewEvent issuePreviewEvent) {
        // Removed first so onViewCreated will not replay the same event; it is removed even when
        // no dialog ends up opening.
        EventBus.getDefault().removeStickyEvent(issuePreviewEvent);
        IssuePreviewFragment previewFragment = null;
        if (issuePreviewEvent.mProduct != null) {
            if (!issuePreviewEvent.mOnlyThisProduct) {
                // The type of fragment the adapter gives for the current tab picks the filter: 0
                // for the issues-package IssuesFragment, 1 for IssueListFragment; any other page
                // opens nothing.
                Fragment currentPage = adapter.getItem(pager.getCurrentItem());
                if (currentPage instanceof com.alvavex.svenbenny.whitelabelapplication.issues.IssuesFragment) {
                    previewFragment = IssuePreviewFragment.newInstance(0, issuePreviewEvent.mProduct.id, issuePreviewEvent.mProduct.type);
                } else if (currentPage instanceof IssueListFragment) {
                    previewFragment = IssuePreviewFragment.newInstance(1, issuePreviewEvent.mProduct.id, issuePreviewEvent.mProduct.type);
                }
            } else {
                // A request for this product alone uses filter 3, whatever tab is showing.
                previewFragment = IssuePreviewFragment.newInstance(3, issuePreviewEvent.mProduct.id, issuePreviewEvent.mProduct.type);
            }
            if (previewFragment != null) {
                // Shown through the child fragment manager under the tag preview.
                previewFragment.show(getChildFragmentManager(), "preview");
            }
        }
    }
}
