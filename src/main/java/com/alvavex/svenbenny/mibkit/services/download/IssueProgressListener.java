/*
 * Tracks one part of an issue download and folds its byte progress into the owning
 * IssueDownloadTask's downloadedBytes. The part is either the metadata (mode 0) or one vertical
 * (mode 1, keyed by its name). A part's finish, or its final failure, releases one semaphore
 * permit, which downloadIssue waits on. Error 2 instead requeues the same part with this listener,
 * up to five times.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.concurrent.Semaphore;

final class IssueProgressListener implements DownloadListener {
	/**
	 * Bytes of this part already counted into owner.downloadedBytes.
	 */
	long downloaded;
	long total;
	final IssueDownloadTask owner;
	private final Semaphore semaphore;
	private final String key;
	private final int mode;
	private int retries;

	public IssueProgressListener(IssueDownloadTask task, Semaphore semaphore, int ignored) {
		owner = task;
		downloaded = 0L;
		total = -1L;
		this.semaphore = semaphore;
		mode = 0;
		key = null;
	}

	public IssueProgressListener(IssueDownloadTask task, Semaphore semaphore, String key) {
		owner = task;
		downloaded = 0L;
		total = -1L;
		this.semaphore = semaphore;
		mode = 1;
		this.key = key;
	}

	@Override
	public final void onComplete() {
		if (!owner.isCancelled()) {
			// Counts any bytes of the part not yet reported, e.g. total 500 with 450 seen adds 50.
			if (total != -1L && downloaded != total) {
				owner.downloadedBytes += total - downloaded;
				owner.service.notifyObserversProgress(owner.issueUrl, owner.downloadedBytes, owner.totalBytes);
			}

			semaphore.release();
		}
	}

	@Override
	public final void onError(int errorCode) {
		// Takes this part's counted bytes back out, so a retry starts its count from zero.
		owner.downloadedBytes -= downloaded;
		downloaded = 0L;

		// Error code 2 is retried up to five times
		if (errorCode == 2 && retries < 5) {
			++retries;
			if (mode == 0) {
				owner.currentTask = owner.service.queueMetadataDownload(owner.issueUrl, owner.userAgent, owner.downloadDir, this, owner.priority);
			} else if (mode == 1) {
				owner.pendingTasks.put(key, owner.service.queueFileDownload(owner.issueUrl, owner.userAgent, owner.downloadDir, key, this, owner.priority));
			}
		} else {
			owner.errorCode = errorCode;
			semaphore.release();
		}
	}

	@Override
	public final void onProgress(long progress, long total) {
		if (progress != downloaded && !owner.isCancelled()) {
			// Progress going backwards means the part restarted, so its earlier bytes are removed
			// first: e.g. 300 seen, then 100 gives -300 and then +100.
			if (progress < downloaded) {
				owner.downloadedBytes -= downloaded;
				downloaded = 0L;
			}

			owner.downloadedBytes += progress - downloaded;
			owner.service.notifyObserversProgress(owner.issueUrl, owner.downloadedBytes, owner.totalBytes);
			downloaded = progress;
			this.total = total;
		}
	}
}
