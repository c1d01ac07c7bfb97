/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

/**
 * An access rule of a buildpath entry.
 */
public interface IAccessRule {
}
