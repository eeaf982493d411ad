/*
 * Receives a download's completion, its error code, or its byte progress.
 */
package com.alvavex.svenbenny.mibkit.services.download;

public interface DownloadListener {
	void onComplete();

	void onError(int errorCode);

	void onProgress(long progress, long total);
}
