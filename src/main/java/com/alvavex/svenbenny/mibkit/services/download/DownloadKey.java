/*
 * Identifies a download by kind, URL and an optional variant. Its timestamp orders keys but takes
 * no part in equals or hashCode. Keys sort first by timestamp, then URL, then kind, then variant
 * when both have one.
 */
package com.alvavex.svenbenny.mibkit.services.download;

public final class DownloadKey implements Comparable {
	public int kind;
	public String url;
	private String variant;
	private long timestamp;

	@Override
	public final int compareTo(Object another) {
		DownloadKey key = (DownloadKey) another;
		int result;

		if (timestamp < key.timestamp) {
			result = -1;
		} else if (timestamp > key.timestamp) {
			result = 1;
		} else if ((result = url.compareTo(key.url)) == 0) {
			if (kind < key.kind) {
				result = -1;
			} else if (kind > key.kind) {
				result = 1;
			} else if (variant != null && key.variant != null) {
				result = variant.compareTo(key.variant);
			}
		}

		return result;
	}

	public DownloadKey(int _kind, String _url) {
		kind = _kind;
		url = _url;
		variant = null;
		// A timestamp of -1 means none was given; such keys sort before any key with a
		// non-negative timestamp.
		timestamp = -1L;
	}

	/**
	 * The kind argument is not used: keys built here always have kind 0.
	 */
	public DownloadKey(int _kind, String _url, long _timestamp) {
		kind = 0;
		url = _url;
		variant = null;
		timestamp = _timestamp;
	}

	/**
	 * The kind argument is not used: keys built with a variant always have kind 1.
	 */
	public DownloadKey(int _kind, String _url, String _variant) {
		kind = 1;
		url = _url;
		variant = _variant;
		timestamp = -1L;
	}

	public DownloadKey(int _kind, String _url, String _variant, long _timestamp) {
		kind = 1;
		url = _url;
		variant = _variant;
		timestamp = _timestamp;
	}

	@Override
	public final boolean equals(Object another) {
		boolean result = true;

		// Two null variants count as equal; a null against a non-null does not.
		if (this != another) {
			if (another == null || getClass() != another.getClass()) {
				result = false;
			} else {
				DownloadKey key = (DownloadKey) another;

				if (kind != key.kind) {
					result = false;
				} else if (!url.equals(key.url)) {
					result = false;
				} else if (variant != null ? !variant.equals(key.variant) : key.variant != null) {
					result = false;
				}
			}
		}

		return result;
	}

	@Override
	public final int hashCode() {
		int result;
		result = kind;
		result = result * 31 + url.hashCode();
		result = result * 31 + (variant != null ? variant.hashCode() : 0);
		return result;
	}
}
