package com.privavik.javascript.core.indexing.internal;

/**
 * Interface is implemented by JSIndex entries, which are saved to disk.
 */
public interface ISerializableJSEntry {
	/**
	 * Serialization of index entries is performed by requesting the index key of entry.
	 */
	public String serializeToIndexKey();
}
