/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core.search;

import org.eclipse.core.runtime.IPath;

/**
 * The resources a search looks at.
 */
public interface IDLTKSearchScope {

	/** Whether the workspace path, such as /p/lib/a.js, lies in the scope. */
	boolean encloses(String resourcePath);

	/** The paths of the projects in the scope. */
	IPath[] enclosingProjectsAndZips();
}
