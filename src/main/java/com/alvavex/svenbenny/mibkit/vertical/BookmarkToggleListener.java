/*
 * Toggles a bookmark when its icon is tapped. The icon's alpha doubles as the bookmarked flag: a
 * visible icon is hidden and the bookmark removed, and a hidden icon is shown and a bookmark is
 * stored for the fragment's vertical and position.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.view.View;

import com.alvavex.svenbenny.mibkit.IdResources;

final class BookmarkToggleListener implements View.OnClickListener {
	final VerticalFragment owner;



	BookmarkToggleListener(VerticalFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The alpha read before the change decides the branch, and any value above zero counts as
		// bookmarked.
		float from = v.getAlpha();
		v.setAlpha(from > 0.0F ? 0.0F : 1.0F);
		if (VerticalFragment.bookmarkStore != null) {
			if (from > 0.0F) {
				VerticalFragment.bookmarkStore.removeBookmark(owner.mibPath, owner.vertical.id);
			} else {
				VerticalFragment fragment = owner;
				View view = fragment.getView();
				if (VerticalFragment.bookmarkStore != null || view != null) {
					VerticalFragment.bookmarkStore.addBookmark(fragment.mibPath,
							fragment.vertical.id, fragment.verticalName, fragment.position, 2, true);
					View bookmarkImage = view.findViewById(IdResources.bookmarkIcon);
					bookmarkImage.setAlpha(1.0F);
				}
			}
		}
	}
}
