/*
 * Runs the base notify step first, then passes the stored error code to onError of every listener
 * given, in iteration order.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.Collection;

final class FailNotifyTask extends ListenerNotifyTask {
	final MIBDownloadService service;
	/**
	 * Fixed at construction, so all listeners get the same code.
	 */
	private final int errorCode;

	public FailNotifyTask(MIBDownloadService service, String url, Collection<? extends DownloadListener> listeners, int errorCode) {
		super(service, url, listeners);
		this.service = service;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		super.run();

		for (DownloadListener observer : listeners) {
			observer.onError(errorCode);
		}
	}
}
