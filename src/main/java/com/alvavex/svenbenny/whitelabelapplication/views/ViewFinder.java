package com.alvavex.svenbenny.whitelabelapplication.views;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child lookups in the parent's tag, keyed by id.
 */
public final class ViewFinder {
    /**
     * find a view by id from within a ProductItemView
     *
     * @param view   viewgroup parent where to find the view
     * @param ViewId View id to find
     * @param <T>    type i.e. Button, TextView...
     * @return found view or null
     */
    public static <T extends View> T findCachedView(View view, int ViewId) {
        // Requires that the parent's tag is a SparseArray or null. Any other tag throws
        // ClassCastException.
        SparseArray viewsTag = (SparseArray) view.getTag();
        if (null == viewsTag) {
            viewsTag = new SparseArray();
            view.setTag(viewsTag);
        }

        View v = (View) viewsTag.get(ViewId);
        // A missing child is stored as null and searched for again on every call. The cast to T is
        // unchecked, so a wrong type only fails where the result is used.
        if (null == v) {
            v = view.findViewById(ViewId);
            viewsTag.put(ViewId, v);
        }

        return (T)v;
    }

}
