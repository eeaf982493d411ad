/*
 * Unpacks a zip file on disk into a directory with Commons Compress. extract walks the archive's
 * entries, creating directories and copying each file entry's stream to a path that
 * resolveEntryFile has checked stays inside the output directory.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Extracts every entry of a zip archive into a directory, reading each entry's data straight from the archive file.
 */
final class ZipExtractor {

	static void extract(File archiveFile, String outputPath) throws IOException, ArchiveException, InterruptedException {
		ZipFile archive = new ZipFile(archiveFile);
		
		try {
			// File entries get their parent directories created as well, since an archive need not
			// list its directories as entries.
			for (ZipArchiveEntry archiveEntry : Collections.list(archive.getEntries())) {
				if (archiveEntry.isDirectory()) {
					FileUtils.forceMkdir(resolveEntryFile(outputPath, archiveEntry.getName()));
				} else {
					File outputFile = resolveEntryFile(outputPath, archiveEntry.getName());
					FileUtils.forceMkdir(outputFile.getParentFile());
				
					InputStream unpackedStream = archive.getInputStream(archiveEntry);
				
					BufferedInputStream in = new BufferedInputStream(unpackedStream);
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
				
					// Both branches close the two streams after each entry. The first branch
					// swallows errors from closing, while the second lets them propagate as
					// IOException.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						try {
							IOUtils.copy(in, out);
						} finally {
							IOUtils.closeQuietly(in);
							IOUtils.closeQuietly(out);
						}
					} else {
						try {
							IOUtils.copy(in, out);
						} finally {
							in.close();
							out.close();
						}
					}
				}
			}
		} finally {
			// Closed on every outcome, so a failed entry does not keep the archive open.
			IOUtils.closeQuietly(archive);
		}
	}

	/**
	 * Places entryName under outputPath and throws ZipException if the canonical result leaves
	 * that directory. With outputPath "/o", "a/b.txt" gives "/o/a/b.txt" and passes, while "../x"
	 * becomes "/x" and fails. The separator added to basePrefix keeps "/o2/x" from matching the
	 * prefix "/o".
	 */
	private static File resolveEntryFile(String outputPath, String entryName) throws IOException {
		File entryFile = new File(outputPath, entryName);
		String basePath = new File(outputPath, ".").getCanonicalPath();
		String entryPath = entryFile.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
			throw new ZipException("Entry is outside of the target directory: " + entryName);
		}
		return entryFile;
	}
}
