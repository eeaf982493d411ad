package com.alvavex.svenbenny.whitelabelapplication;

import android.content.SharedPreferences;

import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.FulfillmentService$14;
import com.alvavex.svenbenny.serviceplus.IdList;
import com.alvavex.svenbenny.serviceplus.LibraryListener;
import com.alvavex.svenbenny.serviceplus.ListCallback;
import com.alvavex.svenbenny.serviceplus.SubscriptionListener;
import com.alvavex.svenbenny.serviceplus.pojos.Library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Called when the library has been loaded/fetched.
 */
final class ProductManager$1 implements LibraryListener {
    final ProductManager manager;

    ProductManager$1(final ProductManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLibraryLoaded(final Library library) {
        // Runs only while the manager is active and a library arrived; a null library or an
        // inactive manager skips every step below, including the subscription refreshes.
        if (this.manager.active && library != null) {
            final ProductManager manager = this.manager;
            if (library != null) {
                final SharedPreferences sharedPreferences = manager.context.getSharedPreferences("Badge New",
                        0);
                final SharedPreferences.Editor edit = sharedPreferences.edit();
                final SharedPreferences sharedPreferences2 = manager.context.getSharedPreferences(
                        "firstStart", 0);
                final int defaultBadgeLimit = 5;
                int badgeLimit;
                // The first launch is detected by the default of true and recorded at once, so
                // only the very first load uses the limit of one.
                if (sharedPreferences2.getBoolean("firstStart", true)) {
                    sharedPreferences2.edit().putBoolean("firstStart", false).commit();
                    badgeLimit = 1;
                } else {
                    badgeLimit = defaultBadgeLimit;
                }
                int badgeCount = 0;
                // Issues still marked as new keep the badge, at most one on the first start and five afterwards.
                for (final Long issueId : library.getAvailableIssues()) {
                    // Ids with no stored flag count as new; ids already flagged false are never
                    // written again, so they stay without a badge.
                    if (sharedPreferences.getBoolean(String.valueOf(issueId), true)) {
                        if (badgeCount < badgeLimit) {
                            ++badgeCount;
                            edit.putBoolean(String.valueOf(String.valueOf(issueId)), true);
                        } else {
                            edit.putBoolean(String.valueOf(String.valueOf(issueId)), false);
                        }
                    }
                }
                // The stored count equals the number of issues left badged, so it never exceeds
                // badgeLimit.
                edit.putInt("Badge Count", badgeCount);
                edit.commit();
            }
            ProductManager.access$2000(this.manager, library);
            final FulfillmentService service = this.manager.servicePlus.service;
            final ListCallback loadCallback = this.manager.issueListCallback;
            if (service.library != null) {
                final List<Long> availableIssues = service.library.getAvailableIssues();
                if (availableIssues.size() != 0) {
                    // Request the issues in chunks of at most maxRequestSize ids and combine the results.
                    final ArrayList<List<Long>> list = new ArrayList<List<Long>>();
                    // Example: 25 ids with maxRequestSize 10 give the sublists [0,10), [10,20) and
                    // [20,25). A maxRequestSize of zero or less would loop forever.
                    for (int i = 0; i < availableIssues.size(); i += service.maxRequestSize) {
                        list.add((List<Long>)availableIssues.subList(i,
                                i + Math.min(service.maxRequestSize, availableIssues.size() - i)));
                    }
                    // The list of chunks is never empty here because the size check above
                    // guarantees at least one id.
                    rx.Observable combined = service.backend.getIssues(new IdList(service, (Collection)list.get(0)));
                    for (int j = 1; j < list.size(); ++j) {
                        final IdList idList = new IdList(service, (Collection)list.get(j));
                        combined = rx.Observable.merge(combined, service.backend.getIssues(
                                new IdList(service, idList)));
                    }
                    rx.Observable scheduled = combined;
                    final ArrayList issues = new ArrayList(availableIssues.size());
                    scheduled = scheduled.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                    // Results are collected into a list sized to the number of available issues
                    // and handed to the issue list callback.
                    scheduled.subscribe(new FulfillmentService$14(service, loadCallback, issues));
                }
            }
            final FulfillmentService service2 = this.manager.servicePlus.service;
            final SubscriptionListener refreshCallback = this.manager.availableSubscriptionsListener;
            // A missing library or an empty product list is reported as a failure, so the listener
            // always gets exactly one answer.
            if (service2.library == null) {
                refreshCallback.onSubscriptionsFailed();
            } else if (service2.library.getAvailableSubscriptionProducts().isEmpty()) {
                refreshCallback.onSubscriptionsFailed();
            } else {
                service2.fetchSubscriptions(service2.library.getAvailableSubscriptionProducts(),
                        refreshCallback);
            }
            // Active subscriptions are verified only when billing is available and storeType is 2.
            if (WhiteLabelManager.getInstance().isBillingAvailable() && WhiteLabelManager.getInstance().storeType == 2) {
                final FulfillmentService service3 = this.manager.servicePlus.service;
                final SubscriptionListener refreshCallback2 = this.manager.activeSubscriptionsListener;
                if (service3.library == null) {
                    refreshCallback2.onSubscriptionsFailed();
                    return;
                }
                if (service3.library.getActiveSubscriptionProducts().isEmpty()) {
                    refreshCallback2.onSubscriptionsFailed();
                    return;
                }
                service3.fetchSubscriptions(service3.library.getActiveSubscriptionProducts(),
                        refreshCallback2);
            }
        }
    }
}
