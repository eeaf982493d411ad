/*
 * Downloads every file of one vertical of an issue into tempDir, copies that directory into
 * destination and drops a .downloaded marker in the vertical's folder. run checks that the issue
 * directory lists the vertical, sums the file sizes into the inherited total and then fetches each
 * entry through the issue's pinch. Progress and completion go to the listeners registered under
 * the issue id joined to the vertical name, and to the service notifier. Failures go to
 * notifyVerticalError with a code.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.FileUtils;

import guru.benson.pinch.ExtendedZipEntry;
import guru.benson.pinch.Pinch;
import guru.benson.pinch.ProgressListener;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;

class VerticalDownloadRunnable extends DownloadTask {

	/**
	 * This name is the key into verticalEntries, and, appended to the issue id, the key into
	 * verticalListeners.
	 */
	final String verticalName;

	public VerticalDownloadRunnable(MIBDownloadService service, String issue, String variant, String destination, String tempDir, String verticalName) {
		super(service, issue, variant, destination, tempDir);
		this.verticalName = verticalName;
	}

	@Override
	public void run() {
		IssueDirectory issueDir;
		Pinch issuePinch;

		issueDir = service.getIssueDirectory(issue, variant);
		if (issueDir == null) {
			service.notifyVerticalError(issue, verticalName, 3);
			return;
		}

		// An unknown vertical fails with code 5 before any pinch is created.
		if (!issueDir.verticalEntries.containsKey(verticalName)) {
			DebugLog.error("VerticalDownloadRunnable", "Unable to find key: " + verticalName);
			service.notifyVerticalError(issue, verticalName, 5);
			return;
		}

		// Any entry of unknown size (-1) makes total -1; otherwise total is the plain sum of the
		// sizes.
		long verticalDownloadSize = 0;

		for (ExtendedZipEntry downloadEntry : issueDir.verticalEntries.get(verticalName)) {
			long size = downloadEntry.getSize();
			if (size == -1) {
				verticalDownloadSize = -1;
				break;
			} else {
				verticalDownloadSize += size;
			}
		}
		downloaded = 0;
		total = verticalDownloadSize;

		issuePinch = service.getOrCreatePinch(issue, variant);
		if (issuePinch == null) {
			service.notifyVerticalError(issue, verticalName, 3);
			return;
		}

		try {
			for (ExtendedZipEntry downloadEntry : issueDir.verticalEntries.get(verticalName)) {
				// Each entry gets a new listener, but all of them add into the shared downloaded
				// field, so progress spans the whole vertical. Listeners are looked up under issue
				// + verticalName: issue "A1" and vertical "news" give the key "A1news".
				issuePinch.downloadFile(downloadEntry, tempDir, new ProgressListener() {

					@Override
					public final void onProgress(long progress) {
						downloaded += progress;

						long now = System.currentTimeMillis();
						// Report progress at most every 500 ms
						if (lastUpdate + 500L < now) {
							lastUpdate = now;
							CopyOnWriteArraySet<DownloadListener> listeners = service.verticalListeners.get(issue + verticalName);
							if (listeners != null) {
								new ProgressNotifyTask(service, issue, listeners, downloaded, total).start();
							}
							if (service.notifier != null) {
								service.notifier.onProgress(service, new DownloadKey(1, issue, verticalName), downloaded, total);
							}
						}
					}
				});
			}

			File zipDir = new File(tempDir);
			FileUtils.copyDirectory(zipDir, new File(destination));
			FileUtils.deleteQuietly(zipDir);

			// A failed marker write is ignored, so the download still counts as complete.
			try {
				// Mark the vertical as downloaded
				FileUtils.touch(new File(destination + File.separator + "verticals" + File.separator + verticalName
					+ File.separator + ".downloaded"));
			} catch (IOException e) {
				// Noop
			}
		} catch (IOException e) {
			DebugLog.error("VerticalDownloadRunnable", "Unable to download vertical", e);
			service.notifyVerticalError(issue, verticalName, this.isTransient(e) ? 2 : 3);
			return;
		} catch (InterruptedException e) {
			DebugLog.error("VerticalDownloadRunnable", "Vertical download interrupted", e);
			service.notifyVerticalError(issue, verticalName, 4);
			return;
		}
		

		// Removing the set ends registration for this vertical, and a copy of it goes to
		// CompleteNotifyTask. The notifier then gets onPaused with the same key its progress
		// reports used.
		CopyOnWriteArraySet<DownloadListener> listeners = service.verticalListeners.remove(issue + verticalName);
		if (listeners != null) {
			new CompleteNotifyTask(service, issue, new ArrayList<>(listeners)).start();
		}
		if (service.notifier != null) {
			service.notifier.onPaused(service, new DownloadKey(1, issue, verticalName));
		}
	}
}
