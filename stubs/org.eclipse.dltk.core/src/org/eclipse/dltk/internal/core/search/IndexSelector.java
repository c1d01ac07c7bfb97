/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core.search;

import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.search.IDLTKSearchScope;

/**
 * Selects the indexes that cover a search scope: one per project, at the project's path.
 */
public class IndexSelector {

	private final IDLTKSearchScope scope;

	/**
	 * @param pattern
	 *            the search pattern; every index of the scope is selected whatever it is
	 */
	public IndexSelector(IDLTKSearchScope scope, Object pattern) {
		this.scope = scope;
	}

	public IPath[] getIndexLocations() {
		return scope.enclosingProjectsAndZips();
	}
}
