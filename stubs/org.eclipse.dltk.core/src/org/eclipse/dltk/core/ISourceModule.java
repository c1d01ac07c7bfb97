/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

/**
 * A module of the script model, whose text can be read.
 */
public interface ISourceModule extends IModelElement {

	String getSource() throws ModelException;
}
