/*
 * Copies the id and type of the product on each newly selected page into the preview fragment's
 * focus fields, which IssuePreviewSelectionObserver uses to re-select that product after data
 * changes.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.support.v4.view.ViewPager;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

final class IssuePreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final IssuePreviewFragment fragment;

    IssuePreviewPageChangeListener(IssuePreviewFragment issuesPreviewFragment) {
        super();
        fragment = issuesPreviewFragment;
    }

    @Override
    public final void onPageSelected(int position) {
        ProductInfo productInfo = fragment.adapter.getProduct(position);
        fragment.focusedProductId = productInfo.id;
        fragment.focusedProductType = productInfo.type;
    }
}
