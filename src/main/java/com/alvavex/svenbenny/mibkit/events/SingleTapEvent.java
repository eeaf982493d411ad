package com.alvavex.svenbenny.mibkit.events;

/**
 * A single tap on the reader.
 */
public class SingleTapEvent {
}
