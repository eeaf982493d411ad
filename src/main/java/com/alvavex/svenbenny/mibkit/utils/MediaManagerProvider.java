package com.alvavex.svenbenny.mibkit.utils;

/**
 * Hands out a media manager, for media that gets one of its own for each play.
 */
public interface MediaManagerProvider {
	MediaHandle getMediaManager();
}
