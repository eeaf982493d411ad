/*
 * Holds the details a download notification needs for one issue. It is built either from a
 * ProductInfo plus its issue URL or from the JSON that DownloadNotifier.saveState writes.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

final class DownloadInfo {
    final long id;
    final String title;
    final String issueUrl;
    final String coverUrl;
    final DownloadNotifier owner;
    /**
     * Read from the image-load callback and cleared by the notifier's handlers; volatile so the
     * callback sees the latest value, and null means a late bitmap is only cached.
     */
    volatile BitmapListener iconListener;
    Bitmap icon;

    public DownloadInfo(DownloadNotifier owner, ProductInfo info, String issueUrl) {
        this.owner = owner;
        this.id = info.id;
        this.title = info.title;
        this.issueUrl = issueUrl;
        this.coverUrl = info.coverUrl;
    }

    /**
     * Reads the same keys that saveState writes and throws if any one of them is missing.
     */
    public DownloadInfo(DownloadNotifier owner, JSONObject info) throws JSONException {
        this.owner = owner;
        this.id = info.getLong("id");
        this.title = info.getString("title");
        this.issueUrl = info.getString("issue_url");
        this.coverUrl = info.getString("cover_url");
    }
}
