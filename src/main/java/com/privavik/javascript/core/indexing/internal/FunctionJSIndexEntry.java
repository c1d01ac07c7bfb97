package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexConstants;
import com.privavik.javascript.core.indexing.internal.StructureReader.UnableToReadException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes a function in JS code.
 * 
 */
public class FunctionJSIndexEntry extends AbstractTypedJSIndexEntry {
	/**
	 * Maps names to sets of strings. It is null when a constructor receives null, and equals
	 * treats null and non-null maps as different.
	 */
	private Map<String, Set<String>> parameters;

	/**
	 * Compare two sets of parameters (type binding information).
	 * 
	 * @param parameters1
	 *            Set #1 of parameters.
	 * @param parameters2
	 *            Set #2 of parameters.
	 * @return <code>true</code> if both sets of parameters have the same names and types.
	 */
	private static boolean compareParameters(
			Map<String, Set<String>> parameters1,
			Map<String, Set<String>> parameters2) {
		return parameters1.equals(parameters2);
	}

	/**
	 * Constructor using fields.
	 * 
	 * @param key
	 *            Entry key.
	 * @param module
	 *            Entry module name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 *            Entry modifiers.
	 * @param types
	 *            Entry types.
	 */
	public FunctionJSIndexEntry(String key, String module, int startingOffset,
			int modifiers, List<Object> types) {
		super(key, module, startingOffset, modifiers, types);
		// Starts as an empty map rather than null.
		this.parameters = new HashMap<String, Set<String>>(0);
	}

	/**
	 * Constructor using fields.
	 * 
	 * @param key
	 *            Entry key.
	 * @param module
	 *            Entry module name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 *            Entry modifiers.
	 * @param types
	 *            Entry types.
	 * @param parameters
	 *            Function parameters.
	 */
	public FunctionJSIndexEntry(String key, String module, int startingOffset,
			int modifiers, List<Object> types,
			Map<String, Set<String>> parameters) {
		super(key, module, startingOffset, modifiers, types);
		// The caller's map is kept as given, not copied.
		this.parameters = parameters;
	}

	/**
	 * Constructor using fields.
	 * 
	 * @param key
	 *            Entry key.
	 * @param module
	 *            Entry module name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 *            Entry modifiers.
	 * @param types
	 *            Entry types.
	 * @param parameters
	 *            Function parameters.
	 */
	public FunctionJSIndexEntry(String key, String module, int startingOffset,
			int modifiers, List<Object> types,
			Map<String, Set<String>> parameters, boolean isImplicit) {
		super(key, module, startingOffset, modifiers, types, isImplicit);
		this.parameters = parameters;
	}

	/**
	 * Constructor using serialization.
	 * 
	 * @param key
	 *            Entry key.
	 * @param module
	 *            Entry module name.
	 * @param reader
	 *            Serialization reader to use to get information from.
	 * @throws UnableToReadException
	 *             if information from reader cannot be read.
	 */
	FunctionJSIndexEntry(String key, String module, StructureReader reader)
			throws UnableToReadException {
		super(key, module, reader);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.privavik.javascript.core.indexing.internal.AbstractTypedJSIndexEntry#deserialize(com.privavik.javascript.core.indexing.internal.StructureReader)
	 */
	@Override
	protected void deserialize(StructureReader reader)
			throws UnableToReadException {
		super.deserialize(reader);
		// Read after the typed-entry data, matching the write order in serializeData. It is
		// assigned during the base constructor, which works because this field has no initializer.
		this.parameters = reader.readStringToSetMap();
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
		if (getClass() != obj.getClass())
			return false;
		FunctionJSIndexEntry other = (FunctionJSIndexEntry) obj;
		if (parameters == null) {
			if (other.parameters != null)
				return false;
		} else if (other.parameters == null
				|| !compareParameters(parameters, other.parameters))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.javascript.core.indexing.IJSIndexEntry#getCategory()
	 */
	public String getCategory() {
		return IJSIndexConstants.FUNCTION_CATEGORY;
	}

	/**
	 * Retrieves function parameters.
	 * 
	 * @return Returns function parameters.
	 */
	public Map<String, Set<String>> getParameters() {
		return parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.javascript.core.indexing.internal.AbstractTypedJSIndexEntry#serializeData(com.privavik.javascript.core.indexing.internal.StructureWriter)
	 */
	@Override
	protected void serializeData(StructureWriter writer) {
		super.serializeData(writer);
		writer.writeStringToSetMap(parameters);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "var: " + getKey(); //$NON-NLS-1$
	}
}
