package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Resources;
import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import org.xml.sax.Attributes;

/**
 * The vertical under overlay is shown over every page of the issue, like a cover.
 */
final class OverlayVerticalListener implements StartElementListener {
    private final MIBIssue issue;

    OverlayVerticalListener(String verticalsPath, Resources resources, String issuePath, MIBIssue issue) {
        this.issue = issue;
    }

    @Override
    public void start(Attributes attributes) {
        // A later overlay element replaces an earlier one. The overlay is not added to verticals
        // or pages, so it gets no rect height.
        issue.overlay = VerticalListener.createElement(attributes);
    }
}
