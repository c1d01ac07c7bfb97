/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.internal.javascript.parser;

/**
 * Indexes one module: its outline and its index entries.
 */
public interface IJSModuleIndexer {

	void index();
}
