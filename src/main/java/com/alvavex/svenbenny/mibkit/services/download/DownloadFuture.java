package com.alvavex.svenbenny.mibkit.services.download;

import java.util.concurrent.FutureTask;

/**
 * A queued download task. The executor's priority queue takes the highest priority first.
 */
final class DownloadFuture extends FutureTask<Object> implements Comparable<DownloadFuture> {
	final DownloadTask task;
	volatile long priority;

	DownloadFuture(DownloadTask task, long priority) {
		// The task produces no result; get() returns null once it has run.
		super(task, null);
		this.task = task;
		this.priority = priority;
	}

	@Override
	public final int compareTo(DownloadFuture another) {
		// The arguments are swapped so higher priorities sort first; priority 5 comes before 2.
		// Long.compare cannot overflow the way a subtraction could.
		return Long.compare(another.priority, priority);
	}
}
