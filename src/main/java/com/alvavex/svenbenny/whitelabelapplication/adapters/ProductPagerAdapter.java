package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.be;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedProductImageView;

import football.tribune.R;

import java.util.List;

public final class ProductPagerAdapter extends be {

    public List<String> imageUrls;
    public ProductInfo product;

    public View.OnClickListener clickListener;

    private final com.d.a.b.d_2 options;

    public ProductPagerAdapter() {
        super();
        com.d.a.b.e_2 builder = new com.d.a.b.e_2();
        builder.h = true;
        builder.i = true;
        builder.q = new com.d.a.b.c.b_2(250);
        options = builder.a();
    }

    @Override
    public final int b() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public final Object a(ViewGroup container, int position) {
        // Returns null with no container, without inflating.
        if (container == null) { return null; }

        final FeaturedProductImageView view =
                (FeaturedProductImageView) LayoutInflater
                        .from(container.getContext())
                        .inflate(R.layout.product_image, container, false);

        view.setProductInfo(product);

        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setOnClickListener(clickListener);

        // Each page uses the same product; only the image url changes.
        String imageUrl = imageUrls.get(position);
        com.d.a.b.f_2.a().a(imageUrl, imageView, options);
        container.addView(view);

        return view;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (FeaturedProductImageView.class.isInstance(object)) {
            ImageView iv = (ImageView) ((FeaturedProductImageView) object).findViewById(R.id.image);
            if (iv != null) {
                // Passes the removed page's image view to the image loader so a stale load doesn't
                // fill a recycled view.
                com.d.a.b.f_2.a().a(iv);
            }
        }
    }

    @Override
    public final boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public final int a(Object object) {
        // -2 forces all pages to rebuild when the urls or product change.
        return -2;
    }
}
