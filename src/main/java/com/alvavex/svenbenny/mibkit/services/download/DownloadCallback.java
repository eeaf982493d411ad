/*
 * Adds pause and resume callbacks to the base download listener events.
 */
package com.alvavex.svenbenny.mibkit.services.download;

public interface DownloadCallback extends DownloadListener {
	void onPause();
	void onResume();
}
