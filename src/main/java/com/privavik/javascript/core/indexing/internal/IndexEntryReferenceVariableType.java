/*
 * Base for reference types that hold an ordered, duplicate-free list of index entry keys and a
 * list of additional types. Instances are built from keys or read back from a StructureReader.
 * serializeData writes keys then types in the same order that deserialize reads them, so the two
 * must change together. Equality and hashing depend on the order of both lists, not just on their
 * contents.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class IndexEntryReferenceVariableType implements IReferenceVariableType {

	private final LinkedHashSet<String> entryKeys = new LinkedHashSet<String>();
	private final LinkedHashSet<Object> additionalTypes = new LinkedHashSet<Object>();

	public IndexEntryReferenceVariableType(Collection<String> entryKeys) {
		this.entryKeys.addAll(entryKeys);
	}

	IndexEntryReferenceVariableType(StructureReader reader) throws StructureReader.UnableToReadException {
		deserialize(reader);
	}

	protected void deserialize(StructureReader reader) throws StructureReader.UnableToReadException {
		this.entryKeys.addAll(reader.readStringCollection());

		this.additionalTypes.addAll(ReferenceFactory.deserializeTypesCollection(reader));
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only the exact same concrete class can be equal, so two different subclasses with the
		// same keys never match.
		if (getClass() != obj.getClass())
			return false;
		IndexEntryReferenceVariableType other = (IndexEntryReferenceVariableType) obj;
		if (entryKeys == null) {
			if (other.entryKeys != null)
				return false;
		} else if (!compareKeys(entryKeys, other.entryKeys))
			return false;
		if (additionalTypes == null) {
			if (other.additionalTypes != null)
				return false;
		} else if (!compareTypes(additionalTypes, other.additionalTypes))
			return false;
		return true;
	}

	/**
	 * Returns the backing set itself, so callers see and can change this object's types.
	 */
	protected Collection<Object> getAdditionalTypes() {
		return additionalTypes;
	}

	protected Set<String> getEntryKeys() {
		return entryKeys;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each key and then each type in iteration order; a single key "a" (hash 97) gives
		// 31 * 1 + 97 = 128.
		for (String key : entryKeys) {
			result = prime * result + (key == null ? 0 : key.hashCode());
		}
		for (Object type : additionalTypes) {
			result = prime * result + (type == null ? 0 : type.hashCode());
		}
		return result;
	}

	public void serializeData(StructureWriter writer) {
		writer.writeStringCollection(entryKeys);
		ReferenceFactory.serializeTypesCollection(additionalTypes, writer);
	}

	/**
	 * Compares element by element in iteration order, so ["a", "b"] and ["b", "a"] differ even
	 * though Set.equals would call them equal.
	 */
	private static boolean compareTypes(final LinkedHashSet<Object> types1, final LinkedHashSet<Object> types2) {
		if (types1.size() != types2.size())
			return false;
		Iterator<Object> it1 = types1.iterator();
		Iterator<Object> it2 = types2.iterator();
		for (int i = 0; i < types1.size(); i++) {
			Object type1 = it1.next();
			Object type2 = it2.next();
			if (!type1.equals(type2))
				return false;
		}
		return true;
	}

	private static boolean compareKeys(final LinkedHashSet<String> entryKeys1, final LinkedHashSet<String> entryKeys2) {
		if (entryKeys1.size() != entryKeys2.size())
			return false;
		Iterator<String> it1 = entryKeys1.iterator();
		Iterator<String> it2 = entryKeys2.iterator();
		for (int i = 0; i < entryKeys1.size(); i++) {
			String key1 = it1.next();
			String key2 = it2.next();
			if (!key1.equals(key2))
				return false;
		}
		return true;
	}
}
