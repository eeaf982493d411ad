/*
 * Receives the favorites service's replies on the thread that created the handler and, for message
 * code 4, reloads the fragment's bookmark query.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class FavoritesHandler extends Handler {
    /**
     * A weak reference, so a pending message does not keep a destroyed fragment alive; once the
     * reference is cleared, every message is dropped.
     */
    WeakReference<FavoritesFragment> fragmentRef;

    public FavoritesHandler(FavoritesFragment favoritesFragment) {
        this.fragmentRef = new WeakReference<>(favoritesFragment);
    }

    @Override
    public final void handleMessage(Message message) {
        FavoritesFragment favoritesFragment = this.fragmentRef.get();
        if (favoritesFragment != null) {
            switch (message.what) {
                // What 4 goes to the loader's forceLoad(). All other codes fall through to the default
                // Handler.
                case 4:
                    // forceLoad reruns the bookmarks query, and the new cursor arrives through
                    // onLoadFinished.
                    favoritesFragment.loader.forceLoad();
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }
}
