package com.alvavex.svenbenny.mibkit.events;

/**
 * Asks the audio playlist for an action such as "stop".
 */
public class AudioPlaylistEvent {
    /**
     * Actions are plain strings; PlaylistView posts "play" after refilling the play queue.
     */
    public String mAction;
}
