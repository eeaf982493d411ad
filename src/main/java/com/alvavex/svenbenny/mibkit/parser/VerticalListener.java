package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Resources;
import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each vertical of issue.xml's verticals list becomes a page of the issue; its vertical.xml, once
 * downloaded, gives the page's height and its playlist tracks.
 */
final class VerticalListener implements StartElementListener {
    private final String verticalsPath;
    private final Resources resources;
    private final ArrayList verticals;
    private final MIBIssue issue;
    private final ArrayList pages;

    VerticalListener(String verticalsPath, Resources resources, String issuePath, ArrayList verticals, MIBIssue issue,
            ArrayList pages) {
        this.verticalsPath = verticalsPath;
        this.resources = resources;
        this.verticals = verticals;
        this.issue = issue;
        this.pages = pages;
    }

    /**
     * The id is the vertical's folder under verticals/ (attribute "link").
     */
    static VerticalListElement createElement(Attributes attributes) {
        VerticalListElement element = new VerticalListElement();
        element.id = attributes.getValue("link");
        element.title = attributes.getValue("title");
        return element;
    }

    /**
     * A vertical not yet on disk measures 0.
     */
    @Override
    public void start(Attributes attributes) {
        VerticalListElement element = createElement(attributes);
        // verticals and pages receive the same element object.
        verticals.add(element);
        pages.add(element);
        VerticalMeasure measure = null;
        try {
            // The path is verticalsPath/link/vertical.xml. For example, "/data/i/verticals" and
            // link "v1" give "/data/i/verticals/v1/vertical.xml". The vertical is measured for the
            // current screen orientation.
            measure = VerticalParser.measureVertical(verticalsPath + File.separator + element.id + File.separator
                    + "vertical.xml", resources.getConfiguration().orientation);
        } catch (SAXException e) {
            // After a parse failure measure stays null, so the vertical measures 0 and its page is
            // still listed.
            e.printStackTrace();
        }
        // Exactly one height is added per vertical, which keeps rectHeights index-aligned with
        // verticals.
        issue.rectHeights.add(measure != null ? measure.height : 0f);
        // Audio tracks are appended in the order the verticals are listed.
        if (measure != null && measure.playlist != null)
            issue.audioTracks.addAll(measure.playlist);
    }
}
