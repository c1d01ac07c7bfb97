/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core.search;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.IModelElement;

/**
 * Makes search scopes.
 */
public class SearchEngine {

	/**
	 * Returns the scope of the element's project: every resource below the project's path.
	 */
	public static IDLTKSearchScope createSearchScope(IModelElement element, int includeMask) {
		final IPath projectPath = element.getScriptProject().getPath();
		return new IDLTKSearchScope() {

			public boolean encloses(String resourcePath) {
				return projectPath.isPrefixOf(new Path(resourcePath));
			}

			public IPath[] enclosingProjectsAndZips() {
				return new IPath[] { projectPath };
			}
		};
	}
}
