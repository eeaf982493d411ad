package com.alvavex.svenbenny.mibkit.services.download;

import java.util.Collection;

/**
 * A thread that tells a set of listeners about one event of a download; subclasses call the
 * listeners in run.
 */
abstract class ListenerNotifyTask extends Thread {
	/**
	 * Once started, the listeners run on this thread, not on the thread that created the task.
	 */
	final MIBDownloadService service;
	final String url;
	final Collection<? extends DownloadListener> listeners;

	ListenerNotifyTask(MIBDownloadService service, String url, Collection<? extends DownloadListener> listeners) {
		this.service = service;
		this.url = url;
		this.listeners = listeners;
	}
}
