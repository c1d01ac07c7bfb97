/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core.search.index;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory index of one project: words by category, each with the documents (paths in the
 * project) that hold it.
 */
public class Index {

	/** Match rule bits that keep the key's case: case sensitive and camel case. */
	private static final int CASE_KEPT = 8 | 128;

	private final Map<String, Map<String, Set<String>>> categories = new LinkedHashMap<String, Map<String, Set<String>>>();

	public synchronized void addIndexEntry(char[] category, char[] key, String documentName) {
		Map<String, Set<String>> words = categories.get(new String(category));
		if (words == null) {
			words = new LinkedHashMap<String, Set<String>>();
			categories.put(new String(category), words);
		}
		Set<String> documents = words.get(new String(key));
		if (documents == null) {
			documents = new LinkedHashSet<String>();
			words.put(new String(key), documents);
		}
		documents.add(documentName);
	}

	/**
	 * Returns the words of the categories that start with the key, in any case unless the match
	 * rule keeps it; null when none does.
	 */
	public synchronized EntryResult[] query(char[][] categoryNames, char[] key, int matchRule) {
		String prefix = new String(key);
		boolean keepCase = (matchRule & CASE_KEPT) != 0;
		List<EntryResult> results = new ArrayList<EntryResult>();
		for (char[] category : categoryNames) {
			Map<String, Set<String>> words = categories.get(new String(category));
			if (words == null) {
				continue;
			}
			for (Map.Entry<String, Set<String>> word : words.entrySet()) {
				if (word.getKey().regionMatches(!keepCase, 0, prefix, 0, prefix.length())) {
					results.add(new EntryResult(word.getKey().toCharArray(),
							word.getValue().toArray(new String[0])));
				}
			}
		}
		return results.isEmpty() ? null : results.toArray(new EntryResult[0]);
	}
}
