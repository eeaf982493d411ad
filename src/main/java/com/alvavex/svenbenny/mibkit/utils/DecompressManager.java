/*
 * Queues archive decompression jobs on a private executor and tracks which one is running.
 * enqueueWithOptions derives a target name when none is given, refuses a path that is already
 * running or queued, and hands a new DecompressTask to the executor. beforeExecute and
 * afterExecute keep currentTask up to date for that duplicate check. cancelAll empties the queue
 * and posts a failed event for each job it removes.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Notification;
import android.content.Context;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DecompressManager {

	static final String TAG = DecompressManager.class.getSimpleName();
	static int notificationId = 0;

	private final Context appContext;
	Runnable currentTask;
	
	public volatile ThreadPoolExecutor executor;
	Notification notification;

	boolean notify = false;
	public Class<? extends DecompressEvent> eventClass = DecompressEvent.class;
	
	public DecompressManager(Context context) {
		appContext = context.getApplicationContext();
		// With an unbounded queue the pool never grows past its single core thread, so jobs run
		// one at a time in submission order. allowCoreThreadTimeOut lets that thread end after 5
		// idle seconds.
		executor = new ThreadPoolExecutor(1, 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {

			@Override
			protected final void beforeExecute(Thread t, Runnable r) {
				currentTask = r;
			}

			@Override
			protected final void afterExecute(Runnable r, Throwable t) {
				currentTask = null;
			}
		};
		executor.allowCoreThreadTimeOut(true);
	}
	

	/**
	 * Returns null if eventClass cannot be instantiated.
	 */
	protected final DecompressEvent createEvent() {
		DecompressEvent result = null;
		try {
			result = eventClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True while a job is running or waiting in the queue.
	 */
	public final boolean isBusy() {
		return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
	}
	
	public final void cancelAll() {
		if (!executor.isShutdown()) {
			EventBus bus = EventBus.getDefault();
			// The queued tasks are taken out; the executor stays open for later archives.
			List<Runnable> canceledTasks = new ArrayList<Runnable>();
			// Only queued jobs are removed; a running job carries on. The cast below expects the
			// queue to hold only the DecompressTask jobs that enqueueWithOptions submits.
			executor.getQueue().drainTo(canceledTasks);
			for (Runnable runnable : canceledTasks) {
				DecompressTask canceledTask = (DecompressTask) runnable;

				DecompressEvent canceledEvent = createEvent();
				canceledEvent.result = false;
				canceledEvent.mMIBPath = canceledTask.mibPath;
				
	            bus.post(canceledEvent);
			}
		}
	}
	
	/**
	 * Passes the second argument as the target name and turns on both overwrite and deleteMib.
	 */
	public final boolean enqueue(String mibPath, String issueNameToStore) {
		return enqueueWithOptions(mibPath, issueNameToStore, true, true);
	}
	
	public final boolean enqueueWithOptions(String mibPath, String fileName, boolean overwrite, boolean deleteMib) {
		boolean success;
		DecompressTask newTask;
		
		if (mibPath == null) {
			success = false;
		} else {
			// Without a name, the path loses its suffix. "/d/issue-12.mib" is cut at the last '-'
			// to give "/d/issue", and "/d/issue.mib" loses its last four characters to give
			// "/d/issue".
			if (fileName == null) {
				String mibFileName = mibPath.substring(mibPath.lastIndexOf(File.separator) + 1);
				if (mibFileName.contains("-")) {
					fileName = mibPath.substring(0, mibPath.lastIndexOf("-"));
				} else {
					fileName = mibPath.substring(0, mibPath.length() - 4);
				}
			}
			
			// A path that is running or already queued is refused with false, and no task is
			// added. The comparison is exact string equality on mibPath.
			if (currentTask != null && DecompressTask.class.isInstance(currentTask) && ((DecompressTask)currentTask).mibPath.equals(mibPath)) {
				success = false;
			} else {
				BlockingQueue<Runnable> queuedTasks = executor.getQueue();
				if (queuedTasks.isEmpty()) {
					success = true;
				} else {
					success = true;
					for (Runnable runnable : queuedTasks) {
						if (((DecompressTask)runnable).mibPath.equals(mibPath)) {
							success = false;

							return false;
						}
					}
				}
				
				newTask = new DecompressTask(this,
						appContext, mibPath, fileName, overwrite, deleteMib);
				executor.execute(newTask);
			}
		}
		
		return success;
	}
	
}
