/*
 * Zips a directory tree into one file on an AsyncTask and reports through EventBus with events
 * built by the attached CompressRequest. doInBackground passes the source directory and target
 * path to zipDirectory. zipDirectory counts the files, posts a start event, then adds one entry
 * per file and posts a progress event after each. onPostExecute posts the final event and may show
 * the request's notification, and onCancelled removes a partly written target. request must be set
 * before execute, because every step reads it.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Deque;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CompressTask extends AsyncTask<String, Integer, Boolean> {

	CompressRequest request;
	/**
	 * Set on the background thread and read in onPostExecute; the weak hold means the context is
	 * not kept alive between the two.
	 */
	private WeakReference<Context> contextRef;

	@Override
	protected final Boolean doInBackground(String... params) {
		contextRef = new WeakReference<Context>(request.appContext);
		return zipDirectory(params);
	}

	@Override
	protected final void onCancelled(Boolean result) {
		// Deletes the partially written archive only when the run reported failure; a task
		// cancelled before it ran has a null result and wrote nothing.
		if (Boolean.FALSE.equals(result)) {
			File brokenMIBFile = new File(request.mibPath);
			if (brokenMIBFile.exists() && brokenMIBFile.isFile()) {
				brokenMIBFile.delete();
			}
		}
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// A notification is shown only for a successful run with notify set. Each one takes the
		// next shared id, so earlier notifications are not replaced.
		if (request.notify && result) {
			Context context = contextRef.get();
			if (context != null) {
				((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(CompressRequest.notificationId++, request.notification);
			}
		}

		CompressEvent compressEvent = request.createEvent();
		compressEvent.mSourceDir = request.sourceDir;
		compressEvent.mMIBPath = request.mibPath;
		compressEvent.isDone = true;
		compressEvent.result = result;
		
		// Here the processed bytes are the archive's size on disk, whereas progress events carry
		// the uncompressed bytes read.
		compressEvent.mProcessedBytes = new File(request.mibPath).length();
		
		EventBus.getDefault().post(compressEvent);
	}

	private Boolean zipDirectory(String... param) {
		String source = param[0];
		String target = param[1];
		
		File sourceDir = new File(source);
		Deque<File> dirs = new LinkedList<File>();
		dirs.push(sourceDir);

		// If the target cannot be opened, the run fails before any event is posted.
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(target);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// Counts files only, as the progress below does.
		int entries = CompressTask.countFiles(sourceDir);
		
		CompressEvent startEvent = request.createEvent();
		startEvent.isStarted = true;
		startEvent.mNumOfEntries = entries;
		startEvent.mSourceDir = source;
		EventBus.getDefault().post(startEvent);
		
		int filesProcessed = 0;
		
		long processedBytes = 0;
		boolean errorOccurred = false;
		ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
		// The same event object is updated and reposted for every file, so a subscriber that keeps
		// it sees later values.
		CompressEvent compressEvent = request.createEvent();
		compressEvent.mNumOfEntries = entries;
		compressEvent.mSourceDir = source;

		try {
			// Depth-first walk using a stack of directories. Directories get no entry of their
			// own, so empty ones are absent from the archive, and a directory whose listFiles
			// returns null is skipped.
			while (!dirs.isEmpty()) {
				File currentDir = dirs.pop();
				File[] files = currentDir.listFiles();
				if (files == null) {
					continue;
				}
				for (File file : files) {
					if (isCancelled()) {
						// Cancelling ends the walk; the zip stream is still closed below and the run
						// reports failure, so onCancelled deletes the incomplete target file.
						errorOccurred = true;
						dirs.clear();
						break;
					}

					// Entry names are paths with the source prefix cut off: source "/s/d" and file
					// "/s/d/a/b.txt" give "/a/b.txt".
					String fileEntry = file.getPath().substring(source.length());
					if (file.isDirectory()) {
						dirs.push(file);
						continue;
					} else {
						DebugLog.debug(CompressRequest.TAG, "adding child: " + fileEntry);
						ZipEntry entry = new ZipEntry(fileEntry);
						zipOutputStream.putNextEntry(entry);
						processedBytes += CompressTask.copyFileToStream(file, zipOutputStream);
						zipOutputStream.closeEntry();
					}
					// Progress is the number of files handled before this one
					compressEvent.mProgress = filesProcessed;
					// With three files the progress values are 0, 1 and 2, ending one below
					// mNumOfEntries.
					filesProcessed++;
					compressEvent.mProcessedBytes = processedBytes;
					EventBus.getDefault().post(compressEvent);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			errorOccurred = true;
		}

		// The stream is closed on every path because closing writes the zip's central directory; a
		// failure here also marks the run failed.
		try {
			zipOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			errorOccurred = true;
		}
		
		return !errorOccurred;
	}

	/**
	 * Returns the uncompressed byte count, read 1024 bytes at a time. The source stream is closed
	 * even if a write fails.
	 */
	private static long copyFileToStream(File sourceFile, OutputStream targetStream) throws IOException {
		BufferedInputStream sourceStream = new BufferedInputStream(new FileInputStream(sourceFile));
		long bytesWritten = 0;
		try {
			byte[] transferBuffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = sourceStream.read(transferBuffer)) != -1) {
				targetStream.write(transferBuffer, 0, bytesRead);
				bytesWritten += bytesRead;
			}
		} finally {
			sourceStream.close();
		}
		return bytesWritten;
	}

	/**
	 * Uses the same walk as zipDirectory and counts only non-directories, so the count matches the
	 * files zipped as long as the tree does not change in between.
	 */
	private static int countFiles(File source) {
		int count = 0;

		Deque<File> dirs = new LinkedList<File>();
		dirs.push(source);
		while (!dirs.isEmpty()) {
			File currentDir = dirs.pop();
			File[] files = currentDir.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					dirs.push(file);
				} else {
					count++;
				}
			}
		}
		return count;
	}
}
