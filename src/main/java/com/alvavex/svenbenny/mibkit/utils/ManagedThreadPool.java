package com.alvavex.svenbenny.mibkit.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool that can be paused: while paused is set (under pauseLock), tasks wait before they
 * run until unpaused is signalled.
 */
public class ManagedThreadPool extends ThreadPoolExecutor {
	public volatile boolean paused;
	public final ReentrantLock pauseLock = new ReentrantLock();
	public final Condition unpaused = pauseLock.newCondition();

	public ManagedThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		// This runs on the worker thread after the task has left the queue, so pausing also holds
		// tasks already taken.
		pauseLock.lock();
		try {
			// The loop guards against spurious wake-ups; whoever clears paused must signal
			// unpaused while holding pauseLock.
			while (paused)
				unpaused.await();
		} catch (InterruptedException e) {
			// The interrupt status is restored for the task, and the task then runs anyway.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public final boolean isBusy() {
		// A task waiting on the pause counts as active, so a paused pool with work still reports
		// busy.
		return getActiveCount() > 0 || !getQueue().isEmpty();
	}
}
