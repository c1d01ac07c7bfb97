package com.privavik.javascript.core.indexing;

/**
 * Index entry for JS elements.
 * 
 */
public interface IJSIndexEntry {
	/**
	 * The delimiter for elements in index key
	 */
	public static final String KEY_DELIMITER = "/"; //$NON-NLS-1$
	
	/**
	 * Retrieves element's category.
	 * 
	 * @return Returns element's category.
	 */
	public String getCategory();
	
	/**
	 * Returns <code>true</code> if element is an implicit one.
	 * 
	 * @return Returns <code>true</code> if element is an implicit one.
	 */
	public boolean getIsImplicit();
	
	/**
	 * Retrieves index key.
	 * 
	 * @return Returns index key.
	 */
	public String getKey();
	
	/**
	 * Retrieves element's modifiers.
	 * 
	 * @return Returns element's modifiers.
	 */
	public int getModifiers();
	
	/**
	 * Retrieves module's name.
	 * 
	 * @return Returns module's name.
	 */
	public String getModuleName();
	
	/**
	 * Retrieves element's  name.
	 * 
	 * @return Returns element's name.
	 */
	public String getName();
	
	/**
	 * Retrieves element's starting offset.
	 * 
	 * @return Returns element's starting offset.
	 */
	public int getStartingOffset();
}
