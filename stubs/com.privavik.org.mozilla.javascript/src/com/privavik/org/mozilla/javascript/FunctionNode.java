/*
 * Stand-in for the forked Rhino parser that the product was built on. The tree is built with
 * org.mozilla:rhino, see Parser.
 */
package com.privavik.org.mozilla.javascript;

import java.util.Set;

/**
 * A function, reached from the placeholder FUNCTION node that stands in its place in the
 * enclosing tree. Its only child is the BLOCK of its body.
 */
public class FunctionNode extends ScriptOrFnNode {

	/**
	 * One before the name's first character and one before its end; for an anonymous function,
	 * the same for the function keyword.
	 */
	public int nameStart, nameEnd;
	/**
	 * Free for the callers, which keep their state here; the parser leaves it null.
	 */
	@SuppressWarnings("rawtypes")
	public Set node;
	private final String functionName;
	int paramCount;
	String functionComments;

	FunctionNode(String functionName) {
		super(FUNCTION);
		this.functionName = functionName;
	}

	/**
	 * The name, "" for an anonymous function.
	 */
	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Number of parameters: they are the first names of getParamOrVarName.
	 */
	public int getParamCount() {
		return paramCount;
	}

	/**
	 * The raw text of the last doc comment before the function keyword with no ';', '{' or '}'
	 * between them, or null.
	 */
	public String getFunctionComments() {
		return functionComments;
	}
}
