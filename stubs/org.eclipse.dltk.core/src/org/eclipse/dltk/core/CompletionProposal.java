/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

/**
 * One completion proposal: what to insert, where, and what it stands for.
 */
public class CompletionProposal {

	private final int kind;
	private char[] name;
	private char[] completion;
	private int replaceStart, replaceEnd;

	/** What the proposal stands for, such as its index entry. */
	public Object extraInfo;

	/** A helper for the consumer, such as a resolver of the entry's types. */
	public Object extraInfo2;

	/**
	 * @param completionLocation
	 *            the offset at which completion was asked; the replace range says where the
	 *            proposal goes
	 */
	public CompletionProposal(int kind, int completionLocation) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	public char[] getName() {
		return name;
	}

	public void setName(char[] name) {
		this.name = name;
	}

	public char[] getCompletion() {
		return completion;
	}

	public void setCompletion(char[] completion) {
		this.completion = completion;
	}

	public int getReplaceStart() {
		return replaceStart;
	}

	public int getReplaceEnd() {
		return replaceEnd;
	}

	public void setReplaceRange(int start, int end) {
		this.replaceStart = start;
		this.replaceEnd = end;
	}
}
