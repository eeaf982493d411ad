package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

/**
 * What measureVertical finds in a vertical.xml: its height in 100-pixel units, its id, the
 * thumbnail of its first media element and the media it adds to the playlist (null when none).
 */
public class VerticalMeasure {
    /**
     * For example, a height of 12.5 means 1250 pixels.
     */
    public float height;
    public String verticalId;
    public Uri thumbUri;
    public ArrayList<PlaylistItem> playlist;
}
