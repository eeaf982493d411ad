package com.alvavex.svenbenny.mibkit.services.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import guru.benson.pinch.ExtendedZipEntry;

/**
 * The entries of a remote issue archive, sorted by role (see MIBDownloadService.getIssueDirectory).
 */
final class IssueDirectory {
	/** issue.xml */
	ExtendedZipEntry issueEntry;
	/** metadata.zip */
	ExtendedZipEntry metadataEntry;
	/** verticals/<v>/vertical.xml, keyed by vertical name */
	final Map<String, ExtendedZipEntry> verticalXmlEntries = new HashMap<String, ExtendedZipEntry>();
	/** verticals/<v>/thumbnails/... */
	final List<ExtendedZipEntry> thumbnailEntries = new ArrayList<ExtendedZipEntry>();
	/** The other files of each vertical, keyed by vertical name */
	final Map<String, ArrayList<ExtendedZipEntry>> verticalEntries = new HashMap<String, ArrayList<ExtendedZipEntry>>();
}
