/*
 * Stand-in for the forked Rhino parser that the product was built on. The tree is built with
 * org.mozilla:rhino, see Parser.
 */
package com.privavik.org.mozilla.javascript;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a script (type SCRIPT) or a function. It lists the functions declared directly in it
 * and its parameters and variables.
 */
public class ScriptOrFnNode extends Node {

	/**
	 * A source range. For a parameter or variable: start is one before its name's first
	 * character, end one past the name's end.
	 */
	public static class Position {
		public int start;
		public int end;

		public Position(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * In the order their placeholder nodes are met in a pre-order walk of this node's tree.
	 */
	final List<FunctionNode> functions = new ArrayList<FunctionNode>();
	/**
	 * Parameters first, then variables in order of first declaration, without duplicates.
	 */
	final List<String> names = new ArrayList<String>();
	final List<Position> positions = new ArrayList<Position>();
	int encodedSourceStart, encodedSourceEnd;

	ScriptOrFnNode(int type) {
		super(type);
	}

	/**
	 * Source offset of the function keyword (0 for a script).
	 */
	public final int getEncodedSourceStart() {
		return encodedSourceStart;
	}

	/**
	 * Source offset just past the closing brace (the text length for a script).
	 */
	public final int getEncodedSourceEnd() {
		return encodedSourceEnd;
	}

	/**
	 * The index-th function declared directly in this script or function, or null when there is
	 * none.
	 */
	public FunctionNode getFunctionNode(int index) {
		return index >= 0 && index < functions.size() ? functions.get(index) : null;
	}

	public int getParamAndVarCount() {
		return names.size();
	}

	public String getParamOrVarName(int index) {
		return names.get(index);
	}

	public Position getPosition(int index) {
		return positions.get(index);
	}

	/**
	 * Adds a parameter or variable unless the name is already there.
	 */
	boolean addParamOrVar(String name, int first, int end) {
		if (names.contains(name))
			return false;
		names.add(name);
		positions.add(new Position(first - 1, end + 1));
		return true;
	}
}
