/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core;

import org.eclipse.dltk.core.search.indexing.IndexManager;

/**
 * Holds the script model's shared state: the index manager.
 */
public class ModelManager {

	private static final ModelManager manager = new ModelManager();

	private final IndexManager indexManager = new IndexManager();

	public static ModelManager getModelManager() {
		return manager;
	}

	public IndexManager getIndexManager() {
		return indexManager;
	}
}
