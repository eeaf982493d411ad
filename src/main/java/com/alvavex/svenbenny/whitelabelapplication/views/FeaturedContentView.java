/*
 * Shows one featured product: a preview pager holding the cover and the extra images, plus a
 * title, a scrollable description, a subscribe button and a cancel group. It also wires the
 * inherited download, cancel, purchase and read buttons to listeners built from the current
 * product. Listeners are bound whenever a non-null product exists, either at inflation or in
 * setProduct. refreshState runs the parent refresh, then through runOnUiThread reuses or creates
 * the pager adapter and updates the subviews from the product's fields. Download progress is
 * written to a progress bar.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.CancelClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductDownloadListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ReadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.SubscribeClickListener;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPagerAdapter;

import football.tribune.R;

import java.util.ArrayList;

public class FeaturedContentView extends ProductItemView2 implements ProductDownloadListener {

  /**
   * Found in onFinishInflate; refreshState dereferences it, so it relies on inflation having set
   * it.
   */
  FeaturedContentViewPager previewPager;

  Button subscribeButton;

  /**
   * Attached to this view in bindClickListeners and to every adapter that refreshState creates.
   */
  View.OnClickListener subscribeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
    }
  };

  public FeaturedContentView(Context context) {
    this(context, null);
  }

  public FeaturedContentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FeaturedContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    if (isInEditMode()) {
      // In the layout editor the lookups are skipped, so previewPager and subscribeButton stay
      // null.
      return;
    }

    subscribeButton = (Button) findViewById(R.id.subscribe_button);

    // product can be null here!
    if (product != null) {
      bindClickListeners();
    }

    previewPager = (FeaturedContentViewPager) findViewById(R.id.featured_content_previews);
    previewPager.setOffscreenPageLimit(2);
  }

  /**
   * Attaches onClickListener
   * The product object must not be null !!!!
   */
  private void bindClickListeners() {
    // Each call builds new listeners, replacing the old ones, so after setProduct every button
    // acts on the new product; any button may be absent from the layout.
    this.setOnClickListener(subscribeClickListener);
    if (this.downloadButton != null) {
      downloadButton.setOnClickListener(new DownloadClickListener(product, badgeFrame));
    }
    if (this.downloadCancelButton != null) {
      this.downloadCancelButton.setOnClickListener(new CancelClickListener(product, badgeFrame));
    }
    if (this.purchaseButton != null) {
      this.purchaseButton.setOnClickListener(new PurchaseClickListener(product, badgeFrame));
    }
    if (this.readButton != null) {
      this.readButton.setOnClickListener(new ReadClickListener(product, badgeFrame));
    }
  }

  @Override
  public void setProduct(final ProductInfo newProduct) {
    // The parent runs first so that product holds newProduct before the listeners are rebuilt.
    super.setProduct(newProduct);
    if (product != null) {
      bindClickListeners();
    }
  }

  @Override
  public final void refreshState() {
    super.refreshState();

    if (product != null) {
      // The runnable reads product when it runs, not when it is posted.
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          ProductPagerAdapter adapter = (ProductPagerAdapter) previewPager.getAdapter();
          // An existing adapter is reused; only a newly created one gets the subscribe listener.
          if (adapter == null) {
            adapter = new ProductPagerAdapter();
            adapter.clickListener = subscribeClickListener;
          }

          adapter.product = product;
          if (adapter.product != null) {
            // The list is rebuilt with the cover first, then the product's images. For example,
            // cover c and images [a, b] give [c, a, b], which is three pages.
            if (adapter.imageUrls == null) {
              adapter.imageUrls = new ArrayList<>();
            } else {
              adapter.imageUrls.clear();
            }
            adapter.imageUrls.add(adapter.product.coverUrl);
            if (adapter.product.imageUrls != null) {
              adapter.imageUrls.addAll(adapter.product.imageUrls);
            }
            adapter.notifyDataSetChanged();
          }
          previewPager.setAdapter(adapter);

          // The title view is used without a null check, unlike the description below.
          TextView view = (TextView) findViewById(R.id.product_title);
          view.setText(product.title);

          view = (TextView) findViewById(R.id.product_description);
          if (view != null) {
            view.setText(product.description);
            view.setMovementMethod(new ScrollingMovementMethod());

            // Fix for scrolling within scrollviews fighting against the viewpager
            view.setOnTouchListener(new OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                  previewPager.requestDisallowInterceptTouchEvent(false);
                  if (v != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                  }
                } else {
                  previewPager.requestDisallowInterceptTouchEvent(true);
                  if (v != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                  }
                }
                return v.onTouchEvent(event);
              }
            });
          }

          if (subscribeButton != null) {
            // When a subscription is offered, the button is shown and bound to a listener for this
            // product; otherwise it is removed from the layout.
            if (shouldOfferSubscription()) {
              subscribeButton.setVisibility(View.VISIBLE);
              subscribeButton.setOnClickListener(new SubscribeClickListener(product, badgeFrame));
            } else {
              subscribeButton.setVisibility(View.GONE);
            }
          }

          // States 2 and 3 show the cancel group, and every other state hides it.
          switch (product.state) {
            case 2:
            case 3: {
              findViewById(R.id.download_cancel_group).setVisibility(View.VISIBLE);
            } break;

            default: {
              findViewById(R.id.download_cancel_group).setVisibility(View.GONE);
            } break;
          }
        }
      });
    }
  }

  @Override
  public final void onDownloadProgress(final long bytesLoaded, final long fileSize) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.product_download_progress);
        // Layouts without this bar ignore progress updates.
        if (progressBar == null) {
          return;
        }

        // The maximum is the file size, so the filled fraction is loaded over size.
        progressBar.setMax((int) fileSize);
        // Progress is shown as bytesLoaded. For example, size 1000 with 250 loaded sets 250.
        progressBar.setProgress((int) bytesLoaded);
      }
    });
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }
}
