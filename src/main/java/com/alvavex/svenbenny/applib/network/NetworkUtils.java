package com.alvavex.svenbenny.applib.network;

/**
 * The same check under the name DownloadClickListener imports.
 */
public final class NetworkUtils extends com.alvavex.svenbenny.applib.utils.NetworkUtils {
}
