/*
 * Lays products out as a grid in which each adapter row is one horizontal LinearLayout holding
 * `columns` cells. Counts and positions are therefore in rows, while products are indexed in
 * visibleProducts order. products holds everything added, and visibleProducts is the subset shown;
 * ProductGridFilter replaces visibleProducts when it publishes results and then calls
 * notifyDataSetChanged to redraw. Both sets are TreeSets ordered by the static comparator, which
 * ProductPreviewAdapter and both filters also use. getView binds each cell's cover, text,
 * progress, badge, favorite star and button listeners, reusing the cells of a recycled row.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.whitelabelapplication.CancelClickListener;
import com.alvavex.svenbenny.whitelabelapplication.CoverClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadSwitchListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ReadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.views.FavoriteStarView;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.ViewFinder;

import football.tribune.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class ProductGridAdapter extends BaseAdapter implements Filterable{
    private static final String TAG = ProductGridAdapter.class.getSimpleName();
    private final Context context;
    protected SharedPreferences badgePreferences;
    public int columns;
    /**
     * Every product added through the constructor or addProducts. A TreeSet keeps the first of two
     * products the comparator ranks equal and ignores the later one.
     */
    public final TreeSet<ProductInfo> products;
    /**
     * The products currently shown, rebuilt by ProductGridFilter.publishObjectResults. All row and
     * cell position math in this adapter reads this set, not products.
     */
    final TreeSet<ProductInfo> visibleProducts;
    /**
     * Public monitor shared with ProductGridFilter. addProducts and the filter's walk over
     * products both hold it, so the set is not changed in the middle of that iteration.
     */
    public final Object lock = new Object();
    public ProductGridFilter filter;
    /**
     * Built once in the constructor: the brand background colour while loading or for an empty
     * URI, the thumbnail drawable on failure, a 250 ms fade-in, and memory and disk caching.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private ProductObserver observer;
    private final Handler mainHandler;
    /**
     * Shared by both adapters and both filters, so changing it reorders every set built from it.
     */
    static Comparator<ProductInfo> comparator = new ProductComparator();

    @Override
    public final Filter getFilter() {
        return this.filter;
    }

    @Override
    public final Object getItem(int position) {
        // A position counts rows, so the item is the list of the products shown in that row.
        final List<ProductInfo> visible = new ArrayList<ProductInfo>(visibleProducts);
        // Example: 7 visible products, 3 columns and position 2 give subList(6, 7), one product.
        // The min calls clamp both ends, so position 3 gives subList(7, 7), an empty list rather
        // than an exception.
        return visible.subList(Math.min(columns * position, visible.size()), Math.min(columns * position + columns, visible.size()));
    }

    /**
     * A null set gives an empty adapter. Otherwise the elements are copied into a new TreeSet, and
     * every product starts out visible until the filter first publishes.
     */
    public ProductGridAdapter(final Context context, final Set<ProductInfo> products) {
        this.context = context;
        this.products = new TreeSet<ProductInfo>(comparator);
        if (products != null) {
            this.products.addAll(products);
        }
        visibleProducts = new TreeSet<ProductInfo>(comparator);
        visibleProducts.addAll(this.products);
        filter = new ProductGridFilter(this);
        // Cells per row come from an integer resource. getCount, getItem and getView all divide or
        // multiply by this value.
        columns = context.getResources().getInteger(R.integer.library_grid_items);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.color.brand_background_color);
        builder.showImageOnLoading(R.color.brand_background_color);
        builder.showImageOnFail(R.drawable.issue_cover_thumbnail);
        com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer displayer = new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(250);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(displayer);
        imageOptions = builder.build();
        observer = new ProductGridObserver(this);
        // Mode 0 is the private mode. getView reads a boolean from this file, keyed by product id,
        // to decide whether to show the badge frame.
        badgePreferences = context.getSharedPreferences("Badge New", 0);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Adds only to products, not to visibleProducts, so new items stay hidden until the filter
     * runs and publishes. Returns true if at least one product the comparator had not already seen
     * was added.
     */
    public final boolean addProducts(final Collection<ProductInfo> products) {
        synchronized (lock) {
            return this.products.addAll(products);
        }
    }

    @Override
    public final int getCount() {
        // Counts rows, rounded up: 7 visible products in 3 columns give ceil(2.33) = 3 rows, the
        // last holding one product and two placeholders.
        return (int)Math.ceil(1.0F * visibleProducts.size() / columns);
    }

    /**
     * Walks visibleProducts in comparator order to the n-th product. Returns null when n is
     * negative or not below the set size.
     */
    private ProductInfo getProduct(final int n) {
        ProductInfo result = null;
        final Iterator<ProductInfo> iterator = visibleProducts.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            final ProductInfo product = iterator.next();
            if (index == n) {
                result = product;
                break;
            }
            index++ ;
        }
        return result;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    /**
     * pos is a row, so the product index for column j is columns * pos + j. A recycled row keeps
     * its cells: a ProductItemView at slot j is rebound in place, and anything else is replaced by
     * a freshly inflated one. Slots past the last product get an invisible view, which still takes
     * up space, so the remaining cells keep their width and place.
     */
    @Override
    public final View getView(int pos, View convertView, final ViewGroup parent) {
        int width;
        if (parent != null) {
            width = parent.getWidth() / columns;
        } else if (convertView != null) {
            width = convertView.getWidth() / columns;
        } else {
            width = 0;
        }
        final int padding = (int)this.context.getResources().getDimension(R.dimen.library_horizontal_margin);
        // Subtracting padding / columns + padding per cell matches the margins set below, which
        // add up to padding * (columns + 1). Example: parent width 900 and 3 columns give width
        // 300; with padding 30 each cell is 300 - (10 + 30) = 260, and 3 * 260 plus margins of 45
        // + 30 + 45 fills the 900.
        int widthItem = width - (padding / columns + padding);
        // each list row is a horizontal layout holding one cell per column
        LinearLayout grid = (LinearLayout)convertView;
        if (grid == null) {
            grid = new LinearLayout(this.context);
            grid.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int j = 0; j < columns; ++j) {
            View view;
            final int position = columns * pos + j;
            View child = grid.getChildAt(j);
            boolean addView = child == null;
            if (position < visibleProducts.size()) {
                final ProductInfo product = getProduct(position);
                final ProductItemView issueitem;
                if ((child != null) && (child instanceof ProductItemView)) {
                    issueitem = (ProductItemView) child;
                } else {
                    issueitem = (ProductItemView) LayoutInflater.from(context).inflate(R.layout.issue_list_item, null);
                }
                view = issueitem;
                final ImageView cover_thumbnail = (ImageView)ViewFinder.findCachedView(view, R.id.image);
                final View thumbFrame = ViewFinder.findCachedView(view, R.id.issue_thumbnail_frame);
                final TextView title = (TextView)ViewFinder.findCachedView(view, R.id.product_title);
                final TextView description = (TextView)ViewFinder.findCachedView(view, R.id.product_description);
                ViewFinder.findCachedView(view, R.id.download_textview);
                final View badgeFrame = ViewFinder.findCachedView(view, R.id.badge_frame);
                final Button purchaseButton = (Button)ViewFinder.findCachedView(view, R.id.purchase_button);
                final Button downloadButton = (Button)ViewFinder.findCachedView(view, R.id.download_button);
                final Button downloadCancelButton = (Button)ViewFinder.findCachedView(view, R.id.download_cancel_button);
                final Button readButton = (Button)ViewFinder.findCachedView(view, R.id.read_button);
                final FavoriteStarView favStarView = (FavoriteStarView)ViewFinder.findCachedView(view, R.id.favorite_button);
                final ProgressBar downloadProgress = (ProgressBar)ViewFinder.findCachedView(view, R.id.download_progress);
                issueitem.setProduct(product);
                // Progress is set only for states 2 and 3. getProgress is read as a Pair of Longs,
                // second as the maximum and first as the current value, each narrowed to int for
                // the ProgressBar.
                if ((product.state == 2) || (product.state == 3)) {
                    final Pair progress = (Pair)product.getProgress();
                    downloadProgress.setMax(((Long)progress.second).intValue());
                    downloadProgress.setProgress(((Long)progress.first).intValue());
                }
                issueitem.refreshState();
                if (badgeFrame != null) {
                    // The preference key is the product id as a string. A missing key counts as
                    // false and hides the badge.
                    badgeFrame.setVisibility(badgePreferences.getBoolean(String.valueOf(product.id), false) ? View.VISIBLE : View.GONE);
                }
                if (favStarView != null) {
                    if (product.type == 1) {
                        favStarView.setVisibility(View.GONE);
                    } else {
                        // The old listener is detached before setChecked, so rebinding a recycled
                        // star does not fire the previous product's listener. The new listener
                        // casts the adapter's context, which therefore has to be a
                        // BaseReaderActivity.
                        favStarView.setOnCheckedChangeListener(null);
                        favStarView.setChecked(product.favorite);
                        favStarView.setOnCheckedChangeListener(new DownloadSwitchListener(product, badgeFrame, (BaseReaderActivity) this.context));
                    }
                }

                // Listeners are replaced on each bind so a recycled cell never acts on the product
                // it showed before. Each listener also receives the badge frame.
                downloadButton.setOnClickListener(new DownloadClickListener(product, badgeFrame));
                downloadCancelButton.setOnClickListener(new CancelClickListener(product, badgeFrame));
                purchaseButton.setOnClickListener(new PurchaseClickListener(product, badgeFrame));
                readButton.setOnClickListener(new ReadClickListener(product, badgeFrame));
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(product.coverUrl, cover_thumbnail, imageOptions);
                // cover frame height is 1.33 times the inner cell width
                final int height = (int)(1.33F * (1.0F * widthItem - 2.0F * this.context.getResources().getDimension(R.dimen.grid_item_padding)));
                final ViewGroup.LayoutParams thumbFrameLayoutParams = thumbFrame.getLayoutParams();
                thumbFrameLayoutParams.height = height;
                thumbFrame.setLayoutParams(thumbFrameLayoutParams);
                cover_thumbnail.setOnClickListener(new CoverClickListener(product, badgeFrame));
                title.setText(product.title);
                if (description != null) {
                    description.setText(product.description);
                }
                // A newly inflated cell replaces whatever sat at slot j. The old view is removed
                // first so the insert at index j keeps the other cells in order.
                if (view != child) {
                    if (child != null) {
                        grid.removeView(child);
                    }
                    addView = true;
                }
                view.setVisibility(View.VISIBLE);
            } else {// there is no product to display, keep an invisible placeholder
                if (child == null) {
                    child = new View(this.context);
                }
                // A cell left over from a fuller row is hidden rather than removed. It can then be
                // rebound and made visible again when this row is reused for more products.
                child.setVisibility(View.INVISIBLE);
                view = child;
            }
            // Only views not already in the row are added. addView gives a view inflated without a
            // parent default LinearLayout params, which the cast on the next line relies on.
            if (addView) {
                grid.addView(view, j);
            }
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = widthItem;
            // Outer edges get the full padding and inner edges half of it, so the gap between two
            // neighbouring cells is two halves of padding.
            if (j == 0) {
                params.setMargins(padding, 0, padding / 2, 0);
            } else if (j == columns - 1) {
                params.setMargins(padding / 2, 0, padding, 0);
            } else {
                params.setMargins(padding / 2, 0, padding / 2, 0);
            }
            view.setLayoutParams(params);
        }
        return grid;
    }

    /**
     * Used by ProductPreviewAdapter and both filters to build their sets with the same ordering.
     */
    public static Comparator<ProductInfo> getComparator() {
        return comparator;
    }
}
