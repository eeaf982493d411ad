/*
 * Callback interface that is handed one AbstractBlockItem per call, as Vertical.forEachBlockItem
 * does for each item on a page.
 */
package com.alvavex.svenbenny.mibkit.model;

public interface BlockItemVisitor
{
	void visit(AbstractBlockItem item);
}
