/*
 * A scope for one parsed function node. On construction it takes its start and end positions from
 * the node's encoded source range and falls back to the node's own function name when no name is
 * given. getName prefers the name of a linked variable description over the stored one.
 * asDLTKMethodInfo builds the requestor record from the node's offsets and parameter list.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.FunctionNode;
import com.privavik.org.mozilla.javascript.Node;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.dltk.compiler.ISourceElementRequestor;

public class JSFunctionScope extends JSScope {

	private String name;

	private final Set<Object> returnTypes = new HashSet<Object>();

	private JSVariableDescription reference;

	private boolean anonymousFunctionCall;

	/**
	 * The node must be a FunctionNode, otherwise the casts throw ClassCastException; a null or
	 * empty name means the node's function name is used.
	 */
	public JSFunctionScope(Node node, String name, JSScope parent) {
		super(node, parent);
		setStartPosition(((FunctionNode) getNode()).getEncodedSourceStart());
		setEndPosition(((FunctionNode) getNode()).getEncodedSourceEnd());
		if (name == null || name.length() == 0)
			this.name = ((FunctionNode) getNode()).getFunctionName();
		else
			this.name = name;
	}

	public ISourceElementRequestor.MethodInfo asDLTKMethodInfo() {
		ISourceElementRequestor.MethodInfo methodInfo = new ISourceElementRequestor.MethodInfo();

		methodInfo.name = getName();
		methodInfo.declarationStart = ((FunctionNode) getNode())
				.getEncodedSourceStart();
		// The node's name offsets are shifted up by one, e.g. nameStart 9 gives nameSourceStart
		// 10, the same shift JSTypeDescription's constructor uses.
		methodInfo.nameSourceStart = ((FunctionNode) getNode()).nameStart + 1;
		methodInfo.nameSourceEnd = ((FunctionNode) getNode()).nameEnd + 1;
		List<String> parameters = ASTUtils
				.getFunctionParameters((FunctionNode) getNode());
		if (parameters.size() != 0)
			methodInfo.parameterNames = parameters.toArray(new String[parameters
					.size()]);

		return methodInfo;
	}

	private int calculateStartPosition(Node node, Stack<Node> nodeStack) {
		return 0;
	}

	/**
	 * Returns null, not an empty string, when there is neither a reference nor a non-empty name.
	 */
	public String getName() {
		JSVariableDescription reference = getReference();
		if (reference != null)
			return reference.getName();
		if (name != null && name.length() != 0)
			return name;

		return null;
	}

	public JSVariableDescription getReference() {
		return reference;
	}

	public Set<Object> getReturnTypes() {
		return returnTypes;
	}

	public boolean isAnonymousFunctionCall() {
		return anonymousFunctionCall;
	}

	public void setAnonymousFunctionCall(boolean anonymousFunctionCall) {
		this.anonymousFunctionCall = anonymousFunctionCall;
	}

	public void setReference(JSVariableDescription reference) {
		this.reference = reference;
	}

	/**
	 * Adds to the existing set rather than replacing it, so repeated calls accumulate types.
	 */
	public void setReturnTypes(Collection<Object> types) {
		returnTypes.addAll(types);
	}

}
