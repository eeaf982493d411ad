package com.alvavex.svenbenny.mibkit.model;

/**
 * Enum to represent the different navigation modes.
 */
public enum NavigationMode
{
	/**
	 * Navigation modes for content.
	 */
	Default,
	Manual,
	Links,
	LinksNoChrome
}
