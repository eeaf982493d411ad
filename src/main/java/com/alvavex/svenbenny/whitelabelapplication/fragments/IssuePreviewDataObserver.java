/*
 * Listens for changes to the shared ProductManager product set and, on each change, runs an
 * IssuePreviewRefreshTask that reloads the owning fragment's preview adapter.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.DataSetObserver;

final class IssuePreviewDataObserver extends DataSetObserver {
    final IssuePreviewFragment fragment;

    IssuePreviewDataObserver(IssuePreviewFragment issuesPreviewFragment) {
        super();
        fragment = issuesPreviewFragment;
    }

    @Override
    public final void onChanged() {
        new Thread(new IssuePreviewRefreshTask(this)).run();
    }

}
