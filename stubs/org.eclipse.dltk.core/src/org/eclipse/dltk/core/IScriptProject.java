/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.resources.IProject;

/**
 * The script side of a workspace project.
 */
public interface IScriptProject extends IModelElement {

	IProject getProject();

	/** The entries of the project's .buildpath file. */
	IBuildpathEntry[] getRawBuildpath() throws ModelException;
}
