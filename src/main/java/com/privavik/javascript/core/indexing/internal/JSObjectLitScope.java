/*
 * A scope for an object literal node, adding nothing to JSScope.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.Node;

public class JSObjectLitScope extends JSScope {

	public JSObjectLitScope(Node node, JSScope parent) {
		super(node, parent);
	}

}
