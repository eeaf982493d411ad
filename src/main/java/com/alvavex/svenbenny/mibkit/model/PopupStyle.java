package com.alvavex.svenbenny.mibkit.model;

/**
 * Enum to represent the allowable popup styles.
 */
public enum PopupStyle
{
	/**
	 * Popup styles, produced by PopupInfo.parseStyle.
	 */
	STANDARD,
	MODAL
}
