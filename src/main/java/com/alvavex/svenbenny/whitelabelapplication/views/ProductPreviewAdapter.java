/*
 * ViewPager adapter that turns each entry of imagePaths into a centered PreviewImageView. Each
 * image is loaded through ImageLoader with one shared set of options: memory and disk caching and
 * a 250 ms fade-in. Margins and side padding come from the owning ProductPreviewItemView's
 * dimension resources. instantiateItem creates pages when asked and destroyItem only removes them;
 * image loads are cancelled when a PreviewImageView detaches.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;

import football.tribune.R;

import java.util.List;

final class ProductPreviewAdapter extends PagerAdapter {
    final ProductPreviewItemView previewView;
    /**
     * getCount treats null as zero pages. instantiateItem indexes this list by position, so it
     * must be non-null and big enough whenever the count is positive.
     */
    List<String> imagePaths;

    /**
     * Built once in the constructor and reused for every page, so all previews share the same
     * caching and fade.
     */
    private DisplayImageOptions displayOptions;

    public ProductPreviewAdapter(ProductPreviewItemView view) {
        previewView = view;

        // Build the display options used to load the preview images
        Builder builder = new Builder();

        // Every page shares the built options.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(250));

        displayOptions = builder.build();
    }


    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Use the preview image view instead of creating a default one.
        // This will ensure that the application will stop loading images when a view has been detached from the window.
        PreviewImageView imageView = new PreviewImageView(this, container.getContext());
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        imageViewLayoutParams.setMargins(
                previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin),
                0,
                previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin),
                0
        );
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setPadding(
                previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding),
                0,
                previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding),
                0
        );
        // FIT_CENTER keeps the whole preview visible at its aspect ratio inside the padded area.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // Load the image into the view.
        ImageLoader.getInstance().displayImage(imagePaths.get(position), imageView, displayOptions);

        // The added view is also returned as the page key, and isViewFromObject matches the two by
        // identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the page; PreviewImageView's detach hook cancels its load and clears the
        // drawable.
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return null == imagePaths ? 0 : imagePaths.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
