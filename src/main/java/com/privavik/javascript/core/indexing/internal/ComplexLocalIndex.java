package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represent a complex of JS indexes.
 * 
 */
public class ComplexLocalIndex implements ILocalIndex {

	/**
	 * Kept in the order added. addIndex keeps the list free of duplicates, but the list
	 * constructor copies whatever it is given.
	 */
	private final List<ILocalIndex> indexes = new ArrayList<ILocalIndex>();

	/**
	 * Constructs a complex index with empty indexes.
	 * 
	 */
	public ComplexLocalIndex() {
		//do nothing
	}

	/**
	 * Constructs complex index using a list of indexes.
	 * 
	 * @param indexes
	 *            Indexes to use.
	 */
	public ComplexLocalIndex(List<ILocalIndex> indexes) {
		this.indexes.addAll(indexes);
	}

	/**
	 * Just do nothing.
	 * 
	 * @param entry
	 *            Entry being ignored.
	 */
	public void addEntry(IJSIndexEntry entry) {
	}

	/**
	 * Adds one more index to use.
	 * 
	 * @param index
	 *            Index to add.
	 */
	public void addIndex(ILocalIndex index) {
		// The duplicate check uses the index's equals, so one index is added at most once through
		// this method.
		if (!indexes.contains(index)) {
			indexes.add(index);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.javascript.core.indexing.internal.ILocalIndex#findEntries(java.lang.String,
	 *      java.lang.String)
	 */
	public Set<IJSIndexEntry> findEntries(String category, String key) {
		// Results are merged in a HashSet, which drops entries equal by key; implicit entries
		// never compare equal, so all of them are kept.
		Set<IJSIndexEntry> result = new HashSet<IJSIndexEntry>();
		for (ILocalIndex index : indexes) {
			Set<IJSIndexEntry> indexResult = index
					.findEntries(category, key);
			// A member index that returns null adds nothing.
			if (indexResult != null) {
				result.addAll(indexResult);
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.javascript.core.indexing.internal.ILocalIndex#findEntriesStartingWith(java.lang.String,
	 *      java.lang.String)
	 */
	public Set<IJSIndexEntry> findEntriesStartingWith(String category,
			String prefix) {
		Set<IJSIndexEntry> result = new HashSet<IJSIndexEntry>();
		for (ILocalIndex index : indexes) {
			Set<IJSIndexEntry> indexResult = index.findEntriesStartingWith(
					category, prefix);
			if (indexResult != null) {
				result.addAll(indexResult);
			}
		}
		return result;
	}
}
