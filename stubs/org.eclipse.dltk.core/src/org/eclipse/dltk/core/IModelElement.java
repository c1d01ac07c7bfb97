/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.runtime.IPath;

/**
 * An element of the script model.
 */
public interface IModelElement {

	String getElementName();

	IScriptProject getScriptProject();

	/** The workspace path of the element, or the file path of an external one. */
	IPath getPath();
}
