package com.alvavex.svenbenny.mibkit.model;

/**
 * Enum to represent the allowable link types.
 */
public enum LinkType
{
	/**
	 * Link target kinds: internal or external.
	 */
	INTERNAL,
	EXTERNAL
}
