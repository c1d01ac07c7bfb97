/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A failure of the script model.
 */
public class ModelException extends CoreException {

	private static final long serialVersionUID = 1L;

	public ModelException(IStatus status) {
		super(status);
	}
}
