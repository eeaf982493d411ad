package com.alvavex.svenbenny.mibkit.events;

/**
 * A long press on the reader.
 */
public class LongPressEvent {
}
