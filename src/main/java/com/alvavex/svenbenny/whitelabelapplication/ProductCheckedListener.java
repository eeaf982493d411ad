/*
 * Base for switch listeners, holding the product and the view that subclasses act on and refresh
 * when the check state changes.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;
import android.widget.CompoundButton;

public abstract class ProductCheckedListener implements CompoundButton.OnCheckedChangeListener {
    ProductInfo product;
    View view;

    public ProductCheckedListener(ProductInfo product, View view) {
        this.product = product;
        this.view = view;
    }
}
