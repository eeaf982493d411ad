package com.alvavex.svenbenny.mibkit.services.download;

import android.os.Binder;

/**
 * Binder handed to clients of MIBDownloadService; starts issue downloads.
 */
public final class DownloadManager2 extends Binder {
	public final MIBDownloadService downloadService;

	DownloadManager2(MIBDownloadService downloadService) {
		this.downloadService = downloadService;
	}

	/**
	 * Downloads the issue at issueUrl into downloadDir; the callback hears its progress and end.
	 * Each new issue gets a lower priority than the ones before it.
	 */
	public final void download(String issueUrl, String userAgent, String downloadDir, DownloadCallback callback) {
		// Passing true asks getPriority for a fresh priority for this url, one lower than every
		// issue queued before it.
		IssueDownloadTask task = new IssueDownloadTask(downloadService, issueUrl, userAgent, downloadDir,
				downloadService.getPriority(issueUrl, true));
		// The task is registered under its url and given its callback before execute, so it is
		// already known when it starts.
		downloadService.issueDownloads.put(issueUrl, task);
		downloadService.addIssueListener(issueUrl, callback);
		task.execute();
	}

	/**
	 * The app config's progressive_download: when false, each issue is downloaded as one archive
	 * rather than part by part.
	 */
	public final void setProgressiveDownloadAllowed(boolean allowed) {
		downloadService.progressiveDownloadAllowed = allowed;
	}

	/**
	 * The notifier that shows the downloads, or null while none is set.
	 */
	public final DownloadNotifications getListener() {
		return downloadService.notifier;
	}
}
