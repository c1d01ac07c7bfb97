/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core.search;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.core.search.index.Index;
import org.eclipse.dltk.internal.core.ModelManager;

/**
 * Loads the indexes a search reads.
 */
public class PatternSearchJob {

	/**
	 * Returns the index at each location, null where there is none.
	 */
	public static Index[] getIndexesForLocationsStatic(IProgressMonitor monitor, IPath[] locations) {
		Index[] indexes = new Index[locations.length];
		for (int i = 0; i < locations.length; i++) {
			indexes[i] = ModelManager.getModelManager().getIndexManager().getIndex(locations[i], false);
		}
		return indexes;
	}
}
