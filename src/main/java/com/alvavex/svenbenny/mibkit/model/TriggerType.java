package com.alvavex.svenbenny.mibkit.model;

/**
 * Enum to represent the different trigger types.
 */
public enum TriggerType
{
	/**
	 * Kinds of trigger: none, tap, or becoming visible.
	 */
	None,
	Tap,
	Visible
}
