package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.Node;

import java.util.Set;

/**
 * The scope of a with block; holds the types of its expression, whose members are then in scope
 * without a qualifier.
 */
public class JSWithScope extends JSScope {

	private Set<Object> types;

	public JSWithScope(Node node, JSScope parent) {
		super(node, parent);
	}

	/**
	 * Returns the types of the with expression (type names or reference types), or null.
	 */
	public Set<Object> getTypes() {
		return types;
	}

	public void setTypes(Set<Object> types) {
		this.types = types;
	}
}
