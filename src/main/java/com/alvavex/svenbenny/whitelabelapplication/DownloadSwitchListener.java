/*
 * Reacts to a product's download switch by adding or removing a bookmark for the issue's directory
 * path, then refreshes the product's view.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;
import android.widget.CompoundButton;

import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

public final class DownloadSwitchListener extends ProductCheckedListener {
    BookmarkStore bookmarkStore;

    public DownloadSwitchListener(ProductInfo info, View view, BookmarkStore bookmarkStore) {
        super(info, view);
        this.bookmarkStore = bookmarkStore;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Products of type 1 are ignored completely, and their view is not refreshed.
        if (this.product.type != 1) {
            // Example: a directory d and id 42 give d followed by 42.
            String issuePath = FulfillmentService.getInstance().issuesDirectory + String.valueOf(this.product.id);
            if (isChecked) {
                // The last argument is true only for state 4, the state IssueDownloadCallback sets
                // on completion.
                this.bookmarkStore.addBookmark(issuePath, null, this.product.title, 0, 1, this.product.state == 4);
            } else {
                this.bookmarkStore.removeBookmark(issuePath, null);
            }
            ProductActions.updateView(this.product, this.view);
        }
    }
}
