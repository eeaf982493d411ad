package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.view.be;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.ViewFinder;

import football.tribune.R;

import java.util.Collection;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Pager adapter over the filtered products, one page per visible product. Page views are pooled on
 * a stack for reuse.
 */
public class ProductPreviewAdapter extends be implements Filterable {
    public final TreeSet<ProductInfo> products;
    final TreeSet<ProductInfo> visibleProducts;
    public final Object lock = new Object();
    public ProductPreviewFilter filter;

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Identify the single issue that filter type 3 keeps.
     */
    final long issueId;
    final int issueType;

    private Context context;
    private Stack<View> recycledViews;
    private com.d.a.b.d_2 imageOptions;

    public ProductPreviewAdapter(final Context context, final Set<ProductInfo> products, final long issueId,
                                 final int issueType) {
        this.context = context;
        com.d.a.b.e_2 builder = new com.d.a.b.e_2();
        builder.b = R.color.brand_background_color;
        builder.a = R.color.brand_background_color;
        builder.c = R.drawable.issue_cover_thumbnail;
        builder.q = new com.d.a.b.c.b_2(250);
        builder.h = true;
        builder.i = true;
        imageOptions = builder.a();
        recycledViews = new Stack<View>();
        this.products = new TreeSet<ProductInfo>(ProductGridAdapter.getComparator());
        if (products != null) {
            this.products.addAll(products);
        }
        visibleProducts = new TreeSet<ProductInfo>(ProductGridAdapter.getComparator());
        visibleProducts.addAll(this.products);
        filter = new ProductPreviewFilter(this);
        this.issueId = issueId;
        this.issueType = issueType;
    }

    public final ProductInfo getProduct(final int n) {
        ProductInfo result = null;
        int position = 0;
        for (ProductInfo product : visibleProducts) {
            if (position == n) {
                result = product;
                break;
            }
            position++;
        }
        return result;
    }

    // returns the number of visible products when none matches
    public final int findPosition(final long id, final int type) {
        int position = 0;
        for(ProductInfo info: visibleProducts) {
            if (info.id == id && info.type == type) {
                break;
            }
            position++;
        }
        return position;
    }

    @Override
    public final Object a(ViewGroup container, int posiiton) {
        View recycled;

        // A view popped from the stack was removed from its container when its page was destroyed,
        // so it can be added again.
        if (recycledViews.isEmpty()) {
            recycled = LayoutInflater.from(context).inflate(R.layout.issue_preview_item, container, false);
        } else {
            recycled = recycledViews.pop();
        }
        final ProductPreviewItemView previewItemView = (ProductPreviewItemView)ViewFinder.findCachedView(recycled, R.id.issue_preview_item_frame);
        // Assumes a valid position. A position past the end yields null and fails on the state
        // check below.
        ProductInfo product = getProduct(posiiton);
        final TextView title = (TextView)ViewFinder.findCachedView(previewItemView, R.id.product_title);
        final TextView description = (TextView)ViewFinder.findCachedView(previewItemView, R.id.product_description);
        final View openView = ViewFinder.findCachedView(previewItemView, R.id.favorite_button);
        final ProgressBar progressBar = (ProgressBar)ViewFinder.findCachedView(previewItemView, R.id.download_progress);

        previewItemView.setProduct(product);
        if ((product.state == 2) || (product.state == 3))
        {
            Pair pair = (Pair)product.getProgress();
            progressBar.setMax(((Long)pair.second).intValue());
            progressBar.setProgress(((Long)pair.first).intValue());
        }
        previewItemView.updateViews();
        title.setText(product.title);
        description.setText(product.description);
        container.addView(recycled);

        return recycled;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        View view = (View)object;
        final ImageView coverView = (ImageView)ViewFinder.findCachedView(view, R.id.image);
        if (coverView != null) {
            // Cancels any pending cover load on this view before it is pooled, so a late image
            // cannot land on a reused page.
            com.d.a.b.f_2.a().a(coverView);
        }
        container.removeView(view);
        recycledViews.push(view);
    }

    @Override
    public final int b() {
        return this.visibleProducts.size();
    }

    @Override
    public final boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public final int a(Object object) {
        // Always reports every page as moved, forcing the pager to rebuild all pages after a data
        // change.
        return -2;
    }

    public final boolean addProducts(Collection<ProductInfo> products) {
        synchronized (lock) {
            return this.products.addAll(products);
        }
    }
}
