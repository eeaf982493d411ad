package com.alvavex.svenbenny.applib.events;

/**
 * Asks the reader to show the demo issue.
 */
public class LoadDemoMIBEvent {
}
