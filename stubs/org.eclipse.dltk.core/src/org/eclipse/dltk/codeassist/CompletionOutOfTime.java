/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.codeassist;

/**
 * Thrown when code assist runs past its time bound.
 */
public class CompletionOutOfTime extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CompletionOutOfTime(String title, String message) {
		super(title + ": " + message); //$NON-NLS-1$
	}
}
