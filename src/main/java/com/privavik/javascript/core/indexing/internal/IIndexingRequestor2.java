/*
 * Extends the DLTK indexing requestor so it can also accept a whole IJSIndexEntry.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;

import org.eclipse.dltk.compiler.IIndexingRequestor;

public interface IIndexingRequestor2 extends IIndexingRequestor {
	void addIndexEntry(IJSIndexEntry entry);
}
