/*
 * Prepares the help issue for HelpFragment on a background thread. It copies the chosen help asset
 * from the app's assets into its files directory, then queues that copy with the fragment's
 * DecompressManager to unpack into the extracted path. A copy failure is posted as a finished
 * HelpDecompressEvent.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

final class HelpMibCopyTask extends AsyncTask {
    final HelpFragment fragment;

    HelpMibCopyTask(HelpFragment helpFragment) {
        this.fragment = helpFragment;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return extractHelpMib();
    }

    private Void extractHelpMib() {
        // Work runs only while the fragment has an activity and is neither detached nor being
        // removed; otherwise nothing is copied and the task returns null.
        if (this.fragment.getActivity() != null) {
            Context applicationContext = this.fragment.getActivity().getApplicationContext();
            if (applicationContext != null && !this.fragment.isDetached() && !this.fragment.isRemoving()) {
                try {
                    // The copy keeps the asset's relative path, which is why the archive path
                    // below is built from the files directory and the asset name chosen again.
                    HelpFragment.copyAssetToFile(applicationContext.getApplicationContext(), this.fragment.findHelpAssetName(applicationContext));
                    // Queuing is skipped if the task was cancelled, the manager is null or its
                    // executor has shut down.
                    if (!isCancelled() && this.fragment.mibManager != null && !this.fragment.mibManager.executor.isShutdown()) {
                        this.fragment.mibManager.enqueueWithOptions(applicationContext.getFilesDir() + File.separator + this.fragment.findHelpAssetName(applicationContext), this.fragment.getExtractedPath(applicationContext), false, true);
                    }
                } catch (IOException e) {
                    // A failed copy is logged and reported as a failed unpacking, so the screen
                    // shows its error text.
                    DebugLog.logError("HelpFragment", "Unable to copy mib from assets", e);
                    HelpDecompressEvent failed = new HelpDecompressEvent();
                    failed.isDone = true;
                    EventBus.getDefault().post(failed);
                }
            }
        }
        return null;
    }
}
