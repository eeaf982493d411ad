package com.alvavex.svenbenny.mibkit.model;

/**
 * Enum to represent the allowable popup animations.
 */
public enum PopupAnimation
{
	/**
	 * Popup animations, produced by PopupInfo.parseAnimation.
	 */
	DEFAULT,
	NONE,
	ZOOM,
	FLIP
}
