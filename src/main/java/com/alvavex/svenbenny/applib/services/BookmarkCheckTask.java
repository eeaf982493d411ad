/*
 * Checks, off the main thread, whether an issue is bookmarked, or only one of its verticals when
 * verticalId is set. It then sends the answer to every registered client as a message with what 5.
 * The caller sets issueId and verticalId before execute, and onPostExecute sends the replies on
 * the main thread.
 */
package com.alvavex.svenbenny.applib.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;

final class BookmarkCheckTask extends AsyncTask {
	final FavoritesService service;
	String issueId;
	String verticalId;

	BookmarkCheckTask(FavoritesService service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (this.verticalId != null)
			return Boolean.valueOf(service.isBookmarked(this.issueId, this.verticalId));
		else {
			return Boolean.valueOf(service.isIssueBookmarked(this.issueId));
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean isBookmarked = ((Boolean) result).booleanValue();

		Iterator iterator = service.clients.iterator();

		do {
			if (!iterator.hasNext())
				return;

			Messenger messenger = (Messenger) iterator.next();
			Message message = Message.obtain(null, 5);
			Bundle bundle = new Bundle();

			// An empty bundle tells the client that nothing is bookmarked.
			if (isBookmarked) {
				if (this.verticalId != null) {
					bundle.putString("verticalID", this.verticalId);
				}

				bundle.putString("issueID", this.issueId);
			}

			message.setData(bundle);

			try {
				messenger.send(message);
			} catch (RemoteException e) {
				// A client whose Messenger fails to send is removed through the iterator, so the
				// loop continues over the rest without a ConcurrentModificationException.
				iterator.remove();
			}
		}

		while (true);

	}
}
