/*
 * Implements every callback as an empty method; only onComplete is not final, so a subclass can
 * override just that one.
 */
package com.alvavex.svenbenny.mibkit.services.download;

public class NoOpDownloadListener implements DownloadCallback {
	@Override
	public final void onPause() {
		// NoOP
	}

	@Override
	public final void onResume() {
		// NoOP
	}

	@Override
	public void onComplete() {
		// NoOP
	}

	@Override
	public final void onError(int errorCode) {
		// NoOP
	}

	@Override
	public final void onProgress(long progress, long total) {
		// NoOP
	}
}
