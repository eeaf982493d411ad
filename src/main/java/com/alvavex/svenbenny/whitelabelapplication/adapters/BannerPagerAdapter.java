/*
 * Supplies a ViewPager with one full-size ImageView per Banner. Each page's image is loaded
 * asynchronously. When it arrives, a shared listener scales it to the screen and, if the page sits
 * inside a BannerViewPager, sets the pager's height to the scaled image height. Tapping a page
 * hands its parsed link to a BannerClickListener.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;

import java.util.List;

public final class BannerPagerAdapter extends PagerAdapter {

    private List<Banner> banners;

    private com.nostra13.universalimageloader.core.DisplayImageOptions options;

    // Scales the loaded banner to the screen and resizes the pager to fit
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
        // Example: on a 1080x1920 screen, a 960x300 bitmap gets scale 1920 / 960 = 2.0 and a pager
        // height of 600. Using the larger screen side gives the same scale in either orientation.
        @Override
        public final void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
            Context context = imageView.getContext();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final float scale = (float) Math.max(metrics.heightPixels, metrics.widthPixels) / loadedImage.getWidth();
            final Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            ((ImageView) imageView).setImageMatrix(scaleMatrix);

            ViewParent parent = imageView.getParent();
            // Only a BannerViewPager parent is resized; any other parent keeps its height.
            if (parent != null && BannerViewPager.class.isInstance(parent)) {
                final BannerViewPager pager = (BannerViewPager) parent;
                pager.setHeight((int) (scale * loadedImage.getHeight()));
            }
        }
    };

    public BannerPagerAdapter(List<Banner> banners) {
        this.banners = banners;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        options = builder.build();
    }

    @Override
    public final int getCount() {
        // A null banner list is treated as having no pages.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final Banner banner = banners.get(position);
        final String clickUrl = banner.getLink();
        final String imageUrl = banner.getImage();
        // A banner without a link passes a null Uri to its click listener.
        final Uri linkUri = clickUrl != null ? Uri.parse(clickUrl) : null;
        final Context context = container.getContext();
        final ImageView bannerView = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bannerView.setLayoutParams(lp);
        // MATRIX scale type is required for the matrix set after loading to take effect.
        bannerView.setScaleType(ImageView.ScaleType.MATRIX);
        bannerView.setOnClickListener(new BannerClickListener(this, linkUri));
        container.addView(bannerView);
        // Wrapping the view in ImageViewAware routes completion to the shared listener; no
        // progress listener is given.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(bannerView), options, listener, null);
        return bannerView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
        return POSITION_NONE;
    }
}
