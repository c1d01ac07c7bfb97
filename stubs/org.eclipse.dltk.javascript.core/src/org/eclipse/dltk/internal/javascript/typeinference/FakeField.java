/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.internal.javascript.typeinference;

import org.eclipse.dltk.internal.core.ModelElement;

/**
 * A variable declaration found by the index.
 */
public class FakeField extends FakeElement {

	public FakeField(ModelElement parent, String name, int offset, int length) {
		super(parent, name, offset, length);
	}
}
