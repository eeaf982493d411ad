/*
 * Shows product previews in a dialog holding a ViewPager, limited by an int filter and opened on
 * one focused product given by id and type. newInstance packs those three values into the
 * arguments. onCreate reads them back, preferring saved state, builds a ProductPreviewAdapter over
 * the shared product set, and registers IssuePreviewDataObserver so product changes reload the
 * adapter. onCreateView registers IssuePreviewSelectionObserver, which re-selects the focused
 * product after each adapter change, while IssuePreviewPageChangeListener keeps the focus fields
 * in step with swiping. Each observer is unregistered in the lifecycle callback that mirrors the
 * one that registered it.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.views.IssuePreviewPageContainer;

import football.tribune.R;

import java.util.Collections;

public final class IssuePreviewFragment extends DialogFragment {
    private int filter;
    private DataSetObserver dataObserver = new IssuePreviewDataObserver(this);
    private DataSetObserver selectionObserver = new IssuePreviewSelectionObserver(this);
    ViewPager pager;

    ProductPreviewAdapter adapter;
    /**
     * Id and type together identify the focused product; the page change listener updates them and
     * the selection observer reads them to find a position again.
     */
    long focusedProductId;
    int focusedProductType;
    private static final String tag = ProductPreviewAdapter.class.getSimpleName();


    public IssuePreviewFragment() {
    }

    public static IssuePreviewFragment newInstance(int filter, long focusedProductId, int focusedProductType) {
        IssuePreviewFragment issuespreviewfragment = new IssuePreviewFragment();
        issuespreviewfragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.IssuePreviewStyle);
        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        bundle.putLong("focused_product_id", focusedProductId);
        bundle.putInt("focused_product_type", focusedProductType);
        issuespreviewfragment.setArguments(bundle);
        return issuespreviewfragment;
    }

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);
        // Saved state wins over the arguments so a recreated dialog reopens on the page last
        // shown; if the saved bundle lacks the focus keys, getLong and getInt give 0.
        if (args != null) {
            filter = args.getInt("filter");
            focusedProductId = args.getLong("focused_product_id");
            focusedProductType = args.getInt("focused_product_type");
        } else {
            Bundle bundle = getArguments();
            filter = bundle.getInt("filter");
            focusedProductId = bundle.getLong("focused_product_id");
            focusedProductType = bundle.getInt("focused_product_type");
        }
        ProductManager productManager = ProductManager.getInstance();
        // The adapter gets a read-only view of the shared set plus the focus, then filters with
        // the code, for example 1 when opened from an IssueListFragment tab.
        adapter = new ProductPreviewAdapter(getActivity(), Collections.unmodifiableSet(productManager.products.products), focusedProductId, focusedProductType);
        adapter.filter.filter(filter);
        // Registered here and unregistered in onDestroy, so this observer survives view
        // recreation.
        productManager.products.registerObserver(dataObserver);


    }


    @Override
    public final void onDetach() {
        if(getActivity() != null) {
            super.onDetach();
        }
    }

    @Override
    public final void onDestroyView() {
        // Paired with the registration in onCreateView, so a recreated view does not add a second
        // selection observer.
        adapter.unregisterDataSetObserver(selectionObserver);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        ProductManager productManager = ProductManager.getInstance();
        productManager.products.unregisterObserver(dataObserver);
        super.onDestroy();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Replaces the dialog window's default background with a transparent one.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.issue_preview_fragment, viewgroup, false);
        pager = (ViewPager)view.findViewById(R.id.issue_preview_item_pager);
        // Registered before setAdapter, so any later adapter change moves the pager back to the
        // focused product.
        adapter.registerDataSetObserver(selectionObserver);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.issue_preview_negative_page_margin));
        IssuePreviewPageContainer issuepreviewpagecontainer = (IssuePreviewPageContainer)view.findViewById(R.id.pager_container);
        if (issuepreviewpagecontainer != null) {
            issuepreviewpagecontainer.setViewPager(pager);
        }
        // Set after the container, which sets itself as the pager's only listener.
        pager.setOnPageChangeListener(new IssuePreviewPageChangeListener(this));
        // Opens on the focused product, using the adapter's lookup of id and type.
        pager.setCurrentItem(adapter.findPosition(focusedProductId, focusedProductType));
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("filter", filter);
        // Saves the product on the current page; when getProduct returns null only the filter is
        // saved, and onCreate then reads id and type as 0.
        ProductInfo productInfo = adapter.getProduct(pager.getCurrentItem());
        if (productInfo != null) {
            bundle.putLong("focused_product_id", productInfo.id);
            bundle.putInt("focused_product_type", productInfo.type);
        }
    }
}
