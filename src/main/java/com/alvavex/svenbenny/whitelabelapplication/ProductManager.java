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
import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.billing.IssueRecord;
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
 * Singleton that keeps the product store in step with the bound download, fulfillment and MIB
 * services and with bus events. Most members assume the matching service is connected before use.
 */
public class ProductManager {

    static final String TAG = ProductManager.class.getSimpleName();

    boolean serviceBound;

    boolean mibServiceBound;

    boolean playerServiceBound;

    public Messenger serviceMessenger;

    /**
     * Receives replies from the MIB service; the handler holds this manager.
     */
    final Messenger incomingMessenger = new Messenger(new LibraryHandler(this));

    Context context;

    FulfillmentBinder servicePlus;

    DownloadManager2 downloadManager;

    DownloadNotifier downloadTracker;

    final ListCallback loadCallback;

    final SubscriptionListener expiryCallback;

    final SubscriptionListener refreshCallback;

    /** Filterable store of all known products. */
    public final IssueStore products;

    final LibraryListener libraryListener = new LibraryListener() {

        @Override
        public void onLibraryLoaded(final int result, final Library pLibrary, final Throwable error) {
            removeExpiredProducts(pLibrary);
        }
    };

    /**
     * Registers on the default EventBus before any field is set, so the onEvent handlers below may
     * run early; the instance is never unregistered.
     */
    private ProductManager() {
        EventBus.getDefault().register(this);

        products = new IssueStore();

        progressCallbacks = new LongSparseArray<>();

        // One worker thread, so tasks queued here run one at a time in submit order.
        executor = Executors.newSingleThreadExecutor();

        loadCallback = new ListCallback() {
            @Override
            public void onListLoaded(final List<ProductInfo> theResult, final Throwable errorDuringFetching) {
                if (theResult != null) {
                    for (final ProductInfo product : theResult) {
                        updateDownloadState(product);
                    }
                }
            }
        };

        expiryCallback = new SubscriptionListener() {
            @Override
            public void onSubscriptionStatus(final List productSubscriptionStatus, final Throwable error) {
            }
        };

        refreshCallback = new SubscriptionListener() {
            @Override
            public void onSubscriptionStatus(final List statuses, final Throwable error) {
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
        if (library != null && library.getExpiredProducts() != null) {
            int removedCount = 0;
            // Only files older than their expiry date are removed; a missing file or an unparsable
            // date skips the id without counting it.
            for (final Long expiredId : library.getExpiredProducts()) {
                final long id = expiredId;
                final File issueFile = new File(servicePlus.service.downloadPath + String.valueOf(id));
                if (issueFile.exists()) {
                    final long expiryTime;
                    final long now;
                    try {
                        final String expiryDate = library.getExpiredProductExpiryDate(id);
                        // Dates must be ISO-8601 in UTC with a literal Z, for example
                        // 2020-01-31T12:00:00Z; any other form goes to the ParseException branch.
                        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        expiryTime = format.parse(expiryDate).getTime();
                        now = System.currentTimeMillis();
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        continue;
                    }
                    // A negative difference means the expiry moment has passed; an issue expiring
                    // exactly now is kept.
                    if (expiryTime - now < 0L) {
                        final SharedPreferences contentPrefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment",
                                Context.MODE_PRIVATE);
                        // Forgets the stored current issue only when it points at this file, so
                        // the reader does not reopen deleted content.
                        if (issueFile.getAbsolutePath().equals(contentPrefs.getString("issue", null))) {
                            contentPrefs.edit().remove("issue").apply();
                        }
                        products.findById(id, 0).setState(0);
                        // Tells the MIB service to drop the favorite for this path. A failed send
                        // is ignored and the files are still deleted.
                        final Message message = Message.obtain(null, 4);
                        final Bundle bundle = new Bundle();
                        bundle.putString("favoriteName", servicePlus.service.downloadPath + String.valueOf(id));
                        message.setData(bundle);
                        try {
                            serviceMessenger.send(message);
                        } catch (RemoteException re) {}
                        FileUtils.deleteQuietly(issueFile);
                        removedCount++;
                    }
                }
            }
            // Singular and plural texts differ; with 3 removals the plural format gets 3 as its
            // argument.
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
        // Only states 2 and 3 are touched; every other state is left as is.
        if (product.state == 2 || product.state == 3) {
            final String issueDirectory = product.issueDirectory;
            if (issueDirectory != null) {
                // With no download service bound, only the files can be checked: a complete issue
                // becomes 4 and is reported, and a partial download that was 2 becomes 3.
                if (downloadManager == null) {
                    if (MIBDownloadService.isIssueFullyDownloaded(issueDirectory)) {
                        product.setState(4);
                        servicePlus.service.reportDownload(product.id, product.revision, null);
                    } else if (product.state == 2 && MIBDownloadService.hasPartialDownload(issueDirectory)) {
                        product.setState(3);
                    }
                } else {
                    final String contentUrl = product.contentUrl;
                    // A running task for this URL keeps the download alive, so its progress
                    // callback is attached again.
                    if (contentUrl != null && downloadManager.downloadService.tasks.get(contentUrl) != null) {
                        if (product.state == 2 && MIBDownloadService.hasPartialDownload(issueDirectory)) {
                            product.setState(3);
                        }
                        downloadManager.downloadService.registerCallback(product.contentUrl, getProgressCallback(product));
                    } else {
                        // No running task: an incomplete issue is marked 99 and a complete one 4.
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
        // The library loads through libraryListener, which then removes expired issues.
        servicePlus.service.loadLibrary(libraryListener, true);
        final File[] directories = getIssueDirectories();
        final ArrayList<ProductInfo> exported;
        if (directories != null && directories.length > 0) {
            exported = new ArrayList<>();
            for (final File directory : directories) {
                final File exportFile = new File(directory.getAbsolutePath() + File.separator + "export.xml");
                // A directory counts as an issue only if it holds a regular export.xml file.
                if (exportFile.exists() && exportFile.isFile()) {
                    exported.add(new ProductInfo(directory));
                }
            }
        } else {
            exported = null;
        }
        if (exported != null && !exported.isEmpty()) {
            products.addProducts(exported);
        }
        // Purchases are restored only when billing is available.
        if (WhiteLabelManager.getInstance().isBillingAvailable()) {
            WhiteLabelManager.getInstance().restorePurchases();
        }
    }

    /**
     * Revokes the entitlement of all products of type 0 and clears the store.
     */
    public final void reset() {
        Iterator<ProductInfo> purchased = products.iterator();
        while (purchased.hasNext()) {
            final ProductInfo info = purchased.next();

            if (info.type == 0) {
                info.setEntitled(false);
            }
        }

        final IssueStore store = products;
        // Clearing under the store lock keeps other holders of the lock from seeing a half-cleared
        // list.
        if (!store.items.isEmpty()) {
            synchronized (store.lock) {
                store.items.clear();
            }
        }

        products.refresh();
    }

    private static volatile ProductManager instance;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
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

    public final List<ProductInfo> getPurchasedProducts() {
        final List<ProductInfo> purchased = new ArrayList<>();
        Iterator<ProductInfo> it = products.iterator();

        while(it.hasNext()) {
            final ProductInfo info = it.next();

            // Returns products of type 1, not the entitled type 0 products.
            if (info.type == 1) {
                purchased.add(info);
            }
        }
        return purchased;
    }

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
        // The badge count never drops below zero. The product flag is written false even when the
        // count is already 0.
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
        if (event.mProduct != null) {
            final WhiteLabelManager manager = WhiteLabelManager.getInstance();
            final ProductInfo product = event.mProduct;
            final PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onPurchaseResult(final int resultCode, final ProductInfo info) {
                    if (resultCode == 1) {
                        setLibraryListening(true);
                    }
                }
            };
            if (!manager.isBillingAvailable()) {
                callback.onPurchaseResult(99, product);
            } else {
                final IssueRecord record = new IssueRecord(product.productIdentifier, product.type);
                BillingClient.purchase(manager.billingHelper, record, new PurchaseResultHandler(manager, product, callback));
            }
        }
    }

    /**
     * @param event - May be empty, but never null.
     */
    public void onEventMainThread(final ProductPurchasedEvent event) {
        // Only a result of 1 is acted on. Type 1 reloads the library, and type 0 marks the stored
        // product entitled.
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
        // Takes the file name without its last four characters, for example "/x/123-2.zip" gives
        // "123-2", then cuts from the last hyphen to get "123".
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
            // Archives whose name is not a number are ignored.
            return;
        }

        // May be null if the id is not in the store; the state calls below assume it is present.
        ProductInfo unzip = products.findById(id, 0);

        if (event.isStarted) {
            unzip.setState(5);
            unzip.setProgress(event.mProgress, event.mNumOfEntries);
            unzip.issueDirectory = event.mDecompressPath;

        } else if (event.isDone) {
            // Plain DecompressEvents finish only for all-digit names, while subclasses always
            // finish. An import-wizard event replaces the lookup with a new product read from the
            // extracted directory.
            if (TextUtils.isDigitsOnly(clean) || !event.getClass().equals(DecompressEvent.class)) {
                if (event.getClass().equals(ImportWizardDecompressEvent.class)) {
                    unzip = new ProductInfo(new File(event.mDecompressPath));
                    products.addProduct(unzip);
                }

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

    public void onEvent(final LoadNewMIBEvent event) {
        final String zipFileName = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
        final SharedPreferences prefs = context.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(zipFileName);
        editor.apply();
    }

    final ServiceConnection mibServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
            mibServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            serviceMessenger = null;
            mibServiceBound = false;
        }
    };

    final ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is cast directly, so this connection must only be used with the download
            // service.
            downloadManager = (DownloadManager2) service;
            downloadTracker = new DownloadNotifier(downloadManager);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            downloadManager = null;
            serviceBound = false;
        }
    };

    final ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            servicePlus = (FulfillmentBinder) service;
            playerServiceBound = true;
            // The library is set up only once the fulfillment service has connected, because it
            // needs servicePlus.
            initializeLibrary();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            servicePlus = null;
            playerServiceBound = false;
        }
    };

    /**
     * Returns the issue directories, or null if the download directory does not exist.
     */
    final File[] getIssueDirectories() {
        final File archive = new File(servicePlus.service.downloadPath);

        if (archive.exists() && archive.isDirectory()) {
            // Returns only subdirectories. listFiles can still return null on an I/O error.
            return archive.listFiles(new FileFilter() {
                @Override
                public boolean accept(final File pathname) {
                    return pathname.isDirectory();
                }
            });
        }

        return null;
    }

    public final Collection<ProductInfo> getDownloadedProducts() {

        final File[] downloads = getIssueDirectories();

        if (downloads != null) {
            final Collection<ProductInfo> entitled = new ArrayList<>(downloads.length);

            for (final File file : downloads) {
                ProductInfo product;
                try {
                    // Directories named by a numeric id are looked up by id; others by path, and a
                    // new ProductInfo is made if neither finds one.
                    final Long id = Long.valueOf(file.getName());
                    product = products.findById(id, 0);

                } catch (NumberFormatException pe) {
                    DebugLog.e(TAG, pe.toString());
                    product = null;
                }

                if (product == null) {
                    product = products.findByPath(file.getAbsolutePath());

                    if (product == null) {
                        product = new ProductInfo(file);
                    }
                }

                // Only fully downloaded issues are returned; null is returned when the download
                // directory is missing.
                if (MIBDownloadService.isIssueFullyDownloaded(product.issueDirectory)) {
                    entitled.add(product);
                }
            }

            return entitled;
        }
        return null;
    }

    public final void filter2(final CharSequence cs) {
        products.getFilter().filter(cs);
    }

    public final void startDownload(final long id) {
        // Ids of zero or less are ignored; every product with a matching id is started.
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
        // Does nothing until the download service is bound; imported products are never
        // downloaded.
        if (serviceBound && !pInfo.imported) {

            final DownloadNotifier tracker = downloadTracker;
            tracker.downloads.put(pInfo.contentUrl, new DownloadInfo(tracker, pInfo));

            // Adds the session token as a query parameter when there is one, otherwise the URL is
            // used unchanged.
            final String sessionToken = servicePlus.service.sessionToken != null ? ("?session_token=" + servicePlus.service.sessionToken) : "";

            downloadManager.download(pInfo.contentUrl + sessionToken, servicePlus.service.tempPath, servicePlus.service.downloadPath + pInfo.id, getProgressCallback(pInfo));

            pInfo.setState(2);
        }
    }

    public final void cancelDownload(final ProductInfo pInfo) {
        if (pInfo != null) {
            // Assumes the download service is bound; a null manager throws here.
            final DownloadManager2 manager = downloadManager;
            final String contentUrl = pInfo.contentUrl;
            final IssueDownloadTask task = manager.downloadService.tasks.get(contentUrl);
            if (task != null && !task.isCancelled()) {
                // The task is cancelled before the files are deleted, so the download does not
                // keep writing into the directory.
                task.cancel(true, 6);
            }
            // Remove the files written so far
            FileUtils.deleteQuietly(new File(pInfo.issueDirectory));

            pInfo.setState(1);
        }
    }

    private LongSparseArray<DownloadCallback> progressCallbacks;

    /**
     * One callback per product id is cached and reused, so registering it again does not create
     * duplicates.
     */
    final DownloadCallback getProgressCallback(final ProductInfo product) {
        DownloadCallback callback = progressCallbacks.get(product.id);
        if (callback == null) {
            callback = new DownloadCallback(ProductManager.this, product.id);
            progressCallbacks.put(product.id, callback);
        }
        return callback;
    }

    public final void setLibraryListening(final boolean listeningEnabled) {
        if (servicePlus != null) {
            servicePlus.service.loadLibrary(libraryListener, listeningEnabled);
            products.refresh();
        }
    }
}
