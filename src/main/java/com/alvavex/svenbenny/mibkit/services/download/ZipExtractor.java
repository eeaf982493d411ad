package com.alvavex.svenbenny.mibkit.services.download;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

import org.apache.commons.a.a.a.aa;
import org.apache.commons.a.a.a.ai;
import org.apache.commons.a.a.a.ai$1;
import org.apache.commons.a.a.a.aj;
import org.apache.commons.a.a.a.ak;
import org.apache.commons.a.a.a.am;
import org.apache.commons.a.a.a.ao;
import org.apache.commons.a.a.a.aq;
import org.apache.commons.a.a.a.f_2;
import org.apache.commons.a.a.a.s;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Extracts every entry of a zip archive into a directory, reading each entry's data straight from the archive file.
 */
final class ZipExtractor {

	/**
	 * Reads each entry's compressed bytes directly from the archive at its data offset and picks a
	 * decompressor from the entry's method.
	 */
	static void extract(File archiveFile, String outputPath) throws IOException {
		ai archive = new ai(archiveFile);
		
		// Iterates over a copy of the archive's entry collection.
		for (aa archiveEntry : Collections.list(Collections.enumeration(archive.a))) {
			if (archiveEntry.isDirectory()) {
				FileUtils.c(resolveEntryFile(outputPath, archiveEntry.getName()));
			} else {
				File outputFile = resolveEntryFile(outputPath, archiveEntry.getName());
				FileUtils.c(outputFile.getParentFile());
				
				InputStream unpackedStream = null;
				if (archiveEntry instanceof ak) {
					ak zipEntry = (ak) archiveEntry;
					
					am ze = zipEntry.e;
					// Must run before the data offset is read, since it fills in the entry's
					// location in the archive.
					aq.a(archiveEntry);
					
					long start = ze.b;
					long compressedSize = archiveEntry.getCompressedSize();
					
					aj bzd = new aj(archive, start, compressedSize);
					unpackedStream = bzd;
					switch (ao.a(archiveEntry.getMethod())) {
					case STORED:
						break;
					case UNSHRINKING:
						unpackedStream = new s(unpackedStream);
						break;
					case IMPLODING:
						unpackedStream = new f_2(archiveEntry.d.e, archiveEntry.d.f, new BufferedInputStream(unpackedStream));
						break;
					case DEFLATED:
						// The raw stream for deflated data has this flag set, and the Inflater is
						// created in nowrap mode because the zip data carries no zlib header.
						bzd.a = true;
						Inflater in = new Inflater(true);
						unpackedStream = new ai$1(archive, unpackedStream, in, in);
						break;
					// Any other method aborts the whole extraction, leaving earlier entries
					// already written.
					default:
						throw new ZipException("Found unsupported compression method " + archiveEntry.getMethod());
					}
				}
				
				BufferedInputStream in = new BufferedInputStream(unpackedStream);
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					try {
						IOUtils.a(in, out);
					} finally {
						IOUtils.a(in);
						IOUtils.a(out);
					}
				} else {
					try {
						IOUtils.a(in, out);
					} finally {
						in.close();
						out.close();
					}
				}
			}
		}
		IOUtils.a(archive);
	}

	/**
	 * Rejects entry names that resolve outside outputPath after canonicalization, such as "../x";
	 * the outputPath directory itself is allowed.
	 */
	private static File resolveEntryFile(String outputPath, String entryName) throws IOException {
		File entryFile = new File(outputPath, entryName);
		String basePath = new File(outputPath, ".").getCanonicalPath();
		String entryPath = entryFile.getCanonicalPath();
		// The trailing separator stops a sibling such as "/out2" from matching the base "/out".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
			throw new ZipException("Entry is outside of the target directory: " + entryName);
		}
		return entryFile;
	}
}
