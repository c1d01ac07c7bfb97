/*
 * Stand-in for the forked Rhino parser that the product was built on. The tree is built with
 * org.mozilla:rhino, see Parser.
 */
package com.privavik.org.mozilla.javascript;

/**
 * Receives the parser's syntax errors and warnings. The parser goes on after each of them.
 */
public interface ErrorReporter {

	void warning(String message, String sourceName, int line, String lineSource, int lineOffset);

	void error(String message, String sourceName, int line, String lineSource, int lineOffset);
}
