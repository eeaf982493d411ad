/*
 * Bound-service callbacks for IssuesFragment: on connect they store the binder as its
 * DownloadManager2, mark it bound and add its listener to the service's observers.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvavex.svenbenny.mibkit.services.download.DownloadManager2;

/**
 * Connects the all-issues tab to the download service, so it hears every download complete.
 */
final class DownloadServiceConnection implements ServiceConnection {
    final IssuesFragment fragment;

    DownloadServiceConnection(IssuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only when the bound service returns a DownloadManager2 binder.
        fragment.downloadManager = (DownloadManager2) binder;
        fragment.bound = true;
        fragment.downloadManager.downloadService.allObservers.add(fragment.downloadListener);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; downloadManager and the added observer stay as they were.
        fragment.bound = false;
    }
}
