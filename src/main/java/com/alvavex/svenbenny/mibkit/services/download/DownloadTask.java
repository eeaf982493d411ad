package com.alvavex.svenbenny.mibkit.services.download;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A download of part of an issue, run by the service's executor. The byte counts are the task's
 * own progress.
 */
abstract class DownloadTask implements Runnable {
	final MIBDownloadService service;
	/** The issue's URL. */
	final String issue;
	/** The user agent for the requests. */
	final String variant;
	/** The issue's download directory. */
	final String destination;
	/** Where the files are gathered before they are copied to destination. */
	final String tempDir;
	long downloaded;
	long total;
	long lastUpdate;

	DownloadTask(MIBDownloadService service, String issue, String variant, String destination, String tempDir) {
		this.service = service;
		this.issue = issue;
		this.variant = variant;
		this.destination = destination;
		this.tempDir = tempDir;
	}

	final String getIssueUrl() {
		return issue;
	}

	/**
	 * Network failures that a retry may cure, as opposed to answers or disk errors that will not
	 * change.
	 */
	final boolean isTransient(IOException e) {
		// SocketTimeoutException is not a SocketException, and UnknownHostException is neither, so
		// each is listed on its own.
		return e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException;
	}
}
