package com.alvavex.svenbenny.serviceplus;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Ids for a path segment such as /issues/{ids}: Retrofit fills the path from toString, which gives
 * "1,2,3".
 */
public final class IdList extends ArrayList<Long> {
    final FulfillmentService s;

    public IdList(FulfillmentService s, Collection<Long> ids) {
        // ArrayList copies the ids, so later changes to the caller's collection are not seen.
        super(ids);
        this.s = s;
    }

    @Override
    public String toString() {
        // No ids give "", and {1, 2, 3} gives "1,2,3".
        return TextUtils.join(",", this);
    }
}
