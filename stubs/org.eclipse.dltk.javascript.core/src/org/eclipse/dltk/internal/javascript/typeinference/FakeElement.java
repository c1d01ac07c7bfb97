/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.internal.javascript.typeinference;

import org.eclipse.dltk.internal.core.ModelElement;

/**
 * A declaration found by the index: its name range in the module it lies in (the parent).
 */
public abstract class FakeElement extends ModelElement {

	private final int offset;
	private final int length;

	protected FakeElement(ModelElement parent, String name, int offset, int length) {
		super(parent, name);
		this.offset = offset;
		this.length = length;
	}

	public int getNameOffset() {
		return offset;
	}

	public int getNameLength() {
		return length;
	}
}
