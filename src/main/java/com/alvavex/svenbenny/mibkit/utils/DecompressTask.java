/*
 * Unzips one archive and reports progress through EventBus, with event objects built by the
 * manager's createEvent. Once the archive opens, it posts one start event with the entry count and
 * one event per entry with the running count. A final done event carries the result and is posted
 * whether the unzip was skipped, failed or succeeded.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Unzips one MIB archive into targetDir, posting the manager's event type when it starts, after
 * each entry and when it is done.
 */
final class DecompressTask implements Runnable {
	final DecompressManager manager;
	final Context context;
	final String mibPath;
	final String targetDir;
	final boolean overwrite;
	final boolean deleteMib;

	DecompressTask(DecompressManager manager, Context context, String mibPath, String targetDir, boolean overwrite,
			boolean deleteMib) {
		this.manager = manager;
		this.context = context;
		this.mibPath = mibPath;
		this.targetDir = targetDir;
		this.overwrite = overwrite;
		this.deleteMib = deleteMib;
	}

	/**
	 * An existing target is kept as it is unless overwrite is set; the archive is deleted only
	 * after a successful unzip when deleteMib is set.
	 */
	@Override
	public void run() {
		EventBus bus = EventBus.getDefault();
		boolean result = true;
		int progress = 0;
		int entries = 0;
		File target = new File(targetDir);
		// Skipped when the target exists and overwrite is false; progress and entries then stay 0
		// and the done event reports success.
		if (overwrite || !target.exists()) {
			ZipFile zip = null;
			try {
				zip = new ZipFile(mibPath);
				entries = zip.size();
				bus.post(createEvent(true, false, 0, entries));
				// Each entry name is joined to target as it is written in the archive. A directory
				// entry only creates its folder, and a file entry first creates its parent
				// folders.
				for (ZipEntry entry : Collections.list(zip.entries())) {
					File file = new File(target, entry.getName());
					if (entry.isDirectory()) {
						FileUtils.forceMkdir(file);
					} else {
						FileUtils.forceMkdir(file.getParentFile());
						InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(file);
						try {
							IOUtils.copy(in, out);
						} finally {
							IOUtils.closeQuietly(in);
							IOUtils.closeQuietly(out);
						}
					}
					// Directory entries are counted too, so an archive of 10 entries ends with a
					// progress event of 10 out of 10.
					bus.post(createEvent(false, false, ++progress, entries));
				}
			} catch (IOException e) {
				// Any IO failure ends the loop early; files already written stay on disk, and the
				// archive is not deleted.
				DebugLog.error(DecompressManager.TAG, "Unable to decompress " + mibPath, e);
				result = false;
			} finally {
				MIBUtils.closeQuietly(zip);
			}
		}
		if (result && deleteMib)
			new File(mibPath).delete();
		DecompressEvent done = createEvent(false, true, progress, entries);
		done.result = result;
		bus.post(done);
	}

	private DecompressEvent createEvent(boolean started, boolean done, int progress, int entries) {
		DecompressEvent event = manager.createEvent();
		event.isStarted = started;
		event.isDone = done;
		event.mProgress = progress;
		event.mNumOfEntries = entries;
		event.mMIBPath = mibPath;
		event.mDecompressPath = targetDir;
		return event;
	}
}
