/*
 * Posts a LoadNewMIBEvent carrying the path given at construction to the default EventBus when the
 * dialog button is pressed; the fragment field is stored but not read here.
 */
package com.alvavex.svenbenny.applib;

import android.content.DialogInterface;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;

final class LoadMibClickListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment fragment;
    final String path;

    LoadMibClickListener(MessageDialogFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoadNewMIBEvent event = new LoadNewMIBEvent();
        event.mMIBPath = path;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
