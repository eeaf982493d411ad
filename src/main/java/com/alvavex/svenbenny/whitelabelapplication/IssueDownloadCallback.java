/*
 * Receives download events for one issue and mirrors them on that issue's ProductInfo. The
 * ProductInfo is looked up afresh on each event, so an issue missing from the product list is
 * skipped. Pause, resume and completion set states 3, 5 and 4; completion also refreshes the
 * product list and reports the download to the service. Progress stores the byte counts and
 * forwards them to every listener of the product.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.os.Handler;
import android.os.Looper;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;

final class IssueDownloadCallback implements com.alvavex.svenbenny.mibkit.services.download.DownloadCallback {
    final ProductManager host;
    private final long issueId;

    public IssueDownloadCallback(ProductManager host, long issueId) {
        this.host = host;
        this.issueId = issueId;
    }

    @Override
    public final void onPause() {
        DebugLog.info(ProductManager.TAG, "Metadata download complete for " + this.issueId);
        ProductInfo info = this.host.products.findById(this.issueId, 0);
        if (info != null) {
            info.setState(3);
        }
    }

    @Override
    public final void onResume() {
        ProductInfo info = this.host.products.findById(this.issueId, 0);
        if (info != null) {
            info.setState(5);
        }
    }

    @Override
    public final void onComplete() {
        DebugLog.info(ProductManager.TAG, "Issue download complete for " + this.issueId);
        ProductInfo info = this.host.products.findById(this.issueId, 0);
        if (info != null) {
            info.setState(4);
            this.host.products.refresh();
            this.host.servicePlus.service.reportDownloadComplete(info.id, info.mibId, null);
        }
    }

    @Override
    public final void onError(int reason) {
        // Reason 7 is ignored. Reason 6 returns the product to state 1 and any other reason sets
        // 99; reason 11 also shows a toast.
        if (reason != 7) {
            DebugLog.e(ProductManager.TAG, "Download failed for " + this.issueId + " reason: " + reason);
            ProductInfo info = this.host.products.findById(this.issueId, 0);
            if (reason == 11) {
                // The toast is posted to the main looper because it must be made on a looper
                // thread, whatever thread delivered this event.
                new Handler(Looper.getMainLooper()).post(InsufficientSpaceToast.create(this));
            }
            if (info != null) {
                info.setState(reason == 6 ? 1 : 99);
            }
        }
    }

    @Override
    public final void onProgress(long bytesDone, long bytesTotal) {
        ProductInfo info = this.host.products.findById(this.issueId, 0);
        if (info != null) {
            info.bytesDone = bytesDone;
            info.bytesTotal = bytesTotal;
            for (ProductDownloadListener listener : info.listeners) {
                listener.onDownloadProgress(info.bytesDone, info.bytesTotal);
            }
        }
    }
}
