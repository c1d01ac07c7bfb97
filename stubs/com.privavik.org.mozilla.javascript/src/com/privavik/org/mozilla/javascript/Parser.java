/*
 * Stand-in for the forked Rhino parser that the product was built on. The tree is built with
 * org.mozilla:rhino: its AST is converted into the shapes of Rhino 1.6R7's parser output.
 */
package com.privavik.org.mozilla.javascript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.*;

/**
 * Parses a script with org.mozilla:rhino and converts its AST into the tree the indexer reads:
 * <ul>
 * <li>var, assignment to a name, property get and set, calls, new, if, with, return, object
 * literals, functions and literals take the shapes of Rhino 1.6R7 (for example an if becomes
 * BLOCK[IFNE[cond], then, GOTO, TARGET, else, TARGET]);</li>
 * <li>the other statements (loops, switch, try, labels, throw) keep each of their parts as a child
 * in source order;</li>
 * <li>each function stands in the tree as a childless FUNCTION placeholder; the k-th placeholder
 * met in a pre-order walk of a script or function is its getFunctionNode(k).</li>
 * </ul>
 * Offsets are those of the source string. Nodes made up by the conversion have start and position
 * 0. Syntax errors go to the ErrorReporter and never stop the parse: what parsed is kept (a dot
 * left dangling by a half-typed line is read as a space, and a broken line as blank where that
 * mends the rest), and parse never throws. One instance may parse several times.
 */
public class Parser {

	/**
	 * Words that start a statement, or cannot be a property name that a line break separates
	 * from its dot.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("break case "
			+ "catch const continue debugger default delete do else finally for function if in "
			+ "instanceof new return switch this throw try typeof var void while with").split(" ")));

	/**
	 * Pairs of a rhino token and the 1.6R7 token for the same operator.
	 */
	private static final int[] OPERATORS = { Token.BITOR, Node.BITOR, Token.ASSIGN_BITOR,
			Node.BITOR, Token.BITXOR, Node.BITXOR, Token.ASSIGN_BITXOR, Node.BITXOR, Token.BITAND,
			Node.BITAND, Token.ASSIGN_BITAND, Node.BITAND, Token.LSH, Node.LSH, Token.ASSIGN_LSH,
			Node.LSH, Token.RSH, Node.RSH, Token.ASSIGN_RSH, Node.RSH, Token.URSH, Node.URSH,
			Token.ASSIGN_URSH, Node.URSH, Token.ADD, Node.ADD, Token.ASSIGN_ADD, Node.ADD, Token.SUB,
			Node.SUB, Token.ASSIGN_SUB, Node.SUB, Token.MUL, Node.MUL, Token.ASSIGN_MUL, Node.MUL,
			Token.EXP, Node.MUL, Token.ASSIGN_EXP, Node.MUL, Token.DIV, Node.DIV, Token.ASSIGN_DIV,
			Node.DIV, Token.MOD, Node.MOD, Token.ASSIGN_MOD, Node.MOD, Token.EQ, Node.EQ, Token.NE,
			Node.NE, Token.LT, Node.LT, Token.LE, Node.LE, Token.GT, Node.GT, Token.GE, Node.GE,
			Token.SHEQ, Node.SHEQ, Token.SHNE, Node.SHNE, Token.IN, Node.IN, Token.INSTANCEOF,
			Node.INSTANCEOF, Token.COMMA, Node.COMMA, Token.OR, Node.OR, Token.AND, Node.AND,
			Token.NOT, Node.NOT, Token.BITNOT, Node.BITNOT, Token.POS, Node.POS, Token.NEG, Node.NEG,
			Token.TYPEOF, Node.TYPEOF, Token.VOID, Node.VOID, Token.DELPROP, Node.DELPROP };

	private final ErrorReporter reporter;
	/**
	 * State of one parse call: the text, its comments, the script or function being filled and the
	 * real node of each placeholder.
	 */
	private String source;
	private List<Comment> comments;
	private ScriptOrFnNode scope;
	private Map<Node, FunctionNode> placeholders;
	/**
	 * The source offset of each of rhino's offsets, or null when they are the same (rhino counts a
	 * character outside the BMP as one).
	 */
	private int[] utf16;
	/**
	 * See rhinoStart.
	 */
	private int shift;
	/**
	 * The lines of the first and the last error rhino reported in the current parse, the number of
	 * errors, and whether reports are kept from our reporter (while the text is parsed again).
	 */
	private int firstErrorLine, errorLine, errors;
	private boolean muted;

	/**
	 * Reports to ours, never throws, and keeps the line of the last error.
	 */
	private final org.mozilla.javascript.ErrorReporter forwarder = new org.mozilla.javascript.ErrorReporter() {

		public void warning(String message, String sourceName, int line, String lineSource,
				int lineOffset) {
			try {
				if (reporter != null && !muted)
					reporter.warning(message, sourceName, line, lineSource, lineOffset);
			} catch (RuntimeException e) {
				// a failing reporter must not stop the parse
			}
		}

		public void error(String message, String sourceName, int line, String lineSource,
				int lineOffset) {
			if (errors++ == 0)
				firstErrorLine = line;
			errorLine = line;
			try {
				if (reporter != null && !muted)
					reporter.error(message, sourceName, line, lineSource, lineOffset);
			} catch (RuntimeException e) {
				// a failing reporter must not stop the parse
			}
		}

		public EvaluatorException runtimeError(String message, String sourceName, int line,
				String lineSource, int lineOffset) {
			return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
		}
	};

	public Parser(CompilerEnvirons compilerEnvirons, ErrorReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * Returns the SCRIPT root, spanning the whole text. Never null and never throws.
	 */
	public ScriptOrFnNode parse(String sourceString, String sourceName, int lineno) {
		source = sourceString == null ? "" : sourceString;
		comments = new ArrayList<Comment>();
		placeholders = new IdentityHashMap<Node, FunctionNode>();
		shift = 0;
		utf16 = null;
		int length = source.codePointCount(0, source.length());
		if (length != source.length()) {
			utf16 = new int[length + 1];
			for (int c = 0, i = 0; c < length; i += Character.charCount(source.codePointAt(i)))
				utf16[c++] = i;
			utf16[length] = source.length();
		}
		ScriptOrFnNode root = new ScriptOrFnNode(Node.SCRIPT);
		root.position = root.encodedSourceEnd = source.length();
		scope = root;
		muted = false;
		AstRoot ast = parseWithRhino(source, sourceName, lineno);
		String text = withoutDanglingDots(ast);
		if (text != null) {
			muted = true;
			ast = parseWithRhino(text, sourceName, lineno);
			muted = false;
		}
		if (errors > 0)
			ast = withoutBrokenLine(ast, text == null ? source : text, sourceName, lineno);
		if (ast != null) {
			if (ast.getComments() != null)
				comments.addAll(ast.getComments());
			addStatements(root, ast);
		}
		collectFunctions(root, root);
		scope = null;
		placeholders = null;
		return root;
	}

	/**
	 * Should rhino itself fail, the text is cut at the start of the line of the last error
	 * reported and parsed again, so that what comes before is kept.
	 */
	private AstRoot parseWithRhino(String text, String sourceName, int lineno) {
		boolean wasMuted = muted;
		try {
			for (int attempt = 0; attempt < 5; attempt++) {
				org.mozilla.javascript.CompilerEnvirons env = new org.mozilla.javascript.CompilerEnvirons();
				env.setRecordingComments(true);
				env.setRecordingLocalJsDocComments(true);
				env.setRecoverFromErrors(true);
				env.setIdeMode(true);
				errorLine = Integer.MIN_VALUE;
				errors = 0;
				try {
					return new org.mozilla.javascript.Parser(env, forwarder).parse(text,
							sourceName, lineno);
				} catch (RuntimeException | StackOverflowError e) {
					int cut = lineStart(text, errorLine - lineno);
					if (cut < 0 || cut >= text.length())
						return null;
					text = text.substring(0, cut);
					muted = true;
				}
			}
			return null;
		} finally {
			muted = wasMuted;
		}
	}

	/**
	 * The text with each dot left dangling by a half-typed line (foo.) replaced by a space, or null
	 * when there is none. Rhino takes such a dot together with the closing brace after it, or with
	 * a keyword on the next line as a property name, which breaks up the rest of the tree.
	 */
	private String withoutDanglingDots(AstRoot ast) {
		if (ast == null)
			return null;
		final char[] text = source.toCharArray();
		final boolean[] found = new boolean[1];
		try {
			ast.visit(new NodeVisitor() {
				public boolean visit(AstNode node) {
					int dot = -1;
					if (node instanceof PropertyGet) {
						// a keyword as property name, on the line after its dot
						Name property = ((PropertyGet) node).getProperty();
						dot = offset(node.getAbsolutePosition()
								+ ((PropertyGet) node).getOperatorPosition());
						String between = source.substring(dot, Math.max(dot, start(property)));
						if (!KEYWORDS.contains(property.getIdentifier())
								|| between.indexOf('\n') < 0 && between.indexOf('\r') < 0)
							dot = -1;
					} else if (node instanceof ErrorNode) {
						// a dot before the token rhino could not take
						dot = start(node) - 1;
						while (dot >= 0 && Character.isWhitespace(source.charAt(dot)))
							dot--;
					}
					if (dot >= 0 && dot < text.length && text[dot] == '.') {
						text[dot] = ' ';
						found[0] = true;
					}
					return true;
				}
			});
		} catch (RuntimeException e) {
			return null;
		}
		return found[0] ? new String(text) : null;
	}

	/**
	 * The tree of the text with the line of the first error, or else the line before it, read as
	 * blank, when that text parses without errors; otherwise the tree given. Rhino's recovery from
	 * a half-typed line (foo( or var x =) takes in the closing brace after it, and with it the
	 * declarations that follow.
	 */
	private AstRoot withoutBrokenLine(AstRoot ast, String text, String sourceName, int lineno) {
		int line = firstErrorLine - lineno;
		for (int blank = line; blank >= Math.max(0, line - 1); blank--) {
			int start = lineStart(text, blank);
			if (start < 0)
				continue;
			int end = start;
			while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r')
				end++;
			char[] blanked = text.toCharArray();
			Arrays.fill(blanked, start, end, ' ');
			muted = true;
			AstRoot retry = parseWithRhino(new String(blanked), sourceName, lineno);
			muted = false;
			if (retry != null && errors == 0)
				return retry;
		}
		return ast;
	}

	/**
	 * Offset where the given line (0 for the first) starts, or -1.
	 */
	private static int lineStart(String text, int line) {
		int offset = 0;
		for (int i = 0; i < line; i++) {
			int lf = text.indexOf('\n', offset), cr = text.indexOf('\r', offset);
			if (lf < 0 && cr < 0)
				return -1;
			int end = lf < 0 || (cr >= 0 && cr < lf) ? cr : lf;
			offset = end + (text.startsWith("\r\n", end) ? 2 : 1);
		}
		return line < 0 ? -1 : offset;
	}

	/**
	 * Fills each script and function's list of functions in the pre-order of its tree.
	 */
	private void collectFunctions(ScriptOrFnNode owner, Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
			FunctionNode function = placeholders.get(child);
			if (function != null) {
				owner.functions.add(function);
				collectFunctions(function, function);
			}
			collectFunctions(owner, child);
		}
	}

	/**
	 * Converts the statements that are rhino children of the given node. A statement the
	 * conversion fails on is left out.
	 */
	private void addStatements(Node target, org.mozilla.javascript.Node statements) {
		if (statements == null)
			return;
		for (org.mozilla.javascript.Node statement : statements) {
			try {
				target.addChild(convert((AstNode) statement));
			} catch (RuntimeException | StackOverflowError e) {
				// keep the rest of the tree
			}
		}
	}

	/**
	 * Returns the node for a statement or an expression, or null for nodes that have none
	 * (comments, labels, empty expressions).
	 */
	private Node convert(AstNode a) {
		if (a == null || a instanceof Comment || a instanceof Label || a instanceof EmptyExpression)
			return null;
		if (a instanceof ErrorNode || a instanceof EmptyStatement)
			return new Node(Node.EMPTY);
		if (a instanceof ParenthesizedExpression)
			return convert(((ParenthesizedExpression) a).getExpression());
		if (a instanceof org.mozilla.javascript.ast.FunctionNode)
			return function((org.mozilla.javascript.ast.FunctionNode) a);
		if (a instanceof ExpressionStatement) {
			AstNode expression = ((ExpressionStatement) a).getExpression();
			return node(scope instanceof FunctionNode ? Node.EXPR_VOID : Node.EXPR_RESULT,
					expression, convert(expression));
		}
		if (a instanceof VariableDeclaration)
			return var((VariableDeclaration) a);
		if (a instanceof IfStatement) {
			IfStatement s = (IfStatement) a;
			Node block = new Node(Node.BLOCK);
			block.addChild(node(Node.IFNE, s.getCondition(), convert(s.getCondition())));
			block.addChild(convert(s.getThenPart()));
			if (s.getElsePart() != null) {
				block.addChild(new Node(Node.GOTO));
				block.addChild(new Node(Node.TARGET));
				block.addChild(convert(s.getElsePart()));
			}
			block.addChild(new Node(Node.TARGET));
			return block;
		}
		if (a instanceof WithStatement) {
			WithStatement s = (WithStatement) a;
			Node block = new Node(Node.BLOCK);
			block.addChild(node(Node.ENTERWITH, s.getExpression(), convert(s.getExpression())));
			block.addChild(node(Node.WITH, s.getStatement(), convert(s.getStatement())));
			block.addChild(new Node(Node.LEAVEWITH));
			return block;
		}
		if (a instanceof ReturnStatement)
			return node(Node.RETURN, a, convert(((ReturnStatement) a).getReturnValue()));
		if (a instanceof Block || a.getClass() == Scope.class) {
			Node block = node(Node.BLOCK, a);
			addStatements(block, a);
			return block;
		}
		if (a instanceof Name)
			return name(Node.NAME, a);
		if (a instanceof StringLiteral) {
			Node string = node(Node.STRING, a);
			string.string = ((StringLiteral) a).getValue();
			string.stringLiteral = true;
			return string;
		}
		if (a instanceof NumberLiteral)
			return node(Node.NUMBER, a);
		if (a instanceof RegExpLiteral)
			return node(Node.REGEXP, a);
		if (a instanceof KeywordLiteral) {
			switch (a.getType()) {
			case Token.THIS:
				return node(Node.THIS, a);
			case Token.NULL:
				return node(Node.NULL, a);
			case Token.TRUE:
				return node(Node.TRUE, a);
			case Token.FALSE:
				return node(Node.FALSE, a);
			default:
				return new Node(Node.EMPTY);
			}
		}
		if (a instanceof ObjectLiteral)
			return objectLiteral((ObjectLiteral) a);
		if (a instanceof ArrayLiteral) {
			Node array = node(Node.ARRAYLIT, a);
			for (AstNode element : ((ArrayLiteral) a).getElements())
				array.addChild(convert(element));
			return array;
		}
		if (a instanceof Assignment)
			return assignment((Assignment) a);
		if (a instanceof PropertyGet) {
			PropertyGet get = (PropertyGet) a;
			return node(Node.GETPROP, a, convert(get.getTarget()), property(get.getProperty()));
		}
		if (a instanceof ElementGet) {
			ElementGet get = (ElementGet) a;
			return node(Node.GETELEM, a, convert(get.getTarget()), convert(get.getElement()));
		}
		if (a instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) a;
			Node node = node(a instanceof NewExpression ? Node.NEW : Node.CALL, a,
					convert(call.getTarget()));
			for (AstNode argument : call.getArguments())
				node.addChild(convert(argument));
			return node;
		}
		if (a instanceof ConditionalExpression) {
			ConditionalExpression c = (ConditionalExpression) a;
			return node(Node.HOOK, a, convert(c.getTestExpression()),
					convert(c.getTrueExpression()), convert(c.getFalseExpression()));
		}
		if (a instanceof UnaryExpression)
			return unary((UnaryExpression) a);
		if (a instanceof UpdateExpression) {
			int type = ((UpdateExpression) a).getOperator() == Token.INC ? Node.INC : Node.DEC;
			return node(type, a, convert(((UpdateExpression) a).getOperand()));
		}
		if (a instanceof InfixExpression) {
			InfixExpression infix = (InfixExpression) a;
			return node(operator(infix.getOperator()), a, convert(infix.getLeft()),
					convert(infix.getRight()));
		}
		if (a instanceof BreakStatement || a instanceof ContinueStatement)
			return node(a instanceof BreakStatement ? Node.BREAK : Node.CONTINUE, a);
		return other(a);
	}

	/**
	 * Any other construct: a node of a fitting type with each rhino child converted, in source
	 * order. The node itself stands for no text (rhino's spans of some of these are wrong).
	 */
	private Node other(final AstNode a) {
		int type = Node.BLOCK;
		if (a instanceof Loop)
			type = Node.LOOP;
		else if (a instanceof SwitchStatement)
			type = Node.SWITCH;
		else if (a instanceof SwitchCase)
			type = Node.CASE;
		else if (a instanceof TryStatement)
			type = Node.TRY;
		else if (a instanceof CatchClause)
			type = Node.CATCH_SCOPE;
		else if (a instanceof LabeledStatement)
			type = Node.LABEL;
		else if (a instanceof ThrowStatement)
			type = Node.THROW;
		final Node node = new Node(type);
		final AstNode condition = a instanceof WhileLoop ? ((WhileLoop) a).getCondition()
				: a instanceof DoLoop ? ((DoLoop) a).getCondition() : null;
		final int labelShift = condition != null && a.getParent() instanceof LabeledStatement
				? rhinoStart(a.getParent()) : 0;
		a.visit(new NodeVisitor() {
			public boolean visit(AstNode child) {
				if (child == a)
					return true;
				int saved = shift;
				if (child == condition)
					shift += labelShift;
				try {
					node.addChild(convert(child));
				} finally {
					shift = saved;
				}
				return false;
			}
		});
		return node;
	}

	/**
	 * VAR (CONST for const) spanning its keyword, with one NAME per declared name; an initializer
	 * is the only child of its NAME. The names become variables of the current script or
	 * function.
	 */
	private Node var(VariableDeclaration declaration) {
		boolean isConst = declaration.isConst();
		Node var = new Node(isConst ? Node.CONST : Node.VAR);
		var.start = start(declaration);
		var.position = Math.min(var.start + (isConst ? 5 : 3), source.length());
		for (VariableInitializer initializer : declaration.getVariables()) {
			AstNode target = initializer.getTarget();
			if (target instanceof Name) {
				Node name = name(Node.NAME, target);
				if (!inSource(name))
					continue;
				name.addChild(convert(initializer.getInitializer()));
				scope.addParamOrVar(name.string, name.start, name.position);
				var.addChild(name);
			} else {
				var.addChild(convert(target));
				var.addChild(convert(initializer.getInitializer()));
			}
		}
		return var;
	}

	/**
	 * Assignment to a name: SETNAME[BINDNAME, value]; to a property: SETPROP[object, STRING,
	 * value]; to an element: SETELEM[object, index, value]. A compound assignment carries the
	 * operation as its value: OP[NAME, value] for a name, OP[USE_STACK, value] with SETPROP_OP or
	 * SETELEM_OP otherwise.
	 */
	private Node assignment(Assignment a) {
		int operator = a.getOperator();
		boolean compound = operator != Token.ASSIGN;
		AstNode left = a.getLeft();
		while (left instanceof ParenthesizedExpression)
			left = ((ParenthesizedExpression) left).getExpression();
		Node value = convert(a.getRight());
		if (left instanceof Name) {
			if (compound)
				value = node(operator(operator), a, name(Node.NAME, left), value);
			return node(Node.SETNAME, a, name(Node.BINDNAME, left), value);
		}
		if (compound)
			value = node(operator(operator), a, new Node(Node.USE_STACK), value);
		if (left instanceof PropertyGet) {
			PropertyGet get = (PropertyGet) left;
			return node(compound ? Node.SETPROP_OP : Node.SETPROP, a, convert(get.getTarget()),
					property(get.getProperty()), value);
		}
		if (left instanceof ElementGet) {
			ElementGet get = (ElementGet) left;
			return node(compound ? Node.SETELEM_OP : Node.SETELEM, a, convert(get.getTarget()),
					convert(get.getElement()), value);
		}
		return node(Node.ASSIGN, a, convert(left), value);
	}

	/**
	 * typeof of a name becomes TYPEOFNAME; delete of a property DELPROP[object, STRING].
	 */
	private Node unary(UnaryExpression a) {
		AstNode operand = a.getOperand();
		while (operand instanceof ParenthesizedExpression)
			operand = ((ParenthesizedExpression) operand).getExpression();
		int operator = a.getOperator();
		Node node;
		if (operator == Token.TYPEOF && operand instanceof Name) {
			node = node(Node.TYPEOFNAME, a);
			node.string = ((Name) operand).getIdentifier();
		} else if (operator == Token.DELPROP && operand instanceof PropertyGet) {
			node = node(Node.DELPROP, a, convert(((PropertyGet) operand).getTarget()),
					property(((PropertyGet) operand).getProperty()));
		} else {
			node = node(operator(operator), a, convert(operand));
		}
		// rhino starts a unary expression at its operand: move the start back over the operator
		String text = Token.keywordToName(operator);
		if (text == null)
			text = operator == Token.NOT ? "!" : operator == Token.BITNOT ? "~"
					: operator == Token.POS ? "+" : operator == Token.NEG ? "-" : "";
		int p = node.start;
		while (p > 0 && Character.isWhitespace(source.charAt(p - 1)))
			p--;
		if (text.length() > 0 && source.startsWith(text, p - text.length()))
			node.start = p - text.length();
		return node;
	}

	/**
	 * The 1.6R7 token of a unary or binary operator, or of the operation of a compound
	 * assignment; BLOCK for any other.
	 */
	private static int operator(int rhinoToken) {
		for (int i = 0; i < OPERATORS.length; i += 2) {
			if (OPERATORS[i] == rhinoToken)
				return OPERATORS[i + 1];
		}
		return Node.BLOCK;
	}

	/**
	 * OBJECTLIT with one value node per property (a getter or setter wrapped in GET or SET). Its
	 * property list holds the ids (String, or Integer for an index-like number) and then the end
	 * of each key's text: past the identifier, or at the closing quote of a string key.
	 */
	private Node objectLiteral(ObjectLiteral a) {
		Node literal = node(Node.OBJECTLIT, a);
		List<Object> ids = new ArrayList<Object>();
		List<Integer> ends = new ArrayList<Integer>();
		for (ObjectProperty property : a.getElements()) {
			AstNode key = property.getLeft();
			int end = end(key);
			Object id;
			if (key instanceof Name) {
				id = ((Name) key).getIdentifier();
			} else if (key instanceof StringLiteral) {
				id = ((StringLiteral) key).getValue();
				end--;
			} else if (key instanceof NumberLiteral) {
				double number = ((NumberLiteral) key).getNumber();
				id = number == (int) number ? (Object) Integer.valueOf((int) number)
						: ScriptRuntime.toString(number);
			} else {
				id = key.toSource();
			}
			Node value = convert(property.getRight());
			if (value == null)
				value = new Node(Node.EMPTY);
			if (property.isGetterMethod() || property.isSetterMethod())
				value = node(property.isGetterMethod() ? Node.GET : Node.SET, property, value);
			ids.add(id);
			ends.add(end);
			literal.addChild(value);
		}
		literal.propListHead = new Node.PropListItem();
		literal.propListHead.objectValue = ids.toArray();
		literal.propListHead.next = new Node.PropListItem();
		literal.propListHead.next.objectValue = ends;
		return literal;
	}

	/**
	 * Makes the FunctionNode and returns its placeholder. The body is BLOCK[statements], with a
	 * childless RETURN appended unless it ends with a return. A named function expression also
	 * gets EXPR_VOID[SETNAME[BINDNAME name, THISFN]] in front and its name as its last variable.
	 */
	private Node function(org.mozilla.javascript.ast.FunctionNode a) {
		Name name = a.getFunctionName();
		FunctionNode function = new FunctionNode(name == null ? "" : name.getIdentifier());
		span(function, a);
		function.encodedSourceStart = function.start;
		function.encodedSourceEnd = function.position;
		if (name != null) {
			function.nameStart = start(name) - 1;
			function.nameEnd = end(name) - 1;
		} else {
			// the function keyword; a getter, setter or arrow function has none
			function.nameStart = function.start - 1;
			function.nameEnd = source.startsWith("function", function.start) ? function.start + 7
					: function.start - 1;
		}
		function.functionComments = docComment(function.start);
		boolean namedExpression = name != null
				&& a.getFunctionType() == org.mozilla.javascript.ast.FunctionNode.FUNCTION_EXPRESSION;
		ScriptOrFnNode outer = scope;
		scope = function;
		try {
			for (AstNode parameter : a.getParams()) {
				if (parameter instanceof Name) {
					Node node = name(Node.NAME, parameter);
					if (inSource(node)
							&& function.addParamOrVar(node.string, node.start, node.position))
						function.paramCount++;
				}
			}
			Node body = node(Node.BLOCK, a.getBody());
			Node self = null;
			if (namedExpression) {
				self = name(Node.BINDNAME, name);
				body.addChild(node(Node.EXPR_VOID, null,
						node(Node.SETNAME, null, self, new Node(Node.THISFN))));
			}
			addStatements(body, a.getBody());
			Node first = body.getFirstChild();
			if (a.isExpressionClosure() && first != null && first.position > function.start) {
				// rhino's end of an expression body may take in the token after it
				function.position = function.encodedSourceEnd = first.position;
			}
			if (body.getLastChild() == null || body.getLastChild().getType() != Node.RETURN)
				body.addChild(new Node(Node.RETURN));
			if (self != null)
				function.addParamOrVar(self.string, self.start, self.position);
			function.addChild(body);
		} finally {
			scope = outer;
		}
		Node placeholder = new Node(Node.FUNCTION);
		placeholder.string = function.getFunctionName();
		placeholder.start = function.start;
		placeholder.position = function.position;
		placeholders.put(placeholder, function);
		return placeholder;
	}

	/**
	 * The last doc comment that ends before the offset, if no ';', '{' or '}' outside comments
	 * lies between them.
	 */
	private String docComment(int offset) {
		int doc = -1;
		for (int i = 0; i < comments.size() && commentEnd(i) <= offset; i++) {
			if (comments.get(i).getCommentType() == Token.CommentType.JSDOC)
				doc = i;
		}
		if (doc < 0)
			return null;
		int next = doc + 1;
		for (int i = commentEnd(doc); i < offset; i++) {
			if (next < comments.size() && i == commentStart(next)) {
				i = commentEnd(next++) - 1;
				continue;
			}
			char c = source.charAt(i);
			if (c == ';' || c == '{' || c == '}')
				return null;
		}
		return source.substring(commentStart(doc), commentEnd(doc));
	}

	private int commentStart(int index) {
		return offset(comments.get(index).getAbsolutePosition());
	}

	private int commentEnd(int index) {
		Comment comment = comments.get(index);
		return offset(comment.getAbsolutePosition() + comment.getLength());
	}

	/**
	 * Rhino's offset of a node. Rhino places the condition of a labelled while or do loop too early
	 * by the label's offset, which shift then makes up for.
	 */
	private int rhinoStart(AstNode a) {
		return a.getAbsolutePosition() + shift;
	}

	private int start(AstNode a) {
		return offset(rhinoStart(a));
	}

	private int end(AstNode a) {
		return offset(rhinoStart(a) + a.getLength());
	}

	/**
	 * The source offset for one of rhino, which counts a character outside the BMP as one.
	 */
	private int offset(int rhinoOffset) {
		if (utf16 == null)
			return Math.max(0, Math.min(rhinoOffset, source.length()));
		return utf16[Math.max(0, Math.min(rhinoOffset, utf16.length - 1))];
	}

	/**
	 * A NAME or BINDNAME for an identifier, spanning it.
	 */
	private Node name(int type, AstNode name) {
		Node node = node(type, name);
		node.string = ((Name) name).getIdentifier();
		return node;
	}

	/**
	 * False for a name that rhino made up while recovering from an error: its text is not there.
	 */
	private boolean inSource(Node name) {
		return name.position > name.start && (source.startsWith(name.string, name.start)
				|| source.charAt(name.start) == '\\');
	}

	/**
	 * The STRING naming a property, spanning its identifier; not a string literal.
	 */
	private Node property(Name name) {
		Node node = node(Node.STRING, name);
		node.string = name.getIdentifier();
		return node;
	}

	/**
	 * A node of the type spanning the rhino node (0/0 when null), with the children given.
	 */
	private Node node(int type, AstNode a, Node... children) {
		Node node = new Node(type);
		span(node, a);
		for (Node child : children)
			node.addChild(child);
		// a unary first child may start before rhino's start of this node (see unary)
		Node first = node.getFirstChild();
		if (a != null && first != null && first.position != 0 && first.start < node.start)
			node.start = first.start;
		return node;
	}

	private void span(Node node, AstNode a) {
		if (a != null) {
			node.start = start(a);
			node.position = Math.max(node.start, end(a));
		}
	}
}
