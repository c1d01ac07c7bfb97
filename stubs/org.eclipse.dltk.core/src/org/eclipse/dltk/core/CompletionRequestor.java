/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

/**
 * Receives the proposals of a completion, between beginReporting and endReporting.
 */
public abstract class CompletionRequestor {

	public abstract void accept(CompletionProposal proposal);

	public void beginReporting() {
	}

	public void endReporting() {
	}
}
