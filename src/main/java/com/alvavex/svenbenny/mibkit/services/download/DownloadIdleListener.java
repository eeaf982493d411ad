package com.alvavex.svenbenny.mibkit.services.download;

/**
 * Told by the DownloadExecutor after each task, so the owner can stop once nothing is left to do.
 */
interface DownloadIdleListener {
	/**
	 * Called after each task; the owner decides whether anything is left to do.
	 */
	void stopIfIdle();
}
