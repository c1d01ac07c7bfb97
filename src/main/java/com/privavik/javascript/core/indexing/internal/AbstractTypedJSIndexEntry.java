package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.internal.StructureReader.UnableToReadException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Index description with type reference.
 * 
 */
public abstract class AbstractTypedJSIndexEntry extends AbstractJSIndexEntry {
	/**
	 * Null until set by a constructor, deserialization or serialization; getTypes returns an empty
	 * list in place of null.
	 */
	private List<Object> types;

	/**
	 * Compares two lists of types.
	 * 
	 * @param types1  List #1 of types.
	 * @param types2  List #2 of types.
	 * @return <code>true</code> if both types are equal.
	 */
	private static boolean compareTypes(List<Object> types1,
			List<Object> types2) {
		// Elements are compared in order using the first list's element equals, so the first list
		// must not hold null and reordered types compare unequal.
		if (types1.size() != types2.size()) {
			return false;
		}
		for (int i = 0; i < types1.size(); i++) {
			Object type1 = types1.get(i);
			Object type2 = types2.get(i);
			if (!type1.equals(type2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Entry base constructor.
	 * 
	 * @param key
	 *            Index key.
	 * @param module
	 *            Module's name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 *            Elements modifiers.
	 * @param types
	 *            Associated types.
	 */
	public AbstractTypedJSIndexEntry(String key, String module,
			int startingOffset, int modifiers, List<Object> types) {
		super(key, module, startingOffset, modifiers);
		if (types != null) {
			// The caller's list is kept as given, so later changes to it show up in this entry.
			this.types = types;
		}
	}

	/**
	 * Entry base constructor.
	 * 
	 * @param key
	 *            Index key.
	 * @param module
	 *            Module's name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 *            Elements modifiers.
	 * @param types
	 *            Associated types.
	 */
	public AbstractTypedJSIndexEntry(String key, String module,
			int startingOffset, int modifiers, List<Object> types,
			boolean isImplicit) {
		super(key, module, startingOffset, modifiers, isImplicit);
		if (types != null) {
			this.types = types;
		}
	}

	/**
	 * Entry base constructor.
	 * 
	 * @param key
	 *            Index key.
	 * @param module
	 *            Module's name.
	 * @param reader
	 *            Serialization reader.
	 * @throws UnableToReadException
	 *             if input data is corrupted.
	 */
	AbstractTypedJSIndexEntry(String key, String module, StructureReader reader)
			throws UnableToReadException {
		super(key, module, reader);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.privavik.javascript.core.indexing.internal.AbstractJSIndexEntry#deserialize(com.privavik.javascript.core.indexing.internal.StructureReader)
	 */
	@Override
	protected void deserialize(StructureReader reader)
			throws UnableToReadException {
		super.deserialize(reader);
		// Called from the base constructor, so types is still null on the first read and gets a
		// fresh list.
		if (types == null) {
			types = new ArrayList<Object>();
		}
		List<Object> readTypes = ReferenceFactory.deserializeTypesCollection(reader);
		// Types are read after the base fields, matching the order in serializeData.
		types.addAll(readTypes);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The base equals already required the same runtime class, so this cast cannot fail.
		AbstractTypedJSIndexEntry other = (AbstractTypedJSIndexEntry) obj;
		if (types == null) {
			if (other.types != null)
				return false;
		} else if (other.types == null || !compareTypes(types, other.types))
			return false;
		return true;
	}

	/**
	 * Retrieves a list of associated types with the element.
	 * 
	 * @return Returns a list of associated types with the element.
	 */
	public List<Object> getTypes() {
		// Returns the stored list itself when set, so callers can change this entry's types
		// through it.
		if (this.types == null) {
			return Collections.emptyList();
		}
		return this.types;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.javascript.core.indexing.internal.AbstractJSIndexEntry#serializeData(com.privavik.javascript.core.indexing.internal.StructureWriter)
	 */
	@Override
	protected void serializeData(StructureWriter writer) {
		super.serializeData(writer);
		// Writing an entry that has no types stores an empty collection and leaves types non-null
		// afterwards.
		if (types == null) {
			types = new ArrayList<Object>();
		}
		ReferenceFactory.serializeTypesCollection(types, writer);
	}
}
