package com.alvavex.svenbenny.mibkit.model;

/**
 * Table of contents settings of an issue.
 */
public final class MIBToc
{
	public enum TocMode
	{
		/**
		 * Because NORMAL is the only mode, parseMode returns NORMAL for "normal" in any case and
		 * defaultMode for anything else.
		 */
		NORMAL
	}

	/**
	 * Matches a mode name case-insensitively; null or an unknown name gives the default.
	 */
	public static TocMode parseMode(String mode, TocMode defaultMode)
	{
		for (TocMode tocMode : TocMode.values())
		{
			if (tocMode.name().equalsIgnoreCase(mode))
				return tocMode;
		}
		return defaultMode;
	}
}
