/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.codeassist;

import org.eclipse.dltk.compiler.env.ISourceModule;
import org.eclipse.dltk.core.IModelElement;

/**
 * Base of selection engines ("open declaration").
 */
public abstract class ScriptSelectionEngine {

	/**
	 * Returns the elements declaring what lies at the given range of the module.
	 */
	public abstract IModelElement[] select(ISourceModule module, int offset, int end);
}
