/*
 * Opens the local issue for a tapped navigation drawer row and marks that row checked. It expects
 * the list adapter to be a HeaderViewListAdapter that wraps an ArrayAdapter of Pair<Integer,
 * String> items.
 */
package com.alvavex.svenbenny.applib;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final BaseReaderActivity activity;

    DrawerItemClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        ArrayAdapter wrappedAdapter = (ArrayAdapter) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();
        // Row 0 is the header, so item positions start at 1 and read item index - 1. With 3 items,
        // index 3 reads item 2, and index 0 or 4 does nothing. setItemChecked keeps the unshifted
        // list index.
        if (index > 0 && index <= wrappedAdapter.getCount()) {
            Pair<Integer, String> item = ((Pair<Integer, String>) wrappedAdapter.getItem(index - 1));
            this.activity.openLocalIssue(item.second);
            this.activity.drawerList.setItemChecked(index, true);
        }

    }
}
