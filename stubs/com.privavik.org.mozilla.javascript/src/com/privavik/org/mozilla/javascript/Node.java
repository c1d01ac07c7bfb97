/*
 * Stand-in for the forked Rhino parser that the product was built on. The tree is built with
 * org.mozilla:rhino, see Parser.
 */
package com.privavik.org.mozilla.javascript;

/**
 * A node of the parse tree, in the shapes of Rhino 1.6R7's parser output, with source offsets.
 * Children form a singly linked list. equals and hashCode stay those of Object, because callers
 * key their maps by node identity.
 */
public class Node {

	// Token numbers of Rhino 1.6R7, which the callers compare against
	static final int ENTERWITH = 2, LEAVEWITH = 3, RETURN = 4, GOTO = 5, IFNE = 7, SETNAME = 8,
			BITOR = 9, BITXOR = 10, BITAND = 11, EQ = 12, NE = 13, LT = 14, LE = 15, GT = 16,
			GE = 17, LSH = 18, RSH = 19, URSH = 20, ADD = 21, SUB = 22, MUL = 23, DIV = 24,
			MOD = 25, NOT = 26, BITNOT = 27, POS = 28, NEG = 29, NEW = 30, DELPROP = 31,
			TYPEOF = 32, GETPROP = 33, SETPROP = 34, GETELEM = 35, SETELEM = 36, CALL = 37,
			NAME = 38, NUMBER = 39, STRING = 40, NULL = 41, THIS = 42, FALSE = 43, TRUE = 44,
			SHEQ = 45, SHNE = 46, REGEXP = 47, BINDNAME = 48, THROW = 49, IN = 51,
			INSTANCEOF = 52, CATCH_SCOPE = 56, THISFN = 61, ARRAYLIT = 63, OBJECTLIT = 64,
			TRY = 77, COMMA = 85, ASSIGN = 86, HOOK = 98, OR = 100, AND = 101, INC = 102,
			DEC = 103, FUNCTION = 105, SWITCH = 110, CASE = 111, BREAK = 116, CONTINUE = 117,
			VAR = 118, WITH = 119, VOID = 122, EMPTY = 124, BLOCK = 125, LABEL = 126,
			TARGET = 127, LOOP = 128, EXPR_VOID = 129, EXPR_RESULT = 130, SCRIPT = 132,
			TYPEOFNAME = 133, USE_STACK = 134, SETPROP_OP = 135, SETELEM_OP = 136, GET = 147,
			SET = 148, CONST = 149;

	/**
	 * One entry of a node's property list. Only object literals have one: the head holds the
	 * Object[] of property ids, the next item a List of Integer, the end of each key's text.
	 */
	public static class PropListItem {
		public PropListItem next;
		public Object objectValue;
	}

	private final int type;
	private Node first, last, next;
	String string;
	boolean stringLiteral;
	/**
	 * Offset of the node's first character and offset just past its last one; both 0 for nodes
	 * that stand for no source text.
	 */
	int start, position;
	PropListItem propListHead;

	Node(int type) {
		this.type = type;
	}

	/**
	 * The Rhino 1.6R7 token number.
	 */
	public int getType() {
		return type;
	}

	public Node getFirstChild() {
		return first;
	}

	public Node getNext() {
		return next;
	}

	/**
	 * The identifier of a NAME, BINDNAME or placeholder FUNCTION node, the value of a STRING node
	 * (without quotes), the operand name of TYPEOFNAME; null for every other node.
	 */
	public String getString() {
		return string;
	}

	public int getStart() {
		return start;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * True only for a STRING node written as a quoted literal, false for property names.
	 */
	public boolean isStringLiteral() {
		return stringLiteral;
	}

	public PropListItem getPropertyListHead() {
		return propListHead;
	}

	Node getLastChild() {
		return last;
	}

	/**
	 * Appends a child; null is ignored.
	 */
	void addChild(Node child) {
		if (child == null)
			return;
		if (last == null)
			first = child;
		else
			last.next = child;
		last = child;
	}
}
