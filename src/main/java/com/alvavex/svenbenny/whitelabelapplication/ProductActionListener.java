package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

/**
 * Base class for click listeners of a product's buttons; view is the product's "new" badge.
 */
public abstract class ProductActionListener implements View.OnClickListener {
    ProductInfo product;
    View view;

    /**
     * view may be null, and updateView allows for that.
     */
    public ProductActionListener(ProductInfo product, View view) {
        this.product = product;
        this.view = view;
    }
}
