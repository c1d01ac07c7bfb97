/*
 * Store of index entries, added one by one and looked up by type with a key or a key prefix.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;

import java.util.Set;

public interface ILocalIndex {

	void addEntry(IJSIndexEntry entry);

	Set<IJSIndexEntry> findEntries(String type, String key);

	Set<IJSIndexEntry> findEntriesStartingWith(String type, String key);

}
