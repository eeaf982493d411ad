package com.alvavex.svenbenny.whitelabelapplication;

import android.text.TextUtils;

import com.alvavex.svenbenny.applib.reactive.SchedulerTransformer;
import com.alvavex.svenbenny.applib.services.FavoriteQuery;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.ImageUrlBuilder;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ProductManager$6$1 implements Runnable {
    final ProductManager$6 callback;
    final List issues;

    ProductManager$6$1(final ProductManager$6 callback, final List issues) {
        this.callback = callback;
        this.issues = issues;
    }

    @Override
    public final void run() {
        // Results that arrive after the service has disconnected, or once the context is gone, are
        // dropped.
        if (this.callback.manager.reloadPending && this.callback.manager.context != null) {
            final Library library = this.callback.manager.servicePlus.service.library;
            if (library == null) {
                DebugLog.error(ProductManager.TAG, "Library is null when receiving issues from backend");
            } else {
                final List<Long> entitlements = library.getEntitlements();
                final ArrayList list = new ArrayList<ProductInfo>(this.issues.size());
                for (final ServicePlusIssue servicePlusIssue : (List<ServicePlusIssue>) this.issues) {
                    final ProductInfo productInfo = new ProductInfo(this.callback.manager.context);
                    productInfo.title = servicePlusIssue.getTitle();
                    productInfo.description = servicePlusIssue.getDescription();
                    // With storeType 0, an issue that has an identifier for store 1 or store 2 is
                    // marked as a subscription API product.
                    if (WhiteLabelManager.getInstance().storeType == 0 && (servicePlusIssue.getProductIdentifier(WhiteLabelManager.storeName(
                            2)) != null || servicePlusIssue.getProductIdentifier(
                            WhiteLabelManager.storeName(1)) != null)) {
                        productInfo.subscriptionApiProduct = true;
                    }
                    productInfo.productIdentifier = servicePlusIssue.getProductIdentifier(
                            WhiteLabelManager.storeName(WhiteLabelManager.getInstance().storeType));
                    productInfo.id = servicePlusIssue.getId();
                    // The favorite flag is looked up asynchronously.
                    final rx.Observable favoriteQuery = rx.Observable.defer(FavoriteQuery.create(FavoritesService.getInstance(),
                            Long.toString(productInfo.id)));
                    favoriteQuery.compose(SchedulerTransformer.get()).subscribe((rx.functions.Action1<Boolean>) isFavorite -> {
                        ProductInfo.access$1800(productInfo, isFavorite);
                    });
                    // The stored state is loaded before the type and entitlement are set, so those
                    // fields override whatever was loaded.
                    productInfo.loadState();
                    productInfo.type = 0;
                    productInfo.entitled = servicePlusIssue.isEntitled();
                    productInfo.mibId = servicePlusIssue.getMibId();
                    productInfo.contentUrl = servicePlusIssue.getContentUrl();
                    productInfo.displayInIssuesGrid = true;
                    productInfo.imageUrls = new ArrayList<String>();
                    final FulfillmentService instance = FulfillmentService.getInstance();
                    // The cover URL and issue directory are set only when the fulfillment service
                    // exists and its config is loaded; otherwise they stay unset.
                    if (instance != null && instance.configLoaded) {
                        productInfo.coverUrl = ImageUrlBuilder.build(instance.appConfig.getIssueImageUrlTemplate(), productInfo.id,
                                false);
                        productInfo.issueDirectory = instance.issuesDirectory + String.valueOf(productInfo.id);
                    }
                    if (servicePlusIssue.getPreviewImages() != null) {
                        productInfo.imageUrls.addAll(servicePlusIssue.getPreviewImages());
                    }
                    if (servicePlusIssue.getReleaseDate() != null) {
                        try {
                            // The release date is expected in UTC "Z" form. A date that cannot be
                            // parsed leaves releaseDate unset and the issue is still added.
                            productInfo.releaseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                                    Locale.getDefault()).parse(servicePlusIssue.getReleaseDate());
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // An entitlement in the library marks the issue as entitled, even when the
                    // backend flag was false.
                    if (entitlements != null && entitlements.contains(productInfo.id)) {
                        productInfo.setEntitled(true);
                    }
                    ProductManager.access$2100(this.callback.manager, productInfo);
                    this.callback.manager.products.addProduct(productInfo);
                    // Issues without a store identifier are not queried for details. Entitled ones
                    // stay in the grid and unentitled ones are hidden.
                    if (TextUtils.isEmpty(productInfo.productIdentifier)) {
                        if (productInfo.entitled) {
                            continue;
                        }
                        productInfo.displayInIssuesGrid = false;
                    } else {
                        list.add(productInfo);
                    }
                }
                // Store details are requested only for issues that have a product identifier; the
                // listeners are then told about the changed products.
                WhiteLabelManager.getInstance().queryProductDetails(list, new ProductManager$6$1$1(this));
                this.callback.manager.products.notifyProductsChanged();
            }
        }
    }
}
