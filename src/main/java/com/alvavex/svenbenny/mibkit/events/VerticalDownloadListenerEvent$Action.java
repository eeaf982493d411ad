package com.alvavex.svenbenny.mibkit.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This marker annotation exists only in source and is discarded at compile time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VerticalDownloadListenerEvent$Action {}
