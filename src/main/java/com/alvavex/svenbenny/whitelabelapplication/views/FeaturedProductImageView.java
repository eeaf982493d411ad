/*
 * Shows one product cover, listens to its ProductInfo and mirrors the download state with a
 * progress bar, a pulsing fade on the image and a tap-to-read label. setProductInfo moves the
 * listener registration from the old product to the new one. refreshState and onDownloadProgress
 * post their work with post, so the views change on the UI thread. The centered flag, written by
 * the pager's transformer, and progressStarted, which switches the bar from a direct set to
 * animated updates, are shared by these paths.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.animation.ProgressAnimator;
import com.alvavex.svenbenny.whitelabelapplication.ProductDownloadListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import football.tribune.R;

public class FeaturedProductImageView extends RelativeLayout implements ProductDownloadListener {
    ProductInfo product;
    ProgressBar progressBar;
    View imageView;
    TextView tapToReadView;
    /**
     * Written by FeaturedContentViewPager's transformer and read wherever the tap-to-read label is
     * shown.
     */
    boolean centered;
    /**
     * False until the first known-size progress is set directly. The default state resets it, so
     * the next download starts without animation.
     */
    boolean progressStarted;

    public FeaturedProductImageView(Context context) {
        super(context);
    }

    public FeaturedProductImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProductInfo(final ProductInfo product) {
        if (this.product != null) {
            // Unregistering first stops the old product from driving this view.
            this.product.removeListener(this);
        }

        this.product = product;
        if (this.product != null) {
            this.product.addListener(this);

            // Uses the last known centred flag, because the transformer may not have run yet for
            // this product; a product not in state 3 hides the label.
            if (tapToReadView != null) {
                tapToReadView.setVisibility(centered && product.state == 3 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        // The bar is dereferenced directly, so the layout must contain download_progress.
        progressBar.setIndeterminate(false);

        tapToReadView = (TextView) findViewById(R.id.tap_to_read);
        imageView = findViewById(R.id.image);
    }

  @Override
  public final void onDownloadStatus(final int progress, final int max) {
  }

  @Override
  public final void refreshState() {
      // When the bar is missing nothing is updated, including the label.
      if (progressBar != null) {
          progressBar.setIndeterminate(false);

          post(new Runnable() {
              @Override
              public final void run() {
                // Product is read when the runnable runs, not when it is posted; a view let go of
                // its product by then is left as it is.
                if (product == null) {
                    return;
                }
                // State 2 shows the bar. State 3 shows the label only when centred. State 5 shows
                // the bar and starts a pulse. Any other state stops the pulse, hides the bar while
                // keeping its space, resets progressStarted and hides the label.
                switch (product.state) {
                  case 2:
                    progressBar.setVisibility(View.VISIBLE);
                  break;

                  case 3: {
                      if (tapToReadView != null) {
                          tapToReadView.setVisibility(centered ? View.VISIBLE : View.GONE);
                      }
                    break;
                  }
                  case 5: {
                    progressBar.setVisibility(View.VISIBLE);
                      if (imageView != null) {
                          Animation anim = imageView.getAnimation();
                          // A pulse already running is kept, so repeated refreshes do not restart
                          // it.
                          if (anim == null) {
                              // Alpha goes from 1 to 0.33 over 1000 ms and reverses forever, so
                              // one full cycle takes 2 seconds.
                              AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.33f);
                              fadeAnimation.setDuration(1000);
                              fadeAnimation.setRepeatCount(Animation.INFINITE);
                              fadeAnimation.setRepeatMode(Animation.REVERSE);
                              imageView.startAnimation(fadeAnimation);
                          }
                      }

                  } break;

                  default:
                      // stop the pulsing animation
                      if (imageView != null) {
                        Animation anim = imageView.getAnimation();
                          if (anim != null) {
                            anim.cancel();
                          }
                        // Clearing the reference makes getAnimation return null, so a later state
                        // can start a fresh pulse.
                        imageView.setAnimation(null);
                      }

                      progressBar.setVisibility(View.INVISIBLE);
                      progressStarted = false;

                      if (tapToReadView != null) {
                        tapToReadView.setVisibility(View.GONE);
                      }
                  break;
              }
              }
          });
      }
  }

  @Override
  public final void onDownloadProgress(final long bytesLoaded, final long fileSize) {
      if (progressBar != null) {
          post(new Runnable() {
              @Override
              public final void run() {
                  // A size of zero or less leaves the bar as it is and pulses the image instead.
                  if (fileSize <= 0) {
                      if (imageView != null) {
                          Animation anim = imageView.getAnimation();
                          if (anim == null) {
                              AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.33f);
                              fadeAnimation.setDuration(1000);
                              fadeAnimation.setRepeatCount(Animation.INFINITE);
                              fadeAnimation.setRepeatMode(Animation.REVERSE);
                              imageView.startAnimation(fadeAnimation);
                          }
                      }
                  } else {
                      // With a known size, any pulse is stopped before the bar shows the real
                      // amount.
                      if (imageView != null) {
                          // stop the pulsing animation
                          Animation anim = imageView.getAnimation();
                          if (anim != null) {
                            anim.cancel();
                          }
                        imageView.setAnimation(null);
                      }

                      progressBar.setMax(((int) fileSize));
                      if (bytesLoaded <= 0) {
                        // When nothing has loaded yet, the bar first shows empty, since the value
                        // shown is bytesLoaded.
                        progressBar.setProgress(0);
                      }
                      // The first value is set directly and later ones animate over 500 ms. For
                      // example, size 1000 with 400 loaded animates the bar to 400.
                      if (progressStarted == false) {
                        progressBar.setProgress((int) bytesLoaded);
                        progressStarted = true;
                      } else {
                          // animate to the current value
                          ProgressAnimator.create(progressBar, (int) bytesLoaded, 500L).start();
                      }
                  }
              }
          });
      }
  }
}
