/*
 * Shows one product in the preview dialog using the button and badge views inherited from
 * ProductItemView2. setProduct first lets the parent fill those views, then wires each button to a
 * listener built for this product. It then gives the pager a fresh ProductPreviewAdapter whose
 * image list starts with the cover.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.alvavex.svenbenny.whitelabelapplication.CancelClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ReadClickListener;

import football.tribune.R;

import java.util.ArrayList;

/**
 * One page of the preview dialog: a product's buttons and a pager through its cover and preview
 * images.
 */
public class ProductPreviewItemView extends ProductItemView2 {
    ViewPager previewPager;

    public ProductPreviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pager is looked up only after inflation, when the child views exist. setProduct uses
        // previewPager without a null check, so it must run after this.
        previewPager = (ViewPager) findViewById(R.id.issue_preview_images);
    }

    @Override
    public void setProduct(ProductInfo product) {
        super.setProduct(product);
        // New listeners are built on each call, so they act on the product just set and not on an
        // earlier one.
        downloadButton.setOnClickListener(new DownloadClickListener(product, badgeFrame));
        downloadCancelButton.setOnClickListener(new CancelClickListener(product, badgeFrame));
        purchaseButton.setOnClickListener(new PurchaseClickListener(product, badgeFrame));
        readButton.setOnClickListener(new ReadClickListener(product, badgeFrame));
        // The cover comes first, followed by the page previews.
        ProductPreviewAdapter adapter = new ProductPreviewAdapter(this);
        adapter.imagePaths = new ArrayList<>();
        adapter.imagePaths.add(product.coverUrl);
        // A product without preview images still gets one page, the cover. With two image URLs the
        // list is cover, image one, image two, which makes three pages.
        if (product.imageUrls != null) {
            adapter.imagePaths.addAll(product.imageUrls);
        }
        previewPager.setAdapter(adapter);
    }
}
