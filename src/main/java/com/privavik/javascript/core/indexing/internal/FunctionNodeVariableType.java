/*
 * Function type backed by a parsed FunctionNode, whose scope is attached later with
 * setFunctionScope. Until then getMethodDescription returns null. After that it builds a fresh
 * description from the node's source offsets, parameters and function comments, plus the scope's
 * return types.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.FunctionNode;

class FunctionNodeVariableType implements FunctionVariableType {

	private final FunctionNode functionNode;

	private JSFunctionScope functionScope;

	public FunctionNodeVariableType(FunctionNode functionNode) {
		this.functionNode = functionNode;
	}

	public FunctionNode getFunctionNode() {
		return this.functionNode;
	}

	public JSFunctionScope getFunctionScope() {
		return this.functionScope;
	}

	public JSFunctionDescription getMethodDescription() {
		if (functionScope == null)
			return null;
		JSFunctionDescription toReturn = new JSFunctionDescription();
		toReturn.setDeclarationStart(functionNode.getEncodedSourceStart());

		// Name offsets are stored one above the node's nameStart and nameEnd values.
		toReturn.setNameSourceStart(functionNode.nameStart + 1);
		toReturn.setNameSourceEnd(functionNode.nameEnd + 1);

		String docComment = functionNode.getFunctionComments();

		StructureUtils.addParameterInformationToFunctionDescription(toReturn, functionNode);
		StructureUtils.addCommentInformationToFunctionDescription(toReturn, docComment);
		// Return types come from the attached scope, not from the node.
		toReturn.addReturnTypes(functionScope.getReturnTypes());

		return toReturn;
	}

	public void setFunctionScope(JSFunctionScope functionScope) {
		this.functionScope = functionScope;
	}
	
	@Override
	public String toString() {
		return "FunctionNodeVariableType";
	}

}
