/*
 * After every change to the preview adapter's data, moves the fragment's pager to the position the
 * adapter reports for the focused product id and type.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.DataSetObserver;

final class IssuePreviewSelectionObserver extends DataSetObserver {
    final IssuePreviewFragment fragment;

    IssuePreviewSelectionObserver(IssuePreviewFragment issuesPreviewFragment) {
        super();
        fragment = issuesPreviewFragment;
    }

    @Override
    public final void onChanged() {
        fragment.pager.setCurrentItem(fragment.adapter.findPosition(fragment.focusedProductId, fragment.focusedProductType));
    }

}
