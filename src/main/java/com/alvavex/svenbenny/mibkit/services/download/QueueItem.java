package com.alvavex.svenbenny.mibkit.services.download;

/**
 * A saved queue entry: type 0 is a metadata task, 1 a vertical task. downloadDir holds the
 * task's user agent and cachePath its download directory, in the order the queueing methods take
 * them.
 */
final class QueueItem {
	/**
	 * -1 marks an item whose type was never set.
	 */
	int type = -1;
	String issueUrl;
	String downloadDir;
	String cachePath;
	String verticalName;
	long priority;
}
