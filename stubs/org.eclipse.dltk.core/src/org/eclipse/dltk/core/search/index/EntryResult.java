/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core.search.index;

/**
 * A word found in an index, with the documents that hold it.
 */
public class EntryResult {

	private final char[] word;
	private final String[] documentNames;

	EntryResult(char[] word, String[] documentNames) {
		this.word = word;
		this.documentNames = documentNames;
	}

	public char[] getWord() {
		return word;
	}

	public String[] getDocumentNames(Index index) {
		return documentNames;
	}
}
