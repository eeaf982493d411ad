package com.alvavex.svenbenny.whitelabelapplication;

import android.database.DataSetObservable;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The products the app knows, one per id and type: products holds all of them, items those whose
 * title or description holds the search text that getFilter was given. Changes happen under lock;
 * observers hear of them through refresh.
 */
public final class IssueStore extends DataSetObservable implements Iterable<ProductInfo>, Filterable {
    /**
     * Copy-on-write sets, so readers iterate over a snapshot without taking lock.
     */
    public final Set<ProductInfo> products = new CopyOnWriteArraySet<>();
    public final Set<ProductInfo> items = new CopyOnWriteArraySet<>();
    public final Object lock = new Object();
    private String query;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The matching is done in publishResults instead, on the main thread and under lock,
            // together with the other changes.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (lock) {
                // Lower-cased once here. matches lower-cases the titles and descriptions it checks
                // the same way.
                query = constraint != null ? constraint.toString().toLowerCase(Locale.getDefault()) : null;
                items.clear();
                for (ProductInfo product : products) {
                    if (matches(product)) {
                        items.add(product);
                    }
                }
            }
            // Observers are told outside the lock.
            refresh();
        }
    };

    private boolean matches(ProductInfo product) {
        // A null or empty query matches every product.
        return query == null || query.isEmpty()
                || product.title != null && product.title.toLowerCase(Locale.getDefault()).contains(query)
                || product.description != null && product.description.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Iterator<ProductInfo> iterator() {
        // Iterates all products, not just the filtered items.
        return products.iterator();
    }

    /**
     * Null when no product has this id and type.
     */
    public ProductInfo findById(long id, int type) {
        for (ProductInfo product : products) {
            if (product.id == id && product.type == type) {
                return product;
            }
        }
        return null;
    }

    /**
     * path must be non-null. A product without a directory never matches.
     */
    public ProductInfo findByPath(String path) {
        for (ProductInfo product : products) {
            if (path.equals(product.issueDirectory)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Replaces a product of the same id and type; imported issues (id -1) never replace each
     * other.
     */
    public void addProduct(ProductInfo product) {
        synchronized (lock) {
            ProductInfo old = product.id != -1 ? findById(product.id, product.type) : null;
            if (old != null) {
                // remove takes lock again. Java locks are reentrant, so this does not block.
                remove(old);
            }
            products.add(product);
            // New products show in items only if they match the current search.
            if (matches(product)) {
                items.add(product);
            }
        }
    }

    public void addProducts(Iterable<ProductInfo> newProducts) {
        for (ProductInfo product : newProducts) {
            addProduct(product);
        }
    }

    public void remove(ProductInfo product) {
        synchronized (lock) {
            products.remove(product);
            items.remove(product);
        }
    }

    /**
     * Observers hear of a change only through this call, so callers must call it after adding or
     * removing products.
     */
    public void refresh() {
        notifyChanged();
    }

    /**
     * Products save their own state as it changes, so the store has only its observers to tell.
     */
    public void persist() {
        refresh();
    }
}
