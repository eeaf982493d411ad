package com.alvavex.svenbenny.applib.hacks;

import android.content.Intent;

/**
 * Told of the intent about to be started for a chosen share target; true means it was handled.
 */
public interface ShareIntentListener {
    /**
     * Gets a copy; returning true means no intent is returned and no history is recorded.
     */
    boolean onShareIntent(Intent intent);
}
