/*
 * Runs the base notify step, then calls onPause on every listener, cast to DownloadCallback; a
 * listener lacking that interface throws ClassCastException.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.Collection;

final class PauseNotifyTask extends ListenerNotifyTask {
	final MIBDownloadService service;

	public PauseNotifyTask(MIBDownloadService service, String url, Collection<? extends DownloadListener> listeners) {
		super(service, url, listeners);
		this.service = service;
	}

	@Override
	public final void run() {
		super.run();

		for (DownloadListener observer : listeners) {
			((DownloadCallback) observer).onPause();
		}
	}
}
