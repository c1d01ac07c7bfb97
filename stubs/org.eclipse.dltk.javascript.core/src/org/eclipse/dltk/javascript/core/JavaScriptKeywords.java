/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.javascript.core;

/**
 * JavaScript's keywords and constants, as completion proposes them.
 */
public class JavaScriptKeywords {

	private static final String[] KEYWORDS = { "break", "case", "catch", "continue", "default", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"delete", "do", "else", "finally", "for", "function", "if", "in", "instanceof", "new", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"return", "switch", "this", "throw", "try", "typeof", "var", "void", "while", "with" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private static final String[] CONSTANTS = { "true", "false", "null", "undefined", "NaN", "Infinity" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public static String[] getJavaScriptKeywords() {
		return KEYWORDS.clone();
	}

	public static String[] getJavaScriptConstants() {
		return CONSTANTS.clone();
	}
}
