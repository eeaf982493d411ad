/*
 * Runs the base notify step, then hands the done and total byte counts, fixed at construction, to
 * onProgress of every listener passed in.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.Collection;

final class ProgressNotifyTask extends ListenerNotifyTask {
	final MIBDownloadService service;
	/**
	 * A snapshot taken when the task is built, so later progress does not change what these
	 * listeners receive.
	 */
	private final long bytesDone;
	private final long bytesTotal;

	public ProgressNotifyTask(MIBDownloadService service, String url, Collection<? extends DownloadListener> listeners, long bytesDone, long bytesTotal) {
		super(service, url, listeners);
		this.service = service;
		this.bytesDone = bytesDone;
		this.bytesTotal = bytesTotal;
	}

	@Override
	public final void run() {
		super.run();

		for (DownloadListener observer : listeners) {
			observer.onProgress(bytesDone, bytesTotal);
		}
	}
}
