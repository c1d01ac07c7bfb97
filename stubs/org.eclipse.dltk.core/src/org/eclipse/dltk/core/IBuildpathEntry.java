/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.runtime.IPath;

/**
 * An entry of a project's buildpath.
 */
public interface IBuildpathEntry {

	IPath getPath();
}
