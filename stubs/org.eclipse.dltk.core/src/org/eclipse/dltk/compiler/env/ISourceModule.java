/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.compiler.env;

import org.eclipse.dltk.core.IModelElement;

/**
 * A module as the assist engines see it.
 */
public interface ISourceModule {

	String getSourceContents();

	/** The module's workspace path, such as /p/a.js. */
	char[] getFileName();

	IModelElement getModelElement();
}
