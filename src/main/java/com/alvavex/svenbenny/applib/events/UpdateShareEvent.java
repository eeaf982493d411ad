package com.alvavex.svenbenny.applib.events;

/**
 * Asks the reader to refresh its share intent.
 */
public class UpdateShareEvent {
}
