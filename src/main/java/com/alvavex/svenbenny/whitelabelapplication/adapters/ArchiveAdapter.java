/*
 * Binds a list of ProductInfo items to archive grid cells. Each cell is a ProductItemView whose
 * child views come from ViewFinder's cache. Every control is hidden, the cover is loaded with
 * shared placeholder options, and the cover height is sized from the grid width before the item
 * view refreshes its own state.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.ViewFinder;

import football.tribune.R;

import java.util.List;

public final class ArchiveAdapter extends ArrayAdapter<ProductInfo> {

    /**
     * Built once per adapter and shared by every cell's cover load.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions options;

    public ArchiveAdapter(Context context, int resource, List<ProductInfo> objects) {
        super(context, 0, objects);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // The same thumbnail drawable stands in for a missing URL, a failed load and a load in
        // progress.
        builder.showImageForEmptyUri(R.drawable.issue_cover_thumbnail);
        builder.showImageOnFail(R.drawable.issue_cover_thumbnail);
        builder.showImageOnLoading(R.drawable.issue_cover_thumbnail);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // Loaded covers fade in over 250 ms.
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(250));
        options = builder.build();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ProductInfo item = getItem(position);
        // A recycled view is reused only if it is a ProductItemView; otherwise a new cell is
        // inflated with no parent.
        final ProductItemView itemView =
                (convertView != null && convertView instanceof ProductItemView) ?
                        (ProductItemView) convertView :
                        (ProductItemView) LayoutInflater
                                .from(getContext())
                                .inflate(R.layout.issue_list_item, null);

        ImageView coverImage = (ImageView) ViewFinder.findCachedView(itemView, R.id.image);
        TextView productTitle = (TextView) ViewFinder.findCachedView(itemView, R.id.product_title);
        TextView productDescription = (TextView) ViewFinder.findCachedView(itemView, R.id.product_description);
        View purchaseButton = ViewFinder.findCachedView(itemView, R.id.purchase_button);
        View downloadButton = ViewFinder.findCachedView(itemView, R.id.download_button);
        View downloadCancelButton = ViewFinder.findCachedView(itemView, R.id.download_cancel_button);
        View readButton = ViewFinder.findCachedView(itemView, R.id.read_button);
        View newBadge = ViewFinder.findCachedView(itemView, R.id.badge_frame);
        View tapToReadFrame = ViewFinder.findCachedView(itemView, R.id.tap_to_read);
        View favoriteButton = ViewFinder.findCachedView(itemView, R.id.favorite_button);
        // Hiding everything first stops a recycled cell from keeping the previous item's buttons
        // and badges; refreshState runs last, after text and image are set.
        purchaseButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        downloadCancelButton.setVisibility(View.GONE);
        readButton.setVisibility(View.GONE);
        newBadge.setVisibility(View.GONE);
        tapToReadFrame.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.coverUrl, coverImage, options);

        float padding = getContext().getResources().getDimension(R.dimen.grid_item_padding);
        int numItems = getContext().getResources().getInteger(R.integer.library_grid_items);
        // Example: a 900 px wide parent with 3 items per row and 10 px padding gives width 300 and
        // height (300 - 20) * 1.33 = 372.4, truncated to 372.
        int width = 0;
        if (parent != null) {
            // Integer division, so any remainder of the parent width is discarded.
            width = parent.getWidth() / numItems;
        }
        int height = (int) ((width - (2.0f * padding)) * 1.33f);

        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        lp.height = height;
        coverImage.setLayoutParams(lp);
        productTitle.setText(item.title);
        // The description view is optional in the inflated layout, so it is set only when present.
        if (productDescription != null) {
            productDescription.setText(item.description);
        }

        itemView.refreshState();

        return itemView;
    }
}
