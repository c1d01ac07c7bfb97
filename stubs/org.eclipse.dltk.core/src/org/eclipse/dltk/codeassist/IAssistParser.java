/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.codeassist;

/**
 * The parser an assist engine works with; the JavaScript engines use none.
 */
public interface IAssistParser {
}
