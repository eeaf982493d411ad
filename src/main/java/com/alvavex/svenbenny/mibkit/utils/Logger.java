/*
 * Static wrappers that pass tag and message straight to android.util.Log at info, warning and
 * error level.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

/**
 * Log output of the push registration.
 */
public final class Logger {

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
