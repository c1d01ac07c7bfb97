/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core.search.indexing;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.search.index.Index;

/**
 * Keeps the index of each project, by the project's path.
 */
public class IndexManager {

	private final Map<IPath, Index> indexes = new HashMap<IPath, Index>();

	/**
	 * Returns the index at the location, made when asked to create it; otherwise null if there is
	 * none.
	 */
	public synchronized Index getIndex(IPath location, boolean create) {
		Index index = indexes.get(location);
		if (index == null && create) {
			index = new Index();
			indexes.put(location, index);
		}
		return index;
	}

	/**
	 * Drops the index at the location, as when its project goes away.
	 */
	public synchronized void removeIndex(IPath location) {
		indexes.remove(location);
	}
}
