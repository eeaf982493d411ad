/*
 * Downloads one issue in the background and reports progress, errors and completion to the
 * service's observers for the issue URL. When progressive download is allowed, the device is
 * connected and the issue's remote directory has a metadata entry, it sums the entry sizes as the
 * total. It then queues the metadata download and waits on a semaphore, parses issue.xml, queues
 * one file download per vertical and waits for all of them. IssueProgressListener instances add
 * their bytes into downloadedBytes and release the semaphore. Otherwise the whole archive is
 * fetched through the system DownloadManager, polled until done and extracted into downloadDir.
 * saveState and the JSON constructor let a task be restored later.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import guru.benson.pinch.ExtendedZipEntry;

public final class IssueDownloadTask extends AsyncTask<Void, Void, Void> {
	final MIBDownloadService service;
	final String issueUrl;
	final String userAgent;
	final String downloadDir;
	/**
	 * Bytes done across the whole issue, -1 until a total is known; each IssueProgressListener
	 * adds and subtracts its part's bytes here.
	 */
	long downloadedBytes;
	long totalBytes;
	/**
	 * Set by an IssueProgressListener before it releases the semaphore; a nonzero value after a
	 * wait fails the issue with that code.
	 */
	int errorCode;
	/**
	 * Passed to every queued sub-download and used again when a listener requeues a part.
	 */
	volatile int priority;
	/**
	 * Maps a vertical name to its queued download, so an interrupt can cancel them all and a retry
	 * replaces the entry.
	 */
	HashMap<String, DownloadFuture> pendingTasks;
	/**
	 * The queued metadata download while downloadIssue waits for it; a retry replaces it, and an
	 * interrupt cancels it.
	 */
	DownloadFuture currentTask;
	/**
	 * The error code reported when the task is cancelled; 4 unless cancelWithCode set another.
	 */
	private volatile int cancelCode;

	@Override
	protected final Void doInBackground(Void[] params) {
		return downloadIssue();
	}

	@Override
	protected final void onCancelled(Void aVoid) {
		// AsyncTask runs this instead of onPostExecute after a cancel, so the service drops the
		// issue in both cases.
		service.removeIssueDownload(issueUrl);
	}

	@Override
	protected final void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		service.removeIssueDownload(issueUrl);
	}

	public IssueDownloadTask(MIBDownloadService _service, String _issueUrl, String _userAgent, String _downloadDir, int _priority) {
		service = _service;
		issueUrl = _issueUrl;
		userAgent = _userAgent;
		downloadDir = _downloadDir;
		// -1 for both means no progress is known yet; downloadIssue fills them once it has a
		// total.
		downloadedBytes = -1L;
		totalBytes = -1L;
		errorCode = 0;
		priority = _priority;
		pendingTasks = new HashMap<String, DownloadFuture>();
		cancelCode = 4;
	}

	public IssueDownloadTask(MIBDownloadService _service, JSONObject json) throws JSONException {
		service = _service;
		issueUrl = json.getString("issue_url");
		userAgent = json.getString("user_agent");
		downloadDir = json.getString("download_dir");
		JSONObject progress = json.getJSONObject("progress");
		// Restored counts are later checked in downloadIssue against the directory's fresh total.
		downloadedBytes = progress.getLong("progress");
		totalBytes = progress.getLong("total");
		errorCode = 0;
		priority = json.getInt("priority");
		pendingTasks = new HashMap<String, DownloadFuture>();
		cancelCode = 4;
	}

	private Void downloadIssue() {
		// Starts with zero permits; each listener releases one when its part ends, so acquire(n)
		// waits for n parts.
		Semaphore sem = new Semaphore(0);

		if (!isCancelled()) {
			// Reports 0 bytes of an unknown total (-1) before any size is known.
			service.notifyObserversProgress(issueUrl, 0L, -1L);

			IssueDirectory dir;

			// With progressive download not allowed, no connection, no directory, or a directory with
			// no single file, the issue is fetched as one archive through DownloadManager.
			if (!service.progressiveDownloadAllowed || !service.connected || (dir = service.getIssueDirectory(issueUrl, userAgent)) == null || dir.metadataEntry == null) {
				if (isCancelled()) {
					service.notifyObserversError(issueUrl, cancelCode);
				} else {
					downloadWithManager();
				}
			} else {
				// A second fetch of the directory; if it returns null the issue fails with code 3.
				if ((dir = service.getIssueDirectory(issueUrl, userAgent)) == null) {
					DebugLog.warn("IssueDownloadTask", "Directory is null");
					service.notifyObserversError(issueUrl, 3);
				} else {
					long totalSize;
					// Total is the issue entry plus the metadata entry plus every vertical entry.
					// The vertical XML and thumbnail sizes are counted only without a metadata
					// entry. E.g. sizes 100 and 20 with verticals of 300 and 400 give 820.
					long bytes = 0L + dir.issueEntry.getSize();

					if (dir.metadataEntry != null) {
						bytes += dir.metadataEntry.getSize();
					} else {
						for (ExtendedZipEntry file : dir.verticalXmlEntries.values()) {
							bytes += file.getSize();
						}

						for (ExtendedZipEntry file : dir.thumbnailEntries) {
							bytes += file.getSize();
						}
					}

					for (ArrayList<ExtendedZipEntry> group : dir.verticalEntries.values()) {
						for (ExtendedZipEntry file : group) {
							bytes += file.getSize();
						}
					}

					totalSize = bytes;

					// A restored task keeps its counts. If the stored total differs from the new
					// one, error 5 is reported, but the download still goes on.
					if (totalBytes != -1L) {
						if (totalBytes != totalSize) {
							service.notifyObserversError(issueUrl, 5);
						}
					} else {
						downloadedBytes = 0L;
						totalBytes = totalSize;
					}

					// Only the remaining bytes need room, e.g. total 820 with 300 done checks for
					// 520.
					if (!MIBDownloadService.hasEnoughSpace(Environment.getExternalStorageDirectory().getAbsolutePath(), totalBytes - downloadedBytes)) {
						service.notifyObserversError(issueUrl, 11);
					} else if (isCancelled()) {
						service.notifyObserversError(issueUrl, cancelCode);
					} else {
						service.notifyObserversProgress(issueUrl, downloadedBytes, totalBytes);

						// The metadata is fetched first and waited for, because issue.xml in
						// downloadDir must exist before the vertical list can be parsed.
						if (!MIBDownloadService.isIssueDownloaded(downloadDir)) {
							currentTask = service.queueMetadataDownload(issueUrl, userAgent, downloadDir, new IssueProgressListener(this, sem, 0), priority);

							try {
								// Blocks until the metadata listener completes or gives up. An
								// interrupt cancels the metadata task and reports cancelCode.
								sem.acquire();
							} catch (InterruptedException e) {
								DebugLog.error("IssueDownloadTask", "Issue download interrupted", e);
								currentTask.cancel(true);
								service.notifyObserversError(issueUrl, cancelCode);
								return null;
							}

							if (errorCode != 0) {
								service.notifyObserversError(issueUrl, errorCode);
								return null;
							}

							currentTask = null;
						}

						if (isCancelled()) {
							service.notifyObserversError(issueUrl, cancelCode);
						} else {
							// Adds a separator only when downloadDir does not already end with
							// one.
							File file = new File(downloadDir + (downloadDir.endsWith(File.separator) ? "" : File.separator) + "issue.xml");
							List<String> verticals = MIBDownloadService.parseVerticals(file, true);

							// E.g. with priority 2 and three verticals, the first gets (2<<32)|3
							// and the last (2<<32)|1, so earlier verticals get higher values
							// within the issue's priority.
							for (int i = 0; i < verticals.size(); i++) {
								String vertical = verticals.get(i);
								// Upper 32 bits carry the issue priority, lower 32 bits keep the vertical order
								pendingTasks.put(vertical,
										service.queueFileDownloadTask(issueUrl, userAgent, downloadDir, vertical,
												new IssueProgressListener(this, sem, vertical), ((long) priority << 32)
												| ((long) (verticals.size() - i) & 0xffffffffL)));
							}

							try {
								// Waits for one release per vertical; with no verticals acquire(0)
								// returns at once and the issue is reported finished.
								sem.acquire(verticals.size());
							} catch (InterruptedException e) {
								DebugLog.warn("IssueDownloadTask", "Issue download interrupted", e);

								// Every queued vertical is cancelled, including those already
								// done, before the cancel code is reported.
								for (DownloadFuture pendingTask : pendingTasks.values()) {
									pendingTask.cancel(true);
								}

								service.notifyObserversError(issueUrl, cancelCode);
								return null;
							}

							// errorCode holds the last error a listener stored; any nonzero value
							// fails the whole issue even if other verticals finished.
							if (errorCode != 0) {
								service.notifyObserversError(issueUrl, errorCode);
							} else {
								service.notifyObserversFinished(issueUrl);
							}
						}
					}
				}
			}
		} else {
			service.notifyObserversError(issueUrl, cancelCode);
		}

		return null;
	}

	private void downloadWithManager() {
		// Stores each issue URL's DownloadManager id, so a restarted task resumes polling the same
		// system download instead of enqueuing a new one.
		SharedPreferences preferences = service.getSharedPreferences("IssueDownloadTask.downloadIds", Context.MODE_PRIVATE);
		long downloadId = preferences.getLong(issueUrl, -1L);
		DownloadManager downloadManager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);

		// -1 means no id is stored for this URL, so a new request is enqueued and its id saved at
		// once.
		if (downloadId == -1L) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(issueUrl));
			request.addRequestHeader("User-agent", userAgent)
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
					.setVisibleInDownloadsUi(false)
					.setDestinationInExternalFilesDir(service, Environment.DIRECTORY_DOWNLOADS, ".download_" + issueUrl.hashCode() + ".mib");
			downloadId = downloadManager.enqueue(request);
			preferences.edit().putLong(issueUrl, downloadId).apply();
		}

		boolean isInProgress = true;
		boolean downloadFailed = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		int status = DownloadManager.STATUS_PENDING;
		int reason = 0;
		String localFilename = null;

		// Polls every 500 ms. A cursor with no row means the download was removed from the
		// system download manager, which counts as a failure.
		while (isInProgress) {
			Cursor cursor = downloadManager.query(query);

			if (cursor.moveToFirst()) {
				// DownloadManager reports -1 for a total size not yet known, and that value is
				// passed on as-is.
				downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				// The file's URI: from API 24 COLUMN_LOCAL_FILENAME is refused to apps.
				localFilename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			} else {
				status = DownloadManager.STATUS_FAILED;
			}

			cursor.close();

			// Paused, pending and running only report progress and keep polling; failed,
			// successful and any other status end the loop.
			switch (status) {
				case DownloadManager.STATUS_FAILED:
					downloadFailed = true;
					isInProgress = false;
					break;

				case DownloadManager.STATUS_PAUSED:
					service.notifyObserversProgress(issueUrl, downloadedBytes, totalBytes);
					break;

				case DownloadManager.STATUS_PENDING:
					service.notifyObserversProgress(issueUrl, downloadedBytes, totalBytes);
					break;

				case DownloadManager.STATUS_RUNNING:
					service.notifyObserversProgress(issueUrl, downloadedBytes, totalBytes);
					break;

				case DownloadManager.STATUS_SUCCESSFUL:
					isInProgress = false;
					break;

				default:
					isInProgress = false;
					break;
			}

			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				DebugLog.warn("IssueDownloadTask", "Issue download interrupted: ", e);
				// An interrupt turns into a cancel, which the check below then reports with the
				// code set by cancelWithCode (4 if none was).
				cancel(false);
			}

			if (isCancelled()) {
				// Only cancel code 6 also drops the system download and its stored id. Other
				// cancels leave both, so a later run polls the same download again.
				if (cancelCode == 6) {
					preferences.edit().remove(issueUrl).apply();
					downloadManager.remove(downloadId);
				}

				service.notifyObserversError(issueUrl, cancelCode);
				return;
			}
		}

		// The loop ended without a cancel, so the stored id is dropped whatever the outcome.
		preferences.edit().remove(issueUrl).apply();

		if (downloadFailed) {
			downloadManager.remove(downloadId);
			int errCode;

			// Maps DownloadManager failure reasons to the service's error codes; any other reason,
			// including a vanished row, becomes 1.
			switch (reason) {
				case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
					errCode = 8;
					break;

				case DownloadManager.ERROR_HTTP_DATA_ERROR:
					errCode = 9;
					break;

				case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
					errCode = 10;
					break;

				case DownloadManager.ERROR_INSUFFICIENT_SPACE:
					errCode = 11;
					break;

				case DownloadManager.ERROR_DEVICE_NOT_FOUND:
					errCode = 12;
					break;

				case DownloadManager.ERROR_CANNOT_RESUME:
					errCode = 13;
					break;

				case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
					errCode = 14;
					break;

				default:
					errCode = 1;
					break;
			}

			service.notifyObserversError(issueUrl, errCode);
		} else {
			// localFilename stays null when no row ever gave a local URI; that is reported as
			// error 1.
			if (localFilename == null) {
				downloadManager.remove(downloadId);
				service.notifyObserversError(issueUrl, 1);
			} else {
				try {
					// COLUMN_LOCAL_URI holds a file URI, so its path is the path of the downloaded
					// file.
					File localFile = new File(Uri.parse(localFilename).getPath());

					if (!localFile.exists()) {
						downloadManager.remove(downloadId);
						service.notifyObserversError(issueUrl, 1);
						return;
					}

					// Notify the issue's and the global listeners before extracting the archive
					Collection listeners = new ArrayList();
					Collection issueListeners = service.issueObservers.get(issueUrl);

					if (issueListeners != null) {
						listeners.addAll(issueListeners);
					}

					listeners.addAll(service.allObservers);

					if (listeners.size() > 0) {
						new StartNotifyTask(service, issueUrl, listeners).start();
					}

					// The notifier sees the extraction as a resumed download under a key of kind
					// 2.
					if (service.notifier != null) {
						service.notifier.onResumed(service, new DownloadKey(2, issueUrl));
					}

					// Every vertical of the extracted archive is marked downloaded.
					ZipExtractor.extract(localFile, downloadDir);
					// listFiles keeps only the subdirectories directly under
					// downloadDir/verticals.
					MIBDownloadService.writeDownloadMarkers(new File(downloadDir, "verticals").listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.isDirectory();
						}
					}));
				} catch (InterruptedException e) {
					DebugLog.warn("IssueDownloadTask", "Issue extraction canceled", e);
					downloadManager.remove(downloadId);
					FileUtils.deleteQuietly(new File(downloadDir));
					service.notifyObserversError(issueUrl, cancelCode);
					return;
				} catch (org.apache.commons.compress.archivers.ArchiveException | IOException e) {
					DebugLog.warn("IssueDownloadTask", "Issue extraction failed", e);
					downloadManager.remove(downloadId);
					FileUtils.deleteQuietly(new File(downloadDir));
					service.notifyObserversError(issueUrl, 5);
					return;
				}

				// DownloadManager.remove also deletes the archive file now that it has been
				// extracted.
				downloadManager.remove(downloadId);
				service.notifyObserversFinished(issueUrl);
			}
		}
	}

	/**
	 * Stores the code before cancelling, so downloadIssue and downloadWithManager report it once
	 * they see isCancelled().
	 */
	public final boolean cancelWithCode(boolean mayInterruptIfRunning, int cancelCode) {
		this.cancelCode = cancelCode;
		return cancel(mayInterruptIfRunning);
	}

	/**
	 * Writes the fields the JSON constructor reads back, under the same keys; returns null if
	 * building the JSON fails.
	 */
	public final JSONObject saveState() {
		JSONObject result;

		try {
			result = new JSONObject()
					.put("issue_url", issueUrl)
					.put("user_agent", userAgent)
					.put("download_dir", downloadDir)
					.put("progress", new JSONObject()
							.put("progress", downloadedBytes)
							.put("total", totalBytes))
					.put("priority", priority);
		} catch (JSONException e) {
			DebugLog.error("IssueDownloadTask", "Unable to save state", e);
			result = null;
		}

		return result;
	}
}
