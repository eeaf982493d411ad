package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

/**
 * Decompress progress of an issue brought in by the import wizard, which adds it to the store once
 * done.
 */
public class ImportWizardDecompressEvent extends DecompressEvent {
}
