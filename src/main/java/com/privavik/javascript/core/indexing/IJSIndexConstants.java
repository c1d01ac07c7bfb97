package com.privavik.javascript.core.indexing;

/**
 * JS related index constants.
 * 
 */
public interface IJSIndexConstants {
	/**
	 * Category for a type.
	 */
	public static final String TYPE_CATEGORY = "JS_TYPE"; //$NON-NLS-1$
	
	/**
	 * Category for a function.
	 */
	public static final String FUNCTION_CATEGORY = "JS_FUNCTION"; //$NON-NLS-1$
	
	/**
	 * Category for a variable.
	 */
	public static final String VAR_CATEGORY = "JS_VAR"; //$NON-NLS-1$
	
	/**
	 * Index separator.
	 */
	public static final String SEPARATOR = "/"; //$NON-NLS-1$
	
	/**
	 * Number type.
	 */
	public static final String NUMBER_TYPE = "Number"; //$NON-NLS-1$

	/**
	 * String type.
	 */
	public static final String STRING_TYPE = "String"; //$NON-NLS-1$
	
	/**
	 * Boolean type.
	 */
	public static final String BOOLEAN_TYPE = "Boolean"; //$NON-NLS-1$
	
	/**
	 * Regular expression type.
	 */
	public static final String REGEXP_TYPE = "RegExp"; //$NON-NLS-1$
	
	/**
	 * Array type.
	 */
	public static final String ARRAY_TYPE = "Array"; //$NON-NLS-1$
	
	/**
	 * Reference to current object.
	 */
	public static final String THIS = "this"; //$NON-NLS-1$
	
	/**
	 * Reference to the new operator.
	 */
	public static final String NEW = "new"; //$NON-NLS-1$
	
	/**
	 * Object type.
	 */
	public static final String OBJECT = "Object"; //$NON-NLS-1$
	
	/**
	 * Prototype field name.
	 */
	public static final String PROTOTYPE = "prototype"; //$NON-NLS-1$
}
