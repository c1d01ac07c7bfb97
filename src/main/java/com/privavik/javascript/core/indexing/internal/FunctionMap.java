/*
 * Links each function declaration node in a parsed script tree to the FunctionNode that its
 * enclosing script or function holds for it, and back again. The constructor walks the tree depth
 * first and opens a fresh Scope at each ScriptOrFnNode. The Nth declaration met in a scope gets
 * that scope's function number N. Matched function bodies are walked too, so declarations nested
 * inside them resolve against their own scope.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.FunctionNode;
import com.privavik.org.mozilla.javascript.Node;
import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import java.util.IdentityHashMap;

public class FunctionMap {

	static class Scope {
		public ScriptOrFnNode scOrFnNode;
		public int functionDeclarationCounter;
	}
	
	/**
	 * Identity maps compare keys by reference, so each node object gets its own entry.
	 */
	private final IdentityHashMap<Node, FunctionNode> map = new IdentityHashMap<Node, FunctionNode>();
	private final IdentityHashMap<FunctionNode, Node> reverseMap = new IdentityHashMap<FunctionNode, Node>();
	
	public FunctionMap(ScriptOrFnNode root) {
		Scope scope = new Scope();
		scope.scOrFnNode = root;
		scope.functionDeclarationCounter = 0;
		
		buildRecursively(scope, root, true);
	}
	
	private void buildRecursively(Scope scope, Node currentNode, boolean isRealFunctionNode) {
		Scope scopeForChildren = scope;
		if (currentNode instanceof ScriptOrFnNode) {
			scopeForChildren = new Scope();
			scopeForChildren.scOrFnNode = (ScriptOrFnNode) currentNode;
			scopeForChildren.functionDeclarationCounter = 0;
		}
		// 105: function declaration node, resolved to the enclosing scope's function by its index
		if (currentNode.getType() == 105 && !isRealFunctionNode) {
			FunctionNode realNode = scope.scOrFnNode.getFunctionNode(scope.functionDeclarationCounter);
			if (realNode != null) {
				map.put(currentNode, realNode);
				reverseMap.put(realNode, currentNode);
				
				// Passing true keeps the function node itself from being matched as a declaration
				// again.
				buildRecursively(scopeForChildren, realNode, true);
			}
			// The index advances even when no function was found, so with a null at index 1 the
			// third declaration still maps to index 2.
			scope.functionDeclarationCounter++;
		}
		
		for (Node child = currentNode.getFirstChild(); child != null; child = child.getNext()) {
			buildRecursively(scopeForChildren, child, false);
		}
	}
	
	public Node getDeclarationByNode(FunctionNode node) {
		return reverseMap.get(node);
	}
	
	public FunctionNode getNodeByDeclaration(Node declaration) {
		return map.get(declaration);
	}
}
