/*
 * Finishes the favorites setup once FavoritesService is bound. It gives the fragment a Messenger
 * to the service, marks it bound and sends message 1 carrying the fragment's reply messenger. It
 * then creates the SQLite loader over the service's database and starts it through the fragment's
 * loader manager. On disconnect it clears the messenger and the bound flag.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

final class FavoritesServiceConnection implements ServiceConnection {
    final FavoritesFragment fragment;

    FavoritesServiceConnection(FavoritesFragment favoritesFragment) {
        this.fragment = favoritesFragment;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.fragment.serviceMessenger = new Messenger(iBinder);
        this.fragment.bound = true;
        // Code 1 carries replyTo so the service can message FavoritesHandler; a RemoteException is
        // ignored and setup continues.
        Message obtainMessage = Message.obtain(null, 1);
        obtainMessage.replyTo = this.fragment.replyMessenger;
        try {
            this.fragment.serviceMessenger.send(obtainMessage);
        } catch (RemoteException e) {
        }
        FavoritesService favoritesService = FavoritesService.getInstance();
        // The loader must exist before the loader manager call below, because
        // FavoritesFragment.onCreateLoader returns this field for any id.
        this.fragment.loader = new SQLiteCursorLoader(favoritesService.getApplicationContext(), favoritesService.database, "select * from bookmarks order by issue_id, vertical_num", null);
        try {
            // Uses loader id 43; if the fragment's state makes initLoader throw
            // IllegalStateException, the error is logged and the grid keeps no cursor.
            this.fragment.getLoaderManager().initLoader(43, null, this.fragment);
        } catch (IllegalStateException e) {
            Log.e(FavoritesFragment.TAG, "Unable to init loader", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // onStop checks bound, so after a disconnect it neither sends message 2 nor unbinds.
        this.fragment.serviceMessenger = null;
        this.fragment.bound = false;
    }
}
