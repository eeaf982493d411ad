/*
 * Holds a mutable enabled flag for a VerticalFragment, set to false by both constructors.
 */
package com.alvavex.svenbenny.mibkit.vertical;

final class SlideShowState {
	final VerticalFragment owner;
	public boolean enabled;

	SlideShowState(VerticalFragment owner, byte b) {
		this(owner);
	}
	private SlideShowState(VerticalFragment owner) {
		this.owner = owner;
		this.enabled = false;
	}
}
