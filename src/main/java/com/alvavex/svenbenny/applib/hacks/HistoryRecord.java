/*
 * Records which activity was chosen, when (in milliseconds), and the weight that choice adds to
 * that activity's ranking in ShareHookRegistry.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.ComponentName;

/**
 * One choice of a share target.
 */
final class HistoryRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoryRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
