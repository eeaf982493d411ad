/*
 * Reloads the preview adapter from the shared product set, and does nothing while the fragment has
 * no adapter. The adapter's product list is cleared under its lock, refilled from a fresh
 * read-only view of ProductManager's set, then filtered again with the filter type it already had,
 * so the dialog keeps showing the same category.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewFilter;

import java.util.Collections;

final class IssuePreviewRefreshTask implements Runnable {
    final IssuePreviewDataObserver observer;


    IssuePreviewRefreshTask(IssuePreviewDataObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        if (observer.fragment.adapter != null) {
            ProductPreviewAdapter adapter = observer.fragment.adapter;
            synchronized (adapter.lock) {
                adapter.products.clear();
            }
            observer.fragment.adapter.addProducts(Collections.unmodifiableSet(ProductManager.getInstance().products.products));
            adapter.filter.filter(ProductPreviewFilter.getFilterType(adapter.filter));
        }
    }
}
