/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.codeassist;

import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.CompletionRequestor;

/**
 * Base of completion engines: holds the requestor and the range being completed.
 */
public abstract class ScriptCompletionEngine {

	protected CompletionRequestor requestor;

	/** The cursor offset of the running completion. */
	protected int actualCompletionPosition;

	/** Shift subtracted from both ends of every replace range. */
	protected int offset;

	/** The range of the token being completed, set by setSourceRange. */
	protected int startPosition, endPosition;

	public void setRequestor(CompletionRequestor requestor) {
		this.requestor = requestor;
	}

	protected void setSourceRange(int start, int end) {
		this.startPosition = start;
		this.endPosition = end;
	}

	protected CompletionProposal createProposal(int kind, int completionOffset) {
		return new CompletionProposal(kind, completionOffset);
	}
}
