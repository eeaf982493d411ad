/*
 * Dispatches messages sent to FavoritesService's Messenger by their what code. Codes 1 and 2
 * register and unregister a client's replyTo Messenger, 3 and 4 add or remove a bookmark, 5 checks
 * one, and 6 updates an issue's availability. Database work runs off the main thread, on the
 * RxJava io scheduler, an AsyncTask or a new Thread, and add and remove results return to the main
 * thread before clients are told. Add and remove send the request's issueID and verticalID to
 * every client, with what 3 or 4, only when the result passes the filter. The service is held
 * weakly, and messages are ignored once it is gone.
 */
package com.alvavex.svenbenny.applib.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import rx.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class IncomingHandler extends Handler {
	WeakReference serviceRef;

	public IncomingHandler(FavoritesService service) {
		serviceRef = new WeakReference(service);
	}

	@Override
	public final void handleMessage(final Message message) {

		final FavoritesService thisService = (FavoritesService) serviceRef
				.get();

		if (thisService != null) {
			switch (message.what) {
				// register a client
				case 1:
					// ArrayList allows duplicates, so a Messenger registered twice gets each
					// broadcast twice, and one unregister removes only one entry.
					thisService.clients.add(message.replyTo);
					return;
				// unregister a client
				case 2:
					thisService.clients.remove(message.replyTo);
					return;
				// add a bookmark and notify clients when it was stored
				case 3:
					final Bundle addBundle = message.getData();

					FavoritesService.AddBookmark func = new FavoritesService.AddBookmark(
							thisService, addBundle);

					// subscribeOn runs AddBookmark on the io scheduler; observeOn moves the filter
					// and callback to the main thread, where clients is also changed.
					rx.Observable.create(func).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.filter(NonNegativeLongFunction.getInstance())
							.subscribe(result -> {

								// Reached only for a row id of 0 or more, so a duplicate or a
								// failed insert (-1) sends nothing.
								Iterator iterator = thisService.clients
										.iterator();

								do {
									if (!iterator.hasNext())
										return;

									Messenger messenger = (Messenger) iterator
											.next();
									Message newMessage = Message.obtain(null, 3);
									Bundle bundle = new Bundle();
									bundle.putString("issueID",
											addBundle.getString("issueID"));
									bundle.putString("verticalID",
											addBundle.getString("verticalID"));

									newMessage.setData(bundle);

									try {
										messenger.send(newMessage);
									} catch (RemoteException e) {
										// Drops a client whose Messenger can no longer be reached,
										// without breaking the iteration.
										iterator.remove();
									}

								} while (true);
							});

					return;

				// remove a bookmark and notify clients when rows were deleted
				case 4:
					final Bundle removeBundle = message.getData();

					FavoritesService.RemoveBookmark removeFunc = new FavoritesService.RemoveBookmark(
							thisService, removeBundle);

					rx.Observable.create(removeFunc).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.filter(PositiveIntFunction.getInstance())
							.subscribe(result -> {

								// Reached only for a deletion count above 0, so removing a
								// bookmark that was never stored notifies no one.
								Iterator iterator = thisService.clients
										.iterator();

								do {
									if (!iterator.hasNext())
										return;

									Messenger messenger = (Messenger) iterator
											.next();
									Message newMessage = Message.obtain(null, 4);
									Bundle bundle = new Bundle();
									bundle.putString("issueID",
											removeBundle.getString("issueID"));
									bundle.putString(
											"verticalID",
											removeBundle.getString("verticalID"));

									newMessage.setData(bundle);

									try {
										messenger.send(newMessage);
									} catch (RemoteException e) {
										iterator.remove();
									}

								} while (true);
							});

					return;

				// check whether an issue or vertical is bookmarked
				case 5:
					Bundle bundle = message.getData();

					BookmarkCheckTask bookmarkCheck = new BookmarkCheckTask(
							thisService);
					bookmarkCheck.issueId = bundle.getString("issueID");
					bookmarkCheck.verticalId = bundle.getString("verticalID");

					// The task sends its own replies, with what 5, from onPostExecute.
					bookmarkCheck.execute(new Void[0]);

					return;

				// update the availability of an issue
				case 6:
					// Reuses the bundle variable declared in case 5, since all switch cases share
					// one scope.
					bundle = message.getData();
					String issue = bundle.getString("issueID");
					boolean isAvailable = bundle.getBoolean("isAvailable");

					FavoritesService.AvailabilityUpdate availabilityUpdate = new FavoritesService.AvailabilityUpdate(thisService,
							issue, isAvailable);

					availabilityUpdate.start();
					return;
				default:
					// Unknown codes go to the base Handler, whose handleMessage does nothing.
					super.handleMessage(message);
					return;

			}
		}
	}
}
