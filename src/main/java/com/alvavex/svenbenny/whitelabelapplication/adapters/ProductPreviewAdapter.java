/*
 * Pages one product per ViewPager page from visibleProducts, which ProductPreviewFilter fills from
 * products in comparator order. instantiateItem reuses a view that destroyItem pushed onto a
 * stack, or inflates a new one, and then binds it to the product at that position. destroyItem
 * cancels any pending cover load before detaching the view and pushing it back onto the stack. The
 * filter reads issueId and issueType to select a single product, and findPosition maps an id and
 * type back to a page index.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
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

public class ProductPreviewAdapter extends PagerAdapter implements Filterable {
    /**
     * Ordered by ProductGridAdapter's comparator, so pages follow the same order as the grid.
     */
    public final TreeSet<ProductInfo> products;
    final TreeSet<ProductInfo> visibleProducts;
    public final Object lock = new Object();
    public ProductPreviewFilter filter;

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    final long issueId;
    final int issueType;

    private Context context;
    /**
     * Holds views removed by destroyItem. instantiateItem reuses them last-in first-out and
     * inflates a new view only when the stack is empty.
     */
    private Stack<View> recycledViews;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * Copies the given set, or starts empty when it is null, and makes every product visible until
     * the filter first publishes.
     */
    public ProductPreviewAdapter(final Context context, final Set<ProductInfo> products, final long issueId,
                                 final int issueType) {
        this.context = context;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.color.brand_background_color);
        builder.showImageOnLoading(R.color.brand_background_color);
        builder.showImageOnFail(R.drawable.issue_cover_thumbnail);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(250));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        imageOptions = builder.build();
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

    /**
     * Returns the n-th visible product in comparator order, or null when n is out of range.
     */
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
        // Example: with visible products A, B and C where only C matches, the result is 2. If
        // several products match, the first in order wins.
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
    public final Object instantiateItem(ViewGroup container, int position) {
        View recycled;

        if (recycledViews.isEmpty()) {
            // Inflating against the container with attachToRoot false gives the view layout params
            // for the container, while leaving the attach to the addView below.
            recycled = LayoutInflater.from(context).inflate(R.layout.issue_preview_item, container, false);
        } else {
            recycled = recycledViews.pop();
        }
        final ProductPreviewItemView previewItemView = (ProductPreviewItemView)ViewFinder.findCachedView(recycled, R.id.issue_preview_item_frame);
        ProductInfo product = getProduct(position);
        final TextView title = (TextView)ViewFinder.findCachedView(previewItemView, R.id.product_title);
        final TextView description = (TextView)ViewFinder.findCachedView(previewItemView, R.id.product_description);
        final View openView = ViewFinder.findCachedView(previewItemView, R.id.favorite_button);
        final ProgressBar progressBar = (ProgressBar)ViewFinder.findCachedView(previewItemView, R.id.download_progress);

        previewItemView.setProduct(product);
        // As in the grid, progress is set only for states 2 and 3, from a Pair of Longs with
        // second as the maximum and first as the current value.
        if ((product.state == 2) || (product.state == 3))
        {
            Pair pair = (Pair)product.getProgress();
            progressBar.setMax(((Long)pair.second).intValue());
            progressBar.setProgress(((Long)pair.first).intValue());
        }
        previewItemView.refreshState();
        title.setText(product.title);
        description.setText(product.description);
        // The returned view is itself the key object, which isViewFromObject compares by identity.
        container.addView(recycled);

        return recycled;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        final ImageView coverView = (ImageView)ViewFinder.findCachedView(view, R.id.image);
        if (coverView != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(coverView);
        }
        container.removeView(view);
        recycledViews.push(view);
    }

    @Override
    public final int getCount() {
        return this.visibleProducts.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the ViewPager treat every page as gone after notifyDataSetChanged, so a
     * filter publish rebuilds all pages from the new visibleProducts.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Adds to products only, so pages change after the filter next runs and publishes. The lock
     * keeps this add from happening while the filter is iterating over products.
     */
    public final boolean addProducts(Collection<ProductInfo> products) {
        synchronized (lock) {
            return this.products.addAll(products);
        }
    }
}
