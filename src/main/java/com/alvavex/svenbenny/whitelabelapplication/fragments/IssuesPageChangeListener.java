/*
 * When a tab is selected, fetches that page from IssuesFragment's adapter and, if it is an
 * UnreadIssuesFragment, calls onUnreadChanged on it; other pages are left alone. The cast to
 * Searchable means every page the adapter returns must implement it.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.support.v4.view.ViewPager;

import com.alvavex.svenbenny.whitelabelapplication.adapters.Searchable;
import com.alvavex.svenbenny.whitelabelapplication.issues.UnreadIssuesFragment;

final class IssuesPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final IssuesFragment fragment;

    IssuesPageChangeListener(IssuesFragment issuesFragment) {
        super();
        fragment = issuesFragment;
    }

    @Override
    public final void onPageSelected(int position) {
        Searchable page = (Searchable) fragment.adapter.getItem(position);
        if(page instanceof UnreadIssuesFragment) {
            ((UnreadIssuesFragment) page).onUnreadChanged();
        }
    }
}
