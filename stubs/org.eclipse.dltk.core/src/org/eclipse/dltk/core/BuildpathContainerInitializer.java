/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Binds containers to the paths whose first segment it is registered for, through the
 * extension point org.eclipse.dltk.core.buildpathContainerInitializer.
 */
public abstract class BuildpathContainerInitializer {

	public abstract void initialize(IPath containerPath, IScriptProject project)
			throws CoreException;
}
