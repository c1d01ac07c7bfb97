/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

/**
 * A model element the completion engine may be asked to name.
 */
public interface IType extends IModelElement {
}
