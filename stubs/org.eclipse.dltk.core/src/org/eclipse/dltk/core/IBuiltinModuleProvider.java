/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

/**
 * Supplies the built-in modules of a buildpath container.
 */
public interface IBuiltinModuleProvider {
}
