/*
 * Deletes the downloaded issues of the given products when a button of the archive dialog is
 * clicked. For each product it first stops audio if the reader fragment has that issue open. Then,
 * only if the issue directory exists on disk, it cancels the download in state 2 or 3 and updates
 * or drops the product in ProductManager. It also deletes the directory on a background task,
 * tells the download service the issue is unavailable and persists the product list.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.retained.IssueFragment;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.whitelabelapplication.IssueDeleteTask;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class ArchiveDeleteListener implements DialogInterface.OnClickListener {
	final List products;
	final ArchiveDialog dialog;

	ArchiveDeleteListener(ArchiveDialog dialog, List products) {
		super();
		this.dialog = dialog;
		this.products = products;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		Iterator iter = products.iterator();

		while (iter.hasNext()) {
			ProductInfo info = (ProductInfo) iter.next();
			// The reader fragment is looked up again for each product, and a fragment that is
			// being removed is ignored.
			IssueFragment f = (IssueFragment) dialog.getFragmentManager().findFragmentByTag(BaseReaderActivity.nowReadingTag);

			if (f != null) {
				if (!f.isRemoving()) {
					if (f.issue != null) {
						if (info.issueDirectory != null) {
							// The match is an exact string comparison between the product's
							// issueDirectory and the open issue's path.
							if (info.issueDirectory.equals(f.issue.path)) {
								// Stop audio of the issue that is being read
								AudioPlaylistEvent event = new AudioPlaylistEvent();
								event.mAction = "stop";
								EventBus.getDefault().post(event);
							}
						}
					}
				}
			}

			ProductManager productManager = ProductManager.getInstance();

			if (!TextUtils.isEmpty(info.issueDirectory)) {
				File file = new File(info.issueDirectory);

				// Products whose directory is empty or missing from disk are skipped entirely and
				// keep their state and entry.
				if (file.exists()) {
					if (info.state == 2 || info.state == 3) {
						productManager.cancelDownload(info);
					}

					// A product that was not imported stays listed and is reset to state 1, while
					// an imported one is removed from ProductManager's products.
					if (!info.imported) {
						info.setState(1);
					}
					else {
						productManager.products.remove(info);
					}

					new IssueDeleteTask(productManager, file).start();

					// Notify the download service that the issue is no longer available
					Message message = Message.obtain();
					message.what = 6;
					Bundle bundle = new Bundle();
					bundle.putString("issueID", file.getAbsolutePath());
					bundle.putBoolean("isAvailable", false);
					message.setData(bundle);

					try {
						// A RemoteException is ignored so the list is still persisted below; the
						// issue ID sent is the directory's absolute path.
						productManager.serviceMessenger.send(message);
					}
					catch (RemoteException e) {
						// ignored
					}

					// The list is persisted once per deleted product, inside the loop.
					productManager.products.persist();
				}
			}
		}
	}
}
