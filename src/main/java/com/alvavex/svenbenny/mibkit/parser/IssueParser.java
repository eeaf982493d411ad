/*
 * Builds an MIBIssue from the issue.xml in an issue directory using android.sax element listeners.
 * parse registers a listener for each element, and each listener writes into the issue as
 * VerticalParser.parse streams the document. The vertical elements under toc, overlay and
 * verticals go to dedicated listener classes, which also receive the verticals directory path.
 * Once parsing finishes, hotZoneMargin is set from resources. An I/O failure returns null, while a
 * SAXException propagates to the caller.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.MIBToc;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class IssueParser {
    // Any present value other than "0" or "false" counts as true
    private static boolean parseBoolean(String value) {
        // A missing attribute gives false, and matching ignores case, so "FALSE" is false too.
        return value != null && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("false");
    }

    /**
     * Returns defaultValue for null or non-integer text: "12" gives 12, while "abc", null or an
     * out-of-range "99999999999" give the default, because the NumberFormatException is swallowed.
     */
    static int parseIntOrDefault(String value, int defaultValue) {
        int i = defaultValue;

        if (value != null) {
            try {
                i = Integer.valueOf(value);
            } catch (NumberFormatException ex) {
            }
        }
        return i;
    }

    public static MIBIssue parse(String issuePath, final Resources resources) throws SAXException {
        final MIBIssue issue = new MIBIssue(issuePath);

        final String verticalsPath = issuePath + File.separator + "verticals";
        // These are the issue's own lists, which VerticalListener fills as vertical elements
        // arrive.
        final ArrayList pages = issue.pages;
        final ArrayList verticals = issue.verticals;

        FileInputStream fs = null;

        RootElement root = new RootElement("issue");
        root.setStartElementListener(new StartElementListener() {
            @Override
            public final void start(Attributes attributes) {
                String value;
                // Runs at the root's start tag, before any child listener fires, so these root
                // attributes are set before the children are handled.
                issue.mibVersion = attributes.getValue("mib-version");

                //Set the preferred orientation on this issue from the XML
                value = attributes.getValue("orientation");
                // A missing or "auto" value means undefined. Any other unrecognized value leaves
                // issue.orientation as MIBIssue set it.
                if (value == null || value.equalsIgnoreCase("auto")) {
                    issue.orientation = Configuration.ORIENTATION_UNDEFINED;
                } else if (value.equalsIgnoreCase("landscape")) {
                    issue.orientation = Configuration.ORIENTATION_LANDSCAPE;
                } else if (value.equalsIgnoreCase("portrait")) {
                    issue.orientation = Configuration.ORIENTATION_PORTRAIT;
                }

                boolean LongPressOnly = parseBoolean(attributes.getValue("long-press-only"));

                issue.longPressOnly = LongPressOnly;

                NavigationMode navigationMode = MIBIssue.parseNavigationMode(attributes.getValue("navigation-type"));
                if (navigationMode == null) {
                    navigationMode = NavigationMode.Default;
                }

                issue.navigationMode = navigationMode;

                issue.disableJumpLinkAnimations = parseBoolean(attributes.getValue("disable-jump-link-animations"));

                // The flags depend only on whether the mode is Default, and a missing or
                // unrecognized navigation-type already fell back to Default above.
                if (navigationMode != NavigationMode.Default) {
                    issue.setNavigationFlags(0);
                } else {
                    issue.setNavigationFlags(7);
                }

                issue.compactVerticals = parseBoolean(attributes.getValue("compact-verticals"));

                // Inverted: bookmarks stay enabled unless bookmark-disabled holds a true value.
                issue.bookmarkEnabled = !parseBoolean(attributes.getValue("bookmark-disabled"));
            }
        });
        root.getChild("brand")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {
                        issue.brand = body;
                    }
                });
        root.getChild("issue-guid")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {
                        issue.guid = body;
                    }
                });
        root.getChild("publication-date")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {
                        DebugLog.debug("IssueParser", "publication-date = " + body);
                    }
                });
        root.getChild("description")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {
                        issue.description = body;
                    }
                });
        root.getChild("short-description")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {
                        issue.shortDescription = body;
                    }
                });
        root.getChild("device")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {

                        resources.getDisplayMetrics();

                        issue.device = body;
                        // Only the second underscore-separated segment is read, as WIDTHxHEIGHT,
                        // e.g. "tab_1280x800" gives width 1280 and height 800. With a single
                        // segment, width and height are left as they were. A non-numeric size
                        // throws NumberFormatException out of the listener.
                        if (issue.device != null && issue.device.length() > 0) {

                            DebugLog.info("Issue", "device: " + issue.device);
                            TextUtils.StringSplitter mStringSplitter;
                            mStringSplitter = new TextUtils.SimpleStringSplitter('_');
                            mStringSplitter.setString(issue.device);

                            int i = 0;
                            for (String var : mStringSplitter) {
                                switch (i) {
                                    default:
                                        break;

                                    case 1: {
                                        //Split orientation sizes
                                        String[] sizes = var.split("x");
                                        issue.width = Integer.valueOf(sizes[0]);
                                        issue.height = Integer.valueOf(sizes[1]);
                                        break;
                                    }
                                }
                                ++i;
                            }
                        } else {
                            // Missing or empty device text falls back to 1024 by 768.
                            issue.width = 1024;
                            issue.height = 768;
                        }
                    }
                });
        root.getChild("mib-size")
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public final void end(String body) {
                        DebugLog.debug("IssueParser", "mib-size = " + body);
                    }
                });
        Element toc = root.getChild("toc");
        toc.setStartElementListener(new StartElementListener() {
            @Override
            public final void start(Attributes attributes) {
                // Defaults: pages -1, mode NORMAL, isSpread 0. The integer defaults also apply
                // when the text is not a valid integer.
                issue.numOfPages = parseIntOrDefault(attributes.getValue("pages"), -1);
                issue.tocMode = MIBToc.parseMode(
                        attributes.getValue("mode"),
                        MIBToc.TocMode.NORMAL);
                issue.tocSpread = parseIntOrDefault(
                        attributes.getValue("isSpread"), 0);
            }
        });
        toc.getChild("vertical")
                .setStartElementListener(new TocVerticalListener(verticalsPath, resources, issuePath, issue));
        root.getChild("overlay")
                .getChild("vertical")
                .setStartElementListener(new OverlayVerticalListener(verticalsPath, resources, issuePath, issue));
        root.getChild("verticals").getChild("vertical")
                .setStartElementListener(new VerticalListener(verticalsPath, resources, issuePath, verticals, issue, pages));

        try {
            // The stream is closed in finally whether parsing succeeds or throws, and a failure to
            // close is ignored.
            fs = new FileInputStream(issuePath + File.separator + "issue.xml");
            VerticalParser.parse(fs, root.getContentHandler());
        } catch (java.io.IOException e) {
            return null;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch(IOException e) { }
            }
        }

        // Reached only after a successful parse, because the I/O failure path returns null first.
        issue.hotZoneMargin =
                resources.getDimension(DimenResources.hotZoneMargin);

        return issue;
    }
}
