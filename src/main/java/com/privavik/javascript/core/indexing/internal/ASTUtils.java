package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.FunctionNode;
import com.privavik.org.mozilla.javascript.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading helpers over the parser's tree, shared by the visitor and the indexer.
 */
class ASTUtils {

	/**
	 * Returns the node's children in order, never null. A function declaration node (type 105
	 * that is not itself a FunctionNode) is replaced by the FunctionNode the map resolves it to,
	 * so a walk enters each function once, in its declaration's place. With a null map, or a
	 * declaration the map does not know, the child is returned as it is. A null node has no
	 * children.
	 */
	static List<Node> getNodeChildren(FunctionMap map, Node node) {
		List<Node> children = new ArrayList<Node>();
		if (node == null)
			return children;
		for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
			FunctionNode function = null;
			if (map != null && child.getType() == 105 && !(child instanceof FunctionNode))
				function = map.getNodeByDeclaration(child);
			children.add(function != null ? function : child);
		}
		return children;
	}

	/**
	 * Returns the declared parameter names in order, without the function's local variables.
	 */
	static List<String> getFunctionParameters(FunctionNode fn) {
		List<String> parameters = new ArrayList<String>();
		for (int i = 0; i < fn.getParamCount(); i++) {
			parameters.add(fn.getParamOrVarName(i));
		}
		return parameters;
	}
}
