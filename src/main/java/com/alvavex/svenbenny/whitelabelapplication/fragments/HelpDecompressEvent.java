/*
 * A separate subtype of DecompressEvent that HelpFragment sets as its DecompressManager's event
 * class, so unpacking progress reaches HelpFragment's onEventMainThread.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

public class HelpDecompressEvent extends DecompressEvent {
}
