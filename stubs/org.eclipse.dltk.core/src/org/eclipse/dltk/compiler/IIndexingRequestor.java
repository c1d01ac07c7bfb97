/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.compiler;

/**
 * Receives the index entries of a module: a category and a key.
 */
public interface IIndexingRequestor {

	void addIndexEntry(char[] category, char[] key);
}
