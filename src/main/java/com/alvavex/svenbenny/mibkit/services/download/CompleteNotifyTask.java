/*
 * Runs the base notify step first, then calls onComplete on every listener passed in, in the
 * collection's iteration order.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.Collection;

final class CompleteNotifyTask extends ListenerNotifyTask {
	final MIBDownloadService service;

	public CompleteNotifyTask(MIBDownloadService service, String url, Collection<? extends DownloadListener> listeners) {
		super(service, url, listeners);
		this.service = service;
	}

	@Override
	public final void run() {
		super.run();

		for (DownloadListener observer : listeners) {
			observer.onComplete();
		}
	}
}
