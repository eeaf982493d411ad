/*
 * A FileFilter that accepts a path only if it is a directory that MIBDownloadService reports as a
 * fully downloaded issue.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;

import java.io.File;
import java.io.FileFilter;

/**
 * Keeps the folders of fully downloaded issues.
 */
final class IssueDirectoryFilter implements FileFilter {
    final IssuesFragment fragment;

    IssueDirectoryFilter(IssuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean accept(File file) {
        // isDirectory is checked first, so plain files never reach the download check.
        return file.isDirectory() && MIBDownloadService.isIssueFullyDownloaded(file.getAbsolutePath());
    }
}
