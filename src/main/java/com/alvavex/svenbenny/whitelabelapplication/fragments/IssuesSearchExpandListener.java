/*
 * Announces search mode on the EventBus: expanding the search item posts SearchEvent(true), and
 * collapsing posts SearchEvent(false) and then clears the ProductManager query by setting it to
 * null. Both handlers return true, which lets the menu item go ahead and expand or collapse.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.MenuItem;

import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;

import de.greenrobot.event.EventBus;

final class IssuesSearchExpandListener implements MenuItem.OnActionExpandListener {

    final IssuesFragment fragment;

    IssuesSearchExpandListener(IssuesFragment issuesFragment) {
        fragment = issuesFragment;
    }


    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuitem) {
        EventBus.getDefault().post(new SearchEvent(true));
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuitem) {
        EventBus.getDefault().post(new SearchEvent(false));
        ProductManager productManager = ProductManager.getInstance();
        productManager.setSearchQuery(null);
        return true;
    }
}
