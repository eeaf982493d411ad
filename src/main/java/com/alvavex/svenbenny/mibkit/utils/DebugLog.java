/*
 * Static wrappers that pass each tag and message straight to android.util.Log. debug and log write
 * at debug level, info at info level and both warn overloads at warn level. error, e, logError and
 * logException write at error level, and the overloads that take a Throwable add its stack trace
 * to the entry.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

/**
 * Log output of the reader; enabled adds debug-only drawing.
 */
public final class DebugLog {
	public static boolean enabled = false;

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void warn(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logError(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}

	public static void logException(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
