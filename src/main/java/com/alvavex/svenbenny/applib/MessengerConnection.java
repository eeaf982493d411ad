package com.alvavex.svenbenny.applib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps the activity's messenger and favoritesServiceBound in step with the binding: both are set on
 * connect and cleared on disconnect.
 */
final class MessengerConnection implements ServiceConnection {
    final BaseReaderActivity activity;

    MessengerConnection(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder bind) {
        this.activity.serviceMessenger = new Messenger(bind);
        this.activity.favoritesServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.serviceMessenger = null;
        this.activity.favoritesServiceBound = false;
    }
}
