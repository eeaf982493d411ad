/*
 * Keeps one shared store of issue and subscription products in step with three bound services
 * (fulfillment, download and favorites) and with EventBus events. When the fulfillment service
 * connects and the app config is loaded, initializeLibrary loads the library. libraryListener then
 * updates the badge flags, removes expired downloads and requests issues in chunks and
 * subscriptions. The resulting callbacks build ProductInfo objects on a single-thread executor,
 * ask the billing side for store details and refresh the store. The download connection reconciles
 * product states with running downloads, and startDownload and cancelDownload drive those
 * downloads, with getDownloadUrl as their shared key. The paths share the nullable service
 * references and the reloadPending flag, and many of them dereference servicePlus without a check.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.reactive.SchedulerTransformer;
import com.alvavex.svenbenny.applib.services.FavoriteQuery;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.serviceplus.AppConfigListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.IdList;
import com.alvavex.svenbenny.serviceplus.ImageUrlBuilder;
import com.alvavex.svenbenny.serviceplus.ListSubscriber;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.services.download.DownloadManager2;
import com.alvavex.svenbenny.mibkit.services.download.IssueDownloadTask;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.LibraryListener;
import com.alvavex.svenbenny.serviceplus.ListCallback;
import com.alvavex.svenbenny.serviceplus.SubscriptionListener;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveBadgeEvent;

import de.greenrobot.event.EventBus;

import football.tribune.R;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * Singleton that keeps the product store in step with the bound download, fulfillment and favorites
 * services and with bus events. Most members assume the matching service is connected before use.
 */
public class ProductManager {

    static final String TAG = ProductManager.class.getSimpleName();

    /**
     * True while the download service is connected. It is set once the notifier is in place, just
     * before every product's download state is reconciled.
     */
    boolean serviceBound;

    /**
     * True between the favorites service connecting and disconnecting; serviceMessenger is
     * non-null over the same span.
     */
    boolean favoritesServiceBound;

    /**
     * True while the fulfillment service is bound; libraryListener ignores any library that
     * arrives while it is false.
     */
    boolean fulfillmentServiceBound;

    /**
     * Set when the fulfillment service connects and cleared when it disconnects; the loaders check
     * it before they apply results.
     */
    boolean reloadPending;

    /**
     * Messenger to the favorites service. It is null until that service connects and after it
     * disconnects; removeExpiredProducts sends its remove message through it.
     */
    public Messenger serviceMessenger;

    /**
     * Receives replies from the favorites service; the handler holds this manager.
     */
    final Messenger incomingMessenger = new Messenger(new LibraryHandler(this));

    /**
     * Used for preferences, toasts and new ProductInfo objects. The event handlers and
     * libraryListener dereference it without a check, so it must be set before they run.
     */
    Context context;

    /**
     * Binder of the fulfillment service, null before it connects and after it disconnects. Many
     * paths reach servicePlus.service directly and therefore need this connection.
     */
    FulfillmentBinder servicePlus;

    /**
     * Binder of the download service, null when that service is not connected. Without it,
     * updateDownloadState falls back to checking the files on disk.
     */
    DownloadManager2 downloadManager;

    /**
     * Notifier held by the download service, read back from downloadManager.getListener() when the
     * service connects. startDownload registers each download in its downloads map.
     */
    DownloadNotifier downloadTracker;

    /**
     * Receives the issue list collected from libraryListener's chunked requests and turns it into
     * type 0 products on the executor.
     */
    final ListCallback loadCallback;

    /**
     * Used only on store type 2 with billing available: it removes the subscriptions that billing
     * cannot confirm as owned.
     */
    final SubscriptionListener expiryCallback;

    /**
     * Turns the fetched subscriptions into products; its failure branch does nothing.
     */
    final SubscriptionListener refreshCallback;

    /** Filterable store of all known products. */
    public final IssueStore products;

    /**
     * Called when the library has been loaded/fetched.
     */
    final LibraryListener libraryListener = new LibraryListener() {

        // Refresh sequence for a newly arrived library: badge flags, expired downloads, chunked
        // issue requests, subscription requests, then the ownership check.
        @Override
        public void onLibrary(final Library library) {
            // Runs only while the fulfillment service is bound and a library arrived; a null
            // library skips every step below, including the subscription refreshes.
            if (fulfillmentServiceBound && library != null) {
                // Per-issue badge flags, keyed by the issue id as text. An id with no entry reads
                // as true, so it counts as new.
                final SharedPreferences sharedPreferences = context.getSharedPreferences("Badge New", 0);
                final SharedPreferences.Editor edit = sharedPreferences.edit();
                final SharedPreferences sharedPreferences2 = context.getSharedPreferences("firstStart", 0);
                final int defaultBadgeLimit = 5;
                int badgeLimit;
                // The very first call flips firstStart to false with commit, which writes
                // synchronously, so only this one run uses a limit of 1.
                if (sharedPreferences2.getBoolean("firstStart", true)) {
                    sharedPreferences2.edit().putBoolean("firstStart", false).commit();
                    badgeLimit = 1;
                } else {
                    badgeLimit = defaultBadgeLimit;
                }
                int badgeCount = 0;
                // Issues still marked as new keep the badge, at most one on the first start and five afterwards.
                for (final Long issueId : library.getAvailableIssues()) {
                    // Only ids still flagged as new are touched, and ids already false stay false
                    // without being counted. Example: after the first start with 8 new ids, the
                    // first five in library order stay true, the other three are set false, and
                    // Badge Count becomes 5.
                    if (sharedPreferences.getBoolean(String.valueOf(issueId), true)) {
                        if (badgeCount < badgeLimit) {
                            ++badgeCount;
                            edit.putBoolean(String.valueOf(String.valueOf(issueId)), true);
                        } else {
                            edit.putBoolean(String.valueOf(String.valueOf(issueId)), false);
                        }
                    }
                }
                // Badge Count is overwritten with the number kept, not added to; RemoveBadgeEvent
                // later decrements it.
                edit.putInt("Badge Count", badgeCount);
                edit.commit();
                // This step uses the passed library, while the requests below read
                // service.library, the library held by the fulfillment service.
                removeExpiredProducts(library);
                final FulfillmentService service = servicePlus.service;
                if (service.library != null) {
                    final List<Long> availableIssues = service.library.getAvailableIssues();
                    if (availableIssues.size() != 0) {
                        // Request the issues in chunks of at most maxRequestSize ids and combine the results.
                        final ArrayList<List<Long>> list = new ArrayList<List<Long>>();
                        // Example: 25 ids with maxRequestSize 10 give the sublists [0,10), [10,20)
                        // and [20,25); the min keeps the last chunk inside the list.
                        for (int i = 0; i < availableIssues.size(); i += service.maxRequestSize) {
                            list.add(availableIssues.subList(i,
                                    i + Math.min(service.maxRequestSize, availableIssues.size() - i)));
                        }
                        // The first chunk's request starts the chain and each later chunk's
                        // request is merged in, so the results of all chunks arrive in one
                        // interleaved stream.
                        rx.Observable combined = service.backend.getIssues(new IdList(service, (Collection) list.get(0)));
                        for (int j = 1; j < list.size(); ++j) {
                            final IdList idList = new IdList(service, (Collection) list.get(j));
                            combined = rx.Observable.merge(combined, service.backend.getIssues(
                                    new IdList(service, idList)));
                        }
                        rx.Observable scheduled = combined;
                        // Presized list that the ListSubscriber collects into; it is handed to the
                        // subscriber together with loadCallback.
                        final ArrayList issues = new ArrayList(availableIssues.size());
                        // The network calls run on the io scheduler, and the subscriber is called
                        // on the Android main thread.
                        scheduled = scheduled.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                        scheduled.subscribe(new ListSubscriber(service, loadCallback, issues));
                    }
                }
                // Subscription products are fetched only when the library offers some; otherwise
                // refreshCallback.onFailure runs, and it does nothing.
                if (service.library == null) {
                    refreshCallback.onFailure();
                } else if (service.library.getAvailableSubscriptionProducts().isEmpty()) {
                    refreshCallback.onFailure();
                } else {
                    service.fetchSubscriptions(service.library.getAvailableSubscriptionProducts(), refreshCallback);
                }
                // The ownership check runs only with billing available and store type 2. The early
                // returns just end the listener, since nothing follows them.
                if (WhiteLabelManager.getInstance().isBillingAvailable() && WhiteLabelManager.getInstance().storeType == 2) {
                    if (service.library == null) {
                        expiryCallback.onFailure();
                        return;
                    }
                    if (service.library.getActiveSubscriptionProducts().isEmpty()) {
                        expiryCallback.onFailure();
                        return;
                    }
                    service.fetchSubscriptions(service.library.getActiveSubscriptionProducts(), expiryCallback);
                }
            }
        }
    };

    /**
     * Private, so the only way in is getInstance. Registering with the default EventBus here lets
     * the onEvent handlers receive events from the first getInstance call on.
     */
    private ProductManager() {
        EventBus.getDefault().register(this);

        products = new IssueStore();

        progressCallbacks = new LongSparseArray<>();

        // Every callback below queues its work on this single thread, so building products from
        // issues and from subscriptions never overlaps and runs in submission order.
        executor = Executors.newSingleThreadExecutor();

        loadCallback = new ListCallback() {
            @Override
            public void onResult(final List issues) {
                // The issues are turned into products on the executor instead of the calling thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Results are dropped if the fulfillment service has disconnected since
                        // the request (reloadPending false) or if no context is set.
                        if (reloadPending && context != null) {
                            final Library library = servicePlus.service.library;
                            if (library == null) {
                                DebugLog.error(TAG, "Library is null when receiving issues from backend");
                            } else {
                                // Ids the library lists as entitlements. A product whose id is
                                // here is set entitled even if the issue itself reports otherwise.
                                final List<Long> entitlements = library.getEntitlements();
                                // Collects only the products that have a store identifier; these
                                // are what queryProductDetails is asked about.
                                final ArrayList list = new ArrayList<ProductInfo>(issues.size());
                                for (final ServicePlusIssue servicePlusIssue : (List<ServicePlusIssue>) issues) {
                                    final ProductInfo productInfo = new ProductInfo(context);
                                    productInfo.title = servicePlusIssue.getTitle();
                                    productInfo.description = servicePlusIssue.getDescription();
                                    // With store type 0, an issue that also carries an identifier
                                    // for store 1 or store 2 is marked as a subscription-API
                                    // product.
                                    if (WhiteLabelManager.getInstance().storeType == 0 && (servicePlusIssue.getProductIdentifier(WhiteLabelManager.storeName(
                                            2)) != null || servicePlusIssue.getProductIdentifier(
                                            WhiteLabelManager.storeName(1)) != null)) {
                                        productInfo.subscriptionApiProduct = true;
                                    }
                                    // The identifier for the current store type. It may be empty,
                                    // and that decides grid visibility below.
                                    productInfo.productIdentifier = servicePlusIssue.getProductIdentifier(
                                            WhiteLabelManager.storeName(WhiteLabelManager.getInstance().storeType));
                                    productInfo.id = servicePlusIssue.getId();
                                    // The favorite flag is looked up asynchronously.
                                    final rx.Observable favoriteQuery = rx.Observable.defer(FavoriteQuery.create(FavoritesService.getInstance(),
                                            Long.toString(productInfo.id)));
                                    // The flag is set on the product whenever the query emits,
                                    // which may be after the product has been added to the store.
                                    favoriteQuery.compose(SchedulerTransformer.get()).subscribe(new rx.functions.Action1<Boolean>() {
                                        @Override
                                        public void call(final Boolean isFavorite) {
                                            productInfo.setFavorite(isFavorite);
                                        }
                                    });
                                    productInfo.loadState();
                                    productInfo.type = 0;
                                    productInfo.entitled = servicePlusIssue.isEntitled();
                                    productInfo.mibId = servicePlusIssue.getMibId();
                                    productInfo.contentUrl = servicePlusIssue.getContentUrl();
                                    productInfo.displayInIssuesGrid = true;
                                    productInfo.imageUrls = new ArrayList<String>();
                                    final FulfillmentService instance = FulfillmentService.getInstance();
                                    // Cover URL and issue directory need the app config. Without
                                    // it they keep what the constructor gave them, and a product
                                    // whose directory is still null has its state left alone by
                                    // updateDownloadState.
                                    if (instance != null && instance.configLoaded) {
                                        productInfo.coverUrl = ImageUrlBuilder.build(instance.appConfig.getIssueImageUrlTemplate(), productInfo.id,
                                                false);
                                        productInfo.issueDirectory = instance.issuesDirectory + String.valueOf(productInfo.id);
                                    }
                                    if (servicePlusIssue.getPreviewImages() != null) {
                                        productInfo.imageUrls.addAll(servicePlusIssue.getPreviewImages());
                                    }
                                    // Release dates are read as UTC in the pattern
                                    // yyyy-MM-dd'T'HH:mm:ss'Z'. A string that does not parse
                                    // leaves releaseDate unchanged and only prints the stack
                                    // trace.
                                    if (servicePlusIssue.getReleaseDate() != null) {
                                        try {
                                            final DateFormat releaseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                                            releaseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            productInfo.releaseDate = releaseFormat.parse(servicePlusIssue.getReleaseDate());
                                        } catch (ParseException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    if (entitlements != null && entitlements.contains(productInfo.id)) {
                                        productInfo.setEntitled(true);
                                    }
                                    // The download state is corrected before the product goes into
                                    // the store.
                                    updateDownloadState(productInfo);
                                    products.addProduct(productInfo);
                                    // Without a store identifier, an entitled issue stays in the
                                    // grid and an unentitled one is hidden; neither is sent to the
                                    // details query.
                                    if (TextUtils.isEmpty(productInfo.productIdentifier)) {
                                        if (productInfo.entitled) {
                                            continue;
                                        }
                                        productInfo.displayInIssuesGrid = false;
                                    } else {
                                        list.add(productInfo);
                                    }
                                }
                                // Asks the billing side for store details of the collected
                                // products. The listener treats response code 1 as success and
                                // walks the whole store, not only this batch.
                                WhiteLabelManager.getInstance().queryProductDetails(list, new ProductDetailsListener() {
                                    @Override
                                    public final void onResult(final int responseCode, final LongSparseArray<IssueRecord> sparseArray) {
                                        if (responseCode == 1) {
                                            if (sparseArray != null) {
                                                if (sparseArray.size() != 0) {
                                                    for (final ProductInfo productInfo : products) {
                                                        // Type 1 products are left to refreshCallback's
                                                        // listener, which handles only those.
                                                        if (productInfo.type != 1) {
                                                            final long id = productInfo.id;
                                                            // Only ids contained in the result are applied.
                                                            if (sparseArray.indexOfKey(id) < 0) {
                                                                continue;
                                                            }
                                                            productInfo.applyIssueRecord(sparseArray.get(id));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                                // The store is refreshed as soon as the query has been issued,
                                // whatever the query's response.
                                products.refresh();
                            }
                        }
                    }
                });
            }
        };

        expiryCallback = new SubscriptionListener() {
            @Override
            public void onFailure() {
                DebugLog.info(TAG, "Unable to verify owned subscriptions.");
            }

            @Override
            public void onSubscriptions(final List<ServicePlusSubscription> subscriptions) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens after a disconnect, or for a null or empty list.
                        if (reloadPending && subscriptions != null && !subscriptions.isEmpty()) {
                            boolean service = false;
                            final Iterator iterator = subscriptions.iterator();
                            while (iterator.hasNext()) {
                                // Each subscription is checked under its identifier for the
                                // current store type, wrapped as an IssueRecord of type 1.
                                final IssueRecord issueRecord = new IssueRecord(((ServicePlusSubscription) iterator.next()).getProductIdentifier(WhiteLabelManager.storeName(WhiteLabelManager.getInstance().storeType)),
                                        1);
                                try {
                                    // Subscriptions that cannot be confirmed as owned are removed.
                                    if (WhiteLabelManager.getInstance().isBillingAvailable() && BillingClient.isOwned(issueRecord)) {
                                        continue;
                                    }
                                    // deleteGoogleProduct reports whether the removal worked; the
                                    // flag records that at least one removal did.
                                    if (servicePlus.service.deleteGoogleProduct(issueRecord.sku)) {
                                        service = true;
                                    } else {
                                        DebugLog.error(TAG, "Unable to remove invalid google subscription.");
                                    }
                                } catch (UnsupportedOperationException ex) {
                                    // When the ownership check is unsupported, the subscription is
                                    // logged and kept.
                                    DebugLog.logException(TAG, "Unable to check if product is owned", ex);
                                }
                            }
                            // After any removal, the library is loaded again through
                            // libraryListener, without listening.
                            if (service) {
                                servicePlus.service.loadLibrary(libraryListener, false);
                            }
                        }
                    }
                });
            }
        };

        refreshCallback = new SubscriptionListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSubscriptions(final List<ServicePlusSubscription> subscriptions) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Needs the service connected, a context and the app config, because the
                        // subscription cover template comes from that config.
                        if (reloadPending && context != null && servicePlus.service.configLoaded) {
                            final ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(subscriptions.size());
                            final Library library = servicePlus.service.library;
                            // Without a library, nothing is added and the store is not refreshed.
                            if (library == null) {
                                DebugLog.error(TAG,
                                        "Library is null when receiving subscriptions from backend");
                                return;
                            }
                            final List<Long> activeSubscriptionProducts = library.getActiveSubscriptionProducts();
                            final String subscriptionImageUrlTemplate = servicePlus.service.appConfig.getSubscriptionImageUrlTemplate();
                            // Each subscription becomes a product; one that the library lists as
                            // active is kept out of the issues grid.
                            for (final ServicePlusSubscription servicePlusSubscription : subscriptions) {
                                final ProductInfo productInfo = new ProductInfo(context);
                                productInfo.applySubscription(servicePlusSubscription);
                                productInfo.coverUrl = ImageUrlBuilder.build(subscriptionImageUrlTemplate, productInfo.id, false);
                                if (activeSubscriptionProducts != null && activeSubscriptionProducts.contains(productInfo.id)) {
                                    productInfo.displayInIssuesGrid = false;
                                }
                                products.addProduct(productInfo);
                                list.add(productInfo);
                            }
                            // Same success rule as the issue query, but records are applied only
                            // to type 1 products. get returns null for ids absent from the result,
                            // and those products are skipped.
                            WhiteLabelManager.getInstance().queryProductDetails(list, new ProductDetailsListener() {
                                @Override
                                public final void onResult(final int responseCode, final LongSparseArray<IssueRecord> sparseArray) {
                                    if (responseCode == 1) {
                                        if (sparseArray != null) {
                                            if (sparseArray.size() != 0) {
                                                for (final ProductInfo productInfo : products) {
                                                    if (productInfo.type != 1) {
                                                        continue;
                                                    }
                                                    final IssueRecord productRecordById = sparseArray.get(productInfo.id);
                                                    if (productRecordById == null) {
                                                        continue;
                                                    }
                                                    productInfo.applyIssueRecord(productRecordById);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            // Refreshed right after the query has been issued, like the issue
                            // path.
                            products.refresh();
                        }
                    }
                });
            }
        };
    }

    /**
     * Single-thread executor for background work.
     */
    final Executor executor;

    /**
     * Deletes the downloaded files of expired products, clears the stored current issue if it is one of them
     * and tells the user how many issues were removed.
     */
    private void removeExpiredProducts(final Library library) {
        // Only expired ids whose issue directory still exists and whose expiry time has passed are
        // removed; an unparseable expiry date skips that id.
        if (library != null && library.getExpiredProducts() != null) {
            int removedCount = 0;
            for (final Long expiredId : library.getExpiredProducts()) {
                final long id = expiredId;
                final File issueFile = new File(servicePlus.service.issuesDirectory + String.valueOf(id));
                if (issueFile.exists()) {
                    final long expiryTime;
                    final long now;
                    try {
                        final String expiryDate = library.getExpiredProductExpiryDate(id);
                        // Parsed as UTC with Locale.US, so the pattern reads the same whatever the
                        // device locale.
                        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        expiryTime = format.parse(expiryDate).getTime();
                        now = System.currentTimeMillis();
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        continue;
                    }
                    // A negative difference means the expiry time lies before now.
                    if (expiryTime - now < 0L) {
                        // If the content screen's stored issue path is this directory, that entry
                        // is removed.
                        final SharedPreferences contentPrefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment",
                                Context.MODE_PRIVATE);
                        if (issueFile.getAbsolutePath().equals(contentPrefs.getString("issue", null))) {
                            contentPrefs.edit().remove("issue").apply();
                        }
                        // The type 0 product with this id is set to state 0 before its files are
                        // deleted.
                        products.findById(id, 0).setState(0);
                        // Tells the favorites service to drop the favorite for this path. A failed send
                        // is ignored and the files are still deleted.
                        final Message message = Message.obtain(null, 4);
                        final Bundle bundle = new Bundle();
                        bundle.putString("issueID", servicePlus.service.issuesDirectory + String.valueOf(id));
                        message.setData(bundle);
                        try {
                            serviceMessenger.send(message);
                        } catch (RemoteException re) {}
                        FileUtils.deleteQuietly(issueFile);
                        removedCount++;
                    }
                }
            }
            // Example: 1 removed issue shows the singular message; 3 show the plural message
            // formatted with 3.
            if (removedCount > 0) {
                final String text = removedCount == 1 ? context.getResources().getString(R.string.expired_issues_dialog_message_sing)
                        : String.format(context.getResources().getString(R.string.expired_issues_dialog_message_plur),
                        Integer.valueOf(removedCount));
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Brings the state of a product that is downloading (2) or paused (3) in line with its files
     * and with the running downloads.
     */
    private void updateDownloadState(final ProductInfo product) {
        if (product.state == 2 || product.state == 3) {
            final String issueDirectory = product.issueDirectory;
            if (issueDirectory != null) {
                // Without the download service, only the files decide. A complete download becomes
                // state 4 and is reported to the fulfillment service, and a downloading issue with
                // partial files becomes state 3.
                if (downloadManager == null) {
                    if (MIBDownloadService.isIssueFullyDownloaded(issueDirectory)) {
                        product.setState(4);
                        servicePlus.service.reportDownloadComplete(product.id, product.mibId, null);
                    } else if (product.state == 2 && MIBDownloadService.hasPartialDownload(issueDirectory)) {
                        product.setState(3);
                    }
                } else {
                    // The URL with the session token is the key of the download service's
                    // issueDownloads map; without a content URL the lookup is skipped.
                    final String contentUrl = product.contentUrl != null ? getDownloadUrl(product) : null;
                    if (contentUrl != null && downloadManager.downloadService.issueDownloads.get(contentUrl) != null) {
                        if (product.state == 2 && MIBDownloadService.hasPartialDownload(issueDirectory)) {
                            product.setState(3);
                        }
                        // A running download gets this product's cached progress callback
                        // attached.
                        downloadManager.downloadService.addIssueListener(contentUrl, getProgressCallback(product));
                    } else {
                        // With no running download, complete files give state 4 and anything else
                        // gives state 99.
                        product.setState(!MIBDownloadService.isIssueFullyDownloaded(issueDirectory) ? 99 : 4);
                    }
                }
            }
        }
    }

    /**
     * Loads the library and adds the issues that contain an export.xml to the store.
     */
    private void initializeLibrary() {
        // The library load is started first; the export.xml scan and the purchase restore below
        // follow in the same call.
        servicePlus.service.loadLibrary(libraryListener, true);
        final File[] directories = getIssueDirectories();
        final ArrayList<ProductInfo> exported;
        // A null or empty directory listing adds nothing.
        if (directories != null && directories.length > 0) {
            exported = new ArrayList<>();
            for (final File directory : directories) {
                final File exportFile = new File(directory.getAbsolutePath() + File.separator + "export.xml");
                // Each directory holding an export.xml file is read into a ProductInfo built from
                // that directory.
                if (exportFile.exists() && exportFile.isFile()) {
                    exported.add(new ProductInfo(context, directory));
                }
            }
        } else {
            exported = null;
        }
        if (exported != null && !exported.isEmpty()) {
            products.addProducts(exported);
        }
        if (WhiteLabelManager.getInstance().isBillingAvailable()) {
            WhiteLabelManager.getInstance().restorePurchases();
        }
    }

    /**
     * Revokes the entitlement of all products of type 0 and clears the store.
     */
    public final void reset() {
        // Entitlements are revoked on the objects before they leave the store, so code still
        // holding one sees it as unentitled.
        Iterator<ProductInfo> purchased = products.iterator();
        while (purchased.hasNext()) {
            final ProductInfo info = purchased.next();

            if (info.type == 0) {
                info.setEntitled(false);
            }
        }

        final IssueStore store = products;
        // The emptiness check runs outside the lock; only the clear runs under store.lock.
        if (!store.items.isEmpty()) {
            synchronized (store.lock) {
                store.items.clear();
            }
        }

        products.refresh();
    }

    /**
     * volatile, so that getInstance's double-checked locking publishes the fully constructed
     * instance to other threads.
     */
    private static volatile ProductManager instance;

    /**
     * The second null check inside the lock stops two threads from both constructing an instance.
     */
    public static ProductManager getInstance() {
        if (instance == null) {
            synchronized (ProductManager.class) {
                if (instance == null) {
                    instance = new ProductManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a fresh list of the type 1 products, the type that subscription details are applied
     * to.
     */
    public final List<ProductInfo> getPurchasedProducts() {
        final List<ProductInfo> purchased = new ArrayList<>();
        Iterator<ProductInfo> it = products.iterator();

        while(it.hasNext()) {
            final ProductInfo info = it.next();

            if (info.type == 1) {
                purchased.add(info);
            }
        }
        return purchased;
    }

    /**
     * Null when the fulfillment service is not connected, when there is no library or featured
     * content, or when the store has no product with that id and parsed type.
     */
    public final ProductInfo getFeaturedProduct() {
        ProductInfo info = null;

        if (servicePlus != null) {
            final Library library = servicePlus.service.library;

            if (library != null && library.hasFeaturedContent()) {
                info = products.findById(library.getFeaturedContentId(), ProductInfo.parseType(library.getFeaturedContentType()));
            }
        }
        return info;
    }

    /** Clears the "new" badge of the product and decrements the badge count. */
    public void onEvent(final RemoveBadgeEvent event) {
        // The product's flag is set false, and the stored count is lowered by one but never below
        // 0.
        final SharedPreferences badgePrefs = context.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = badgePrefs.edit();
        editor.putBoolean(String.valueOf(event.product.id), false);
        int newCount = badgePrefs.getInt("Badge Count", 0);
        if (newCount > 0) {
            newCount--;
            editor.putInt("Badge Count", newCount);
        }
        editor.apply();
    }

    /**
     * @param event - May be empty, but never null.
     */
    public void onEventMainThread(final PurchaseProductEvent event) {
        // Events without a product are ignored.
        if (event.mProduct != null) {
            final WhiteLabelManager manager = WhiteLabelManager.getInstance();
            final ProductInfo product = event.mProduct;
            // The callback posts ProductPurchasedEvent, which this manager also handles below.
            // Result 5 restores purchases, and result 1 reloads the library with listening on.
            final PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onPurchaseComplete(final int resultCode, final ProductInfo info) {
                    DebugLog.info(TAG, "onPurchaseComplete: " + resultCode + " sku: "
                            + info.productIdentifier);
                    EventBus.getDefault().post(new ProductPurchasedEvent(resultCode, info));
                    if (resultCode == 5) {
                        WhiteLabelManager.getInstance().restorePurchases();
                    }
                    if (resultCode == 1) {
                        refresh(true);
                    }
                }
            };
            // Without billing, the purchase fails at once with result 99, still through the
            // callback, so the event is still posted.
            if (!manager.isBillingAvailable()) {
                callback.onPurchaseComplete(99, product);
            } else {
                final IssueRecord record = new IssueRecord(product.productIdentifier, product.type);
                BillingClient.purchase(manager.currentActivity, record, new PurchaseHandler(manager, product, callback));
            }
        }
    }

    /**
     * @param event - May be empty, but never null.
     */
    public void onEventMainThread(final ProductPurchasedEvent event) {
        // Only a successful result (1) acts: a subscription (type 1) reloads the library, and an
        // issue (type 0) found in the store is marked entitled.
        if (event.mProduct != null && event.mResult == 1) {
            if (event.mProduct.type == 1) {
                servicePlus.service.loadLibrary(libraryListener, false);
            }

            if (event.mProduct.type == 0) {
                final ProductInfo product = products.findById(event.mProduct.id, event.mProduct.type);
                if (product != null) {
                    product.setEntitled(true);
                }
            }
        }
    }

    /**
     * Tracks the decompression of a product archive.
     */
    public void onEvent(final DecompressEvent event) {
        // Example: a path ending in /1234-2.abcd gives 1234-2 after the last four characters are
        // dropped, then 1234 after the cut at the last hyphen. A name that does not parse as a
        // number ends the handler.
        final String extracted = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1, event.mMIBPath.length() - 4);
        final int duplicate = extracted.lastIndexOf("-");
        String clean;
        if (duplicate != -1) {
            clean = extracted.substring(0, duplicate);
        } else {
            clean = extracted;
        }

        long id;
        try {
            id = Long.valueOf(clean);
        } catch (NumberFormatException pe) {
            return;
        }

        // Null if the id is not in the store; such an archive is ignored, but for the end of an
        // import-wizard event, which adds its product below.
        ProductInfo unzip = products.findById(id, 0);
        if (unzip == null && !(event.isDone && event.getClass().equals(ImportWizardDecompressEvent.class))) {
            return;
        }

        // Start of unpacking: state 5, the first progress values and the directory being unpacked
        // into.
        if (event.isStarted) {
            unzip.setState(5);
            unzip.setProgress(event.mProgress, event.mNumOfEntries);
            unzip.issueDirectory = event.mDecompressPath;

        } else if (event.isDone) {
            // For a plain DecompressEvent the name must be all digits, while subclasses pass
            // regardless. An import-wizard event then replaces the product with a new one built
            // from the unpacked directory and adds it.
            if (TextUtils.isDigitsOnly(clean) || !event.getClass().equals(DecompressEvent.class)) {
                if (event.getClass().equals(ImportWizardDecompressEvent.class)) {
                    unzip = new ProductInfo(context, new File(event.mDecompressPath));
                    products.addProduct(unzip);
                }

                // Success gives state 4 and failure gives state 99, and then the store is
                // refreshed.
                if (event.result) {
                    unzip.setState(4);
                } else {
                    unzip.setState(99);
                }

                products.refresh();
            }
        } else {
            // Update progress bar
            unzip.setProgress(event.mProgress, event.mNumOfEntries);
        }
    }

    /**
     * Removes the opened archive's file name, the part after the last path separator, from the
     * UnreadIssues preferences.
     */
    public void onEvent(final LoadNewMIBEvent event) {
        final String zipFileName = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
        final SharedPreferences prefs = context.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(zipFileName);
        editor.apply();
    }

    /**
     * Connection to the favorites service; it opens the messenger and registers this manager for
     * replies.
     */
    final ServiceConnection favoritesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
            favoritesServiceBound = true;
            // Message 1 carries incomingMessenger as replyTo, so the service's replies reach
            // LibraryHandler; a failed send is ignored.
            final Message register = Message.obtain(null, 1);
            register.replyTo = incomingMessenger;
            try {
                serviceMessenger.send(register);
            } catch (RemoteException ignored) {}
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            serviceMessenger = null;
            favoritesServiceBound = false;
        }
    };

    /**
     * Reads servicePlus on connection, so the fulfillment service must be connected before this
     * one.
     */
    final ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            downloadManager = (DownloadManager2) service;
            // The progressive-download setting comes from the app config: at once if it is loaded,
            // otherwise from a one-shot listener that removes itself on its first call.
            if (!servicePlus.service.configLoaded) {
                servicePlus.service.addListener(new AppConfigListener() {
                    @Override
                    public void onAppConfig(final AppConfig appConfig) {
                        servicePlus.service.removeListener(this);
                        if (appConfig != null) {
                            downloadManager.setProgressiveDownloadAllowed(appConfig.isProgressiveDownloadAllowed());
                        } else {
                            Toast.makeText(context, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                downloadManager.setProgressiveDownloadAllowed(servicePlus.service.appConfig.isProgressiveDownloadAllowed());
            }
            downloadTracker = (DownloadNotifier) downloadManager.getListener();
            // When the download service has no notifier yet, a DownloadNotifier is set and read
            // back only if that succeeds.
            if (downloadTracker == null && downloadManager.downloadService.setNotifierClass(DownloadNotifier.class)) {
                downloadTracker = (DownloadNotifier) downloadManager.getListener();
            }
            serviceBound = true;
            // Once connected, every stored product's download state is reconciled against the
            // running downloads.
            for (final ProductInfo product : products) {
                updateDownloadState(product);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            downloadManager = null;
            serviceBound = false;
        }
    };

    final ServiceConnection fulfillmentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            servicePlus = (FulfillmentBinder) service;
            fulfillmentServiceBound = true;
            // Set before the library loads, so the loaders accept their results.
            reloadPending = true;
            // The library is set up only once the fulfillment service has connected, because it
            // needs servicePlus, and once the app config is there; when it is already loaded this
            // runs at once.
            if (!servicePlus.service.configLoaded) {
                servicePlus.service.addListener(new AppConfigListener() {
                    @Override
                    public void onAppConfig(final AppConfig appConfig) {
                        servicePlus.service.removeListener(this);
                        if (appConfig != null) {
                            initializeLibrary();
                        } else {
                            Toast.makeText(context, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
            initializeLibrary();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            servicePlus = null;
            fulfillmentServiceBound = false;
            // Clearing this makes callbacks still queued on the executor drop their results.
            reloadPending = false;
        }
    };

    /**
     * Returns the issue directories, or null if the download directory does not exist.
     */
    final File[] getIssueDirectories() {
        // Lists only the subdirectories of the fulfillment service's issues directory.
        // File.listFiles can itself return null on an I/O error.
        final File archive = new File(servicePlus.service.issuesDirectory);

        if (archive.exists() && archive.isDirectory()) {
            return archive.listFiles(new FileFilter() {
                @Override
                public boolean accept(final File pathname) {
                    return pathname.isDirectory();
                }
            });
        }

        return null;
    }

    /**
     * Null when the issues directory is missing. Each subdirectory is matched to a store product
     * by numeric name, then by path, or else a new ProductInfo is built from it; only fully
     * downloaded ones are returned.
     */
    public final Collection<ProductInfo> getDownloadedProducts() {

        final File[] downloads = getIssueDirectories();

        if (downloads != null) {
            final Collection<ProductInfo> entitled = new ArrayList<>(downloads.length);

            for (final File file : downloads) {
                ProductInfo product;
                try {
                    // A non-numeric name is logged and falls through to the path lookup.
                    final Long id = Long.valueOf(file.getName());
                    product = products.findById(id, 0);

                } catch (NumberFormatException pe) {
                    DebugLog.e(TAG, pe.toString());
                    product = null;
                }

                if (product == null) {
                    product = products.findByPath(file.getAbsolutePath());

                    if (product == null) {
                        product = new ProductInfo(context, file);
                    }
                }

                if (MIBDownloadService.isIssueFullyDownloaded(product.issueDirectory)) {
                    entitled.add(product);
                }
            }

            return entitled;
        }
        return null;
    }

    /**
     * Passes the query to the store's filter.
     */
    public final void setSearchQuery(final CharSequence cs) {
        products.getFilter().filter(cs);
    }

    /**
     * Ids of 0 or below are ignored; every product with a matching id is started, whatever its
     * type.
     */
    public final void startDownload(final long id) {
        if (id > 0) {
            for (final ProductInfo info : products) {
                if (info.id == id) {
                    startDownload(info);
                }
            }
        }
    }

    /**
     * Starts the download of the passed issue into local path.
     * @param pInfo - The product to download.
     */
    public final void startDownload(final ProductInfo pInfo) {
        // Needs the download service; imported products are never downloaded.
        if (downloadManager != null && !pInfo.imported) {

            final DownloadNotifier tracker = downloadTracker;
            final String url = getDownloadUrl(pInfo);
            // Registered in the notifier under the same URL key before the download starts.
            tracker.downloads.put(url, new DownloadInfo(tracker, pInfo, url));

            // Files go to the issues directory plus the product id, the same path that
            // removeExpiredProducts checks.
            downloadManager.download(url, servicePlus.service.userAgent, servicePlus.service.issuesDirectory + pInfo.id, getProgressCallback(pInfo));

            pInfo.setState(2);
        }
    }

    /**
     * The URL a product downloads from, under which the download service and its notifier know the
     * download: the content URL with the session token.
     */
    final String getDownloadUrl(final ProductInfo pInfo) {
        // Example: content URL u with token t gives u?session_token=t; with no token the URL is
        // unchanged.
        final String sessionToken = servicePlus.service.sessionToken != null ? ("?session_token=" + servicePlus.service.sessionToken) : "";
        return pInfo.contentUrl + sessionToken;
    }

    /**
     * Needs the download service connected. A running, uncancelled task is cancelled with code 6,
     * then the product's files are deleted and its state is set to 1.
     */
    public final void cancelDownload(final ProductInfo pInfo) {
        if (pInfo != null) {
            final DownloadManager2 manager = downloadManager;
            final String contentUrl = getDownloadUrl(pInfo);
            final IssueDownloadTask task = manager.downloadService.issueDownloads.get(contentUrl);
            if (task != null && !task.isCancelled()) {
                task.cancelWithCode(true, 6);
            }
            // Remove the files written so far
            FileUtils.deleteQuietly(new File(pInfo.issueDirectory));

            pInfo.setState(1);
        }
    }

    /**
     * One callback per product id, created on first request and reused for later downloads and
     * listener attachments.
     */
    private LongSparseArray<IssueDownloadCallback> progressCallbacks;

    final IssueDownloadCallback getProgressCallback(final ProductInfo product) {
        IssueDownloadCallback callback = progressCallbacks.get(product.id);
        if (callback == null) {
            callback = new IssueDownloadCallback(ProductManager.this, product.id);
            progressCallbacks.put(product.id, callback);
        }
        return callback;
    }

    /**
     * Does nothing while the fulfillment service is disconnected; the store refresh runs right
     * after the load has been started.
     */
    public final void refresh(final boolean listeningEnabled) {
        if (servicePlus != null) {
            servicePlus.service.loadLibrary(libraryListener, listeningEnabled);
            products.refresh();
        }
    }
}
