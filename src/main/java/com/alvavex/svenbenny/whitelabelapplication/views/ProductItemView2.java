/*
 * Base product tile that listens to a ProductInfo and redraws itself from that product's state.
 * setProduct and the attach and detach hooks move this view's listener registration to the current
 * product. Listener callbacks may arrive on any thread, so refreshState, onDownloadProgress and
 * onDownloadStatus wrap each change in a small task Runnable and pass it through runOnUiThread.
 * Those tasks read and write the protected child fields that onFinishInflate fills through
 * ViewFinder's per-view cache.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.ProductDownloadListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import football.tribune.R;

import java.util.List;

/**
 * base view of newsstand or store element
 */
public abstract class ProductItemView2 extends RelativeLayout implements ProductDownloadListener {
    private static final String TAG = ProductItemView2.class.getSimpleName();
    /**
     * Null until setProduct is called; while it is null, refreshState does nothing.
     */
    protected ProductInfo product;
    protected View tapToRead;
    protected Button purchaseButton;
    protected Button downloadButton;
    protected Button readButton;
    protected Button downloadCancelButton;

    protected ImageView image;
    protected TextView downloadTextView;
    protected TextView productTitle;
    protected ProgressBar downloadProgress;

    /**
     * Null when the layout has no favorite_button id; refreshState binds it only when it is
     * present.
     */
    protected FavoriteStarView favoriteButton;
    protected View badgeFrame;

    /**
     * ProductUpdateTask reads and sets this flag: while it is false, the next known-size update
     * jumps straight to its value, then the flag flips to true so later updates animate.
     */
    protected boolean animateDownloadProgress;
    /**
     * Once lockTouches sets this, onInterceptTouchEvent returns true and children stop getting
     * touches; no method here resets it.
     */
    protected boolean touchLocked = false;

    public void setAnimateDownloadProgress(boolean animate) {
        animateDownloadProgress = animate;
    }

    /**
     * A null-tolerant setVisibility that the Show*Task runnables use, so a layout may leave out
     * any optional control.
     */
    static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public ProductItemView2(Context context) {
        this(context, null);
    }

    public ProductItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unregisters from the old product before registering on the new one, so a reused tile stops
     * getting the old product's callbacks; null only unregisters. Nothing is redrawn here, so
     * refreshState must run before the new product appears.
     */
    public void setProduct(ProductInfo product) {
        if (this.product != null) {
            this.product.removeListener(this);
        }
        this.product = product;
        if (this.product != null) {
            this.product.addListener(this);
        }
    }

    public ProductInfo getProduct() {
        return product;
    }

    /**
     * If the current thread is the main looper's thread, the action runs at once; otherwise post
     * queues it on this view, and it runs later in posting order.
     */
    protected final void runOnUiThread(Runnable action) {
        boolean isMainUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMainUiThread) {
            action.run();
        } else {
            post(action);
        }
    }

    /**
     * Returns true only when the service and its library exist, at least one subscription product
     * is available, and the active subscription list is empty. Otherwise it returns false.
     */
    static boolean shouldOfferSubscription() {
        FulfillmentService manager = FulfillmentService.getInstance();
        if (manager == null) {
            return false;
        }

        Library library = manager.library;
        if (library == null) {
            return false;
        }

        List<?> paidProducts = library.getAvailableSubscriptionProducts();
        if (paidProducts == null || paidProducts.isEmpty()) {
            // there are no paid products available for subscription
            return false;
        }

        List<?> activeSubscriptions = library.getActiveSubscriptionProducts();
        if (activeSubscriptions.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Chooses one layout task per state: 0 purchase, 1 or 99 download issue, 2 or 5 downloading, 4
     * read, 3 push received. Any other state changes no controls, but the star is still rebound.
     */
    @Override
    public void refreshState() {
        if (product == null) {
            return;
        }
        switch (product.state) {
            case 0:
                runOnUiThread(new ShowPurchaseTask(this));
                break;

            case 1:
            case 99:
                runOnUiThread(new ShowDownloadIssueTask(this));
                break;

            case 2:
                runOnUiThread(new ShowDownloadingTask(this));
                break;

            case 4:
                runOnUiThread(new ShowReadButtonTask(this));
                break;

            case 5:
                runOnUiThread(new ShowDownloadingTask(this));
                break;

            case 3:
                runOnUiThread(new ShowPushReceivedTask(this));
                break;
        }

        if (favoriteButton != null) {
            runOnUiThread(new BindFavoriteTask(this));
        }
    }

    /**
     * Skipped when the layout has no progress bar, because ProgressUpdateTask dereferences it
     * without a check.
     */
    @Override
    public void onDownloadProgress(long downloaded, long total) {
        if (downloadProgress != null) {
            runOnUiThread(new ProgressUpdateTask(this, total, downloaded));
        }
    }

    /**
     * Progress 0 rescales the bar to max, progress equal to max completes it, and any other value
     * only sets the secondary progress. For example, (0, 200) runs ProgressResetTask with 200, and
     * (120, 200) sets secondary progress 120.
     */
    @Override
    public final void onDownloadStatus(int progress, int max) {
        if (progress == 0) {
            runOnUiThread(new ProgressResetTask(this, max));
        } else if (progress == max) {
            runOnUiThread(new ProgressCompleteTask(this));
        } else {
            runOnUiThread(new SecondaryProgressTask(this, max, progress));
        }
    }

    /**
     * Looks up each child once. ViewFinder keeps its cache in this view's tag, so the tag must
     * stay a SparseArray. In the layout editor the lookup is skipped and the fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            image = (ImageView) ViewFinder.findCachedView(this, R.id.image);
            purchaseButton = (Button) ViewFinder.findCachedView(this, R.id.purchase_button);
            downloadButton = (Button) ViewFinder.findCachedView(this, R.id.download_button);
            readButton = (Button) ViewFinder.findCachedView(this, R.id.read_button);
            downloadCancelButton = (Button) ViewFinder.findCachedView(this, R.id.download_cancel_button);
            favoriteButton = (FavoriteStarView) ViewFinder.findCachedView(this, R.id.favorite_button);
            badgeFrame = ViewFinder.findCachedView(this, R.id.badge_frame);
            downloadProgress = (ProgressBar) ViewFinder.findCachedView(this, R.id.download_progress);
            downloadTextView = (TextView) ViewFinder.findCachedView(this, R.id.download_textview);
            productTitle = (TextView) ViewFinder.findCachedView(this, R.id.product_title);
            tapToRead = ViewFinder.findCachedView(this, R.id.tap_to_read);


            // default not clickable
            purchaseButton.setEnabled(false);
            // The grey, disabled look matches ShowPurchaseTask's no-price case until a state task
            // restyles the button.
            purchaseButton.setBackgroundColor(getResources().getColor(R.color.solid_grey_40));
            purchaseButton.setTextColor(getResources().getColor(R.color.brand_text_color_dimmed));
        }
    }

    public final void lockTouches() {
        touchLocked = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchLocked;
    }

    /**
     * Cancels any pending cover load, clears the image and unregisters from the product, so a
     * detached tile gets no callbacks. onAttachedToWindow registers the same product again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (image != null) {
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageDrawable(null);
        }
        if (product != null) {
            product.removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (product != null) {
            product.addListener(this);
        }
    }
}
