package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;
import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Collects playlist entries from media elements whose add-to-playlist attribute is true; other
 * elements are ignored.
 */
final class VerticalParser$10 implements StartElementListener {
    final VerticalMeasure state;
    final String basePath;

    VerticalParser$10(VerticalMeasure verticalMeasure, String paramString) {
        this.state = verticalMeasure;
        this.basePath = paramString;
    }

    public final void start(Attributes paramAttributes) {
        if (VerticalParser.parseBoolean(paramAttributes.getValue("add-to-playlist"))) {
            // The list is created lazily, so it stays null when no element asks to join the
            // playlist.
            if (state.playlist == null) {
                state.playlist = new ArrayList();
            }
            Uri localUri = Uri.parse(paramAttributes.getValue("src"));
            String str = localUri.getScheme();
            // Sources that are not http(s) are resolved against the local base path
            if ((str == null) || ((!"http".equals(str)) && (!"https".equals(str)))) {
                // The original src text is appended after the base path and the local path
                // segment, giving a file URI.
                localUri = Uri.parse("file://" + this.basePath + VerticalParser.localPathSegment + localUri);
            }
            PlaylistItem playListItem = new PlaylistItem();
            playListItem.uri = localUri;
            playListItem.repeatAtEnd = VerticalParser.parseBoolean(paramAttributes.getValue("repeat-media-at-end"));
            this.state.playlist.add(playListItem);
        }
    }
}
