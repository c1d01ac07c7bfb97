/*
 * Keeps index entries in memory, grouped by category. Each lookup scans one category's set,
 * matching keys either exactly or by a case-insensitive prefix.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalIndex implements ILocalIndex {
    /**
     * Category name to entries; a category's set is created on its first addEntry.
     */
    private final Map<String, Set<IJSIndexEntry>> entries = new HashMap<String, Set<IJSIndexEntry>>();

    /**
     * The set is a HashSet, so an entry equal to one already stored is not added again.
     */
    public void addEntry(final IJSIndexEntry entry) {
        final Set<IJSIndexEntry> categorySet = this.getCategorySet(entry.getCategory());
        categorySet.add(entry);
    }

    /**
     * An unknown category yields the immutable empty set. Otherwise the result is a new set, and
     * changing it does not touch the index.
     */
    public Set<IJSIndexEntry> findEntries(final String category, final String key) {
        Set<IJSIndexEntry> categorySet = this.entries.get(category);
        if (categorySet == null)
            return Collections.emptySet();

        final Set<IJSIndexEntry> result = new HashSet<IJSIndexEntry>();
        for (final IJSIndexEntry entry : categorySet) {
            if (entry.getKey().equals(key))
                result.add(entry);
        }

        return result;
    }

    public Set<IJSIndexEntry> findEntriesStartingWith(String category, String prefix) {
        Set<IJSIndexEntry> categorySet = this.entries.get(category);
        if (categorySet == null)
            return Collections.emptySet();

        final Set<IJSIndexEntry> result = new HashSet<IJSIndexEntry>();
        for (final IJSIndexEntry entry : categorySet) {
            // Both sides are lowercased, so prefix "ab" matches the keys "Abc" and "ABD". An empty
            // prefix matches every entry in the category.
            if (entry.getKey().toLowerCase().startsWith(prefix.toLowerCase()))
                result.add(entry);
        }

        return result;
    }

    /**
     * Creates and registers an empty set on first use, so addEntry never meets a missing category.
     */
    private Set<IJSIndexEntry> getCategorySet(final String category) {
        Set<IJSIndexEntry> categorySet = this.entries.get(category);
        if (categorySet == null) {
            categorySet = new HashSet<IJSIndexEntry>();
            this.entries.put(category, categorySet);
        }

        return categorySet;
    }
}
