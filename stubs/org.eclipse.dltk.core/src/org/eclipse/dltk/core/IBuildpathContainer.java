/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.runtime.IPath;

/**
 * A set of buildpath entries bound to a container path.
 */
public interface IBuildpathContainer {

	IBuildpathEntry[] getBuildpathEntries(IScriptProject project);

	IBuiltinModuleProvider getBuiltinProvider(IScriptProject project);

	String getDescription(IScriptProject project);

	int getKind();

	IPath getPath();
}
