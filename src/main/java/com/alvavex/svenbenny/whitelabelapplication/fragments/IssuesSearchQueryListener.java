/*
 * Feeds the search text into the shared ProductManager on every change and on submit. Submit also
 * clears focus from the fragment's search view, which is null when search is disabled. Returning
 * true marks each event as handled, so the SearchView takes no default action.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.widget.SearchView;

import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

final class IssuesSearchQueryListener implements SearchView.OnQueryTextListener {
    final IssuesFragment fragment;

    IssuesSearchQueryListener(IssuesFragment issuesFragment) {
        fragment = issuesFragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        ProductManager productManager = ProductManager.getInstance();
        productManager.setSearchQuery(s);
        if (fragment.searchView != null) {
            fragment.searchView.clearFocus();
        }
        return true;
    }


    @Override
    public final boolean onQueryTextChange(String s) {
        ProductManager productManager = ProductManager.getInstance();
        productManager.setSearchQuery(s);
        return true;
    }
}
