/*
 * Chooses which of a ProductPreviewAdapter's products become pages, keyed by an integer
 * constraint. The set is built under the adapter's lock, then publishObjectResults replaces
 * visibleProducts and calls notifyDataSetChanged. The constraint values differ from the grid
 * filter's: here 0 applies the issues-grid test and 3 keeps only the adapter's own issue.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.Filter;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import filter.ObjectFilter;

import java.util.TreeSet;

public final class ProductPreviewFilter extends ObjectFilter {
    private int filterType;
    final ProductPreviewAdapter adapter;

    public ProductPreviewFilter(ProductPreviewAdapter productGridAdapter) {
        this.adapter = productGridAdapter;
    }

    public static int getFilterType(ProductPreviewFilter previewFilter) {
        return previewFilter.filterType;
    }

    @Override
    protected final Filter.FilterResults performObjectFiltering(Object object) {
        return filterProducts((Integer) object);
    }

    @Override
    protected final void publishObjectResults(Object constraint, Filter.FilterResults results) {
        // Clearing first means a null values field, as produced for an empty products set, leaves
        // no pages. A count of -1 shows every product.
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
        // Stored before any filtering, so getFilterType reports this constraint even when products
        // is empty.
        filterType = type;
        Filter.FilterResults results = new Filter.FilterResults();

        if (adapter.products.isEmpty()) {
            results.count = 0;
        } else {
            TreeSet set = new TreeSet<>(ProductGridAdapter.getComparator());
            synchronized (adapter.lock) {
                for (ProductInfo product : adapter.products) {
                    // default is listed first but catches only constraints other than 0, 1 and 3,
                    // and it keeps every product. continue ends each branch, so no case falls
                    // through.
                    switch (type) {
                        default:
                            set.add(product);
                            continue;
                        case 1:
                            if (product.entitled)
                                set.add(product);
                            continue;
                        case 0:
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
                        case 3:
                            // Keeps only products whose type and id match the adapter's issueType
                            // and issueId. When none match, the set is empty and the pager shows
                            // no pages.
                            if (product.type == adapter.issueType && product.id == adapter.issueId) {
                                set.add(product);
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
