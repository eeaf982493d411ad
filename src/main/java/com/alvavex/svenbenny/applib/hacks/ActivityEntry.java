package com.alvavex.svenbenny.applib.hacks;

import android.content.pm.ResolveInfo;

/**
 * A share target with its weight from the choice history; heavier entries sort first.
 */
final class ActivityEntry implements Comparable<ActivityEntry> {
    final ResolveInfo resolveInfo;
    float weight;

    ActivityEntry(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(ActivityEntry another) {
        // Arguments are swapped so sorting is by descending weight.
        return Float.compare(another.weight, weight);
    }
}
