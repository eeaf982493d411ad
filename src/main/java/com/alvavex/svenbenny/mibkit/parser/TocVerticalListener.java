package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Resources;
import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import org.xml.sax.Attributes;

/**
 * The vertical under toc is the issue's table of contents; without width and height its size is
 * computed when it is shown.
 */
final class TocVerticalListener implements StartElementListener {
    private final MIBIssue issue;

    TocVerticalListener(String verticalsPath, Resources resources, String issuePath, MIBIssue issue) {
        this.issue = issue;
    }

    @Override
    public void start(Attributes attributes) {
        issue.toc = VerticalListener.createElement(attributes);
        // Without a numeric width or height the value stays -1, so the size is computed when the
        // toc is shown. The toc is not added to verticals or pages.
        issue.tocWidth = IssueParser.parseIntOrDefault(attributes.getValue("width"), -1);
        issue.tocHeight = IssueParser.parseIntOrDefault(attributes.getValue("height"), -1);
    }
}
