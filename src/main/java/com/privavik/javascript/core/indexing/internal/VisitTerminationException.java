package com.privavik.javascript.core.indexing.internal;

/**
 * Being thrown from the visitor callback indicates termination of the visiting
 */
public class VisitTerminationException extends Exception {
	/**
	 * Fixed serialization id; keep it unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -3135373318106085830L;
}
