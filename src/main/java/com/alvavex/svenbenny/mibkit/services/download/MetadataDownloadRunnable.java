/*
 * Downloads an issue's metadata into tempDir and then copies tempDir into destination. If the
 * issue directory has a metadata entry, that one archive is fetched and unpacked, and each
 * vertical in its table of contents is marked downloaded. Otherwise the issue entry is fetched,
 * followed by the vertical XML files, the thumbnails and every file of each listed vertical. One
 * progress listener adds into the inherited downloaded and total counters. Success ends in
 * notifyIssueFinished, and each failure ends in notifyIssueError with a code.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.FileUtils;

import guru.benson.pinch.ExtendedZipEntry;
import guru.benson.pinch.Pinch;
import guru.benson.pinch.ProgressListener;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;

class MetadataDownloadRunnable extends DownloadTask {
	
	public MetadataDownloadRunnable(MIBDownloadService service, String issue, String variant, String destination, String tempDir) {
		super(service, issue, variant, destination, tempDir);
	}

	@Override
	public void run() {
		IssueDirectory issueDir;
		Pinch issuePinch;
		
		// Both lookups happen before any network work, and a missing issue directory or pinch
		// fails the issue with code 3.
		issueDir = service.getIssueDirectory(issue, variant);
		if (issueDir == null) {
			service.notifyIssueError(issue, 3);
			return;
		}
		
		// Get the pinch used to retrieve this issue's files
		issuePinch = service.getOrCreatePinch(issue, variant);
		if (issuePinch == null) {
			service.notifyIssueError(issue, 3);
			return;
		}
		
		// Every file of the run shares this listener, so downloaded keeps growing across files
		// while total holds their combined size. Reports are throttled through lastUpdate: if
		// lastUpdate is 1000 ms, a callback at 1400 ms only adds its bytes, and one at 1501 ms
		// sends the new sum to the issue's listeners and to the notifier.
		ProgressListener progressListener = new ProgressListener() {
			@Override
			public final void onProgress(long progress) {
				downloaded += progress;

				long now = System.currentTimeMillis();
				// Report progress at most every 500 ms
				if (lastUpdate + 500L < now) {
					lastUpdate = now;
					CopyOnWriteArraySet<DownloadListener> listeners = service.issueListeners.get(issue);
					if (listeners != null) {
						new ProgressNotifyTask(service, issue, listeners, downloaded, total).start();
					}
					if (service.notifier != null) {
						service.notifier.onProgress(service, new DownloadKey(0, issue), downloaded, total);
					}
				}
			}
		};

		try {
			// Nothing in this block declares the archive exception; this keeps its catch clause valid
			if (false) {
				throw (org.apache.commons.compress.archivers.ArchiveException) null;
			} else if (issueDir.metadataEntry != null) {
				downloaded = 0;
				total = issueDir.metadataEntry.getSize();
				issuePinch.downloadFile(issueDir.metadataEntry, tempDir, progressListener);

				// Unpack metadata.zip
				File metadataZipFile = new File(tempDir + File.separator + issueDir.metadataEntry.getName());
				ZipExtractor.extract(metadataZipFile, tempDir);
				FileUtils.deleteQuietly(metadataZipFile);

				// issue.xml comes out of the archive just extracted, so extraction has to come
				// first.
				List<String> verticals = MIBDownloadService.parseTocVerticals(new File(tempDir, "issue.xml"));
				// metadata.zip holds the whole of each vertical of the table of contents, so those
				// are marked downloaded.
				MIBDownloadService.writeDownloadMarkers(new File(tempDir, "verticals")
					.listFiles(new FileFilter() {

					@Override
					public boolean accept(File dir) {

						// Names starting with "." are skipped, and a vertical directory that the
						// table of contents does not name gets no marker.
						return !dir.getName().startsWith(".") && verticals.contains(dir.getName());
					}
				}));
			} else {
				// The issue entry is fetched without the listener, so its bytes are not in the
				// progress counts. It has to arrive first because its table of contents decides
				// which verticals follow.
				issuePinch.downloadFile(issueDir.issueEntry, tempDir);
				Collection<ExtendedZipEntry> downloadEntries = new ArrayList<ExtendedZipEntry>();
				downloadEntries.addAll(issueDir.verticalXmlEntries.values());
				downloadEntries.addAll(issueDir.thumbnailEntries);
				
				List<String> verticals = MIBDownloadService.parseTocVerticals(new File(tempDir + File.separator + issueDir.issueEntry.getName()));
				for (String verticalName : verticals) {
					// A vertical named in the table of contents but missing from verticalEntries
					// adds nothing.
					Collection<ExtendedZipEntry> addEntries = issueDir.verticalEntries.get(verticalName);
					if (addEntries != null) {
						downloadEntries.addAll(addEntries);
					}
				}
				
				// An entry of unknown size (-1) makes total -1 and stops the sum. Sizes 100 and
				// 200 give 300, while 100 and -1 give -1, which listeners then receive as the
				// total.
				long sum = 0;
				for (ExtendedZipEntry entry : downloadEntries) {
					long entrySize = entry.getSize();
					if (entrySize == -1) {
						sum = -1;
						break;
					}
					sum += entrySize;
				}
				downloaded = 0;
				total = sum;
				for (ExtendedZipEntry entry : downloadEntries) {
					issuePinch.downloadFile(entry, tempDir, progressListener);
				}
			}
				
			File zipDir = new File(tempDir);
			FileUtils.copyDirectory(zipDir, new File(destination));
			FileUtils.deleteQuietly(zipDir);

		} catch (IOException e) {
			DebugLog.error("MetadataDownloadRunnable", "Error pinching file", e);
			service.notifyIssueError(issue, this.isTransient(e) ? 2 : 3);
			return;
		} catch (InterruptedException e) {
			DebugLog.error("MetadataDownloadRunnable", "Download was canceled", e);
			service.notifyIssueError(issue, 4);
			return;
		} catch (org.apache.commons.compress.archivers.ArchiveException e) {
			DebugLog.error("MetadataDownloadRunnable", "Unable to extract metadata.zip", e);
			service.notifyIssueError(issue, 5);
			return;
		}
		

		service.notifyIssueFinished(issue);
	}
}
