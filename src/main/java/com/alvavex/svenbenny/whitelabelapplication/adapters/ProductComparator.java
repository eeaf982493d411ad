package com.alvavex.svenbenny.whitelabelapplication.adapters;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.Comparator;

/**
 * Newest release first (products without a date lead), then subscriptions before issues, then the
 * higher id first; only a product of the same date, type and id compares equal.
 */
final class ProductComparator implements Comparator<ProductInfo> {

    @Override
    public int compare(ProductInfo a, ProductInfo b) {
        // A missing date counts as Long.MAX_VALUE, so that product sorts before every dated one.
        long dateA = a.releaseDate != null ? a.releaseDate.getTime() : Long.MAX_VALUE;
        long dateB = b.releaseDate != null ? b.releaseDate.getTime() : Long.MAX_VALUE;
        if (dateA != dateB) {
            return dateA > dateB ? -1 : 1;
        }
        if (a.type != b.type) {
            // Higher type first.
            return a.type > b.type ? -1 : 1;
        }
        // Compared rather than subtracted, because the difference of two longs can overflow an
        // int.
        return a.id == b.id ? 0 : (a.id > b.id ? -1 : 1);
    }
}
