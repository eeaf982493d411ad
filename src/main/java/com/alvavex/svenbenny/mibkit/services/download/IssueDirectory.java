package com.alvavex.svenbenny.mibkit.services.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import b.a.a.a_2;

/**
 * The entries of a remote issue archive, sorted by role (see MIBDownloadService.getIssueDirectory).
 */
final class IssueDirectory {
	/** issue.xml */
	a_2 issueEntry;
	/** metadata.zip */
	a_2 metadataEntry;
	/** verticals/<v>/vertical.xml, keyed by vertical name */
	final Map<String, a_2> entriesByName = new HashMap<String, a_2>();
	/** verticals/<v>/thumbnails/... */
	final List<a_2> pendingEntries = new ArrayList<a_2>();
	/** The other files of each vertical, keyed by vertical name */
	final Map<String, ArrayList<a_2>> verticalEntries = new HashMap<String, ArrayList<a_2>>();
}
