/*
 * Pages a ViewPager through a list of image URLs for one product. Each page is an inflated
 * FeaturedProductImageView that gets the current product and the shared click listener, and its
 * image loads asynchronously. The public fields are set by the caller before pages are built, and
 * removing a page cancels its pending image load.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedProductImageView;

import football.tribune.R;

import java.util.List;

public final class ProductPagerAdapter extends PagerAdapter {

    /**
     * A null list means zero pages.
     */
    public List<String> imageUrls;
    public ProductInfo product;

    public View.OnClickListener clickListener;

    private final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    public ProductPagerAdapter() {
        super();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(250));
        options = builder.build();
    }

    @Override
    public final int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // With no container, nothing is inflated and null is returned as the page object.
        if (container == null) { return null; }

        // Inflated with attachToRoot false and then added explicitly, so the view returned here is
        // the page root.
        final FeaturedProductImageView view =
                (FeaturedProductImageView) LayoutInflater
                        .from(container.getContext())
                        .inflate(R.layout.product_image, container, false);

        view.setProductInfo(product);

        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Every page shares one click listener; whatever value is set when a page is built is the
        // one it keeps.
        imageView.setOnClickListener(clickListener);

        String imageUrl = imageUrls.get(position);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
        container.addView(view);

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cancelling the display task stops an in-flight load from writing into a view that is no
        // longer in the pager.
        if (FeaturedProductImageView.class.isInstance(object)) {
            ImageView iv = (ImageView) ((FeaturedProductImageView) object).findViewById(R.id.image);
            if (iv != null) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(iv);
            }
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild all pages on a data change, so new URLs or a new
        // product take effect.
        return POSITION_NONE;
    }
}
