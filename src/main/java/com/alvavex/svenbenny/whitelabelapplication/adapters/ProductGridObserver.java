/*
 * A DataSetObserver that forwards each change it hears to ProductGridAdapter.notifyDataSetChanged,
 * so the grid rebuilds its views.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

/**
 * Redraws the grid when its products change.
 */
final class ProductGridObserver extends ProductObserver {
    final ProductGridAdapter adapter;

    ProductGridObserver(ProductGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        adapter.notifyDataSetChanged();
    }
}
