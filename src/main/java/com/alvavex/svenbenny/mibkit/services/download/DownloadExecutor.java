/*
 * A single-thread pool for download futures that tracks which task is running and reacts when each
 * one ends. beforeExecute adds every DownloadFuture to activeTasks. afterExecute removes it and
 * reads its outcome. A cancelled metadata or vertical task becomes error code 4 sent to the
 * service, and the service queue is paused when the network is gone. Once both the work queue and
 * activeTasks are empty, the idle listener is asked to stop.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.ManagedThreadPool;

final class DownloadExecutor extends ManagedThreadPool {
	/**
	 * Holds the tasks between beforeExecute and afterExecute; a concurrent queue, so isIdle can
	 * read it without locking.
	 */
	ConcurrentLinkedQueue<DownloadFuture> activeTasks = new ConcurrentLinkedQueue<DownloadFuture>();
	DownloadIdleListener idleListener;

	private final MIBDownloadService service;

	public DownloadExecutor(MIBDownloadService service, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
	                        BlockingQueue<Runnable> workQueue) {
		// The pool is fixed at one thread with no keep-alive; of the arguments only unit and
		// workQueue reach the superclass.
		super(1, 1, 0L, unit, workQueue);
		this.service = service;
	}

	@Override
	protected final void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);

		if (r instanceof DownloadFuture) {
			DownloadFuture task = (DownloadFuture) r;
			activeTasks.remove(r);

			try {
				// get() surfaces how the task ended: a cancellation or a failure is rethrown as
				// the exceptions caught below.
				task.get();
			} catch (InterruptedException e) {
				DebugLog.error("DownloadExecutor", "Execution was interrupted", e);
			} catch (CancellationException ignored) {
				if (MetadataDownloadRunnable.class.isInstance(task.task)) {
					service.notifyIssueError(task.task.getIssueUrl(), 4);
				} else if (VerticalDownloadRunnable.class.isInstance(task.task)) {
					VerticalDownloadRunnable vTask = (VerticalDownloadRunnable) task.task;
					service.notifyVerticalError(vTask.getIssueUrl(), vTask.verticalName, 4);
				}
			} catch (ExecutionException e) {
				DebugLog.error("DownloadExecutor", "Execution failed", e);
			} finally {
				// Checked after every task, whatever its outcome, so losing the network marks the
				// service disconnected and pauses its queue.
				if (!service.isNetworkConnected()) {
					service.onConnectivityChanged(false);
					service.pauseQueue();
				}
			}
		} else {
			// Only DownloadFuture tasks are accepted; any other Runnable throws here, as it does
			// in beforeExecute.
			throw new IllegalArgumentException();
		}

		if (idleListener != null && isIdle()) {
			idleListener.stopIfIdle();
		}
	}

	@Override
	protected final void beforeExecute(Thread t, Runnable r) {
		if (r instanceof DownloadFuture) {
			activeTasks.add((DownloadFuture) r);
		} else {
			throw new IllegalArgumentException();
		}

		super.beforeExecute(t, r);
	}

	public final boolean isIdle() {
		// Idle means nothing waits in the work queue and no task is between its before and after
		// hooks.
		return getQueue().isEmpty() && activeTasks.isEmpty();
	}
}
