/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist;

import com.privavik.org.mozilla.javascript.ErrorReporter;

/**
 * The parser's reporter that ignores every warning and error.
 */
public class NullReporter implements ErrorReporter {

	public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
	}

	public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
	}
}
