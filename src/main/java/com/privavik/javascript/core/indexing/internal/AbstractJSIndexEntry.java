package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.StructureReader.UnableToReadException;

/**
 * Base entry description class.
 * 
 */
public abstract class AbstractJSIndexEntry implements IJSIndexEntry,
		ISerializableJSEntry {
	/**
	 * Protected so subclasses can change the key; equals and hashCode depend on it.
	 */
	protected String key;
	private int startingOffset;
	private int modifiers;
	private final String module;
	private boolean isImplicit;

	/**
	 * Constructor using fields.
	 * 
	 * @param key
	 *            Index key.
	 * @param module
	 *            Module's name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 */
	public AbstractJSIndexEntry(String key, String module, int startingOffset,
			int modifiers) {
		// Entries built through this constructor are explicit (isImplicit is false).
		this(key, module, startingOffset, modifiers, false);
	}

	/**
	 * Constructor using fields.
	 * 
	 * @param key
	 *            Index key.
	 * @param module
	 *            Module's name.
	 * @param startingOffset
	 *            Starting offset.
	 * @param modifiers
	 */
	public AbstractJSIndexEntry(String key, String module, int startingOffset,
			int modifiers, boolean isImplicit) {
		this.key = key;
		this.startingOffset = startingOffset;
		this.modifiers = modifiers;
		this.module = module;
		this.isImplicit = isImplicit;
	}

	/**
	 * Constructor using serialization info.
	 * 
	 * @param key
	 *            Index key.
	 * @param module
	 *            Module's name.
	 * @param reader
	 *            Serialization reader.
	 * @exception UnableToReadException
	 *                if index is corrupted.
	 */
	AbstractJSIndexEntry(String key, String module, StructureReader reader)
			throws UnableToReadException {
		this.key = key;
		this.module = module;
		// Runs an overridable method during construction. Fields that subclass overrides assign
		// here must have no initializers, because initializers run after this and would overwrite
		// the values that were read.
		deserialize(reader);
	}

	private String createDataPart() {
		StructureWriter writer = new StructureWriter();
		serializeData(writer);
		return writer.getResultString();
	}

	/**
	 * Deserializes data from the passed in reader.
	 * 
	 * @param reader
	 *            Reader to read data from.
	 */
	protected void deserialize(StructureReader reader)
			throws UnableToReadException {
		// Read order must mirror serializeData: modifiers, starting offset, implicit flag.
		modifiers = reader.readInteger();
		startingOffset = reader.readInteger();
		this.isImplicit = reader.readBoolean();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractJSIndexEntry other = (AbstractJSIndexEntry) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		// An implicit entry never equals another instance, even one with the same key; only the
		// identity check above can match it.
		if (this.isImplicit || other.isImplicit)
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.javascript.core.indexing.IJSIndexEntry#getIsImplicit()
	 */
	public boolean getIsImplicit() {
		return isImplicit;
	}

	/**
	 * Retrieves index key.
	 * 
	 * @return Returns index key.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Retrieves entry modifiers.
	 * 
	 * @return Returns entry modifiers.
	 */
	public int getModifiers() {
		return modifiers;
	}

	/**
	 * Retrieves index module's name.
	 * 
	 * @return Returns index module's name.
	 */
	public String getModuleName() {
		return module;
	}

	/**
	 * Retrieves index last segment name.
	 * 
	 * @return Returns index last segment name.
	 */
	public String getName() {
		// Takes the part after the last "/", e.g. "A/b/c" gives "c". A key ending in "/" gives "",
		// and a key without "/" is returned whole.
		int pos = key.lastIndexOf(KEY_DELIMITER);
		return key.length() > pos + 1 ? key.substring(pos + 1) : ""; //$NON-NLS-1$
	}

	/**
	 * Retrieves starting offset.
	 * 
	 * @return Returns starting offset.
	 */
	public int getStartingOffset() {
		return startingOffset;
	}

	/**
	 * Uses only the key, which stays consistent with equals because equals requires equal keys.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	/**
	 * Serializes data to the passed in writer.
	 * 
	 * @param writer
	 *            Writer to serialize data to.
	 */
	protected void serializeData(StructureWriter writer) {
		// Write order must match deserialize: modifiers, starting offset, implicit flag.
		writer.writeInteger(getModifiers());
		writer.writeInteger(getStartingOffset());
		writer.writeBoolean(isImplicit);
	}

	/**
	 * Serializes the entry to the String that is used to recreate an entry.
	 * 
	 * @return Returns serialized entry.
	 */
	public String serializeToIndexKey() {
		// The data part follows the key after a NUL character, e.g. key "A/b" gives "A/b\0"
		// followed by the written fields.
		return getKey() + '\0' + createDataPart();
	}

	/**
	 * Sets modifiers.
	 * 
	 * @param modifiers
	 *            New modifiers.
	 */
	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}
}
