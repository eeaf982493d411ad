/*
 * Decides which of a ProductGridAdapter's products are shown, keyed by an integer constraint, and
 * writes the outcome into the adapter's visibleProducts. performObjectFiltering unboxes the
 * constraint and builds a new sorted set from products while holding the adapter's lock.
 * publishObjectResults then swaps that set into visibleProducts and calls notifyDataSetChanged.
 * The last constraint used is stored for getFilterType.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.Filter;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import filter.ObjectFilter;

import java.util.TreeSet;

public final class ProductGridFilter extends ObjectFilter {
    private int filterType;
    final ProductGridAdapter adapter;

    public ProductGridFilter(ProductGridAdapter productGridAdapter) {
        this.adapter = productGridAdapter;
    }

    /**
     * Returns the constraint from the most recent filtering run, or 0 before any run.
     */
    public static int getFilterType(ProductGridFilter gridFilter) {
        return gridFilter.filterType;
    }

    @Override
    protected final Filter.FilterResults performObjectFiltering(Object object) {
        return filterProducts((Integer) object);
    }

    @Override
    protected final void publishObjectResults(Object constraint, Filter.FilterResults results) {
        // visibleProducts is cleared first, so a result with null values leaves the grid empty;
        // filterProducts produces exactly that for an empty products set. A count of -1 instead
        // restores every product.
        adapter.visibleProducts.clear();
        if (results.count != -1) {
            if (results.values != null) {
                adapter.visibleProducts.addAll((TreeSet) results.values);
            }
        } else {
            adapter.visibleProducts.addAll(adapter.products);
        }
        adapter.notifyDataSetChanged();
    }

    private Filter.FilterResults filterProducts(Integer type) {
        filterType = type;
        Filter.FilterResults results = new Filter.FilterResults();

        if (adapter.products.isEmpty()) {
            results.count = 0;
        } else {
            TreeSet set = new TreeSet<>(adapter.getComparator());
            synchronized (adapter.lock) {
                for (ProductInfo product : adapter.products) {
                    // default is listed first but still runs only for constraints other than 1 to
                    // 4, and it keeps every product. Each branch ends in continue, so no case
                    // falls into the next.
                    switch (type) {
                        default:
                            set.add(product);
                            continue;
                        // Constraint 1 keeps entitled products and 2 keeps the rest, so between
                        // them they split products in two.
                        case 1:
                            if (product.entitled)
                                set.add(product);
                            continue;
                        case 2:
                            if (product.entitled)
                                continue;
                            set.add(product);
                            continue;
                        case 3:
                            if (product.state != 4)
                                continue;
                            set.add(product);
                            continue;
                        case 4:
                            // products of type 1 only count here while not entitled
                            if (product.displayInIssuesGrid) {
                                if (product.type == 1) {
                                    if (!product.entitled) {
                                        set.add(product);
                                    }
                                } else {
                                    set.add(product);
                                }
                            }
                            continue;
                    }
                }
            }
            results.count = set.size();
            results.values = set;
        }
        return results;
    }
}
